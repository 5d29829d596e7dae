/*
 * Stand-in for WeChat's open API: a shared message, its content object and its thumbnail.
 */
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage {
    public String title;
    public String description;
    public byte[] thumbData;
    /**
     * Real type: IMediaObject.
     */
    public WXTextObject mediaObject;

    public WXMediaMessage(WXTextObject mediaObject) {
        this.mediaObject = mediaObject;
    }
}
