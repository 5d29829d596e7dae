package com.nearme.game.sdk.common.instrument;

import android.app.Instrumentation;
import android.content.Context;

import com.nearme.game.sdk.common.hook.InstrumentationCallback;
import com.nearme.plugin.framework.LogUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class InstrumentHook {

    /**
     * Puts a ProxyInstrumentation around the ActivityThread's instrumentation, so activities
     * created from now on report their events to the callback.
     */
    public static void init(Context context, InstrumentationCallback callback) {
        try {
            Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
            Method currentActivityThread = activityThreadClass.getDeclaredMethod("currentActivityThread");
            currentActivityThread.setAccessible(true);
            Object activityThread = currentActivityThread.invoke(null);
            Field field = activityThreadClass.getDeclaredField("mInstrumentation");
            field.setAccessible(true);
            Instrumentation origin = (Instrumentation) field.get(activityThread);
            field.set(activityThread, new ProxyInstrumentation(context, origin, callback));
        } catch (Exception e) {
            LogUtils.log("InstrumentHook", "hook failed: " + e);
        }
    }
}
