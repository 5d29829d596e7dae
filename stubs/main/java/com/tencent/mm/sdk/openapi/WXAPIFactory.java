/*
 * Stand-in for WeChat's open API. WeChat is not here, so nothing leaves the app: sendReq keeps
 * each request in sentRequests (what would have gone to WeChat) and reports it sent; handleIntent
 * turns what WeChat puts in the intent it starts the app with (an answer's KEY_ERR_CODE or a
 * request's KEY_TRANSACTION) into onResp or onReq, and returns false for an intent with neither.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class WXAPIFactory {
    public static final List<BaseReq> sentRequests = new ArrayList<BaseReq>();

    /**
     * checkSignature is ignored in this stub.
     */
    public static IWXAPI createWXAPI(Context context, final String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                System.out.println("WeChat stand-in: registerApp " + id);
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                Bundle extras = intent.getExtras();
                if (null != extras && extras.containsKey(BaseResp.KEY_ERR_CODE)) {
                    BaseResp resp = new BaseResp();
                    resp.fromBundle(extras);
                    handler.onResp(resp);
                    return true;
                }
                if (null != extras && extras.containsKey(BaseReq.KEY_TRANSACTION)) {
                    BaseReq req = new BaseReq();
                    req.fromBundle(extras);
                    handler.onReq(req);
                    return true;
                }
                return false;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                System.out.println("WeChat stand-in: sendReq " + req.transaction + " from " + appId);
                sentRequests.add(req);
                // Always true here; the real SDK can return false.
                return true;
            }
        };
    }
}
