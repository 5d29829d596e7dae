/*
 * Verifies a redeem code against a server and reports the outcome, either to a caller's own UI or
 * through a built-in dialog. init stores the context and creates the single instance, whose
 * constructor builds the shared dialog, so init must run before any other static method here. Each
 * request reads the app id, secret and URL from manifest meta-data, signs them with the code using
 * MD5, and posts through NetClient. The response handler fills one ResultRedeemMessage and bumps a
 * per-content counter in SharedPreferences on code 1000. It then notifies the dialog callback, if
 * any, before the caller's RedeemCallback.
 */
package com.dalbevex.redeem;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.dalbevex.redeem.sdk.RedeemCallback;
import com.dalbevex.redeem.sdk.bean.Item;
import com.dalbevex.redeem.sdk.bean.ResultRedeemMessage;
import com.dalbevex.redeem.sdk.net.NetClient;
import com.dalbevex.redeem.sdk.utils.SharedPreferencesUtils;
import com.dalbevex.redeem.sdk.utils.Utils;
import com.dalbevex.redeem.ui.RedeemDialog;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 兑换码验证类
 */

public class RedeemVerifier {
	/**
	 * Reached only through getInstance, so redeemDialog stays null until init or getInstance has
	 * run.
	 */
	private RedeemVerifier(){
		redeemDialog = new RedeemDialog();
	}
	/**
	 * Set by init and used for meta-data lookups, the failure Toast and the counter, so it must be
	 * non-null before any request.
	 */
	private static Context mContext;
	static RedeemDialog redeemDialog;
	public static RedeemVerifier instance;
	
	/**
	 * 关闭Dialog
	 */
	public static void dismisRedeemDialog(){
		// Needs init to have run first, because redeemDialog is only created in the constructor.
		redeemDialog.dismiss();
	}
	
	/**
	 * Creates the instance on the first call and returns that same one afterwards.
	 */
	private static RedeemVerifier getInstance(){
		if (instance == null) {
			instance = new RedeemVerifier();
		}
		return instance;
	}
	
	/**
	 * 初始化
	 * @param context	传入ApplicationContext
	 */
	public static void init(Context context) {
		mContext = context;
		getInstance();
	}
	
	/**
	 * 请求验证兑换码，自定义UI
	 * 
	 * @param code 兑换码
	 * @param redeemCallback 验证回调函数，在此处理验证结果
	 */
	public static void requestRedeem(String code, RedeemCallback redeemCallback) {
		// A null dialog callback means only redeemCallback hears the result.
		requestRedeem(code, redeemCallback, null);
	}
	
	/**
	 * 请求验证兑换码
	 * 
	 * @param code 兑换码
	 * @param redeemCallback 验证回调函数，在此处理验证结果
	 * @param callback 由内部Dialog发起请求时，在此处理验证结果，可为null
	 */
	public static void requestRedeem(String code, RedeemCallback redeemCallback, DialogNetCallback callback) {
		// Missing meta-data keys come back as empty strings, so the request still goes out with
		// empty values.
		String app_id = Utils.getMetaData(mContext, 
				"DALBEVEX_REDEEM_APP_ID");
		String app_secret = Utils.getMetaData(mContext, "DALBEVEX_REDEEM_APP_SECRET");
		requestRedeem(code, app_id, app_secret, redeemCallback,callback);
	}
	
