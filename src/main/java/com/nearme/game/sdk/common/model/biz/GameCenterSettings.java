/*
 * A serializable value carrying the app secret and the debug and single-game flags, all set once
 * through the constructor.
 */
package com.nearme.game.sdk.common.model.biz;

import java.io.Serializable;

/**
 * The init request's parameter.
 */
public class GameCenterSettings implements Serializable {
    private static final long serialVersionUID = 1L;

    public String appSecret;
    public boolean isDebugModel;
    /**
     * GameCenterSDK.init fills this from the manifest's is_offline_game flag, and isDebugModel
     * from debug_mode.
     */
    public boolean isSingleGame;

    public GameCenterSettings(String appSecret, boolean isDebugModel, boolean isSingleGame) {
        this.appSecret = appSecret;
        this.isDebugModel = isDebugModel;
        this.isSingleGame = isSingleGame;
    }
}
