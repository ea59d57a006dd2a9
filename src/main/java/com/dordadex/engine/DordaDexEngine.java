/*
 * Keeps one lazily created engine that stores the host Application and uses it to open SDK
 * screens, start payment, report role data and tell the server about logouts. initEngine must run
 * first, because every launcher and getFloatpopShowY read the stored Application. Login and logout
 * listener lists and the identify and pay callbacks are kept here for other code to read.
 * uploadInfo runs a one-time activation guarded by a volatile status and a persisted flag. While a
 * request is in flight, it queues delayed retries on a single-thread executor.
 */
package com.dordadex.engine;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.cybefen.clustersdk.SdkHelper;
import com.lzy.okgo.model.Response;
import com.dordadex.http.constant.Constant;
import com.dordadex.http.engine.HttpManager;
import com.dordadex.http.update.JsonCallback;
import com.dordadex.http.update.SimpleResponse;
import com.dordadex.ui.accountobtain.UserProtocol;
import com.dordadex.ui.activity.AccountObtainActivity;
import com.dordadex.ui.activity.ActiveCenterActivity;
import com.dordadex.ui.activity.SdkUserCenterActivity;
import com.dordadex.ui.activity.WebActivity;
import com.dordadex.ui.pay.PayObtainDialog;
import com.dordadex.ui.pay.PayParams;
import com.dordadex.ui.usercenter.UserCenterDialog;
import com.dordadex.user.UserUtils;
import com.dordadex.utils.DensityUtil;
import com.dordadex.utils.SPUtils;
import com.dordadex.view.floatview.FloatPopup;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DordaDexEngine {
    private IdentifyCallback identifyCallback;

    private Application myapplication;
    /**
     * Volatile so that the double-checked locking in getEngineInstance never hands another thread
     * a reference to a half-built engine.
     */
    private static volatile DordaDexEngine dordaDexEngine;
    /**
     * Listeners are appended in registration order and duplicates are kept; the getters return
     * these live lists, not copies.
     */
    private List<UserLoginCallBack> loginCallBackList = new LinkedList<>();
    private List<LogoutCallBack> logoutCallBacks = new LinkedList<>();
    private PayCallBack payCallBack;
    private static final int ACTIVATED = 0; // 已经激活
    private static final int ACTIVATING = 1; // 正在激活
    private static final int ACTIVATE_FAILED = -1; // 需要激活

    /**
     * Starts as ACTIVATE_FAILED so the first uploadInfo call is allowed to begin activation. It is
     * volatile so writes made in HTTP callbacks and on the retry executor are seen by other
     * threads.
     */
    private volatile int activateStatus = ACTIVATE_FAILED;
    private ExecutorService activateExecutor = Executors.newSingleThreadExecutor(); // 单线程线程池
    /**
     * Counts retry tasks across the engine's whole lifetime and is never reset; it is read and
     * written only inside tasks on activateExecutor.
     */
    private int activateRequestRetryCount = 0; // 重试次数，超过5次就停这个线程

    private boolean showLeft = true;
    /**
     * Stays 0 until set; getFloatpopShowY treats 0 as not set.
     */
    private int floatpopShowX; //悬浮球x
    private int floatpopShowY; //悬浮球y

    public List<UserLoginCallBack> getLoginCallBackList() {
        return loginCallBackList;
    }

    public List<LogoutCallBack> getLogoutCallBacks() {
        return logoutCallBacks;
    }

    /**
     * The first null check skips locking once the engine exists. The second check, inside the
     * lock, stops two racing threads from each creating an engine.
     */
    public static DordaDexEngine getEngineInstance() {
        if (dordaDexEngine == null) {
            synchronized (DordaDexEngine.class) {
                if (dordaDexEngine == null) {
                    dordaDexEngine = new DordaDexEngine();
                }
            }
        }
        return dordaDexEngine;
    }

    private DordaDexEngine() {

    }

    public Application getMyapplication() {
        return myapplication;
    }

    public void activeCenter(){
        Intent intent = new Intent(myapplication, ActiveCenterActivity.class);
        // Starting an activity from an Application context rather than an Activity requires
        // FLAG_ACTIVITY_NEW_TASK.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        myapplication.startActivity(intent);
    }


    /**
     * Must be called before any launcher or float-position method. It also clears the saved
     * login-ok state, so after init startLoginStep opens the login screen and onResume does not
     * show the float.
     */
    public void initEngine(Application application) {
        myapplication = application;
        UserUtils.clearLoginOkState();

    }

    public void addLoginSuccessListener(UserLoginCallBack userLoginCallBack) {
        loginCallBackList.add(userLoginCallBack);
    }

    public void setIdentifyCallback(IdentifyCallback identifyCallback) {
        this.identifyCallback = identifyCallback;
    }

    public IdentifyCallback getIdentifyCallback() {
        return identifyCallback;
    }

    public void setPayCallBack(PayCallBack payCallBack) {
        this.payCallBack = payCallBack;
    }

    public PayCallBack getPayCallBack() {
        return payCallBack;
    }

    /**
     * Does nothing when the login-ok state is already set, so repeated calls do not stack login
     * screens.
     */
    public void startLoginStep() {
        if (UserUtils.getLoginOkState()) {
            return;
        }
        Intent intent = new Intent(myapplication, AccountObtainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        myapplication.startActivity(intent);
    }
    public void openUserProtocol(UserProtocol userProtocol){
        AccountObtainActivity.openProtocol(myapplication, userProtocol);
    }
    public void openDeleteAccount(){
        AccountObtainActivity.openDeleteAccount(myapplication);
    }

    /**
     * The float popup is shown only for a logged-in user; onPause releases it again, so it is tied
     * to the visible activity.
     */
    public void onResume(Activity activity){
        if (UserUtils.getLoginOkState()) {
            showFloat();
        }
    }
    public void onPause(Activity activity){
        if (FloatPopup.getInstance() != null){
            FloatPopup.getInstance().release();
        }
    }
    private void showFloat(){
        if (FloatPopup.getInstance() != null){
            FloatPopup.getInstance().show();
        }
    }

    public void startCustomService() {
        Intent intent = new Intent(myapplication, WebActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(WebActivity.KEY_PAGE, WebActivity.SERVICE_URL);
        myapplication.startActivity(intent);
    }

    public void startAnnouncement() {
        Intent intent = new Intent(myapplication, WebActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(WebActivity.KEY_PAGE, WebActivity.ANNOUNCE_URL);
        myapplication.startActivity(intent);
    }


    public void startUserCenter() {
        Intent intent = new Intent(myapplication, SdkUserCenterActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        myapplication.startActivity(intent);
    }

    public void startGiftPackageList(){
        Intent intent = new Intent(myapplication, SdkUserCenterActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Opens the same user center activity as startUserCenter, with an extra that asks it to
        // load the gift package list.
        intent.putExtra(UserCenterDialog.KEY_LOAD, UserCenterDialog.LOAD_GIFT_PACKAGE);
        myapplication.startActivity(intent);
    }

    /**
     * Uses the fragment manager of the activity that SdkHelper currently holds, so that activity
     * must be set before payment starts.
     */
    public void startPayStep(PayParams payParams) {
        new PayObtainDialog().show(SdkHelper.getInstance().getActivity().getFragmentManager(), payParams);
    }

    /**
     * Clears local login state first, then notifies the server; if the server call fails, the
     * error handler calls UserUtils.logout(false) as well.
     */
    public void sdkLogout() {
        UserUtils.logout(true);
        notifyServerLogout();
    }

    /**
     * 通知服务器用户注销
     */
    private void notifyServerLogout() {
        HttpManager.logout(new JsonCallback<SimpleResponse>() {
            @Override
            public void onSuccess(Response<SimpleResponse> response) {
                Log.d("DordaDexEngine", "账号注销成功");
            }

            @Override
            public void onError(String message, int code) {
                Log.d("DordaDexEngine", "账号注销失败");
                // 直接调用注销
                UserUtils.logout(false);

            }
        });
    }

    /**
     * Same server notification as sdkLogout, after UserUtils.logoutInternal instead of
     * UserUtils.logout(true).
     */
    public void sdkLogoutInternal() {
        UserUtils.logoutInternal();
        notifyServerLogout();
    }


    public void addLogoutSuccessListener(LogoutCallBack logoutCallBack) {
        logoutCallBacks.add(logoutCallBack);
    }

    /**
     * The HTTP result is passed straight to uploadGameUserInfoCallback, so the callback must not
     * be null.
     */
    public void uploadGameUserInfo(String roleId, String roleName, UploadGameUserInfoCallback uploadGameUserInfoCallback) {
        HttpManager.uploadUserInfo(roleId, roleName, new JsonCallback<SimpleResponse>(SimpleResponse.class) {
            @Override
            public void onSuccess(Response<SimpleResponse> response) {
                uploadGameUserInfoCallback.onSuccess();
            }

            @Override
            public void onError(String message, int code) {
                uploadGameUserInfoCallback.onFail();
            }
        });
    }

    /**
     * Failures are ignored, and success is only logged.
     */
    public void uploadGameUserLevelUp(String roleId, String roleName, String level) {
        HttpManager.uploadUserLevelUp(roleId, roleName, level, new JsonCallback<SimpleResponse>(SimpleResponse.class) {
            @Override
            public void onSuccess(Response<SimpleResponse> response) {
                Log.i("Cluster_SDK", "角色升级上报成功");
            }

            @Override
            public void onError(String message, int code) {
            }
        });
    }

    /**
     * Activation state machine. From FAILED it checks the persisted flag: if the flag is set, the
     * status becomes ACTIVATED with no request. Otherwise it sends the request; success sets
     * ACTIVATED and persists the flag, and error sets FAILED again so a later call can retry.
     * While ACTIVATING, it queues a delayed re-check. In any other case it shuts the executor
     * down.
     */
    public void uploadInfo() {
        Log.i("TAG-TEST", "upload start -------->>>>>>>>>> activate status:" + (activateStatus == ACTIVATE_FAILED ? "failed" : (activateStatus == ACTIVATED ? "activated" : "activating")));
        if (activateStatus == ACTIVATE_FAILED) { // 激活失败，可以激活
            Log.i("TAG-TEST", "upload start -------->>>>>>>>>> activate status is failed, may be begin");
            // Set before the request is sent so that calls arriving meanwhile take the waiting
            // branch instead of sending a second request.
            activateStatus = ACTIVATING;
            Log.i("TAG-TEST", "upload start -------->>>>>>>>>> activate status doing modify");

            if (!SPUtils.getBoolean(DordaDexEngine.getEngineInstance().getMyapplication(), Constant.KEY_SP_ACTIVATION_STATUS)) {
                HttpManager.uploadInfo(new JsonCallback<SimpleResponse>() {
                    @Override
                    public void onSuccess(Response<SimpleResponse> response) {
                        activateStatus = ACTIVATED;
                        Log.i("TAG-TEST", "upload finish -------->>>>>>>>>> activate status activated");
                        SPUtils.put(DordaDexEngine.getEngineInstance().getMyapplication(), Constant.KEY_SP_ACTIVATION_STATUS, true);
                    }

                    @Override
                    public void onError(String message, int code) {
                        activateStatus = ACTIVATE_FAILED;
                        Log.i("TAG-TEST", "upload start -------->>>>>>>>>> activate status failed");
                    }
                });
            } else { // 当存储激活状态值为true，说明已经激活过了
                activateStatus = ACTIVATED;
                Log.i("TAG-TEST", "upload finish by last -------->>>>>>>>>> active status finish(last modified success)");
            }
        } else if (activateStatus == ACTIVATING && !activateExecutor.isShutdown()) { // 已经有一个线程在处理逻辑，另外一个就等着
            Log.i("TAG-TEST", "upload processing -------->>>>>>>>>> activate status : another operator doing modify");
            activateExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    // Each queued task increments the counter, sleeps 1.5 s and calls uploadInfo
                    // again. If the status is still ACTIVATING, that call queues another task.
                    // Runs 1 to 5 each wait (7.5 s in all); the sixth task sees 6 > 5 and shuts
                    // the executor down, after which the ACTIVATING branch is never taken again.
                    activateRequestRetryCount ++;
                    if (activateRequestRetryCount > 5){ // 重复次数太多了
                        activateExecutor.shutdown();
                    }else {
                        try {
                            Log.i("TAG-TEST", "upload processing -------->>>>>>>>>> activate status waiting");
                            Thread.sleep(1500); // 等1.5秒后再试
                            Log.i("TAG-TEST", "upload processing -------->>>>>>>>>> activate status waiting finish");
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        Log.i("TAG-TEST", "upload processing -------->>>>>>>>>> activate status retry, retry count = " + activateRequestRetryCount);
                        // Runs on the executor thread. If activation has finished by now, this
                        // call reaches the final branch and shuts down the executor from inside
                        // its own task; that task still runs to completion.
                        uploadInfo();  // 再去请求试试
                    }
                }
            });
        } else{ // 无需激活
            Log.i("TAG-TEST", "upload finish");
            // Reached when ACTIVATED, or when ACTIVATING after the executor was shut down; calling
            // shutdown again on a shut executor has no effect.
            activateExecutor.shutdown(); // 请求激活是已经结束，关闭线程
        }
    }

    public boolean isShowLeft() {
        return showLeft;
    }

    public void setShowLeft(boolean showLeft) {
        this.showLeft = showLeft;
    }

    public int getFloatpopShowX() {
        return floatpopShowX;
    }

    public void setFloatpopShowX(int floatpopShowX) {
        this.floatpopShowX = floatpopShowX;
    }

    public int getFloatpopShowY() {
        WindowManager wm = (WindowManager) getMyapplication().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        //获取屏幕的宽和高
        wm.getDefaultDisplay().getMetrics(metrics);
        // Default Y is half the screen height plus half of 50 dp in pixels. On a 1920 px tall
        // screen where dip2px gives 150, that is 960 + 75 = 1035.
        int defaultY = metrics.heightPixels/2 + DensityUtil.dip2px(getMyapplication(),50)/2;
        // A stored Y of exactly 0 cannot be kept, because 0 falls back to the computed default.
        return floatpopShowY != 0 ? floatpopShowY : defaultY;
    }

    public void setFloatpopShowY(int floatpopShowY) {
        this.floatpopShowY = floatpopShowY;
    }
}
