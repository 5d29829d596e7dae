/*
 * Stand-in for WeChat's open API: a request, to or from WeChat; in an intent its transaction is
 * the extra KEY_TRANSACTION.
 */
package com.tencent.mm.sdk.openapi;

import android.os.Bundle;

public class BaseReq {
    public static final String KEY_TRANSACTION = "_wxapi_basereq_transaction";

    public String transaction;

    public void toBundle(Bundle bundle) {
        bundle.putString(KEY_TRANSACTION, transaction);
    }

    public void fromBundle(Bundle bundle) {
        transaction = bundle.getString(KEY_TRANSACTION);
    }
}
