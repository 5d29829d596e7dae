/*
 * Stand-in for the game center's screen shown after the exit teardown; it only finishes.
 */
package com.nearme.game.sdk.component.proxy;

import android.app.Activity;
import android.os.Bundle;

public class ExitActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
