/*
 * Sends one request to the game service on a worker thread. If the service messenger is missing,
 * it posts bindRetryTask to the main handler and waits on the shared serviceLock. Once the
 * messenger is present, it gives the request a process-wide seq, records the callback under that
 * seq in the shared callbacks map and sends the request as a Bundle whose replyTo is the result
 * messenger. When the service stays unreachable or the send throws, it builds a local ApiResult
 * with code -1 and posts it with the callback as main-handler message 1.
 */
package com.nearme.game.sdk;

import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;

import com.nearme.game.sdk.callback.ApiCallback;
import com.nearme.game.sdk.common.model.ApiRequest;
import com.nearme.game.sdk.common.model.ApiResult;
import com.nearme.plugin.framework.LogUtils;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Sends one request to the game service from a worker thread. The service answers through
 * resultMessenger with an ApiResult that carries the request's seq.
 */
class ApiRequestTask implements Runnable {
    /**
     * Static, so every task in the process draws from one counter starting at 1; getAndIncrement
     * keeps seqs distinct across worker threads.
     */
    private static final AtomicLong nextSeq = new AtomicLong(1);

    private final GameCenterInternal internal;
    private final ApiRequest request;
    private final ApiCallback callback;

    ApiRequestTask(GameCenterInternal internal, ApiRequest request, ApiCallback callback) {
        this.internal = internal;
        this.request = request;
        this.callback = callback;
    }

    @Override
    public void run() {
        // Until the service is connected, bindRetryTask rebinds once and onServiceConnected or
        // the retry's timeout releases the lock.
        synchronized (internal.serviceLock) {
            if (null == internal.serviceMessenger) {
                internal.mHandler.post(internal.bindRetryTask);
                try {
                    internal.serviceLock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        // Re-checked after the wait, because the wait can end by timeout or interruption with no
        // messenger; the request then fails instead of being sent.
        if (null == internal.serviceMessenger) {
            fail("game service not connected, request is " + request.requestCode);
            return;
        }

        // The seq is assigned before the put, so an answer carrying this seq can find its
        // callback.
        request.seq = nextSeq.getAndIncrement();
        // With a null callback nothing is recorded, and the answer to this seq has no callback to
        // reach.
        if (null != callback) {
            GameCenterInternal.callbacks.put(request.seq, callback);
        }
        Bundle bundle = new Bundle();
        bundle.putSerializable("request", request);
        // The request code doubles as the message's what, and replyTo tells the service where to
        // send its ApiResult.
        Message message = Message.obtain(null, request.requestCode, bundle);
        message.replyTo = internal.resultMessenger;
        try {
            internal.serviceMessenger.send(message);
        } catch (RemoteException e) {
            // Drops the entry recorded above so a failed send leaves nothing behind; fail then
            // reports to the same callback.
            GameCenterInternal.callbacks.remove(request.seq);
            fail("send request " + request.requestCode + " failed: " + e);
        }
    }

    private void fail(String msg) {
        LogUtils.log("GCInternal", msg);
        ApiResult result = new ApiResult();
        result.requestCode = request.requestCode;
        result.resultCode = -1;
        result.resultMsg = msg;
        // Failures travel through the main handler as message 1 with {callback, result}, so the
        // callback hears of them on the main thread.
        Message message = internal.mHandler.obtainMessage(1);
        message.obj = new Object[] { callback, result };
        internal.mHandler.sendMessage(message);
    }
}
