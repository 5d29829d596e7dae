/*
 * Wraps an existing Instrumentation and passes each overridden call on to it unchanged: the
 * lifecycle calls, finish, both context getters and activity starts. Because of this, the wrapper
 * can replace the process's instrumentation without changing behaviour. mBase is kept for
 * subclasses, and nothing here reads it. A subclass that overrides a lifecycle method must still
 * call super, or the original never sees that event.
 */
package com.nearme.game.sdk;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

/**
 * Stands in for the process's instrumentation: every call the platform makes on it goes on to the
 * original, which keeps the process's own state. Subclasses add to the lifecycle calls.
 */
public class BaseInstrumentation extends Instrumentation {
    protected final Context mBase;
    /**
     * Every forwarded call goes to this instance, so it must be non-null or the first call throws.
     */
    protected final Instrumentation mOrigin;

    public BaseInstrumentation(Context base, Instrumentation originInstrument) {
        this.mBase = base;
        this.mOrigin = originInstrument;
    }

    @Override
    public void callActivityOnCreate(Activity activity, Bundle icicle) {
        mOrigin.callActivityOnCreate(activity, icicle);
    }

    @Override
    public void callActivityOnDestroy(Activity activity) {
        mOrigin.callActivityOnDestroy(activity);
    }

    @Override
    public void callActivityOnPause(Activity activity) {
        mOrigin.callActivityOnPause(activity);
    }

    @Override
    public void callActivityOnResume(Activity activity) {
        mOrigin.callActivityOnResume(activity);
    }

    @Override
    public void callActivityOnStart(Activity activity) {
        mOrigin.callActivityOnStart(activity);
    }

    @Override
    public void callActivityOnStop(Activity activity) {
        mOrigin.callActivityOnStop(activity);
    }

    @Override
    public void finish(int resultCode, Bundle results) {
        mOrigin.finish(resultCode, results);
    }

    /**
     * Both contexts come from the original, not from mBase.
     */
    @Override
    public Context getContext() {
        return mOrigin.getContext();
    }

    @Override
    public Context getTargetContext() {
        return mOrigin.getTargetContext();
    }

    /**
     * Activity starts still reach the original, which keeps its own record of started activities;
     * the test host reads that record through mOrigin.
     */
    @Override
    public ActivityResult execStartActivity(Context who, IBinder contextThread, IBinder token,
            Activity target, Intent intent, int requestCode, Bundle options) {
        return mOrigin.execStartActivity(who, contextThread, token, target, intent, requestCode, options);
    }
}
