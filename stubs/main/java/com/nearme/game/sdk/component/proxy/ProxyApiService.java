/*
 * Stand-in for the game center's service, which the real SDK loads as a plugin into a process of
 * its own. Billing is not rebuilt: each request is answered with an ApiResult to its replyTo. Init
 * (7001), resume (7016) and pause (7017) succeed (1001); pay (7008) answers unpaid unless a test
 * sets payAnswer (1001 paid, 1004 cancelled); other requests are not served here. A service started
 * anew forgets the requests it took and the answer a test set.
 */
package com.nearme.game.sdk.component.proxy;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.nearme.game.sdk.common.model.ApiRequest;
import com.nearme.game.sdk.common.model.ApiResult;

import java.util.ArrayList;
import java.util.List;

public class ProxyApiService extends Service {
    public static final int UNPAID = 1005;

    public static int payAnswer = UNPAID;
    public static final List<ApiRequest> requests = new ArrayList<ApiRequest>();

    private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            ApiRequest request = (ApiRequest) ((Bundle) msg.obj).getSerializable("request");
            requests.add(request);
            ApiResult result = new ApiResult();
            result.seq = request.seq;
            result.requestCode = request.requestCode;
            switch (request.requestCode) {
            case 7001:
            case 7016:
            case 7017:
                result.resultCode = 1001;
                result.resultMsg = "ok";
                break;
            case 7008:
                result.resultCode = payAnswer;
                result.resultMsg = 1001 == payAnswer ? "paid" : 1004 == payAnswer ? "cancelled" : "unpaid";
                break;
            default:
                result.resultCode = 1010;
                result.resultMsg = "not served";
            }
            System.out.println("ProxyApiService " + request.requestCode + " -> " + result.resultCode);
            Bundle bundle = new Bundle();
            bundle.putSerializable("result", result);
            try {
                msg.replyTo.send(Message.obtain(null, 0, bundle));
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    });

    @Override
    public void onCreate() {
        super.onCreate();
        payAnswer = UNPAID;
        requests.clear();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }
}
