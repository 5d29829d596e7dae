/*
 * Stand-in for WeChat's open API: the request that shares a message.
 */
package com.tencent.mm.sdk.openapi;

public class SendMessageToWX {
    public static class Req extends BaseReq {
        public WXMediaMessage message;
    }
}
