/*
 * Stand-in for WeChat's open API (com.tencent.mm.sdk.openapi), which no registry serves in this
 * package. WeChat itself is not here: see WXAPIFactory for what the stand-in does.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

public interface IWXAPI {
    boolean registerApp(String appId);

    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);

    boolean sendReq(BaseReq req);
}
