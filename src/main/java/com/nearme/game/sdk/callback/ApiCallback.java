package com.nearme.game.sdk.callback;

/**
 * Result of a request to the game service: 1001 arrives as onSuccess, any other code as onFailure.
 */
public interface ApiCallback {
    void onSuccess(String resultMsg);

    /**
     * resultCode is the service's code, or -1 when the request never reached it.
     */
    void onFailure(String resultMsg, int resultCode);
}
