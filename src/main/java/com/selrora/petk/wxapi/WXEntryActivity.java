/*
 * Receives WeChat SDK callbacks and reports the outcome to WechatSocial. onCreate builds the
 * IWXAPI with APP_ID, registers it and passes the launching intent to handleIntent, which calls
 * back onReq or onResp; onNewIntent stores the new intent and dispatches it the same way.
 */
package com.selrora.petk.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.cocos2dx.cpp.WechatSocial;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	public static final String APP_ID = "YOUR_WECHAT_APP_ID";
	// IWXAPI是第三方app和微信通信的openApi接口
	private IWXAPI api;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		System.out.println("WXEnterActivity onCreate Run");
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, APP_ID, false);
		api.registerApp(APP_ID);
		api.handleIntent(this.getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		api.handleIntent(this.getIntent(), this);
	}

	@Override
	public void onReq(BaseReq req) {
		Log.v("pet", "onReq");
		WechatSocial.getInstance().sendMessageRespond(true);
	}

	@Override
	public void onResp(BaseResp resp) {
		Log.v("pet", "onResp run");
		// Only ERR_OK reports success; any other code reports nothing, and the activity finishes
		// in every case.
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			WechatSocial.getInstance().sendMessageRespond(true);
			break;		
		default:
			
			break;
		}		
		finish();
	}
}
