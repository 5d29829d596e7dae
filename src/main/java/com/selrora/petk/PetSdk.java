/*
 * Application subclass that connects the cocos2d-x game to GameCenterSDK for setup, exit and
 * single-item payment, and classifies the SIM operator. SDK calls are posted to AppActivity's UI
 * thread, so AppActivity.getInstance() must already be non-null when initSdk, exit or pay is
 * called. Payment results go back to native code through NativeCallBacks.onPaymentFinish. payCode
 * is a static shared by calls: pay writes it and the success callback reads it later, so
 * overlapping payments report the code of the most recent call.
 */
package com.selrora.petk;

import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.nearme.game.sdk.GameCenterSDK;
import com.nearme.game.sdk.callback.GameExitCallback;
import com.nearme.game.sdk.callback.SinglePayCallback;
import com.nearme.game.sdk.common.model.biz.PayInfo;

import java.util.Random;

import org.cocos2dx.cpp.AppActivity;
import org.cocos2dx.cpp.NativeCallBacks;

public class PetSdk extends Application {
	static String payCode;
	static int netType;
	
	/**
	 * 获取支付的运营商
	 * 
	 * @param context
	 * @return
	 */
	public static int getProvidersName(Context context) {
		// 1 is also the result when there is no SIM data, the prefix matches none of the listed
		// groups, or an exception occurs.
		int resultCode = 1;
		try {
			TelephonyManager mTelephonyManager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			String operator = mTelephonyManager.getSimOperator();
			System.out.println("operator：" + operator);

			if (operator == null || operator.equals("")) {
				// When the SIM operator string is empty, the subscriber id is tried next; its
				// leading digits have the same prefix form that the checks below test.
				operator = mTelephonyManager.getSubscriberId();
			}
			if (operator == null || operator.equals("")) {
				System.out.println("未检测到sim卡信息!");
			}
			if (operator != null) {
				// Each prefix group maps to 1, 2 or 3, matching the operator named in the inline
				// comment of that branch.
				if (operator.startsWith("46000") || operator.startsWith("46002")
						|| operator.startsWith("46007")
						|| operator.startsWith("46020")) {
					// 移动
					return 1;
				} else if (operator.startsWith("46001") || operator.startsWith("46006")) {
					// 联通
					return 2;
				} else if (operator.startsWith("46003") || operator.startsWith("46005")
						|| operator.startsWith("46011")) {
					// 电信
					return 3;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resultCode;
	}
	
	/**
	 * 退出接口
	 */
	public void exit()
	{
		AppActivity.getInstance().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				GameCenterSDK.getInstance().onExit(AppActivity.getInstance(),
						new GameExitCallback() {
							@Override
							public void exitGame() {
								// The game activity is finished and the process ended only when
								// the SDK reports through this callback that the player chose to
								// exit.
								AppActivity.getInstance().finish();
								System.exit(0);
								System.out.println("==========退出游戏==========");
							}
						});
				// This line runs as soon as onExit returns, before the player has decided
				// anything.
				System.out.println("==========退出==========");
			}
		});
		
	}
	
	public void initChannelSdk() {
		System.out.println("初始化SDK开始");
		// initSdk only delegates here, and AppActivity must exist at that point.
		GameCenterSDK.init("YOUR_APP_SECRET",
				AppActivity.getInstance());
	}
	/*
	 * 初始化SDK
	 */
	public void initSdk() {
		initChannelSdk();
	}

	public void onResume() {
	}

	public void onPause() {
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	public void pay(String code) {
		System.out.println("======pay code：" + code);
		// code 以逗号分隔：前三段为计费代码，第四段为商品名，第五段为价格
		String[] s = code.split(",");
		// For example, "a,b,c,Gold,600" stores payCode "a,b,c", product name "Gold" and price 600.
		// Fewer than five fields, or a non-numeric price, throws on the caller's thread before
		// anything is posted.
		payCode = s[0] + "," + s[1] + "," + s[2];
		final String codeProductName = s[3];
		final int price = Integer.parseInt(s[4]);
		
		AppActivity.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The order id adds the time and a random 0..999 as numbers and only then becomes
				// text, so 1000 ms plus 5 gives "1005", not "10005".
				PayInfo myPayInfo = new PayInfo(System.currentTimeMillis()
						+ new Random().nextInt(1000) + "",
						"", price);
				myPayInfo.setProductDesc(codeProductName);
				myPayInfo.setProductName(codeProductName);
				myPayInfo.setShowCpSmsChannel(true); // 支付列表中，是否报出“短信支付”
				myPayInfo.setUseCachedChannel(true); // 当前支付通道是否可以被缓存
				myPayInfo.setCallbackUrl("null");
				
				System.out.println("==============支付开始============= ");
				GameCenterSDK.getInstance().doSinglePay(AppActivity.getInstance(),
						myPayInfo, new SinglePayCallback() {

							@Override
							public void onSuccess(String resultMsg) {
								System.out.println("==============支付成功============= " + resultMsg + "payCode = " + payCode);
								NativeCallBacks.onPaymentFinish(true, payCode,
										null);
							}

							@Override
							public void onFailure(
									String resultMsg, int resultCode) {
								// Result code 1004 is reported as "cancel" with no toast; every
								// other failure shows its message and reports "fail".
								if (1004 != resultCode) {
									System.out
											.println("==============支付失败============= " + resultMsg);
									Toast.makeText(AppActivity.getInstance(), resultMsg,
											Toast.LENGTH_SHORT).show();
									NativeCallBacks.onPaymentFinish(false,
											"", "fail");
								} else {
									System.out
											.println("==============支付取消============= " + resultMsg);
									NativeCallBacks.onPaymentFinish(false,
											"", "cancel");
								}
							}

							@Override
							public void onCallCarrierPay(PayInfo payInfo, boolean isSmsInnerPay) {
								if (isSmsInnerPay) {
									System.out
											.println("==============支付列表选择短信支付============= ");
								} else {
									System.out
											.println("==============没网，选择短信支付============= ");
								}
								System.out
										.println("==============运营商支付============= "
												+ "名字：" + payInfo.getProductName() + "价格："
												+ payInfo.getAmount());
								// A carrier payment choice is reported to the game as not
								// completed, with empty code and reason.
								NativeCallBacks
										.onPaymentFinish(false, "", "");
							}
						});
			}
		});
	}
}