	private static void requestRedeem(final String redeemCode, String app_id, String app_secret,
			final RedeemCallback redeemCallback,final DialogNetCallback callback) {
		RequestParams params = new RequestParams();
		// The sign is the MD5 hex of app_id, app_secret and redeem_code joined in exactly this
		// order and format; any change to order or separators changes the digest. The secret is
		// only hashed, never sent as a parameter.
		String md5 = Utils.stringToMD5("app_id="+app_id+"&app_secret="+app_secret+"&redeem_code="+redeemCode);
		params.put("redeem_code", redeemCode);
		params.put("app_id", app_id);
		params.put("phone", "58ae53323836d");
		params.put("sign", md5);
		NetClient.post(Utils.getMetaData(mContext, "DALBEVEX_REDEEM_URL"), params, new AsyncHttpResponseHandler() {
			// One result object per request, filled by whichever of onSuccess or onFailure runs;
			// fields never set keep their defaults (stateCode 0, strings null).
			ResultRedeemMessage resultMessage = new ResultRedeemMessage();

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				Log.i("Testi", "onSuccess:"+statusCode);
				try {
					String content = new String(responseBody, "UTF-8");
					Log.i("Testi", responseBody.length+" content:"+content);
					// A non-JSON body or a missing key throws JSONException, and the catch below
					// turns the result into stateCode -1 with the exception message.
					JSONObject jsonObj = new JSONObject(content);
					JSONObject contentObj = jsonObj.getJSONObject("resultContent");
					resultMessage.stateCode = contentObj.getInt("dataCode");
					resultMessage.stateReason = contentObj.getString("reasonState");
					// When resultArray is absent or null, items keeps the empty list made by the
					// ResultRedeemMessage constructor.
					if (!jsonObj.isNull("resultArray")) {
                        JSONArray jsonArray = jsonObj.getJSONArray("resultArray");
                        if (jsonArray != null) {
                        	resultMessage.items = new ArrayList<Item>();
                            int itemCount = jsonArray.length();
                            for (int i = 0; i < itemCount; i++) {
                                Item item = new Item();
                                item.name = jsonArray.getJSONObject(i).getString("name");
                                String text = jsonArray.getJSONObject(i).getString("value");
                                // A non-numeric value becomes 0 instead of failing the whole
                                // parse, e.g. "abc" gives 0L.
                                try {
                                	item.value = Long.parseLong(text);
								} catch (NumberFormatException e) {
									item.value = 0L;
									e.printStackTrace();
								}
                                resultMessage.items.add(item);
                            }
                        }
                    }
					// Only on 1000 is contentId read and the counter bumped; any other code
					// reports contentNum 0.
					if (resultMessage.stateCode == 1000) {
						resultMessage.contentId = contentObj.getString("contentId");
						resultMessage.contentNum = saveContentNum(resultMessage.contentId);
					} else {
						resultMessage.contentNum = 0;
					}
					resultMessage.redeemCode = redeemCode;
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
					resultMessage.stateCode = -1;
					resultMessage.stateReason = e.getMessage();
					resultMessage.redeemCode = redeemCode;
				}
				// The dialog callback runs first so the dialog updates before the caller sees the
				// result; redeemCallback must be non-null on both paths.
				if (callback != null) {
					callback.onResult(resultMessage.stateCode, resultMessage.stateReason);
				}
				redeemCallback.onVerifierResult(resultMessage);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				Log.i("Testi", "onFailure:"+statusCode);
				// Shows the raw HTTP status to the user, then reports -1 with a fixed
				// network-error message through the same two callbacks as onSuccess.
				Toast.makeText(mContext, "onFailure:"+statusCode, Toast.LENGTH_LONG).show();
				resultMessage.stateCode = -1;
				resultMessage.redeemCode = redeemCode;
				resultMessage.stateReason = "当前网络不可用,请重试";
				if (callback != null) {
					callback.onResult(resultMessage.stateCode, resultMessage.stateReason);
				}
				redeemCallback.onVerifierResult(resultMessage);
			}
		});
	}
	
	/**
	 * Counts successful redemptions per contentId across app runs: a stored 2 becomes 3, is saved
	 * and returned, and a first success returns 1.
	 */
	private static int saveContentNum(String contentId) {
		int num = SharedPreferencesUtils.getInt(mContext, contentId, 0) + 1;
		SharedPreferencesUtils.saveInt(mContext, contentId, num);
		return num;
	}
	
	/**
	 * 显示内部Dialog，进行验证操作
	 * @param activity
	 * @param callback 验证回调函数，在此处理验证结果
	 */
	public static void showRedeemDialog(Activity activity, final RedeemCallback callback) {
		// On each button click the dialog shows loading and sends the typed code; when the result
		// returns it clears loading, then closes on 1000 or shows stateReason otherwise.
		redeemDialog.dialogOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				redeemDialog.setLoading();
				requestRedeem(redeemDialog.getEditTextString(), callback, new DialogNetCallback() {
					
					@Override
					public void onResult(int stateCode, String stateReason) {
						redeemDialog.setLoaded();
						if (stateCode==1000) {
							redeemDialog.dismiss();
						} else {
							redeemDialog.setPromptText(stateReason);
						}
						
					}
				});
			}
		});
		redeemDialog.showCustomizeDialog(activity);
	}
	
	/**
	 * Lets the built-in dialog react to a result before the caller's RedeemCallback does.
	 */
	interface DialogNetCallback{
		public void onResult(int stateCode, String stateReason);
	}
	
	private class NetClientCallback extends AsyncHttpResponseHandler {
		public ResultRedeemMessage resultMessage;
		public String redeemCode;
		
		public NetClientCallback(String redeemCode) {
			this.redeemCode = redeemCode;
			resultMessage = new ResultRedeemMessage();
		}
		
		@Override
		public void onSuccess(int statusCode, Header[] headers,
				byte[] responseBody) {
			
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				byte[] responseBody, Throwable error) {
			
		}

	}

}
