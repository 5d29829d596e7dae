/*
 * Robolectric tests of redeem-code verification against a local RedeemServer. Each test starts the
 * app, points the manifest's DALBEVEX_REDEEM_URL at the server and stops the server afterwards.
 * typeInDialog drives the redeem dialog and checks that it locks while the request runs, while
 * redeem calls RedeemVerifier.requestRedeem directly and waits for the next result. The cases are
 * a dialog success reaching the native game, a refused code keeping the dialog open, counting per
 * content with a reused code refused, and an unreachable server.
 */
package com.dalbevex.redeem;

import static com.dorbevia.GameHost.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.dalbevex.redeem.sdk.R;
import com.dalbevex.redeem.sdk.bean.ResultRedeemMessage;
import com.dorbevia.GameHost;
import com.selrora.petk.Redeem;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.cpp.ShadowNativeCallBacks;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RedeemTest {
    private RedeemServer server;
    private final List<ResultRedeemMessage> results = new ArrayList<ResultRedeemMessage>();

    @Before
    public void startGameAndServer() throws Exception {
        GameHost.startApp();
        server = new RedeemServer("YOUR_REDEEM_APP_SECRET");
        // Writes this test server's URL into the package's meta-data under DALBEVEX_REDEEM_URL.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo("com.dorbevia").applicationInfo.metaData
                .putString("DALBEVEX_REDEEM_URL", server.url());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private AlertDialog typeInDialog(String code) {
        new Redeem().showRedeemDialog();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.edit_text)).setText(code);
        dialog.findViewById(R.id.button).performClick();
        // Right after the click, before any answer, the button is disabled and the progress bar is
        // visible.
        assertFalse(dialog.findViewById(R.id.button).isEnabled());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.progress_bar).getVisibility());
        return dialog;
    }

    private ResultRedeemMessage redeem(String code) {
        // The index the coming answer will take; await waits until the list grows past it, and the
        // result at that index is returned.
        int before = results.size();
        RedeemVerifier.requestRedeem(code, results::add);
        await(() -> results.size() > before);
        return results.get(before);
    }

    @Test
    public void dialogRedeemsACodeForTheGame() {
        server.addCode("PET-2ITEMS", "dialog-content", "Gem", "2", "Coin", "100");
        AlertDialog dialog = typeInDialog("PET-2ITEMS");
        // The native call carries the items as name,count pairs joined by commas: Gem 2 and Coin
        // 100 become Gem,2,Coin,100.
        await(() -> ShadowNativeCallBacks.calls.contains("onRedeemFinish(true, Gem,2,Coin,100)"));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void refusedCodeKeepsTheDialogOpenAndUsable() {
        AlertDialog dialog = typeInDialog("NO-SUCH-CODE");
        // A refusal's reason goes both to the native game and to a toast, and the dialog stays
        // usable until its close icon is clicked.
        await(() -> ShadowNativeCallBacks.calls.contains("onRedeemFinish(false, unknown code)"));
        assertEquals("unknown code", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertTrue(dialog.findViewById(R.id.button).isEnabled());
        dialog.findViewById(R.id.close_icon).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void apiCountsRedemptionsPerContentAndRefusesAUsedCode() {
        server.addCode("API-1", "api-content", "Gem", "5");
        server.addCode("API-2", "api-content", "Gem", "5");
        // Both codes share api-content, so contentNum counts redemptions of that content: 1 after
        // API-1, 2 after API-2.
        assertEquals(1, redeem("API-1").contentNum);
        assertEquals("Gem", results.get(0).items.get(0).name);
        assertEquals(5L, results.get(0).items.get(0).value);
        assertEquals(2, redeem("API-2").contentNum);
        // Redeeming API-1 a second time is refused with state 1002 and contentNum 0.
        ResultRedeemMessage used = redeem("API-1");
        assertEquals(1002, used.stateCode);
        assertEquals(0, used.contentNum);
    }

    @Test
    public void unreachableServerAnswersNetworkUnavailable() {
        // With the server stopped the request cannot connect; the result keeps the code and gives
        // state -1 with the network-unavailable message.
        server.stop();
        ResultRedeemMessage result = redeem("PET-1");
        assertEquals(-1, result.stateCode);
        assertEquals("当前网络不可用,请重试", result.stateReason);
        assertEquals("PET-1", result.redeemCode);
    }
}
