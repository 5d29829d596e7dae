/*
 * Six hooks, one per activity lifecycle step, each called with the activity whose step ran; the
 * test records their names in order.
 */
package com.nearme.game.sdk.common.hook;

import android.app.Activity;

/**
 * Activity events reported by the installed instrumentation.
 */
public interface InstrumentationCallback {
    void onActivityCreate(Activity activity);

    void onActivityStart(Activity activity);

    void onActivityResume(Activity activity);

    void onActivityPause(Activity activity);

    void onActivityStop(Activity activity);

    void onActivityDestroy(Activity activity);
}
