package com.nearme.game.sdk.common.util;

import android.os.Handler;
import android.os.Looper;

/**
 * A Handler on the main looper, whichever thread creates it.
 */
public class MainThreadHandler extends Handler {
    public MainThreadHandler() {
        // Bound to the main looper, so handleMessage always runs on the main thread.
        super(Looper.getMainLooper());
    }
}
