/*
 * Robolectric tests of the game-center SDK, with the app's ProxyApiService answering in the test
 * process. served() snapshots the request codes that service has received, and startedSdk starts
 * the app and waits for the SDK's initialized flag. The tests cover the order of init and resume
 * requests, teardown while the plugin binder dies, lifecycle reports from ProxyInstrumentation,
 * and pay answers reaching the native game. They also cover the exit guide's two buttons, carrier
 * lookup, refusals outside the allowed request list or the main process, and delivering a result
 * only once.
 */
package com.nearme.game.sdk;

import static com.dorbevia.GameHost.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Parcel;
import android.os.Process;
import android.os.RemoteException;
import android.telephony.TelephonyManager;

import com.dorbevia.GameHost;
import com.nearme.game.sdk.callback.ApiCallback;
import com.nearme.game.sdk.common.hook.InstrumentationCallback;
import com.nearme.game.sdk.common.instrument.ProxyInstrumentation;
import com.nearme.game.sdk.common.model.ApiRequest;
import com.nearme.game.sdk.common.model.ApiResult;
import com.nearme.game.sdk.common.model.biz.PayInfo;
import com.nearme.game.sdk.component.proxy.ExitActivity;
import com.nearme.game.sdk.component.proxy.ProxyActivity;
import com.nearme.game.sdk.component.proxy.ProxyApiService;
import com.selrora.petk.PetSdk;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.cocos2dx.cpp.AppActivity;
import org.cocos2dx.cpp.ShadowNativeCallBacks;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class GameCenterSDKTest {
    private final PetSdk petSdk = (PetSdk) RuntimeEnvironment.getApplication();

    private static List<Integer> served() {
        List<Integer> codes = new ArrayList<Integer>();
        // Copies the list first so a request a worker thread adds meanwhile doesn't disturb the
        // loop.
        for (ApiRequest request : new ArrayList<ApiRequest>(ProxyApiService.requests)) {
            codes.add(request.requestCode);
        }
        return codes;
    }

    /** The plugin process's binder as the game sees it: its death reaches the recipients linked. */
    private static class PluginBinder extends Binder {
        /**
         * The live service binder; every transaction is forwarded to it, so the SDK can still send
         * requests through this wrapper.
         */
        final IBinder service;
        /**
         * Recipients are only recorded, not linked, so the test can call binderDied itself to act
         * out the plugin dying.
         */
        final List<DeathRecipient> linked = new ArrayList<DeathRecipient>();

        PluginBinder(IBinder service) {
            this.service = service;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            return service.transact(code, data, reply, flags);
        }

        @Override
        public void linkToDeath(DeathRecipient recipient, int flags) {
            linked.add(recipient);
        }

        @Override
        public boolean unlinkToDeath(DeathRecipient recipient, int flags) {
            return linked.remove(recipient);
        }
    }

    private static GameCenterSDK startedSdk() {
        GameHost.startApp();
        // Waits on the SDK's initialized flag before handing the instance to the test.
        await(() -> GameCenterSDK.getInstance().initialized);
        return GameCenterSDK.getInstance();
    }

    @Test
    public void initDefersAResumeUntilTheServiceAnswers() {
        // the game's screen inits the SDK in its onCreate and, as on a device, resumes before the
        // service answers: the init request can't record its callback until the screen is up
        synchronized (GameCenterInternal.callbacks) {
            GameHost.startApp();
            // pendingRequestCode 7016 shows the screen's resume was held back rather than sent
            // while init was still unanswered.
            assertEquals(7016, GameCenterSDK.getInstance().pendingRequestCode);
        }
        await(() -> served().contains(7016));
        // Once the monitor is released, init (7001) is served before the deferred resume (7016).
        assertEquals(List.of(7001, 7016), served());
        assertTrue(GameCenterSDK.getInstance().initialized);
        // Pausing sends 7017 and resuming sends 7016 again, giving four requests in this order.
        GameHost.game.pause();
        await(() -> served().contains(7017));
        GameHost.game.resume();
        await(() -> served().size() == 4);
        assertEquals(List.of(7001, 7016, 7017, 7016), served());
    }

    @Test
    public void thePluginDyingAfterTeardownDoesNotBindItAgain() {
        GameCenterSDK sdk = startedSdk();
        // Wraps the live messenger's binder so the SDK's connection sees a binder whose death the
        // test controls.
        PluginBinder plugin = new PluginBinder(sdk.serviceMessenger.getBinder());
        ServiceConnection connection = ReflectionHelpers.getField(sdk, "serviceConnection");
        // Calling onServiceConnected by hand reconnects through the wrapper, and the SDK sends
        // init again, seen as a second 7001.
        connection.onServiceConnected(null, plugin);
        await(() -> Collections.frequency(served(), 7001) == 2);
        // Teardown comes before the death notices, and binderDied afterwards must leave no service
        // connection bound.
        sdk.destroy();
        // Iterates over a copy because a notified recipient may unlink itself from the list.
        for (IBinder.DeathRecipient recipient : new ArrayList<IBinder.DeathRecipient>(plugin.linked)) {
            recipient.binderDied();
        }
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().isEmpty());
    }

    @Test
    public void theBaseActivityIsReportedDestroyedAfterItsTaskIsGone() {
        Application app = RuntimeEnvironment.getApplication();
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.baseActivity = new ComponentName(app, Activity.class);
        // The fake task's base activity is plain Activity, so the activity built below counts as
        // the task's base.
        shadowOf(am).setTasks(List.of(task));
        List<String> events = new ArrayList<String>();
        InstrumentationCallback callback = (InstrumentationCallback) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] { InstrumentationCallback.class },
                (proxy, method, args) -> {
                    events.add(method.getName());
                    return null;
                });
        // Built directly over a fresh Instrumentation and not installed, so only the calls made
        // here reach the recording proxy.
        ProxyInstrumentation instrumentation = new ProxyInstrumentation(app, new Instrumentation(), callback);
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        instrumentation.callActivityOnCreate(activity, null);
        // The task list is emptied before destroy, yet destroy must still be reported: the events
        // are exactly create, then destroy.
        shadowOf(am).setTasks(Collections.emptyList());
        instrumentation.callActivityOnDestroy(activity);
        assertEquals(List.of("onActivityCreate", "onActivityDestroy"), events);
    }

    @Test
    public void payReachesTheGameForEachAnswer() throws Exception {
        startedSdk();
        ConnectivityManager cm = (ConnectivityManager) petSdk.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network makes pay go to the service as request 7008 instead of to the
        // carrier.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // payAnswer is the result code the test service answers pay with; 1001 is success.
        ProxyApiService.payAnswer = 1001;
        // From the pay string c1,c2,c3,Gem,600, the success report carries c1,c2,c3 and the
        // request's params hold product Gem with amount 600.
        petSdk.pay("c1,c2,c3,Gem,600");
        await(() -> ShadowNativeCallBacks.calls.contains("onPaymentFinish(true, c1,c2,c3, null)"));
        ApiRequest request = ProxyApiService.requests.get(ProxyApiService.requests.size() - 1);
        // params is a Java-serialized PayInfo, so an ObjectInputStream reads it back.
        PayInfo payInfo = (PayInfo) new ObjectInputStream(new ByteArrayInputStream(request.params)).readObject();
        assertEquals(600, payInfo.getAmount());
        assertEquals("Gem", payInfo.getProductName());

        // An UNPAID answer reports fail to the game and shows the unpaid toast; the 1004 answer
        // below reports cancel.
        ProxyApiService.payAnswer = ProxyApiService.UNPAID;
        petSdk.pay("c1,c2,c3,Gem,600");
        await(() -> ShadowNativeCallBacks.calls.contains("onPaymentFinish(false, , fail)"));
        assertEquals("unpaid", ShadowToast.getTextOfLatestToast());

        ProxyApiService.payAnswer = 1004;
        petSdk.pay("c1,c2,c3,Gem,600");
        await(() -> ShadowNativeCallBacks.calls.contains("onPaymentFinish(false, , cancel)"));

        // With no active network the pay ends at once: the game gets an empty result, checked
        // without awaiting, and no request is added.
        shadowOf(cm).setActiveNetworkInfo(null);
        int sent = ProxyApiService.requests.size();
        petSdk.pay("c1,c2,c3,Gem,600");
        assertTrue(ShadowNativeCallBacks.calls.contains("onPaymentFinish(false, , )"));
        assertEquals(sent, ProxyApiService.requests.size());
    }

    @Test
    public void exitGuideStaysOrTearsTheGameDown() {
        GameCenterSDK sdk = startedSdk();
        AppActivity game = AppActivity.getInstance();
        // A second game screen is opened so the test can see it finish when the player chooses to
        // exit.
        ActivityController<AppActivity> screen = Robolectric.buildActivity(AppActivity.class).setup();
        petSdk.exit();
        Intent[] started = new Intent[1];
        // Started intents come from the wrapped instrumentation's original, and the
        // LAUNCH_COMPONENT extra names the exit guide.
        await(() -> (started[0] = GameHost.nextStarted()) != null);
        assertTrue(started[0].getStringExtra("LAUNCH_COMPONENT").endsWith(".GameExitGuiderActivity"));
        // button2 stays in the game: the callback under key_seq goes away, the game isn't
        // finishing and nothing else is started.
        Robolectric.buildActivity(ProxyActivity.class, started[0]).setup().get()
                .findViewById(android.R.id.button2).performClick();
        await(() -> GameCenterInternal.callbacks.get(started[0].getLongExtra("key_seq", 0)) == null);
        assertFalse(game.isFinishing());
        assertNull(GameHost.nextStarted());

        boolean[] exited = new boolean[1];
        // In the second round, button1 exits: exitGame runs, the open screen finishes and
        // ExitActivity is started.
        sdk.onExit(game, () -> exited[0] = true);
        await(() -> (started[0] = GameHost.nextStarted()) != null);
        Robolectric.buildActivity(ProxyActivity.class, started[0]).setup().get()
                .findViewById(android.R.id.button1).performClick();
        await(() -> exited[0]);
        assertTrue(screen.get().isFinishing());
        assertEquals(ExitActivity.class.getName(), GameHost.nextStarted().getComponent().getClassName());
    }

    @Test
    public void carrierComesFromTheSimOperator() {
        TelephonyManager tm = (TelephonyManager) petSdk.getSystemService(Context.TELEPHONY_SERVICE);
        // Operator codes paired with expected carrier numbers: 46000 and 31026 give 1, 46001 gives
        // 2, 46003 gives 3.
        String[] operators = { "46000", "46001", "46003", "31026" };
        int[] carriers = { 1, 2, 3, 1 };
        for (int i = 0; i < operators.length; i++) {
            shadowOf(tm).setSimOperator(operators[i]);
            assertEquals(carriers[i], PetSdk.getProvidersName(petSdk));
        }
    }

    @Test
    public void requestOutsideTheSingleGameListThrows() {
        GameCenterSDK sdk = startedSdk();
        // 7002 is outside the allowed request list, so doApiRequest throws on the calling thread
        // instead of sending.
        assertThrows(RuntimeException.class, () -> sdk.doApiRequest(7002));
    }

    @Test
    public void initIsRefusedOutsideTheMainProcess() {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        info.pid = Process.myPid();
        // The only process with this pid is named after the plugin process rather than the
        // package, so init must throw.
        info.processName = "com.dorbevia:gcsdk";
        ActivityManager am = (ActivityManager) petSdk.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setProcesses(Collections.singletonList(info));
        // Cleared so init goes past its null check and tries to build a new instance.
        ReflectionHelpers.setStaticField(GameCenterSDK.class, "sInstance", null);
        assertThrows(RuntimeException.class, () -> GameCenterSDK.init("secret", petSdk));
    }

    @Test
    public void aResultIsDeliveredOnce() throws Exception {
        GameCenterSDK sdk = startedSdk();
        int[] delivered = new int[1];
        sdk.doApiRequest(7016, new ApiCallback() {
            public void onSuccess(String resultMsg) {
                delivered[0]++;
            }

            public void onFailure(String resultMsg, int resultCode) {
                delivered[0]++;
            }
        });
        await(() -> delivered[0] == 1);
        // A duplicate result with the same seq and a success code; the count staying 1 shows a
        // seq's callback is used only once.
        ApiResult again = new ApiResult();
        again.seq = ProxyApiService.requests.get(ProxyApiService.requests.size() - 1).seq;
        again.resultCode = 1001;
        Bundle bundle = new Bundle();
        bundle.putSerializable("result", again);
        sdk.resultMessenger.send(Message.obtain(null, 0, bundle));
        // A single main-looper pass so the duplicate message is handled before the check.
        await(() -> true);
        assertEquals(1, delivered[0]);
    }
}
