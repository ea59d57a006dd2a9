/*
 * Keeps the user's session in SPUtils' preferences file, taking the application context from OkGo,
 * so OkGo must be initialised before any method here runs. The login result is stored as JSON and
 * read back as a LoginResultBean, from which the uid and token are derived. Logout blanks the
 * result and the password, so haveUserInfo turns false while the username survives. saveAuth also
 * installs the value as an OkGo common header, so later requests carry it.
 */
package com.dordadex.user;

import android.content.Context;
import android.text.TextUtils;

import com.cybefen.clustersdk.bean.LoginResultBean;
import com.dordadex.engine.DordaDexEngine;
import com.dordadex.http.constant.Constant;
import com.dordadex.engine.LogoutCallBack;
import com.dordadex.ui.identity.IdentifyConfig;
import com.dordadex.utils.SPUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpHeaders;

/**
 * The persisted session: the credentials of the silent login, the login result, the login-OK
 * flag, the auth value and the real-name strategy.
 */
public class UserUtils {
    private static final String KEY_USERNAME = "username";
    private static final String KEY_PASSWORD = "password";
    private static final String KEY_LOGIN_RESULT = "login_result";
    private static final String KEY_LOGIN_OK = "login_ok";
    private static final String KEY_VERIFY_STATE = "verify_state";
    private static final String KEY_IDENTIFY_CONFIG = "identify_config";

    private static Context context() {
        return OkGo.getInstance().getContext();
    }

    public static boolean haveUserInfo() {
        // True only when both the username and the password are non-empty. After logoutInternal
        // the password is "", so this returns false even though the username remains.
        return !TextUtils.isEmpty(getUsername()) && !TextUtils.isEmpty(getUserPwd());
    }

    public static String getUsername() {
        return SPUtils.getString(context(), KEY_USERNAME);
    }

    public static String getUserPwd() {
        return SPUtils.getString(context(), KEY_PASSWORD);
    }

    public static void saveUserInfo(String username, String pwd) {
        SPUtils.put(context(), KEY_USERNAME, username);
        SPUtils.put(context(), KEY_PASSWORD, pwd);
    }

    public static String getUserUid() {
        LoginResultBean result = getLoginResult();
        // A login result that is empty or was never saved reads back as null (see
        // SPUtils.getObject), which gives "" rather than null. getUserToken behaves the same way.
        return result == null ? "" : result.getSlug();
    }

    public static String getUserToken() {
        LoginResultBean result = getLoginResult();
        return result == null ? "" : result.getToken();
    }

    public static void saveLoginResult(LoginResultBean loginResultBean) {
        SPUtils.put(context(), KEY_LOGIN_RESULT, loginResultBean);
    }

    public static LoginResultBean getLoginResult() {
        return SPUtils.getObject(context(), KEY_LOGIN_RESULT, LoginResultBean.class);
    }

    public static void setVerifyState(boolean verified) {
        SPUtils.put(context(), KEY_VERIFY_STATE, verified);
    }

    public static void setLoginOkState() {
        SPUtils.put(context(), KEY_LOGIN_OK, true);
    }

    /**
     * Reads false when the flag has never been stored.
     */
    public static boolean getLoginOkState() {
        return SPUtils.getBoolean(context(), KEY_LOGIN_OK);
    }

    public static void clearLoginOkState() {
        SPUtils.put(context(), KEY_LOGIN_OK, false);
    }

    public static String getAuth() {
        return SPUtils.getString(context(), Constant.KEY_HTTP_AUTH_HEADER);
    }

    /**
     * Stores the auth value and sends it from now on as the common "Authorization" header.
     */
    public static void saveAuth(String auth) {
        SPUtils.put(context(), Constant.KEY_HTTP_AUTH_HEADER, auth);
        // The header name is the same constant used as the preferences key. getAuth reads the
        // stored copy, not OkGo's common headers.
        OkGo.getInstance().addCommonHeaders(new HttpHeaders(Constant.KEY_HTTP_AUTH_HEADER, auth));
    }

    /**
     * Ends the session (the account name stays for the login screen) and tells the engine's
     * logout listeners.
     */
    public static void logout(boolean state) {
        // The session is cleared before the listeners run, so a listener that reads UserUtils sees
        // the logged-out state. state is passed to every listener unchanged.
        logoutInternal();
        for (LogoutCallBack logoutCallBack : DordaDexEngine.getEngineInstance().getLogoutCallBacks()) {
            logoutCallBack.logoutCallback(state);
        }
    }

    /**
     * Ends the session without telling anyone.
     */
    public static void logoutInternal() {
        // Writing "" instead of removing the key still makes getLoginResult return null, because
        // SPUtils.getObject treats an empty string as nothing stored.
        SPUtils.put(context(), KEY_LOGIN_RESULT, "");
        SPUtils.put(context(), KEY_PASSWORD, "");
        clearLoginOkState();
    }

    public static void saveIdentifyConfig(IdentifyConfig identifyConfig) {
        SPUtils.put(context(), KEY_IDENTIFY_CONFIG, identifyConfig);
    }

    public static IdentifyConfig getIdentifyConfig() {
        return SPUtils.getObject(context(), KEY_IDENTIFY_CONFIG, IdentifyConfig.class);
    }
}
