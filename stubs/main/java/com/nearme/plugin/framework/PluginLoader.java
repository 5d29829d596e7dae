/*
 * Stand-in for the game center's plugin loader. The real one unpacks the game service plugin
 * ("oppo_game_service.so") from the app's assets; here the service stand-in
 * (com.nearme.game.sdk.component.proxy) is built into the app, so the plugin is always installed.
 */
package com.nearme.plugin.framework;

import android.content.Context;

public class PluginLoader {
    public static final int INSTALL_STATUS_SUCCESS = 0;
    public static final int INSTALL_STATUS_FAILED = -1;
    public static final int INSTALL_STATUS_REINSTALL = 1;

    public static int install(Context context, String pluginName, String assetName) {
        return INSTALL_STATUS_SUCCESS;
    }
}
