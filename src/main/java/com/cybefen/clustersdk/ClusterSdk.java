/*
 * Wraps two login and payment back ends behind one static facade for a game: builds whose package
 * name contains "tencent" go through YSDKApi and YsdkUtils, and all others go through
 * DordaDexEngine, with ChannelHelper told about most lifecycle events on both paths. init must run
 * first from the Application, since it records the package name that every isYsdk check reads and
 * configures OkGo before the SDK's HTTP requests start. onCreate, login and the user-protocol flow
 * are ordered through ProtocolSequence and UpdaterTaskWaiter, so channel setup, update checks and
 * login wait until the protocol step finishes. A successful login starts several periodic tasks,
 * and the logout paths and onDestroy cancel them again.
 */
package com.cybefen.clustersdk;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;
import com.google.gson.Gson;
import com.cybefen.channel.utils.ChannelHelper;
import com.cybefen.clustersdk.bean.ChannelActivateBean;
import com.cybefen.clustersdk.bean.Initialization;
import com.cybefen.clustersdk.bean.LoginResultBean;
import com.cybefen.clustersdk.bean.PayInfo;
import com.cybefen.clustersdk.bean.ProtocolSwitch;
import com.cybefen.clustersdk.listener.GameListener;
import com.cybefen.clustersdk.paynow.PaynowManager;
import com.cybefen.clustersdk.utils.CrashHandler;
import com.cybefen.clustersdk.utils.DoubleClickUtils;
import com.cybefen.clustersdk.utils.IdentifyConfigUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cookie.CookieJarImpl;
import com.lzy.okgo.cookie.store.DBCookieStore;
import com.lzy.okgo.interceptor.HttpLoggingInterceptor;
import com.lzy.okgo.model.HttpHeaders;
import com.lzy.okgo.model.Response;
import com.tencent.ysdk.api.YSDKApi;
import com.dordadex.engine.IdentifyCallback;
import com.dordadex.engine.LogoutCallBack;
import com.dordadex.engine.PayCallBack;
import com.dordadex.engine.UploadGameUserInfoCallback;
import com.dordadex.engine.UserLoginCallBack;
import com.dordadex.engine.DordaDexEngine;
import com.dordadex.http.constant.Constant;
import com.dordadex.http.update.JsonCallback;
import com.dordadex.http.update.LzyResponse;
import com.dordadex.http.update.bean.AndroidQ;
import com.dordadex.http.update.bean.Bubble;
import com.dordadex.http.update.bean.Indulge;
import com.dordadex.http.update.bean.PlatformId;
import com.dordadex.http.update.bean.PlatformToken;
import com.dordadex.http.update.interceptor.HandleErrorInterceptor;
import com.dordadex.task.ObtainDynamicContentTask;
import com.dordadex.task.PlayEventReporterTask;
import com.dordadex.task.bubble.BubbleApi;
import com.dordadex.task.bubble.BubbleDismissTimer;
import com.dordadex.task.bubble.BubblePopListener;
import com.dordadex.task.bubble.BubbleTask;
import com.dordadex.task.levelup.LevelUpTask;
import com.dordadex.task.update.Updater;
import com.dordadex.task.update.UpdaterTaskWaiter;
import com.dordadex.ui.accountobtain.UserProtocol;
import com.dordadex.ui.identity.work.AntiApi;
import com.dordadex.ui.identity.work.AntiPopListener;
import com.dordadex.ui.identity.work.AntiTask;
import com.dordadex.ui.protocol.ProtocolDialog;
import com.dordadex.ui.protocol.ProtocolSequence;
import com.dordadex.ui.protocol.explanation.explanation.PermissionExplanationDialog;
import com.dordadex.utils.CommonUtils;
import com.dordadex.utils.DeviceUtils;
import com.dordadex.utils.SPUtils;
import com.dordadex.utils.Utils;
import com.dordadex.view.NotificationView;
import com.dordadex.view.floatview.FloatPopup;

import java.io.IOException;
import java.util.Properties;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import okhttp3.OkHttpClient;

