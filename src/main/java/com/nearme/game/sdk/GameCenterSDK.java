/*
 * A process-wide singleton over GameCenterInternal. init builds it once from the app secret and
 * two manifest meta-data flags, and getInstance throws until init has run. doSinglePay sends a
 * payment to the game service as request 7008 when a network is connected, and otherwise hands it
 * straight to the callback's carrier pay. onExit stores the exit callback and starts the plugin
 * activity for request 7015, which getTargetComponent maps to the exit guide's component name.
 */
package com.nearme.game.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import com.nearme.game.sdk.callback.ApiCallback;
import com.nearme.game.sdk.callback.GameExitCallback;
import com.nearme.game.sdk.callback.SinglePayCallback;
import com.nearme.game.sdk.common.model.biz.GameCenterSettings;
import com.nearme.game.sdk.common.model.biz.PayInfo;
import com.nearme.plugin.framework.LogUtils;

/**
 * The game's entry to the game center: init once from the game's main process, then pay and exit.
 */
public class GameCenterSDK extends GameCenterInternal {
    private static GameCenterSDK sInstance;

    private GameCenterSDK(Context context, GameCenterSettings settings) {
        super(context, settings);
    }

    /**
     * Creates the one instance; debug_mode and is_offline_game come from the manifest meta-data.
     */
    public static synchronized void init(String appSecret, Context context) {
        // Later calls are ignored, even with another secret or context; synchronized keeps two
        // threads from building two instances.
        if (null == sInstance) {
            Bundle metaData = null;
            try {
                metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                        PackageManager.GET_META_DATA).metaData;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            // A missing package or an absent meta-data block leaves both flags false through
            // getBoolean's default.
            if (null == metaData) {
                metaData = new Bundle();
            }
            sInstance = new GameCenterSDK(context, new GameCenterSettings(appSecret,
                    metaData.getBoolean("debug_mode"), metaData.getBoolean("is_offline_game")));
        }
    }

    public static GameCenterSDK getInstance() {
        if (null == sInstance) {
            throw new RuntimeException("GameCenterSDK must be init before use");
        }
        return sInstance;
    }

    /**
     * Pays through the game service (7008); with no network the payment goes to the carrier.
     */
    public void doSinglePay(Context context, PayInfo payInfo, SinglePayCallback callback) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // An active network that isn't connected counts as none: onCallCarrierPay(payInfo, false)
        // runs at once and no request is sent, as the pay test checks.
        if (null != network && network.isConnected()) {
            doApiRequest(7008, payInfo, callback);
        } else {
            callback.onCallCarrierPay(payInfo, false);
        }
    }

    /**
     * Shows the exit guide (7015); its exit answer (2001) reaches callback.exitGame().
     */
    public void onExit(Activity activity, GameExitCallback callback) {
        // Kept in a field rather than passed on, so a later onExit replaces the callback of an
        // earlier one.
        mAppExitCallback = callback;
        // This ApiCallback only logs; the game's exit goes through mAppExitCallback.
        doStartPluginActivity(activity, 7015, new ApiCallback() {
            @Override
            public void onSuccess(String resultMsg) {
                LogUtils.log("GameCenterSDK", "exit guide: " + resultMsg);
            }

            @Override
            public void onFailure(String resultMsg, int resultCode) {
                LogUtils.log("GameCenterSDK", "exit guide left: " + resultCode + " " + resultMsg);
            }
        });
    }

    @Override
    protected String getTargetComponent(int requestCode) {
        // Any other request code yields null.
        return 7015 == requestCode ? "GameExitGuiderActivity" : null;
    }
}
