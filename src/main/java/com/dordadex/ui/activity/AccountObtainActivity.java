/*
 * Hosts the account dialogs as a short-lived screen that can be started from outside an activity.
 * Three static launchers each put one extra into a new-task intent, and onCreate picks the dialog
 * by checking the protocol extra, then the delete flag, then the special-login flag. With none of
 * these it requests phone-state permission, reports device info, and calls startLogin, which
 * either logs in silently with stored credentials or shows the account dialog. Dismissing any
 * AccountObtainDialog finishes the activity. The activity registers itself with SdkHelper between
 * onCreate and onDestroy, and passes login results on to the engine's callback list.
 */
package com.dordadex.ui.activity;

import android.Manifest;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;

import com.cybefen.channel.utils.ChannelHelper;
import com.cybefen.clustersdk.ClusterSdk;
import com.cybefen.clustersdk.SdkHelper;
import com.cybefen.clustersdk.bean.LoginResultBean;
import com.cybefen.clustersdk.utils.IdentifyConfigUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.permissionx.guolindev.PermissionX;
import com.permissionx.guolindev.callback.RequestCallback;
import com.dordadex.engine.UserLoginCallBack;
import com.dordadex.engine.DordaDexEngine;
import com.dordadex.http.constant.HttpConstants;
import com.dordadex.http.engine.HttpManager;
import com.dordadex.http.update.JsonCallback;
import com.dordadex.http.update.LzyResponse;
import com.dordadex.http.update.bean.LoginFailedResult;
import com.dordadex.http.update.bean.VerifyingLoginResult;
import com.dordadex.ui.accountobtain.AccountObtainDialog;
import com.dordadex.ui.accountobtain.UserProtocol;
import com.dordadex.ui.usercenter.LoggingInDialog;
import com.dordadex.user.UserUtils;

import java.io.Serializable;
import java.util.List;

public class AccountObtainActivity extends FragmentActivity implements UserLoginCallBack {

    /**
     * Intent extra keys shared by the static launchers and onCreate; a launcher and the check that
     * reads its extra must use the same key.
     */
    private static final String PROTOCOL_KEY = "protocol";
    private static final String SPECIAL_ACCOUNT_VALUE = "special_account_value";
    /**
     * Created in the auto-login onStart and read by the switch-account handler and onFinish; it
     * stays null until a stored-credential login starts, hence the null check in onFinish.
     */
    LoggingInDialog loggingInDialog;
    private static final String DELETE_ACCOUNT = "delete_account";
    private static final String SPECIAL_ACCOUNT_LOGIN = "special_account_login";

    /**
     * FLAG_ACTIVITY_NEW_TASK lets a non-activity Context start this screen; onCreate reads the
     * protocol back with getSerializableExtra and shows it only if it arrives as a UserProtocol.
     */
    public static void openProtocol(Context context, UserProtocol protocol) {
        Intent toIntent = new Intent(context, AccountObtainActivity.class);
        toIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        toIntent.putExtra(PROTOCOL_KEY,protocol);
        context.startActivity(toIntent);
    }

    public static void openDeleteAccount(Context context){
        Intent toIntent = new Intent(context, AccountObtainActivity.class);
        toIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        toIntent.putExtra(DELETE_ACCOUNT,true);
        context.startActivity(toIntent);
    }

