/*
 * Checks the WeChat side against the stub open API: that sharing queues one text message with a
 * PNG thumbnail, and that the answer activity calls onSendWXMessage as WeChat's intents arrive.
 * fromWeChat and answer build the intents WeChat would deliver, and told keeps only the WeChat
 * callbacks from the recorded native calls.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;

import com.dorbevia.GameHost;
import com.selrora.petk.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class WechatSocialTest {

    @Test
    public void shareSendsTheTitleWithAPngThumbnail() {
        GameHost.startApp();
        List<BaseReq> sent = WXAPIFactory.sentRequests;
        // sentRequests is static and may already hold earlier requests, so the test finds the new
        // one by the count taken before sending.
        int before = sent.size();
        WechatSocial.sendMassage("Come and play");
        assertEquals(before + 1, sent.size());
        SendMessageToWX.Req req = (SendMessageToWX.Req) sent.get(before);
        assertEquals("Come and play", req.message.title);
        assertEquals("Come and play", req.message.mediaObject.text);
        // A PNG file begins with one byte followed by the letters PNG, so bytes 1 to 3 show that
        // the thumbnail is PNG-encoded.
        assertEquals("PNG", new String(req.message.thumbData, 1, 3));
    }

    /** The intent WeChat starts the app's answer activity with. */
    private static Intent fromWeChat(BaseResp resp, BaseReq req) {
        Bundle extras = new Bundle();
        // An answer takes precedence over a request; when resp is null, req must not be null.
        if (resp != null) {
            resp.toBundle(extras);
        } else {
            req.toBundle(extras);
        }
        return new Intent().putExtras(extras);
    }

    private static BaseResp answer(int errCode) {
        BaseResp resp = new BaseResp();
        resp.errCode = errCode;
        return resp;
    }

    @Test
    public void answerActivityTellsTheGameOfSuccessOnly() {
        GameHost.startApp();
        BaseReq req = new BaseReq();
        req.transaction = "from-wechat";
        // The activity is opened by a request from WeChat rather than an answer: the game is told
        // true and the activity stays open.
        ActivityController<WXEntryActivity> entry =
                Robolectric.buildActivity(WXEntryActivity.class, fromWeChat(null, req)).setup();
        assertEquals(List.of("onSendWXMessage(true)"), told());
        assertFalse(entry.get().isFinishing());

        // A cancelled answer delivered to the open activity adds no call but finishes the
        // activity.
        entry.newIntent(fromWeChat(answer(BaseResp.ErrCode.ERR_USER_CANCEL), null));
        assertEquals(List.of("onSendWXMessage(true)"), told());
        assertTrue(entry.get().isFinishing());

        // A fresh activity started with ERR_OK reports a second true and finishes.
        WXEntryActivity ok = Robolectric.buildActivity(WXEntryActivity.class,
                fromWeChat(answer(BaseResp.ErrCode.ERR_OK), null)).setup().get();
        assertEquals(List.of("onSendWXMessage(true)", "onSendWXMessage(true)"), told());
        assertTrue(ok.isFinishing());
    }

    private static List<String> told() {
        // The exact lists asserted above also require that no onSendWXMessage call was recorded
        // before this test.
        return ShadowNativeCallBacks.calls.stream().filter(call -> call.startsWith("onSendWXMessage")).toList();
    }
}
