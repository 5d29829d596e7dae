/*
 * Shares plain text to WeChat. sendMassage builds a text message with a PNG thumbnail of the app
 * icon and sends it through a lazily created singleton whose IWXAPI is registered with APP_ID on
 * first use. AppActivity's context must exist before that first call.
 */
package org.cocos2dx.cpp;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dorbevia.R;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXTextObject;
import com.selrora.petk.wxapi.WXEntryActivity;

import java.io.ByteArrayOutputStream;

public class WechatSocial{
    /**
     * Set only in regToWx, so it stays null on an instance made by the public constructor alone.
     */
    private IWXAPI api;
    static WXEntryActivity activity;
    public static final String APP_ID = "YOUR_WECHAT_APP_ID";
    private static WechatSocial instance;


    public WechatSocial() {
    }
    public static void sendMassage(String title){
        WXMediaMessage msg = new WXMediaMessage(new WXTextObject(title));
        msg.title = title;
        msg.description = title;
        Bitmap thumb = BitmapFactory.decodeResource(AppActivity.getContext().getResources(), R.drawable.icon);
        msg.thumbData = bmpToByteArray(thumb);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds serves as the transaction id that tells requests apart.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        getInstance().api.sendReq(req);
    }
    /**
     * The first call creates and registers the instance, and later calls return that same one.
     */
    public static WechatSocial getInstance(){
        if(instance==null) {
            System.out.println("WechatSocial getInstance() run");
            instance = new WechatSocial();
            instance.regToWx();
        }
        return instance;
    }

    private void regToWx(){
        //通过WXAPIFactory工厂，获取IWXAPI的实例
        api = WXAPIFactory.createWXAPI(AppActivity.getContext(),APP_ID, true);
        //将应用的appId注册到微信
        api.registerApp(APP_ID);
    }
    private static byte[] bmpToByteArray(final Bitmap bmp) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value of 100 has no effect.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Passes the WeChat send result to native code.
     */
    public void sendMessageRespond(boolean isSuccess){
        NativeCallBacks.onSendWXMessage(isSuccess);
    }

}
