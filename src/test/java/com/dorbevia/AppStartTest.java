package com.dorbevia;

import static org.junit.Assert.assertTrue;

import com.dalbevex.redeem.RedeemVerifier;
import com.nearme.game.sdk.component.proxy.ProxyApiService;

import org.cocos2dx.cpp.AppActivity;
import org.cocos2dx.cpp.ShadowNativeCallBacks;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start, as a player taps its icon; run alone it shows what the native game receives.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherEntersTheGameWhichStartsTheJavaSide() {
        AppActivity game = GameHost.startApp();
        // The launcher activity hands over to the game and finishes.
        assertTrue(GameHost.launcher.get().isFinishing());
        assertTrue(ShadowNativeCallBacks.calls.contains("nativeInit(AppActivity)"));
        // the game center took init (7001), then the game screen's resume (7016)
        GameHost.await(() -> ProxyApiService.requests.size() == 2);
        // Set by Redeem().init() in the game's onCreate.
        assertTrue(RedeemVerifier.instance != null);
        assertTrue(game == AppActivity.getInstance());
    }
}
