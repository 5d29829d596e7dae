/*
 * Watches activity lifecycle calls by overriding the Instrumentation hooks. Each hook first calls
 * the superclass method, then informs the InstrumentationCallback about activities whose package
 * matches the application's package. Create and destroy are reported only for the activity whose
 * class matches the root activity of the top running task. Start, resume, pause and stop are
 * reported for every same-package activity. A static list records same-package activities from
 * create onward so finishGameActivities can close them, and static flags set from marker files
 * turn on extra logging.
 */
package com.nearme.game.sdk.common.instrument;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.nearme.game.sdk.common.hook.InstrumentationCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class ProxyInstrumentation extends com.nearme.game.sdk.BaseInstrumentation {

    // Debug logging is switched on by marker files on external storage
    private static boolean superKeyEnabled = false;

    private static boolean tempKeyEnabled = false;

    private final InstrumentationCallback callback;

    private Context appContext;

    /**
     * Static, so it is shared by all instances; entries are added on same-package create and
     * removed on destroy or by finishGameActivities, and removing an absent activity does nothing.
     */
    public static List<Activity> mActivities = new ArrayList<>();

    /**
     * Stays null when no running task or base activity is found; refreshed on every same-package
     * create.
     */
    private String baseActivityName;

    /**
     * Finishes every tracked activity not already finishing; ones already finishing stay listed
     * until their destroy removes them.
     */
    public static void finishGameActivities() {
        try {
            // Iterate over a copy, since entries are removed inside the loop
            for (Activity activity : new ArrayList<>(mActivities)) {
                if (!activity.isFinishing()) {
                    mActivities.remove(activity);
                    Log.d("GameCenterSDK", "ProxyInstrumentationImp::finishGameActivities, activity = " + activity.getLocalClassName());
                    activity.finish();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception while finishing ends the whole process with status 0 rather than
            // leaving some activities open.
            System.exit(0);
        }
    }

    public ProxyInstrumentation(Context base, Instrumentation originInstrument, InstrumentationCallback callback) {
        super(base, originInstrument);
        try {
            // An exception here, such as storage being unavailable, is swallowed and leaves both
            // flags as they were.
            final String sdcardPath = Environment.getExternalStorageDirectory().getPath();
            final File superKeyFile = new File(sdcardPath + File.separator + "super_key_debug");

            if (superKeyFile.exists()) {
                // The flags are static and only ever set to true, so a later instance never turns
                // logging back off.
                superKeyEnabled = true;
            }

            final File tempKeyFile = new File(sdcardPath + File.separator + "temp_key_file");

            if (tempKeyFile.exists()) {
                tempKeyEnabled = true;
            }
        } catch (Exception e) {
            // ignore
        }
        this.callback = callback;
        // The application context is kept so package comparisons use the application's package,
        // not the wrapped base.
        appContext = base.getApplicationContext();
        refreshBaseActivityName(appContext);
    }

    /**
     * Clears the name first, so a failed lookup yields null instead of a stale name.
     * getRunningTasks(1) returns at most the most recent task, and baseActivity is its root: with
     * MainActivity at the root and SecondActivity on top, the name becomes MainActivity's class.
     */
    private void refreshBaseActivityName(Context context) {
        baseActivityName = null;
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager != null) {
            List<ActivityManager.RunningTaskInfo> runningTaskInfoList = activityManager.getRunningTasks(1);
            if (runningTaskInfoList != null && runningTaskInfoList.size() > 0) {
                ActivityManager.RunningTaskInfo runningTaskInfo = runningTaskInfoList.get(0);
                if (runningTaskInfo != null) {
                    ComponentName baseActivity = runningTaskInfo.baseActivity;
                    if (baseActivity != null) {
                        baseActivityName = baseActivity.getClassName();
                    }
                }
            }
        }
    }

    /**
     * Compares against the name cached by the latest refreshBaseActivityName call, so create
     * refreshes first. A null cached name never matches a real class name.
     */
    private boolean isBaseActivity(Activity activity) {
        String activityName = activity.getComponentName().getClassName();
        return TextUtils.equals(activityName, baseActivityName);
    }


    /**
     * Compares package names only, so an activity from another package running in this process is
     * ignored.
     */
    private static boolean isSamePackage(Activity activity, Context context) {
        return TextUtils.equals(activity.getPackageName(), context.getPackageName());
    }


    private static boolean isAppActivity(Activity activity, Context context) {
        return isSamePackage(activity, context);
    }

    @Override
    public final void callActivityOnCreate(Activity activity, Bundle icicle) {
        super.callActivityOnCreate(activity, icicle);

        if (isSamePackage(activity, appContext)) {
            // Added before the refresh and comparison, so every same-package activity is tracked
            // even when it is not the base activity.
            mActivities.add(activity);
            // Refreshed before the comparison so a newly started task rooted at this activity is
            // recognised.
            refreshBaseActivityName(appContext);
            if (isBaseActivity(activity)) {
                callback.onActivityCreate(activity);
                if (superKeyEnabled) {
                    Log.d("GameCenterSDK", "ProxyInstrumentationImp::callActivityOnCreate, activity = " + activity.getLocalClassName());
                }
            }
        }
    }

    @Override
    public final void callActivityOnDestroy(Activity activity) {
        super.callActivityOnDestroy(activity);
        // Removed before the package check; for an activity never added this is a no-op.
        mActivities.remove(activity);
        if (isSamePackage(activity, appContext)) {
            // Not refreshed here: a finishing task may no longer be on top, so the name cached at
            // create is compared.
            if (isBaseActivity(activity)) {
                callback.onActivityDestroy(activity);
                if (superKeyEnabled) {
                    Log.d("GameCenterSDK", "ProxyInstrumentationImp::callActivityOnDestroy, activity = " + activity.getLocalClassName());
                }
            }
        }
    }

    @Override
    public final void callActivityOnPause(Activity activity) {
        super.callActivityOnPause(activity);
        // Logged for every activity, before the package filter, so mismatched packages can be
        // seen.
        if (tempKeyEnabled) {
            Log.d("GameCenterSDK", "ProxyInstrumentationImp::callActivityOnPause, activity pkg= " + activity.getPackageName()
                    + ", application pkg = " + appContext.getPackageName());
        }
        // Unlike create and destroy, pause, resume, start and stop are not limited to the base
        // activity.
        if (isAppActivity(activity, appContext)) {
            callback.onActivityPause(activity);
            if (superKeyEnabled) {
                Log.d("GameCenterSDK", "ProxyInstrumentationImp::callActivityOnPause, activity = " + activity.getLocalClassName());
            }
        }
    }

    @Override
    public final void callActivityOnResume(Activity activity) {
        super.callActivityOnResume(activity);
        if (tempKeyEnabled) {
            Log.d("GameCenterSDK", "ProxyInstrumentationImp::callActivityOnResume, activity pkg= " + activity.getPackageName()
                    + ", application pkg = " + appContext.getPackageName());
        }
        if (isAppActivity(activity, appContext)) {
            callback.onActivityResume(activity);
            if (superKeyEnabled) {
                Log.d("GameCenterSDK", "ProxyInstrumentationImp::callActivityOnResume, activity = " + activity.getLocalClassName());
            }
        }
    }

    @Override
    public final void callActivityOnStart(Activity activity) {
        super.callActivityOnStart(activity);
        if (isAppActivity(activity, appContext)) {
            callback.onActivityStart(activity);
            if (superKeyEnabled) {
                Log.d("GameCenterSDK", "ProxyInstrumentationImp::callActivityOnStart, activity = " + activity.getLocalClassName());
            }
        }
    }

    @Override
    public final void callActivityOnStop(Activity activity) {
        super.callActivityOnStop(activity);
        if (isAppActivity(activity, appContext)) {
            callback.onActivityStop(activity);
            if (superKeyEnabled) {
                Log.d("GameCenterSDK", "ProxyInstrumentationImp::callActivityOnStop, activity = " + activity.getLocalClassName());
            }
        }
    }
}
