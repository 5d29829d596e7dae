package com.dorbevia;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.nearme.game.sdk.GameCenterSDK;

import java.util.function.BooleanSupplier;

import org.cocos2dx.cpp.AppActivity;
import org.cocos2dx.cpp.ShadowNativeCallBacks;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts the app from its launcher as a player does; Robolectric binds the services the app
 * declares (robolectric.bindRealServices).
 */
public class GameHost {
    public static ActivityController<FAppProtect> launcher;
    public static ActivityController<AppActivity> game;

    public static AppActivity startApp() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowNativeCallBacks.reset();
        // each start is a new process to the SDK, whose one instance is made at init
        ReflectionHelpers.setStaticField(GameCenterSDK.class, "sInstance", null);
        launcher = Robolectric.buildActivity(FAppProtect.class).setup();
        // The game is built from the intent the launcher started, as the system would do.
        Intent intent = shadowOf(app).getNextStartedActivity();
        game = Robolectric.buildActivity(AppActivity.class, intent).setup();
        return game.get();
    }

    /** Started activities are recorded by the instrumentation the game-center SDK wraps. */
    public static Intent nextStarted() {
        // The ActivityThread's instrumentation is the SDK's proxy; its mOrigin is Robolectric's,
        // which records started activities.
        Object hook = ReflectionHelpers.getField(RuntimeEnvironment.getActivityThread(), "mInstrumentation");
        return ReflectionHelpers.callInstanceMethod(Shadow.extract(ReflectionHelpers.getField(hook, "mOrigin")),
                "getNextStartedActivity");
    }

    /** Runs the main looper until done holds, while worker threads go on. */
    public static void await(BooleanSupplier done) {
        // 500 passes of at least 10 ms each, about 5 s before the test fails.
        for (int i = 0; i < 500; i++) {
            // Idling first lets posted main-thread work run before each check.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out");
    }
}
