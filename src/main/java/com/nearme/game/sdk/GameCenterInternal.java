/*
 * Connects a game to a game service that runs as a plugin behind a proxy service and proxy
 * activity, and routes requests and screen launches to it. The constructor hooks activity
 * lifecycle, installs the plugin, checks the process and binds the service. Each connection sends
 * request 7001, whose success sets `initialized`. Plain requests go through `doApiRequest` to the
 * executor as `ApiRequestTask`s. Screens go through `doStartPluginActivity`, which may block a
 * worker thread on `initLock` first. Screen results come back through `resultMessenger`, matched
 * by seq in the static `callbacks` map; result 2001 tears everything down.
 */
package com.nearme.game.sdk;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.widget.Toast;

import com.nearme.game.sdk.callback.ApiCallback;
import com.nearme.game.sdk.callback.GameExitCallback;
import com.nearme.game.sdk.common.hook.InstrumentationCallback;
import com.nearme.game.sdk.common.instrument.InstrumentHook;
import com.nearme.game.sdk.common.instrument.ProxyInstrumentation;
import com.nearme.game.sdk.common.model.ApiRequest;
import com.nearme.game.sdk.common.model.ApiResult;
import com.nearme.game.sdk.common.model.biz.GameCenterSettings;
import com.nearme.game.sdk.common.util.AppUtil;
import com.nearme.game.sdk.common.util.GCExecutor;
import com.nearme.game.sdk.common.util.IOUtil;
import com.nearme.game.sdk.common.util.LongSparseArray;
import com.nearme.game.sdk.common.util.MainThreadHandler;
import com.nearme.game.sdk.component.proxy.ExitActivity;
import com.nearme.game.sdk.component.proxy.ProxyActivity;
import com.nearme.game.sdk.component.proxy.ProxyApiService;
import com.nearme.plugin.framework.LogUtils;
import com.nearme.plugin.framework.PluginLoader;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class GameCenterInternal {
    /**
     * Overwritten from `settings.isDebugModel` in `setupGameService` and sent to the service as
     * LOG_ENABLE on every later bind.
     */
    private boolean debugEnabled = true;

    /**
     * 在线程池中执行runnable
     */
    private static GCExecutor executor = new GCExecutor();

    /**
     * Set on connect and cleared on disconnect or binder death. `doStartPluginActivity` and
     * `bindRetryTask` treat null as "not connected".
     */
    Messenger serviceMessenger;

    /**
     * Codes that `doStartPluginActivity` launches without waiting for initialization; filled in
     * the static block near the end.
     */
    static List<Integer> initExemptCodes = new ArrayList<Integer>();
    /**
     * When the settings mark a single game, `doApiRequest` throws for any code not in this list.
     */
    private static List<Integer> singleGameCodes = new ArrayList<Integer>();

    /**
     * Limits `bindRetryTask` to one retry per cycle. The first run flips it to false and rebinds;
     * a later run that finds it false gives up and resets it. A successful connection also resets
     * it.
     */
    private AtomicBoolean bindRetryAllowed = new AtomicBoolean(true);

    /**
     * Replaced with a new recipient on each connection and unlinked in `destroy`.
     */
    private ServiceDeathRecipient deathRecipient;

    final class ServiceDeathRecipient implements IBinder.DeathRecipient {
        /**
         * Updated on every death, handled or not, so deaths closer than one second to the previous
         * one are all ignored.
         */
        private long lastDeathTime;

        ServiceDeathRecipient() {
        }

        @Override
        public final void binderDied() {
            long time = System.currentTimeMillis();
            // Example: deaths at 0 ms, 500 ms and 1200 ms. The first rebinds. The second is
            // ignored and sets the time to 500. The third is 700 ms after that, so it is ignored
            // too.
            if (time - lastDeathTime < 1000L) {
                lastDeathTime = time;
            } else {
                LogUtils.log("GCInternal", "::ChildProcessStatusListener:binderDied");
                // The messenger is cleared before the rebind is requested, so the new connection's
                // messenger is not overwritten. Until it arrives, callers that check for a null
                // messenger will set up the service again.
                serviceMessenger = null;
                // Rebinding reuses `serviceConnection`, so `onServiceConnected` runs again and
                // repeats the 7001 request.
                bindApiService(mContext);
                lastDeathTime = time;
            }
        }
    }

    /**
     * Static, so it is shared by all instances. Keys are the seq values made in
     * `doStartPluginActivity`; entries leave through `resultMessenger` or `destroy`.
     */
    static LongSparseArray<ApiCallback> callbacks = new LongSparseArray<ApiCallback>();

    /**
     * 用于初始化请求的参数
     */
    protected GameCenterSettings mGameCenterSettings;

    /**
     * Holds the application context, so nothing here keeps an activity alive.
     */
    protected Context mContext;

    /**
     * Runs on the main thread. It delivers message 1, which carries a callback and an `ApiResult`,
     * and it runs the retry and timeout tasks.
     */
    protected final Handler mHandler;

    /**
     * Invoked by `resultMessenger` for result 2001, after `destroy` and the exit activity start.
     */
    protected GameExitCallback mAppExitCallback;

    /**
     * The first resumed non-proxy activity; it is set once and held weakly.
     */
    protected WeakReference<Activity> gameHomeAct;

    /**
     * Zero-length arrays used only as monitors. `serviceLock` is notified on connect and when the
     * bind retry gives up; `initLock` is notified when the 7001 request finishes or times out.
     */
    final byte[] serviceLock = new byte[0];
    final byte[] initLock = new byte[0];

    /**
     * Reset to false on every connection and set true only in the 7001 success callback. Waiting
     * threads read it again after waking.
     */
    boolean initialized = false;

    /**
     * Holds at most one early resume or pause code; `Integer.MIN_VALUE` means none. A later early
     * code overwrites an earlier one, so only the last is sent after init.
     */
    int pendingRequestCode = Integer.MIN_VALUE;

    protected GameCenterInternal(Context context, GameCenterSettings gameCenterSettings) {
        LogUtils.log("GCInternal", "Hook init.");
        // Only resume and pause are forwarded. The other lifecycle callbacks do nothing.
        InstrumentHook.init(context, new InstrumentationCallback() {
            @Override
            public void onActivityDestroy(Activity activity) {

            }

            @Override
            public void onActivityStop(Activity activity) {

            }

            @Override
            public void onActivityStart(Activity activity) {

            }

            @Override
            public void onActivityResume(Activity activity) {
                // `ProxyActivity` shows the plugin screens. Skipping it means opening a plugin
                // screen does not send 7017 and 7016 for the game.
                if (activity instanceof ProxyActivity) {
                    // do nothing
                } else {
                    GameCenterInternal.this.onResume(activity);
                    LogUtils.log("GCInternal", "onActivityResume::" + activity);
                }
            }

            @Override
            public void onActivityPause(Activity activity) {
                if (activity instanceof ProxyActivity) {
                    // do nothing
                } else {
                    GameCenterInternal.this.onPause();
                    LogUtils.log("GCInternal", "onActivityPause::" + activity);
                }
            }

            @Override
            public void onActivityCreate(Activity activity) {

            }
        });

        // Only the application context is kept, but `setupGameService` below still receives the
        // context passed in.
        this.mContext = context.getApplicationContext();
        this.mGameCenterSettings = gameCenterSettings;
        // Result code 1001 is treated as success and any other code as failure, the same rule
        // `resultMessenger` uses.
        this.mHandler = new MainThreadHandler() {
            public void handleMessage(Message message) {
                switch (message.what) {
                case 1:
                    if (message.obj instanceof Object[]) {
                        Object[] wrapper = (Object[]) message.obj;
                        ApiCallback apiCallback = (ApiCallback) wrapper[0];
                        ApiResult apiResult = (ApiResult) wrapper[1];
                        if (apiCallback != null && apiResult != null) {
                            if (1001 != apiResult.resultCode) {
                                apiCallback.onFailure(apiResult.resultMsg, apiResult.resultCode);
                            } else {
                                apiCallback.onSuccess(apiResult.resultMsg);
                            }
                        }
                    }
                    break;

                default:
                    break;
                }
            }
        };
        // Runs last because the bind it starts can call back into `serviceConnection`, which needs
        // `mContext`, `mGameCenterSettings` and `mHandler`. It can throw `RuntimeException`, which
        // aborts construction.
        setupGameService(context, gameCenterSettings);
    }

    /**
     * service 连接回调接口
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        public final void onServiceConnected(ComponentName componentName, IBinder binder) {
            LogUtils.log("GCInternal", "onServiceConnected service = " + String.valueOf(binder));
            serviceMessenger = new Messenger(binder);

            // 初始化前置条件
            initialized = false;
            // Wakes any thread waiting for a connection. The messenger is already set at this
            // point.
            synchronized (serviceLock) {
                LogUtils.log("GCInternal", "onServiceConnected release lock.");
                serviceLock.notifyAll();
            }
            bindRetryAllowed.set(true);

            // The outcome of this request decides `initialized`. On failure, waiters wake with
            // `initialized` still false, so `doStartPluginActivity` reports 1010.
            doApiRequest(7001, mGameCenterSettings, new ApiCallback() {
                @Override
                public void onFailure(String resultMsg, int resultCode) {
                    synchronized (initLock) {
                        initLock.notifyAll();
                    }
                    Toast.makeText(mContext, "init failed : " + resultMsg, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(String resultMsg) {
                    synchronized (initLock) {
                        // 初始化前置条件
                        initialized = true;

                        initLock.notifyAll();
                    }
                    LogUtils.log("GCInternal", "init success.");
                    // Now that `initialized` is true, the parked resume or pause takes the sending
                    // branch of `doApiRequest`, and the slot is then emptied.
                    if (Integer.MIN_VALUE != pendingRequestCode) {
                        GameCenterInternal.this.doApiRequest(pendingRequestCode);
                        pendingRequestCode = Integer.MIN_VALUE;
                    }
                }
            });

            try {
                // Links a fresh recipient to this binder so a service crash leads to `binderDied`
                // and a rebind.
                deathRecipient = new ServiceDeathRecipient();
                binder.linkToDeath(deathRecipient, 0);
            } catch (RemoteException e) {
                e.printStackTrace();
            }

        }

        public final void onServiceDisconnected(ComponentName componentName) {
            LogUtils.log("GCInternal", "onServiceDisconnected.");
            // Only clears the messenger; rebinding after a crash is handled by `binderDied`.
            serviceMessenger = null;
        }
    };

    /**
     * Does nothing once connected. Trace while unconnected: the first run flips the flag, rebinds
     * and reposts itself for 1 s later. The second run finds the flag false, wakes `serviceLock`
     * waiters and restores the flag.
     */
    Runnable bindRetryTask = new Runnable() {
        @Override
        public void run() {
            synchronized (serviceLock) {
                if (null == serviceMessenger) {
                    if (bindRetryAllowed.compareAndSet(true, false)) {
                        LogUtils.log("GCInternal", "retry bind service.");
                        bindApiService(mContext);
                        mHandler.postDelayed(this, 1000);
                    } else {
                        LogUtils.log("GCInternal", "waitService time out after retry release lock.");
                        serviceLock.notifyAll();
                        bindRetryAllowed.set(true);
                    }
                }
            }
        }
    };

    /**
     * Posted 5 s after a thread begins waiting for init. If init is still not done, it wakes every
     * waiter so each reports failure instead of blocking.
     */
    Runnable initTimeoutTask = new Runnable() {
        @Override
        public void run() {
            synchronized (initLock) {
                if (!initialized) {
                    LogUtils.log("GCInternal", "do init timeout release lock.");
                    initLock.notifyAll();
                }
            }
        }
    };

    /**
     * Handed to the plugin activity as `key_messager`. It receives a Bundle whose "result" entry
     * is an `ApiResult` echoing the seq it was sent.
     */
    Messenger resultMessenger = new Messenger(new MainThreadHandler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.obj instanceof Bundle) {
                Bundle bundle = (Bundle) msg.obj;
                Serializable result = bundle.getSerializable("result");
                if (result instanceof ApiResult) {
                    final ApiResult apiResult = (ApiResult) result;
                    ApiCallback apiCallback;
                    // Exit path: tear down the service, finish game activities, open
                    // `ExitActivity`, then notify the game. The callback for this seq is still
                    // delivered below.
                    if (apiResult.resultCode == 2001) {
                        GameCenterInternal.this.destroy();
                        ProxyInstrumentation.finishGameActivities();

                        try {
                            Intent intent = new Intent();
                            intent.putExtra("PARAM_START_PLUGIN_INTERNAL_ACTIVITIE", true);
                            intent.setClass(GameCenterInternal.this.mContext, ExitActivity.class);
                            // A new task is needed because the activity is started from the
                            // application context.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            if (GameCenterInternal.this.mContext != null) {
                                GameCenterInternal.this.mContext.startActivity(intent);
                            }
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }

                        LogUtils.log("GCInternal", "solveServerInvoke :: RESULT_CODE_EXIT_GAME");
                        if (null != GameCenterInternal.this.mAppExitCallback) {
                            GameCenterInternal.this.mAppExitCallback.exitGame();
                        }
                    }

                    if (null == callbacks) {
                        apiCallback = null;
                    } else {
                        // A seq with no entry, for example after `destroy` cleared the map, is
                        // only logged.
                        apiCallback = callbacks.get(apiResult.seq);
                    }

                    if (null != apiCallback) {
                        if (1001 == apiResult.resultCode) {
                            apiCallback.onSuccess(apiResult.resultMsg);
                        } else {
                            apiCallback.onFailure(apiResult.resultMsg, apiResult.resultCode);
                        }
                        // Removed after delivery, so each callback fires at most once for a seq.
                        callbacks.remove(apiResult.seq);
                    }
                    LogUtils.log("GCInternal", "finish handle request " + apiResult.requestCode);
                }
            }
        }
    });

    final void unbindService() {
        if (null != mContext && null != serviceConnection) {
            try {
                // Android throws `IllegalArgumentException` when the connection is not registered.
                // That is swallowed here so repeated teardown does not crash.
                mContext.unbindService(serviceConnection);
            } catch (IllegalArgumentException e) {
                if (LogUtils.sDebug) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 绑定游戏服务组件
     */
    private void bindApiService(Context context) {
        LogUtils.log("GCInternal", "bindApiService");
        Intent serviceIntent = new Intent(context, ProxyApiService.class);
        serviceIntent.putExtra("PLUGIN_NAME", "oppo_game_service.so");
        serviceIntent.putExtra("LAUNCH_COMPONENT", "com.nearme.game.service.ui.service.ApiPluginService");
        serviceIntent.putExtra("PARAM_COMM_ACT_NAME", ProxyActivity.class.getName());
        serviceIntent.putExtra("LOG_ENABLE", debugEnabled);
        serviceIntent.putExtra("LOG_TAG", "GameCenterSDK");
        // `BIND_AUTO_CREATE` creates the proxy service if needed. The extras tell it which plugin
        // and component to load.
        context.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    private void setupGameService(Context context, GameCenterSettings settings) {
        debugEnabled = settings.isDebugModel;
        LogUtils.logInit(debugEnabled, "GameCenterSDK");

        // Installation runs before the process check, so a failed install is reported first.
        int installResult = PluginLoader.install(context, "oppo_game_service.so", "oppo_game_service_201502.so");
        // 这里只判断是否安装成功
        if (PluginLoader.INSTALL_STATUS_FAILED == installResult) {
            throw new RuntimeException("install game service failed!");
        }

        String currentProcName = AppUtil.getCurrentProcessName(context);
        // The main process is named after the package, so any other process throws here.
        if (!context.getApplicationInfo().packageName.equals(currentProcName)) {
            throw new RuntimeException("请参照接入文档只能在游戏主进程中调用init操作!");
        }

        // 重新安装时需要结束原来的插件进程
        if (PluginLoader.INSTALL_STATUS_REINSTALL == installResult) {
            AppUtil.exitSdkPluginProcess(context);
            LogUtils.log("GCInternal", "PluginLoader.INSTALL_STATUS_REINSTALL");
        }

        bindApiService(context);
    }

    /**
     * Pending retry and timeout tasks are removed and the death recipient unlinked first, so they
     * cannot rebind or notify after teardown. The plugin process is always killed when a context
     * exists, even if no messenger is connected.
     */
    synchronized void destroy() {
        mHandler.removeCallbacks(bindRetryTask);
        mHandler.removeCallbacks(initTimeoutTask);

        // Clears the static map, so results arriving later for any instance find no callback.
        callbacks.clear();
        if (null != mContext) {
            if (null != serviceMessenger) {
                // Unlinking and unbinding happen only while a messenger is held. The plugin
                // process is exited regardless.
                serviceMessenger.getBinder().unlinkToDeath(deathRecipient, 0);
                unbindService();
            }
            AppUtil.exitSdkPluginProcess(mContext);
        }
    }

    void doApiRequest(int requestCode) {
        doApiRequest(requestCode, null, null);
    }

    void doApiRequest(int requestCode, ApiCallback callback) {
        doApiRequest(requestCode, null, callback);
    }

    void doApiRequest(int requestCode, Object params) {
        doApiRequest(requestCode, params, null);
    }

    void doApiRequest(final int requestCode, final Object params, final ApiCallback callback) {
        // Only 7016 and 7017 are deferred before init; every other code is sent even when not
        // initialized.
        if (!initialized && (7016 == requestCode || 7017 == requestCode)) {
            LogUtils.log("GCInternal", "receive resume or pause before init accomplish, request is " + requestCode);
            pendingRequestCode = requestCode;
        } else {
            final ApiRequest request = new ApiRequest();
            request.requestCode = requestCode;
            if (params != null) {
                // Params are serialized into the request only when given; null leaves
                // `request.params` unset.
                request.params = IOUtil.ObjectToByte(params);
            }
            LogUtils.log("GCInternal", "receive request " + request.requestCode);

            // Checked before handing off to the executor, so the exception reaches the caller's
            // thread.
            if (mGameCenterSettings.isSingleGame && !singleGameCodes.contains(request.requestCode)) {
                throw new RuntimeException("单机游戏请勿调用登录、支付、退出引导之外的其他接口, requestCode = "
                        + request.requestCode);
            }

            executor.execute(new ApiRequestTask(this, request, callback));
        }
    }

    /**
     * 启动游戏界面
     */
    void doStartPluginActivity(final Context context, final int requestCode, final ApiCallback callback) {
        // Connected means a messenger whose binder is non-null.
        boolean isConnGameService = serviceMessenger != null && serviceMessenger.getBinder() != null;

        if (!isConnGameService) {
            if (null == mContext) {
                throw new RuntimeException("GameCenterSDK ::init args context is null");
            }

            // Redoes install, process check and bind. This call then returns without starting the
            // screen or invoking the callback.
            setupGameService(mContext, mGameCenterSettings);
        } else {
            executor.execute(new Runnable() {

                @Override
                public void run() {
                    // The subclass supplies a simple class name, which is appended to the activity
                    // package prefix below.
                    String activity = getTargetComponent(requestCode);
                    // Example: 7015 is exempt and launches at once. Any other code waits up to
                    // about 5 s for init.
                    if (!initialized && !initExemptCodes.contains(requestCode)) {
                        try {
                            synchronized (initLock) {
                                // The check is repeated under the lock because success notifies
                                // under the same lock. A success landing between the two checks
                                // therefore cannot leave this thread waiting forever.
                                if (!initialized) {
                                    // Each waiting thread posts its own timeout; `removeCallbacks`
                                    // in `destroy` drops all of them.
                                    mHandler.postDelayed(initTimeoutTask, 5000);
                                    initLock.wait();
                                }
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        // Still false after waking means failure or timeout. The 1010 result goes
                        // through message 1, so the callback runs on the main thread.
                        if (!initialized) {
                            String msg = "start " + activity + " failed, for init not accomplished.";
                            if (callback != null) {
                                ApiResult apiResult = new ApiResult();
                                apiResult.resultCode = 1010;
                                apiResult.resultMsg = msg;

                                Message message = mHandler.obtainMessage(1);
                                message.obj = new Object[] { callback, apiResult };
                                mHandler.sendMessage(message);
                            }
                            LogUtils.log("GCInternal", msg);
                            return;
                        }
                    }

                    Intent intent = new Intent(context, ProxyActivity.class);
                    intent.putExtra("PLUGIN_NAME", "oppo_game_service.so");
                    intent.putExtra("LAUNCH_COMPONENT", "com.nearme.game.service.ui.activity." + activity);
                    if (null != callback) {
                        // Example: at 1,000,000 ms with hash 42, seq is 1,000,042. It keys
                        // `callbacks` and comes back in the `ApiResult`.
                        long seq = System.currentTimeMillis() + callback.hashCode();
                        intent.putExtra("key_seq", seq);
                        intent.putExtra("key_request_code", requestCode);
                        intent.putExtra("key_messager", resultMessenger);

                        if (null != callbacks) {
                            callbacks.put(seq, callback);
                        }
                    }

                    // Android requires `FLAG_ACTIVITY_NEW_TASK` when starting an activity from a
                    // non-activity context.
                    if (!(context instanceof Activity)) {
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    context.startActivity(intent);
                }
            });
        }
    }

    /**
     * Maps a request code to the activity simple name used in LAUNCH_COMPONENT.
     */
    protected abstract String getTargetComponent(int requestCode);

    void onPause() {
        doApiRequest(7017);
    }

    void onResume(Activity activity) {
        // Only the first resumed activity is remembered; later resumes keep it.
        if (null == gameHomeAct) {
            gameHomeAct = new WeakReference<Activity>(activity);
        }
        doApiRequest(7016);
    }

    static {
        // Launches with these codes do not wait for initialization.
        initExemptCodes.add(7001);
        initExemptCodes.add(7015);
    }

    static {
        // Includes 7001, 7016 and 7017, so the connection request and the lifecycle requests still
        // work for single games.
        singleGameCodes.add(7001);
        singleGameCodes.add(7003);
        singleGameCodes.add(7008);
        singleGameCodes.add(7011);
        singleGameCodes.add(7012);
        singleGameCodes.add(7022);
        singleGameCodes.add(7013);
        singleGameCodes.add(7009);
        singleGameCodes.add(7010);
        singleGameCodes.add(7015);
        singleGameCodes.add(7016);
        singleGameCodes.add(7017);
        singleGameCodes.add(7018);
        singleGameCodes.add(7021);
        singleGameCodes.add(7023);
        singleGameCodes.add(7024);
    }
}
