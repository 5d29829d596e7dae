/*
 * Stand-in for the game center plugin framework's log switch: logs to android.util.Log under the
 * tag given at init, only while debug logging is on.
 */
package com.nearme.plugin.framework;

import android.util.Log;

public class LogUtils {
    public static boolean sDebug = false;
    private static String sTag = "GameCenterSDK";

    public static void logInit(boolean debug, String tag) {
        sDebug = debug;
        sTag = tag;
    }

    public static void log(String tag, String msg) {
        if (sDebug) {
            Log.d(sTag, tag + ": " + msg);
        }
    }
}
