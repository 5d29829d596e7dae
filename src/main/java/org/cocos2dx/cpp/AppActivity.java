package org.cocos2dx.cpp;

import android.os.Bundle;

import com.selrora.petk.PetSdk;
import com.selrora.petk.Redeem;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game's activity: the engine runs the native game, and onCreate starts the Java side it
 * calls (the native init, the channel SDK and the redeem SDK).
 */
public class AppActivity extends Cocos2dxActivity {
    private static AppActivity instance;

    public static AppActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the inits below, so anything they start can look the activity up through
        // getInstance.
        instance = this;
        NativeCallBacks.nativeInit(this);
        ((PetSdk) getApplication()).initSdk();
        new Redeem().init();
    }
}