    /**
     * attachedData travels unchanged under SPECIAL_ACCOUNT_VALUE to showSpecialAccountLogin, null
     * included.
     */
    public static void openSpecialAccountToLogin(Context context,String attachedData){
        Intent toIntent = new Intent(context, AccountObtainActivity.class);
        toIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        toIntent.putExtra(SPECIAL_ACCOUNT_LOGIN,true);
        toIntent.putExtra(SPECIAL_ACCOUNT_VALUE,attachedData);
        context.startActivity(toIntent);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration comes first so SdkHelper can reach this activity for its whole lifetime;
        // onDestroy clears it again.
        SdkHelper.getInstance().setAccountObtainActivity(this);
        hideNav(getWindow());
        Serializable serializableExtra = getIntent().getSerializableExtra(PROTOCOL_KEY);
        // Checks run in a fixed order: protocol, then delete flag, then special login. An intent
        // carrying more than one of these extras gets only the first match.
        if (serializableExtra instanceof UserProtocol){
            showUserProtocol((UserProtocol) serializableExtra);
        } else if(getIntent().getBooleanExtra(DELETE_ACCOUNT,false)){
            showDeleteAccount();
        } else if(getIntent().getBooleanExtra(SPECIAL_ACCOUNT_LOGIN,false)){
            String attachedData = getIntent().getStringExtra(SPECIAL_ACCOUNT_VALUE);
            showSpecialAccountLogin(attachedData);
        } else {
            // The callback runs whether or not the permission was granted, and allGranted tells
            // the device-info header which case applies. Upload, app start and login follow in
            // that order either way.
            PermissionX.init(this).permissions(Manifest.permission.READ_PHONE_STATE).explainReasonBeforeRequest().request(new RequestCallback() {
                @Override
                public void onResult(boolean allGranted, @NonNull List<String> grantedList, @NonNull List<String> deniedList) {
                    ClusterSdk.updateDeviceInfoHeader(AccountObtainActivity.this, allGranted);
                    DordaDexEngine.getEngineInstance().uploadInfo();
                    ChannelHelper.getInstance().startApp(true);
                    startLogin();
                }
            });
        }
    }

    private void startLogin() {
        //当存有用户信息时，自动尝试登录
        if (UserUtils.haveUserInfo()) {
            HttpManager.userLogin(UserUtils.getUsername(), UserUtils.getUserPwd(), new JsonCallback<LzyResponse<LoginResultBean>>() {
                @Override
                public void onStart(Request<LzyResponse<LoginResultBean>, ? extends Request> request) {
                    super.onStart(request);
                    // The progress dialog is created when the request starts, so it appears only
                    // while a stored-credential login is pending.
                    loggingInDialog = new LoggingInDialog();
                    loggingInDialog.show(getFragmentManager(), UserUtils.getUsername(), new LoggingInDialog.SwitchAccountListener() {

                        @Override
                        public void switchAccount() {
                            // Pending requests under the USER_LOGIN tag are cancelled before the
                            // internal logout and the fresh login step, leaving the switch to run
                            // without the old request.
                            OkGo.getInstance().cancelTag(HttpConstants.USER_LOGIN);
                            loggingInDialog.dismissAllowingStateLoss();
                            DordaDexEngine.getEngineInstance().sdkLogoutInternal();
                            DordaDexEngine.getEngineInstance().startLoginStep();
                        }
                    });
                }

                @Override
                public void onSuccess(Response<LzyResponse<LoginResultBean>> response) {
                    // The new login result is saved first, so listeners receive its uid and token.
                    LoginResultBean loginResultBean = response.body().data;
                    UserUtils.saveLoginResult(loginResultBean);
                    // The saved uid is passed in the username parameter of loginSuccess, along
                    // with the saved token.
                    loginSuccess(UserUtils.getUserUid(), UserUtils.getUserToken());
                    //判断实名制是否打开
                    IdentifyConfigUtils.identifyFromLogin(loginResultBean);
                    // Only this success path finishes the activity directly; every failure path
                    // below hands control to a dialog whose dismissal finishes it.
                    finish();
                }

                @Override
                public void onLoginException(VerifyingLoginResult verifyingLoginResult) {
                    super.onLoginException(verifyingLoginResult);
                    // Any failure kind (login exception, network error, failed login) falls back
                    // to the manual account dialog.
                    showAccountObtainDialog();
                }

                @Override
                public void onError(String errmsg, int errno) {
                    showAccountObtainDialog();
                }

                @Override
                public void onLoginFailedException(LoginFailedResult loginFailedResult) {
                    showAccountObtainDialog();
                    super.onLoginFailedException(loginFailedResult);
                }

                @Override
                public void onFinish() {
                    // Dismissal happens after every outcome. The state-loss variant keeps it from
                    // failing if the activity's state has already been saved.
                    super.onFinish();
                    if (loggingInDialog != null) {
                        loggingInDialog.dismissAllowingStateLoss();
                    }
                }
            });
        } else {
            showAccountObtainDialog();
        }
    }

