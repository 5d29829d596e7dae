/*
 * Works on ActivityManager's list of running processes. One helper finds the current process's
 * name by its pid. The other finds the process the manifest gives ProxyApiService and kills every
 * running process with that name.
 */
package com.nearme.game.sdk.common.util;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

import com.nearme.game.sdk.component.proxy.ProxyApiService;

import java.util.List;

public class AppUtil {

    /**
     * The name of the running process with this pid, or null when the list doesn't hold it.
     */
    public static String getCurrentProcessName(Context context) {
        int pid = Process.myPid();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        // The list can be null; then, as when no entry has this pid, the method returns null.
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.pid == pid) {
                    return info.processName;
                }
            }
        }
        return null;
    }

    /**
     * Kills the process the manifest gives the game service, if it runs.
     */
    public static void exitSdkPluginProcess(Context context) {
        try {
            // The process name declared for the service; a NameNotFoundException lands in the
            // catch and nothing is killed.
            String pluginProcess = context.getPackageManager()
                    .getServiceInfo(new ComponentName(context, ProxyApiService.class), 0).processName;
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
            if (processes != null) {
                for (ActivityManager.RunningAppProcessInfo info : processes) {
                    // Every process whose name matches is killed, including this one if the
                    // service is declared to run in it.
                    if (info.processName.equals(pluginProcess)) {
                        Process.killProcess(info.pid);
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}
