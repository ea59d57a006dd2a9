/*
 * Drives YSDK login for the game: login either reuses a stored login record or cached user, or
 * starts a platform login, and the listener registered by setUserListener routes each successful
 * platform login to notifyServerLogin. notifyServerLogin exchanges the platform credentials with
 * the game server. It then caches the returned user in SdkHelper.mUser, closes the login dialog
 * and reports to the GameListener held by SdkHelper. setUserListener has to be registered before a
 * platform login starts, or that login's result never reaches the server step, and results only
 * reach the game once setGameListener has supplied a listener.
 */
package com.cybefen.clustersdk;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.cybefen.channel.utils.ChannelHelper;
import com.cybefen.clustersdk.bean.LoginResultBean;
import com.cybefen.clustersdk.listener.GameListener;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationRet;
import com.tencent.ysdk.module.user.WakeupRet;
import com.dordadex.http.constant.Constant;
import com.dordadex.http.update.JsonCallback;
import com.dordadex.http.update.LzyResponse;
import com.dordadex.utils.CommonUtils;
import com.dordadex.utils.SPUtils;

import java.util.HashMap;

public class YsdkUtils {

    final static String gameListenerIsNull = "You should call YsdkUtils.setGameListener in your activity";

    private YsdkUtils() {
    }

    public static void login(final Activity activity) {
        UserLoginRet loginRet = new UserLoginRet();
        // getLoginRecord fills loginRet, and its return value is compared with ePlatform values to
        // choose how to log in again.
        int ret = YSDKApi.getLoginRecord(loginRet);
        // A flag of 0 means the stored record is usable: a cached mUser is reported at once with
        // no network call, otherwise the server step runs, and with no GameListener set nothing
        // happens at all.
        if (loginRet.flag == 0) {
            if (SdkHelper.getInstance().getGameListener() != null) {
                if (SdkHelper.getInstance().mUser != null) {
                    SdkHelper.getInstance().getGameListener().loginSuccess(SdkHelper.getInstance().mUser);
                } else {
                    notifyServerLogin(activity, loginRet, SdkHelper.getInstance().getGameKey());
                }
            }
        } else {
            // With an unusable record, a previous ePlatform.WX or ePlatform.QQ login is repeated
            // on that platform and its result arrives through OnLoginNotify; a return of 0 opens
            // the SDK's own login dialog, and any other value does nothing.
            if (ret == ePlatform.WX.val()) { //上次登录的是微信
                YSDKApi.login(ePlatform.WX);
            } else if (ret == ePlatform.QQ.val()) {
                YSDKApi.login(ePlatform.QQ);
            } else if (ret == 0) {
                SdkHelper.getInstance().showLoginDialog(activity);
            }
        }
    }

    public static void logout(final Activity activity) {
        // logoutCallback is passed true without looking at any outcome of YSDKApi.logout.
        YSDKApi.logout();
        if (SdkHelper.getInstance().getGameListener() != null) {
            SdkHelper.getInstance().getGameListener().logoutCallback(true);
        }
    }

    static void setUserListener(final Activity activity) {
        //设置监听器，接口调用有结果时，游戏层监听回调
        YSDKApi.setUserListener(new UserListener() {
            //登录回调
            public void OnLoginNotify(UserLoginRet loginRet) {
                // A failed platform login only closes the login dialog; the GameListener is not
                // told.
                if (loginRet.flag != 0) {  //登录失败
                    SdkHelper.getInstance().dismissLoginDialog();
                } else {
                    notifyServerLogin(activity, loginRet, SdkHelper.getInstance().getGameKey());
                }
            }

            //唤醒回调
            public void OnWakeupNotify(WakeupRet wakeupRet) {
                Log.e("testtest", "OnWakeupNotify" + wakeupRet.toString());
            }

            //分享回调
            public void OnRelationNotify(UserRelationRet relationRet) {
                Log.e("testtest", "OnRelationNotify" + relationRet.toString());
            }
        });
    }

    public static void setGameListener(GameListener gameListener) {
        SdkHelper.getInstance().setGameListener(gameListener);
    }


    static void showToast(Context context, String toastText) {
        Toast.makeText(context, toastText, Toast.LENGTH_SHORT).show();
    }

    private static void notifyServerLogin(final Activity activity, final UserLoginRet loginRet, String gameKey) {
        // Any platform value other than ePlatform.QQ, for example ePlatform.WX, is sent as "wx".
        String loginType = loginRet.platform == ePlatform.QQ.val() ? "qq" : "wx";
        HashMap<String, String> params = new HashMap<>();
        params.put("openid", loginRet.open_id);
        params.put("access_token", loginRet.getAccessToken());
        params.put("login_type", loginType);
        params.put("game", gameKey);
        params.put("pf", loginRet.pf);
        params.put("pfkey", loginRet.pf_key);
        params.put("pay_token", loginRet.getPayToken());

        // The stored auth header value goes out with the request, and after a successful login the
        // same stored value is read back and set as the user's token.
        String authorization = SPUtils.getString(activity, Constant.KEY_HTTP_AUTH_HEADER);

        // retryCount(10) lets OkGo repeat the request after failures before onError is reached.
        OkGo.<LzyResponse<LoginResultBean>>post("https://api.game-service.example/v1/login/yyb")
                .headers(Constant.KEY_HTTP_AUTH_HEADER, authorization)
                .params(params)
                .retryCount(10)
                .execute(new JsonCallback<LzyResponse<LoginResultBean>>() {
                    @Override
                    public void onSuccess(Response<LzyResponse<LoginResultBean>> response) {
                        LzyResponse<LoginResultBean> lzyResponse = response.body();
                        // Only a response code of 0 counts as a successful login.
                        if (lzyResponse.code == 0) {
                            //更新Token
                            String token = SPUtils.getString(activity, Constant.KEY_HTTP_AUTH_HEADER);
                            LoginResultBean resultBean = lzyResponse.data;
                            resultBean.setToken(token);
                            // Caching the user here lets the next login() call with a usable
                            // record report it straight away instead of asking the server again.
                            SdkHelper.getInstance().mUser = resultBean;
                            //注册事件统计
                            if (resultBean.is_new) {
                                ChannelHelper.getInstance().onRegisterEvent();
                            }
                            //关闭登录弹窗
                            SdkHelper.getInstance().dismissLoginDialog();
                            if (SdkHelper.getInstance().getGameListener() != null) {
                                SdkHelper.getInstance().getGameListener().loginSuccess(resultBean);
                            }
                        }
                    }


                    @Override
                    public void onError(String msg, int code) {
                        if (SdkHelper.getInstance().getGameListener() != null) {
                            SdkHelper.getInstance().getGameListener().loginFail();
                        }
                        // Blacklisted device or IP errors also show the server's message to the
                        // user; other errors are reported only through loginFail.
                        if (code == Constant.CODE_DEVICE_BLACKLIST || code == Constant.CODE_IP_BLACKLIST) {
                            CommonUtils.showToast(activity, msg);
                        }
                        SdkHelper.getInstance().dismissLoginDialog();
                    }
                });
    }
}
