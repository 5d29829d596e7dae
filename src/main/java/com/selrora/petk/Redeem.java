/*
 * Connects RedeemVerifier to the game. init must run first with the live AppActivity,
 * showRedeemDialog opens the verifier's dialog on the UI thread, and its callback sends the result
 * to toVerifierResult, which turns it into a single NativeCallBacks.onRedeemFinish call. onResume,
 * onPause and requestRedeem have empty bodies.
 */
package com.selrora.petk;

import android.widget.Toast;

import com.dalbevex.redeem.RedeemVerifier;
import com.dalbevex.redeem.sdk.RedeemCallback;
import com.dalbevex.redeem.sdk.bean.Item;
import com.dalbevex.redeem.sdk.bean.ResultRedeemMessage;

import org.cocos2dx.cpp.AppActivity;
import org.cocos2dx.cpp.NativeCallBacks;

public class Redeem {	
	/*
	 * 初始化兑换码
	 */
	public void init() {
		System.out.println("初始化兑换码");
		RedeemVerifier.init(AppActivity.getInstance());
	}

	public void onResume() {
	}

	public void onPause() {
	}

	/*
	 * 显示兑换码界面
	 */
	public void showRedeemDialog() {
		AppActivity.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				System.out.println("==========44444===========");
				// The anonymous callback passes every result, success or not, to toVerifierResult.
				RedeemVerifier.showRedeemDialog(AppActivity.getInstance(),
						new RedeemCallback() {

							@Override
							public void onVerifierResult(
									ResultRedeemMessage resultMessage) {
								System.out.println("==========回调===========" + resultMessage);
								toVerifierResult(resultMessage);
							}

						}); // 弹出兑换码窗口
			}
		});

	}

	// 处理兑换码验证结果并通知游戏层
	public void toVerifierResult(ResultRedeemMessage resultMessage) {
		StringBuffer toastText = new StringBuffer("");
		StringBuffer gameContent = new StringBuffer("");
		// 获取当前用户兑换的状态说明
		toastText.append("stateReason:" + resultMessage.stateReason + "\n");
		// 获取当前用户的兑换码
		toastText.append("兑换码:" + resultMessage.redeemCode + "\n");
		// 获取当前用户兑换的内容结果
		int len = resultMessage.items.size();
		for (int i = 0; i < len; i++) {
			Item item = resultMessage.items.get(i);
			gameContent.append(item.name + "," + item.value);
			if (i < len - 1) {
				gameContent.append(",");
			}
		}

		// stateReason and redeemCode have toString() called on them here, so a null in either
		// throws before the game is notified.
		System.out.println("########################"
				+ resultMessage.stateReason.toString());
		System.out.println("$$$$$$$$$$$$$$$$$$$$$$$$"
				+ resultMessage.redeemCode.toString());
		System.out.println("&&&&&&&&&&&&&&&&&&&&&&&&"
				+ gameContent.toString());

		// Only stateCode 1000 counts as success and sends the item list. Any other code sends the
		// reason instead and shows it in a long toast.
		if (resultMessage.stateCode == 1000) {
			NativeCallBacks.onRedeemFinish(true, gameContent.toString());
		} else {
			NativeCallBacks.onRedeemFinish(false,
					resultMessage.stateReason.toString());
			Toast.makeText(AppActivity.getInstance(),
					resultMessage.stateReason.toString(), Toast.LENGTH_LONG)
					.show();
		}
	}

	public void requestRedeem() {
	}
}