public class ClusterSdk {

    /**
     * Set only in init from the application's package name; isYsdk reads it on every call, so it
     * picks the login and lifecycle path for the whole process.
     */
    private static String packageName;
    private static final String TAG = "ClusterSdk";
    /**
     * Requested screen orientation captured in onCreate and applied again in each onResume, so the
     * activity returns to the orientation it had at creation.
     */
    private static int orientation;
    private static final String ANTI_WORK = "anti_work";
    /**
     * Tag that marks the notification view inside the content root, so popNotification and its
     * listeners can find the current instance.
     */
    private static final String NOTIFICATION_VIEW_TAG = "notification_view_tag";

    /**
     * Tencent builds are told apart only by the package name containing "tencent".
     */
    static boolean isYsdk(){
        // Requires init to have run first; before that packageName is null and this call throws a
        // NullPointerException.
        return packageName.contains("tencent");
    }

    /**
     * Steps run in a fixed order: the package name is stored first because loadGameKey calls
     * isYsdk, and initHttpConfig sets up OkGo before queryChannelActivateState and
     * getInitialConfiguration send their requests through it.
     */
    public static void init(Application application,String gameId){
        packageName = application.getPackageName();
        loadGameKey(application);
        SPUtils.put(application, Constant.KEY_SP_GAME_ID, gameId);
        initHttpConfig(application);
        DordaDexEngine.getEngineInstance().initEngine(application);
        ChannelHelper.getInstance().init(application);
        // Also installs the device-info header with permission treated as not granted;
        // uploadDeviceInfo replaces it later with the real permission state.
        queryChannelActivateState(application);
        IdentifyConfigUtils.getIdentifyConfigFromServer();
        PaynowManager.getInstance().getPayWay();
        getInitialConfiguration(application);
    }