    /**
     * Plain account dialog; its dismiss listener ends the activity so no empty screen stays
     * behind.
     */
    private void showAccountObtainDialog() {
        AccountObtainDialog dialog = new AccountObtainDialog();
        dialog.setOnDismissListener(new SearchManager.OnDismissListener() {
            @Override
            public void onDismiss() {
                finish();
            }
        });
        dialog.show(getFragmentManager(), AccountObtainActivity.this);
    }

    /**
     * Same pattern as showAccountObtainDialog, but uses the show overload that takes a true flag
     * and the protocol.
     */
    public void showUserProtocol(UserProtocol userProtocol){
        AccountObtainDialog dialog = new AccountObtainDialog();
        dialog.setOnDismissListener(new SearchManager.OnDismissListener() {
            @Override
            public void onDismiss() {
                finish();
            }
        });
        dialog.show(getFragmentManager(), AccountObtainActivity.this,true,userProtocol);
    }

    /**
     * Same pattern again, with the show overload that takes only the true flag.
     */
    public void showDeleteAccount(){
        AccountObtainDialog dialog = new AccountObtainDialog();
        dialog.setOnDismissListener(new SearchManager.OnDismissListener() {
            @Override
            public void onDismiss() {
                finish();
            }
        });
        dialog.show(getFragmentManager(), AccountObtainActivity.this,true);
    }

    /**
     * Same pattern, passing the attached data, possibly null, to the show overload with the true
     * flag.
     */
    public void showSpecialAccountLogin(String attachData){
        AccountObtainDialog dialog = new AccountObtainDialog();
        dialog.setOnDismissListener(new SearchManager.OnDismissListener() {
            @Override
            public void onDismiss() {
                finish();
            }
        });
        dialog.show(getFragmentManager(), AccountObtainActivity.this,true,attachData);
    }

    //        登录用户信息回调
    @Override
    public void loginSuccess(String username, String userToken) {
        // The login state is set before the listeners run, so a listener that reads it already
        // sees it set; an empty callback list just leaves the state set.
        UserUtils.setLoginOkState();
        List<UserLoginCallBack> loginCallBackList = DordaDexEngine.getEngineInstance().getLoginCallBackList();
        for (UserLoginCallBack loginCallBack : loginCallBackList) {
            loginCallBack.loginSuccess(username, userToken);
        }
    }

    @Override
    public void loginFail() {
        //        登录用户信息回调
        List<UserLoginCallBack> loginCallBackList = DordaDexEngine.getEngineInstance().getLoginCallBackList();
        for (UserLoginCallBack loginCallBack : loginCallBackList) {
            loginCallBack.loginFail();
        }
    }

    /**
     * Hides the navigation bar at once, then reapplies the full flag set on every system UI
     * visibility change, so bars revealed by a swipe hide again. KITKAT and later add
     * IMMERSIVE_STICKY; older versions use LOW_PROFILE instead. A null window is skipped.
     */
    private void hideNav(final Window window) {
        //        全面屏功能
        if (window != null) {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            window.getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    int systemUiVisibility = 0;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                    } else {
                        systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_LOW_PROFILE;
                    }
                    window.getDecorView().setSystemUiVisibility(systemUiVisibility);
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the registration made in onCreate so SdkHelper keeps no reference to a destroyed
        // activity.
        SdkHelper.getInstance().clearAccountObtainActivity();
    }
}
