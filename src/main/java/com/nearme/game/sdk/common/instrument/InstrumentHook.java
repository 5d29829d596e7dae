package com.nearme.game.sdk.common.instrument;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;

import com.nearme.game.sdk.common.hook.InstrumentationCallback;
import com.nearme.plugin.framework.LogUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class InstrumentHook {

    /**
     * Puts a ProxyInstrumentation around the ActivityThread's instrumentation, so activities
     * created from now on report their events to the callback. An Activity keeps the
     * instrumentation it was attached with, so when the context is one, it gets the same proxy.
     */
    public static void init(Context context, InstrumentationCallback callback) {
        try {
            // Any exception is only logged. If it comes before field.set, the process keeps its
            // original instrumentation.
            Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
            Method currentActivityThread = activityThreadClass.getDeclaredMethod("currentActivityThread");
            currentActivityThread.setAccessible(true);
            Object activityThread = currentActivityThread.invoke(null);
            Field field = activityThreadClass.getDeclaredField("mInstrumentation");
            field.setAccessible(true);
            Instrumentation origin = (Instrumentation) field.get(activityThread);
            // The proxy wraps whatever is installed now, so a second init stacks one proxy on top
            // of another.
            ProxyInstrumentation proxy = new ProxyInstrumentation(context, origin, callback);
            field.set(activityThread, proxy);
            if (context instanceof Activity) {
                Field activityField = Activity.class.getDeclaredField("mInstrumentation");
                activityField.setAccessible(true);
                activityField.set(context, proxy);
            }
        } catch (Exception e) {
            LogUtils.log("InstrumentHook", "hook failed: " + e);
        }
    }
}