    /**
     * Builds the device header, starts the channel SDK and installs the crash handler. On Android
     * Q and later it first tries to read advertising identifiers through MdidSdkHelper; on older
     * versions it goes on at once and also uploads device info when phone-state permission is
     * granted.
     */
    public static void uploadDeviceInfo(final Context context){
        // Declared final so the anonymous identifier listener below can capture it.
        final boolean isGranted;
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED) {
            isGranted = true;
        } else {
            isGranted = false;
        }
         if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
             // The returned code tells whether the identifiers will arrive later in OnSupport or
             // whether the call ended at once; the branches below use it to decide who finishes
             // the setup.
             int code = MdidSdkHelper.InitSdk(context, true, new IIdentifierListener() {
                 @Override
                 public void OnSupport(boolean isSupport, IdSupplier supplier) {
                     if (isSupport && supplier != null) {
                         // The AndroidQ holder is created lazily, only when the identifier
                         // supplier reports support.
                         if (DataManager.getInstance().androidQ == null){
                             DataManager.getInstance().androidQ = new AndroidQ();
                         }
                         DataManager.getInstance().androidQ.setOaid(supplier.getOAID());
                         DataManager.getInstance().androidQ.setAaid(supplier.getAAID());
                         DataManager.getInstance().androidQ.setVaid(supplier.getVAID());
                     }
                     // The identifiers are saved as JSON in SharedPreferences whenever a holder
                     // exists, including one created by an earlier call, so later header builds
                     // can reuse them.
                     if (DataManager.getInstance().androidQ != null){
                         SPUtils.put(context, Constant.KEY_ANDROID_Q_DEVICE_HEADER, new Gson().toJson(DataManager.getInstance().androidQ));
                     }
                     ChannelHelper.getInstance().setAndroidQ(DataManager.getInstance().androidQ);
                     updateDeviceInfoHeader(context,isGranted);
                     ChannelHelper.getInstance().startApp(isGranted);
                 }
             });
             // For any code other than 1008614, which the log below marks as the asynchronous
             // case, the header update and channel start run here directly. For 1008614 they run
             // only inside OnSupport, which the log says may fire on a worker thread.
             if (code != 1008614) {
                 updateDeviceInfoHeader(context,isGranted);
                 ChannelHelper.getInstance().startApp(isGranted);
             }
             if (code == 1008612) {
                 Log.e("TAG_DEVICE_ID", "不支持的设备");
             } else if (code == 1008613) {
                 Log.e("TAG_DEVICE_ID", "加载配置文件出错");
             } else if (code == 1008611) {
                 Log.e("TAG_DEVICE_ID", "不支持的设备厂商");
             } else if (code == 1008614) {
                 Log.w("TAG_DEVICE_ID", "获取接口是异步的，结果会在回调中返回，回调执行的回调可能在工作线程");
             } else if (code == 1008615) {
                 Log.e("TAG_DEVICE_ID", "反射调用出错");
             }
         } else {
             // Below Android Q no identifier SDK is queried, so the header is built from the
             // device info alone.
             updateDeviceInfoHeader(context,isGranted);
             ChannelHelper.getInstance().startApp(isGranted);
             //有读取手机状态权限时上传设备信息
             if (isGranted){
                 DordaDexEngine.getEngineInstance().uploadInfo();
             }
         }
        // Runs after both branches, so the crash handler is installed on every Android version.
        CrashHandler.getInstance().init(context);
    }

    /**
     * Serialises the device info, identifiers and permission state to JSON, escapes it to Unicode
     * and adds it as an OkGo common header. Every later request sent through OkGo carries it until
     * the next call replaces it.
     */
    public static void updateDeviceInfoHeader(Context context,boolean permissionState){
        OkGo.getInstance().addCommonHeaders(new HttpHeaders(Constant.KEY_HTTP_DEVICE_HEADER, CommonUtils.toUnicode(DeviceUtils.getDeviceInfoJson(context,DataManager.getInstance().androidQ, null,permissionState),"UTF-8")));
    }

    /**
     * Shortcut used before permissions are known; it always reports the permission as not granted.
     */
    public static void updateDeviceInfoHeader(Context context){
        updateDeviceInfoHeader(context,false);
    }

    /**
     * Only the YSDK path reads the game key, from the ysdkconf.ini asset. If the asset cannot be
     * opened, the exception is swallowed and the property lookup falls back to its default value.
     */
    private static void loadGameKey(Application application) {
        if (isYsdk()) {
            // 从文件加载应用标识
            Properties properties = new Properties();
            try {
                properties.load(application.getAssets().open("ysdkconf.ini"));
            } catch (IOException e) {

            }
            SdkHelper.getInstance().setGameKey(properties.getProperty("YYB_GAME_KEY", ""));
        }
    }



    /**
     * Must be called from the game's main activity. It decides whether the protocol or permission
     * dialog is shown, records the activity and its orientation, and queues channel init and the
     * update check behind the protocol step.
     */
    public static void onCreate(final Activity activity){
        if (isYsdk()) {
            YSDKApi.onCreate(activity);
        }
        // The server switch is fetched only when one of the dialogs still needs showing locally;
        // its onFinish releases the latch that the background task below waits on.
        if (ProtocolDialog.needShow(activity)|| PermissionExplanationDialog.needShow(activity)) {
            requestProtocolSwitchState(activity);
        }
        // Runs off the UI thread because it blocks for up to 8 seconds waiting for the
        // protocol-switch request to finish, whether that request succeeds or fails.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    ProtocolDialog.requestProtocolSwitchCtl.await(8, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // The stored switch defaults to true, so the dialog is still offered when the
                // server answer never arrived.
                boolean showProtocol = SPUtils.getBoolean(activity, ProtocolDialog.KEY_SHOW_PROTOCOL, true);
                if (showProtocol) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // At most one dialog is shown, and the protocol dialog takes priority:
                            // the permission explanation appears only when the protocol no longer
                            // needs showing.
                            if (ProtocolDialog.needShow(activity)) {
                                ProtocolDialog protocolDialog = new ProtocolDialog();
                                protocolDialog.show(activity.getFragmentManager(), protocolDialog.getClass().getSimpleName());
                            }else if (PermissionExplanationDialog.needShow(activity)){
                                PermissionExplanationDialog permissionExplanationDialog = new PermissionExplanationDialog();
                                permissionExplanationDialog.show(activity.getFragmentManager(), permissionExplanationDialog.getClass().getSimpleName());
                            }
                        }
                    });
                } else {
                    // When the server turns the protocol off, the sequence is marked finished
                    // right away, so listeners waiting in afterProtocolDialogShow, such as login,
                    // can continue.
                    ProtocolSequence.getInstance().protocolHandleFinish();
                }
            }
        });
        // Kept on SdkHelper for later calls that need a live activity, such as payments.
        SdkHelper.getInstance().activity = activity;
        orientation = activity.getRequestedOrientation();
        // The callback runs only after the protocol step finishes; channel SDK init and the SDK
        // update check are deferred until then.
        ProtocolSequence.getInstance().afterProtocolDialogShow(activity, new ProtocolSequence.WaitProtocolShowListener() {
            @Override
            public void done() {
                //渠道SDK初始化
                ChannelHelper.getInstance().initInActivity(activity);
                //检查更新
                Updater.getInstance().checkSDKUpdate(activity);
            }
        });
        PaynowManager.getInstance().init(activity);
        // Cancels tasks that may still be scheduled from an earlier activity instance before the
        // new login starts them again.
        cancelAntiWork();
        cancelDynamicWork();
    }

    /**
     * Forwards the resume to exactly one of the two back ends, then always to the channel helper.
     */
    public static void onResume(Activity activity){
        if (isYsdk()) {
            YSDKApi.onResume(activity);
        } else {
            DordaDexEngine.getEngineInstance().onResume(activity);
        }
        // Restores the orientation saved in onCreate; any change made while paused is overridden.
        activity.setRequestedOrientation(orientation);
        ChannelHelper.getInstance().onResume(activity);
    }

    public static void onPause(Activity activity){
        if (isYsdk()) {
            YSDKApi.onPause(activity);
        } else {
            DordaDexEngine.getEngineInstance().onPause(activity);
        }
        ChannelHelper.getInstance().onPause(activity);
    }

    public static void onStop(Activity activity){
        if (isYsdk()) {
            YSDKApi.onStop(activity);
        }
    }

    /**
     * On the YSDK path it also stops SdkHelper's loop timer. On both paths it tells the channel
     * SDK the app is exiting and cancels the payment manager and the periodic tasks.
     */
    public static void onDestroy(Activity activity){
        if (isYsdk()) {
            YSDKApi.onDestroy(activity);
            SdkHelper.getInstance().stopLoopTimer();
        }
        ChannelHelper.getInstance().onExitApp();
        cancelAntiWork();
        PaynowManager.getInstance().onDestroy();
        cancelDynamicWork();
        cancelPlayEventReportWork();
    }

    public static void onRestart(Activity activity){
        if (isYsdk()) {
            YSDKApi.onRestart(activity);
        }
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (isYsdk()){
            YSDKApi.onActivityResult(requestCode, resultCode, data);
        }
    }

    public static void handleIntent(Intent intent){
        if (isYsdk()){
            YSDKApi.handleIntent(intent);
        }
    }

    /**
     * Login is gated twice: first until the update check releases UpdaterTaskWaiter, then until
     * the protocol step completes. Only then does it start the YSDK login or the engine's login
     * flow.
     */
    public static void login(final Activity activity){
        UpdaterTaskWaiter.getInstance().await(new UpdaterTaskWaiter.WaitListener() {
            @Override
            public void done() {
                ProtocolSequence.getInstance().afterProtocolDialogShow(activity, new ProtocolSequence.WaitProtocolShowListener() {
                    @Override
                    public void done() {
                        if (isYsdk()) {
                            YsdkUtils.login(activity);
                        } else {
                            DordaDexEngine.getEngineInstance().startLoginStep();
                        }
                    }
                });
            }
        }, true);
    }

    /**
     * User-initiated logout through the active back end. The anti-addiction, dynamic-content,
     * play-event and level-up tasks are cancelled right away, without waiting for the logout
     * callback.
     */
    public static void logout(final Activity activity){
        if (isYsdk()) {
            YsdkUtils.logout(activity);
        } else {
            DordaDexEngine.getEngineInstance().sdkLogout();
        }
        cancelAntiWork();
        cancelDynamicWork();
        cancelPlayEventReportWork();
        cancelLevelUpWork();
    }

    /**
     * Logs out through the engine only, with no YSDK branch, and cancels the same four tasks as
     * logout.
     */
    public static void logoutInternal(){
        DordaDexEngine.getEngineInstance().sdkLogoutInternal();
        cancelAntiWork();
        cancelDynamicWork();
        cancelPlayEventReportWork();
        cancelLevelUpWork();
    }

    /**
     * Must run before login so results reach the game. On the YSDK path only the user listener is
     * set; otherwise it wires the anti-addiction and bubble pop handlers and registers login,
     * logout, identity and pay callbacks on the engine.
     */
    public static void initListener(final Activity activity, final GameListener gameListener){
        // The game listener is handed to YsdkUtils on both paths, not only for YSDK builds.
        YsdkUtils.setGameListener(gameListener);
        if (isYsdk()) {
            YsdkUtils.setUserListener(activity);
        }else {
            //防沉迷
            AntiApi.getInstance().setAntiPopListener(new AntiPopListener() {
                @Override
                public void pop(Indulge indulge) {
                    IdentifyConfigUtils.identifyFromAntiAddiction(indulge);
                }
            });
            //泡泡
            BubbleApi.getInstance().setBubblePopListener(new BubblePopListener() {
                @Override
                public void pop(Bubble bubble) {
                    //弹泡泡
                    FloatPopup.getInstance().popBubble(bubble);
                    //标记泡泡已弹出，倒计时结束后隐藏泡泡
                    BubbleApi.getInstance().setBubbleIsShow();
                    // Each bubble shown starts a countdown; when it ends the bubble is hidden and
                    // marked dismissed, so BubbleApi tracks whether a bubble is on screen.
                    BubbleDismissTimer.getInstance().startCountDown(new Runnable() {
                        @Override
                        public void run() {
                            FloatPopup.getInstance().dismissBubble();
                            BubbleApi.getInstance().setBubbleIsDismiss();
                        }
                    });
                }
            });
            // On success the game is told first, then the platform token and platform ID are
            // requested, and the five periodic tasks are scheduled. Each of these tasks is
            // cancelled again on logout.
            UserLoginCallBack loginCallBack = new UserLoginCallBack() {
                @Override
                public void loginSuccess(String slug, String token) {
                    LoginResultBean loginResultBean = new LoginResultBean();
                    loginResultBean.setSlug(slug);
                    loginResultBean.setToken(token);
                    gameListener.loginSuccess(loginResultBean);
                    // getPlatformId waits on the token latch that this request releases, so the
                    // two calls are paired and the token request is started first.
                    getPlatformToken(activity);
                    getPlatformId(activity);
                    //防沉迷
                    startAntiAddictionWork();
                    //动态接口
                    startDynamicContentWork();
                    //泡泡
                    startBubbleWork();
                    //游戏事件上报
                    startPlayEventReportWork();
                    //升级
                    startLevelUpWork();
                }

                @Override
                public void loginFail() {
                    gameListener.loginFail();
                }
            };
            // Besides forwarding the result, it cancels the bubble task, which the direct logout
            // methods leave running, and hides any bubble still shown.
            LogoutCallBack logoutCallBack = new LogoutCallBack() {
                @Override
                public void logoutCallback(boolean state) {
                    gameListener.logoutCallback(state);
                    cancelAntiWork();
                    cancelBubbleWork();
                    cancelDynamicWork();
                    cancelPlayEventReportWork();
                }
            };
            IdentifyCallback identifyCallback = new IdentifyCallback() {
                @Override
                public void identifySuc(LoginResultBean loginResultBean) {
                    gameListener.identifySuc(loginResultBean);
                }

                @Override
                public void identifyFail(int resultCode, String errMsg) {
                    gameListener.identifyFail(resultCode, errMsg);
                }

                @Override
                public void identifyCancel() {
                    gameListener.identifyCancel();
                }
            };
            // A cancelled payment reaches the game as payFail with a fixed message, not as a
            // separate cancel event.
            PayCallBack payCallBack = new PayCallBack() {
                @Override
                public void cancelPay() {
                    if (gameListener != null) {
                        gameListener.payFail("取消支付");
                    }
                }

                @Override
                public void paySuccess() {
                    if (gameListener != null) {
                        PayInfo payInfo = new PayInfo();
                        // Success is reported with state 1 and the extend info "success"; no order
                        // details from the engine are passed on.
                        payInfo.payState = 1;
                        payInfo.extendInfo = "success";
                        gameListener.paySuccess(payInfo);
                    }
                }

                @Override
                public void payFail(String message) {
                    if (gameListener != null) {
                        gameListener.payFail(message);
                    }
                }


            };
            // The login and logout callbacks are added as listeners, while identity and pay
            // callbacks are set; calling this method twice may leave two login listeners
            // registered.
            DordaDexEngine.getEngineInstance().addLoginSuccessListener(loginCallBack);
            DordaDexEngine.getEngineInstance().addLogoutSuccessListener(logoutCallBack);
            DordaDexEngine.getEngineInstance().setIdentifyCallback(identifyCallback);
            DordaDexEngine.getEngineInstance().setPayCallBack(payCallBack);
        }
    }

    private static void startAntiAddictionWork(){
        AntiTask.getInstance().scheduleTimeout();
    }


    private static void startPlayEventReportWork(){
        PlayEventReporterTask.getInstance().scheduleTimeout();
    }

    private static void startDynamicContentWork(){
        ObtainDynamicContentTask.getInstance().scheduleTimeout();
    }

    private static void startLevelUpWork(){
        LevelUpTask.getInstance().scheduleTimeout();
    }

    /**
     * Same as the overload below, except that an empty string is sent in place of the callback
     * info.
     */
    @Deprecated
    public static void pay(Activity activity, String productId, String productName, String productDesc, String price, String currency, String roleId, String serverId, String roleName, String gameData, int isCanZFB){
        // Taps that DoubleClickUtils flags as a double click are dropped without any callback to
        // the game.
        if(!DoubleClickUtils.isDoubleClick()){
            SdkHelper.getInstance().payByThirdOrYsdk(activity,price, productId, productName, gameData, roleId, roleName, serverId, serverId, "","",activity.getApplicationInfo().icon);
        }
    }

    public static void pay(Activity activity, String productId, String productName, String productDesc, String price, String currency, String roleId, String serverId, String roleName, String gameData,String callbackInfo, int isCanZFB){
        if(!DoubleClickUtils.isDoubleClick()){
            SdkHelper.getInstance().payByThirdOrYsdk(activity,price, productId, productName, gameData, roleId, roleName, serverId, serverId, "",callbackInfo,activity.getApplicationInfo().icon);
        }
    }


    /**
     * 上传角色信息
     *
     * @param roleId 角色ID
     * @param roleName 角色名
     */
    public static void uploadRoleInfo(String roleId, String roleName) {
        //上传角色信息
        if (!isYsdk()) {
            // Role info goes only to the engine; YSDK builds send nothing. The result is only
            // logged, and failures are ignored.
            DordaDexEngine.getEngineInstance().uploadGameUserInfo(roleId, roleName, new UploadGameUserInfoCallback() {
                @Override
                public void onSuccess() {
                    Log.i("Main","角色上传成功");
                }

                @Override
                public void onFail() {
                }
            });
        }
    }

    public static void uploadRoleLevelUp(String roleId,String roleName,String level){
        //上传角色升级信息
        if (!isYsdk()) {
            // Level-ups are likewise reported only on the non-YSDK path.
            DordaDexEngine.getEngineInstance().uploadGameUserLevelUp(roleId,roleName,level);
        }
    }


    /**
     * Cookies are kept in a database, so they survive restarts.
     */
    private static void initHttpConfig(Application application){
        // The custom error interceptor is added before the logging interceptor, so in OkHttp's
        // chain it wraps the logging step and sees responses after they are logged.
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        //自己处理接口错误
        builder.addInterceptor(new HandleErrorInterceptor());
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor("HttpManagerOkGo");
        builder.cookieJar(new CookieJarImpl(new DBCookieStore(application)));
        loggingInterceptor.setPrintLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.setColorLevel(Level.INFO);
        builder.addInterceptor(loggingInterceptor);
        //全局的读取超时时间
        builder.readTimeout(20000, TimeUnit.MILLISECONDS);
        //全局的写入超时时间
        builder.writeTimeout(20000, TimeUnit.MILLISECONDS);
        //全局的连接超时时间
        builder.connectTimeout(20000, TimeUnit.MILLISECONDS);
        OkGo.getInstance().init(application)
                .setOkHttpClient(builder.build());
    }

    /**
     * Reports channel activation once per install. The first_open_app flag defaults to true and is
     * cleared only in onSuccess, so a launch whose report fails, even after 10 retries, reports
     * again on the next launch.
     */
    private static void queryChannelActivateState(final Application application){
        updateDeviceInfoHeader(application);
        boolean isFirstOpenApp = SPUtils.getBoolean(application, "first_open_app", true);
        if (isFirstOpenApp) {
            OkGo.<LzyResponse<ChannelActivateBean>>post("https://api.sdk-portal.example/v1/sdk/report")
                    .retryCount(10)
                    .execute(new JsonCallback<LzyResponse
                            <ChannelActivateBean>>() {
                        @Override
                        public void onSuccess(
                                Response<LzyResponse<ChannelActivateBean>>
                                        response) {
                            ChannelActivateBean bean = response.body().data;
                            final boolean isFirstActivate = bean.isState();
                            SPUtils.put(application, "first_open_app", false);
                            // Stores the server's answer on whether this was the first activation
                            // for the channel.
                            SPUtils.put(application, "channel_report", isFirstActivate);
                        }

                    });
        }
    }

    private static void cancelAntiWork(){
        AntiTask.getInstance().cancel();
    }

    private static void cancelPlayEventReportWork(){
        PlayEventReporterTask.getInstance().cancel();
    }

    private static void cancelDynamicWork(){
        ObtainDynamicContentTask.getInstance().cancel();
    }

    private static void cancelLevelUpWork(){
        LevelUpTask.getInstance().cancel();
    }

    public static void openProtocol(UserProtocol userProtocol){
        DordaDexEngine.getEngineInstance().openUserProtocol(userProtocol);
    }

    public static void openDeleteAccount(){
        DordaDexEngine.getEngineInstance().openDeleteAccount();
    }

    /**
     * Fetches the initial configuration into DataManager; initializationCtlFinish then releases
     * anything waiting for it.
     */
    private static void getInitialConfiguration(Context context){
        OkGo.<LzyResponse<Initialization>>post("https://api.sdk-portal.example/sdk/v1/ball/helper/init")
                .retryCount(10)
                .execute(new JsonCallback<LzyResponse<Initialization>>() {
                    @Override
                    public void onSuccess(Response<LzyResponse<Initialization>> response) {
                        DataManager.getInstance().initialization = response.body().data;
                        DataManager.getInstance().initializationCtlFinish();
                    }
                });
    }

    /**
     * Requests the platform token with the company name as the system parameter, stores it, and
     * signals platformTokenCtlFinish for getPlatformId.
     */
    public static void getPlatformToken(Context context){
        OkGo.<LzyResponse<PlatformToken>>post("https://api.sdk-portal.example/sdk/v1/platform/login")
                .params("system", Utils.getCompanyName())
                .execute(new JsonCallback<LzyResponse<PlatformToken>>() {
                    @Override
                    public void onSuccess(Response<LzyResponse<PlatformToken>> response) {
                        DataManager.getInstance().platformToken = response.body().data;
                        DataManager.getInstance().platformTokenCtlFinish();
                    }
                });
    }

    /**
     * Runs on a pool thread because it blocks waiting for the token. The platform ID request is
     * sent with that token in the auth header.
     */
    public static void getPlatformId(final Context context){
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    //等待平台token获取完成，超时则重新获取token
                    if (DataManager.getInstance().getPlatformTokenCtl().await(5, TimeUnit.SECONDS)) {
                        String platformToken = DataManager.getInstance().platformToken.getPlatformToken();
                        OkGo.<LzyResponse<PlatformId>>post("https://api.currency-portal.example/currency/v1/platform/game")
                                .headers(Constant.KEY_HTTP_AUTH_HEADER,platformToken)
                                .params("game_id",Utils.getGameId())
                                .params("system",Utils.getCompanyName())
                                .execute(new JsonCallback<LzyResponse<PlatformId>>() {
                                    @Override
                                    public void onSuccess(Response<LzyResponse<PlatformId>> response) {
                                        DataManager.getInstance().platformId = response.body().data;
                                        DataManager.getInstance().platformIdCtlFinish();
                                    }
                                });
                    }else {
                        // On timeout it only starts a new token request; the platform ID is not
                        // fetched in this call.
                        getPlatformToken(context);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private static void startBubbleWork(){
        BubbleTask.getInstance().scheduleTimeout();
    }

    /**
     * Besides cancelling the schedule, it hides any visible bubble and marks it dismissed, so a
     * countdown started earlier finds the state already cleared.
     */
    public static void cancelBubbleWork(){
        BubbleTask.getInstance().cancel();
        FloatPopup.getInstance().dismissBubble();
        BubbleApi.getInstance().setBubbleIsDismiss();
    }

    /**
     * Adds a notification view over the activity's content root. The tag lookup keeps at most one
     * instance attached at a time.
     */
    private static void popNotification(final Activity activity){
        final ViewGroup rootView = activity.findViewById(android.R.id.content);
        View existView = rootView.findViewWithTag(NOTIFICATION_VIEW_TAG);
        if (existView == null) {
            NotificationView notificationView = new NotificationView(activity);
            notificationView.setTag(NOTIFICATION_VIEW_TAG);
            notificationView.setDismissListener(new NotificationView.DismissListener() {
                @Override
                public void onDismiss(NotificationView view) {
                    // Looked up again by tag instead of using the captured view, so it removes
                    // whatever instance is attached now and does nothing if it is already gone.
                    View existView = rootView.findViewWithTag(NOTIFICATION_VIEW_TAG);
                    if (existView != null) {
                        rootView.removeView(existView);
                    }
                }
            });
            notificationView.setViewDetailListener(new NotificationView.ViewDetailListener() {
                @Override
                public void onClick(NotificationView view) {
                    View existView = rootView.findViewWithTag(NOTIFICATION_VIEW_TAG);
                    if (existView != null) {
                        rootView.removeView(existView);
                    }
                    //弹通知详情
                    new AlertDialog.Builder(activity)
                            .setTitle("公告")
                            .setMessage("这是一条公告！！！")
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .show();
                }
            });
            rootView.addView(notificationView);
        }
    }

    /**
     * Saves the server's protocol switch under KEY_SHOW_PROTOCOL. onFinish runs after both success
     * and failure, so the latch awaited in onCreate is always released once the request ends.
     */
    private static void requestProtocolSwitchState(final Context context){
        OkGo.<LzyResponse<ProtocolSwitch>>post("https://api.sdk-portal.example/sdk/v1/privacy/policy")
                .execute(new JsonCallback<LzyResponse<ProtocolSwitch>>() {
                    @Override
                    public void onSuccess(Response<LzyResponse<ProtocolSwitch>> response) {
                        SPUtils.put(context, ProtocolDialog.KEY_SHOW_PROTOCOL, response.body().data.is_open);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        ProtocolDialog.requestProtocolSwitchCtl.countDown();
                    }
                });
    }

}
