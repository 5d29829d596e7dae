/*
 * Declares static JNI entry points whose bodies live in native code. Java calls them to pass
 * Bluetooth, WeChat, payment, redeem and sound events across to the native side. Calling one
 * before its library is loaded throws UnsatisfiedLinkError.
 */
package org.cocos2dx.cpp;

import android.content.Context;

public class NativeCallBacks {
    public native static void closeConnect();
    public native static void exitGame();

    // 创建蓝牙连接
    public native static void createDelegate(int index);
    public native static void onSendInfo(String info);

    // 初始化蓝牙
    public native static void openBluetooth();

    // 蓝牙名称
    public native static void onSendBluttoothNames(String info);
    public native static void nativeInit(Context context);
    // 微信回调
    public native static void onSendWXMessage(boolean isSuccess);
    public native static void acceptError();
    public native static void onPaymentFinish(boolean success,String out_trade_no,String msg);
    public native static void onRedeemFinish(boolean success,String msg);
    public native static void onSoundAndMusicOpened(boolean isOpened);
}
