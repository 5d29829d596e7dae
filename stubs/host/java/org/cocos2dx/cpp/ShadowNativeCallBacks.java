/*
 * Stand-in for the native cocos2d-x game behind NativeCallBacks, as a Robolectric shadow (named in
 * robolectric.properties). The game's library is not here: each native method the Java side calls
 * prints one line naming the method and its arguments, and records it in calls, so a run or test
 * reads what the game was told.
 */
package org.cocos2dx.cpp;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(NativeCallBacks.class)
public class ShadowNativeCallBacks {
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    private static void told(String call) {
        System.out.println("native game <- " + call);
        calls.add(call);
    }

    public static void reset() {
        calls.clear();
    }

    @Implementation
    protected static void nativeInit(Context context) {
        told("nativeInit(" + context.getClass().getSimpleName() + ")");
    }

    @Implementation
    protected static void onSendBluttoothNames(String info) {
        told("onSendBluttoothNames(" + info + ")");
    }

    @Implementation
    protected static void onSendInfo(String info) {
        told("onSendInfo(" + info + ")");
    }

    @Implementation
    protected static void createDelegate(int index) {
        told("createDelegate(" + index + ")");
    }

    @Implementation
    protected static void closeConnect() {
        told("closeConnect()");
    }

    @Implementation
    protected static void acceptError() {
        told("acceptError()");
    }

    @Implementation
    protected static void onPaymentFinish(boolean success, String out_trade_no, String msg) {
        told("onPaymentFinish(" + success + ", " + out_trade_no + ", " + msg + ")");
    }

    @Implementation
    protected static void onRedeemFinish(boolean success, String msg) {
        told("onRedeemFinish(" + success + ", " + msg + ")");
    }

    @Implementation
    protected static void onSendWXMessage(boolean isSuccess) {
        told("onSendWXMessage(" + isSuccess + ")");
    }
}
