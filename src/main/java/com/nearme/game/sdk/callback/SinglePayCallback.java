package com.nearme.game.sdk.callback;

import com.nearme.game.sdk.common.model.biz.PayInfo;

/**
 * Pay result of a single (offline) game; onCallCarrierPay hands the payment to the carrier's SMS
 * pay, isSmsInnerPay telling whether the player chose it or no network was there.
 */
public interface SinglePayCallback extends ApiCallback {
    /**
     * doSinglePay calls this with false when no network is connected.
     */
    void onCallCarrierPay(PayInfo payInfo, boolean isSmsInnerPay);
}
