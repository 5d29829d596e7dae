/*
 * Receives the result message of one redeem-code verification.
 */
package com.dalbevex.redeem.sdk;

import com.dalbevex.redeem.sdk.bean.ResultRedeemMessage;

/**
 * 兑换码验证回调
 */
public interface RedeemCallback {
	public void onVerifierResult(ResultRedeemMessage resultMessage);
}
