/*
 * Static wrappers that each turn one SDK action into a single OkGo request against an address from
 * HttpConstants; a POST sends its params as a form body and a GET puts them in the query string.
 * Nothing is returned: the parsed result reaches the caller's JsonCallback asynchronously, typed
 * either as LzyResponse around a bean or as SimpleResponse. The class keeps no state of its own;
 * eventReport and bubbleClick read the platform token from DataManager at call time, getBubble
 * reads the user id from UserUtils, and logout resets the stored auth through UserUtils.
 */
package com.dordadex.http.engine;

import com.cybefen.clustersdk.DataManager;
import com.cybefen.clustersdk.bean.LoginResultBean;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.dordadex.http.constant.Constant;
import com.dordadex.http.constant.HttpConstants;
import com.dordadex.http.update.JsonCallback;
import com.dordadex.http.update.LzyResponse;
import com.dordadex.http.update.SimpleResponse;
import com.dordadex.http.update.bean.Bubble;
import com.dordadex.http.update.bean.Event;
import com.dordadex.http.update.bean.GiftPackageBean;
import com.dordadex.http.update.bean.GiftPackageCode;
import com.dordadex.http.update.bean.Indulge;
import com.dordadex.http.update.bean.QrCodeBean;
import com.dordadex.http.update.bean.WxPayOrderBean;
import com.dordadex.http.update.bean.YKRegiestResult;
import com.dordadex.user.UserUtils;
import com.dordadex.utils.DeviceUtils;
import com.dordadex.utils.Utils;

import java.util.List;

public class HttpManager {

    public static void userLogin(String userName, String pwd, JsonCallback<LzyResponse<LoginResultBean>> callback) {
        // Tagged with its own address so OkGo can cancel an in-flight login by that tag; no other
        // call in this class sets a tag.
        OkGo.<LzyResponse<LoginResultBean>>post(HttpConstants.USER_LOGIN).tag(HttpConstants.USER_LOGIN).params("username", userName).params("password", pwd).execute(callback);
    }

    /**
     * Sends no fields and parses into the same LoginResultBean envelope as the login calls, so one
     * callback type serves both.
     */
    public static void userInfo(JsonCallback<LzyResponse<LoginResultBean>> callback) {
        OkGo.<LzyResponse<LoginResultBean>>post(HttpConstants.USER_INFO).execute(callback);
    }

    /**
     * The code is the one requested by phoneLoginSendSms, which hits the matching login/tel/code
     * endpoint.
     */
    public static void phoneSmsLogin(String phone, String smsCode, JsonCallback<LzyResponse<LoginResultBean>> callback) {
        OkGo.<LzyResponse<LoginResultBean>>post(HttpConstants.PHONE_LOGIN).params("tel", phone).params("code", smsCode).execute(callback);
    }

    public static void userRegiest(String name, String pwd, JsonCallback<LzyResponse<LoginResultBean>> callback) {
        OkGo.<LzyResponse<LoginResultBean>>post(HttpConstants.USER_REGIEST).params("account", name).params("password", pwd).execute(callback);
    }

    /**
     * Pairs with sendSms, which requests the code from the register/code endpoint; the argument
     * order here is number, code, password.
     */
    public static void userPhoneRegiest(String phoneNumber, String smsCode, String pwd, JsonCallback<LzyResponse<LoginResultBean>> callback) {
        OkGo.<LzyResponse<LoginResultBean>>post(HttpConstants.USER_REGISTER_PHONE).params("tel", phoneNumber).params("code", smsCode).params("password", pwd).execute(callback);
    }

    /**
     * Argument order is number, password, code, unlike userPhoneRegiest, but params are keyed by
     * name so each value still reaches its field; the code comes from forgetPwdSendSmsCode.
     */
    public static void userForgetPwd(String phoneNumber, String pwd, String smsCode, JsonCallback<SimpleResponse> callback) {
        OkGo.<SimpleResponse>post(HttpConstants.USER_MODIFY_PASSWORD_LOGOUT).params("tel", phoneNumber).params("code", smsCode).params("password", pwd).execute(callback);
    }

    public static void userUpdateInfo(String strNickname, String strSex, String strBirthday, String strSigature, String strImgUrl, int width, String strMineId, JsonCallback<SimpleResponse> callback) {
        OkGo.<SimpleResponse>get(HttpConstants.API_HOST + "v1/user/tel")
                .execute(callback);
    }

    public static void userBindPhoneSms(String numbers, JsonCallback<SimpleResponse> callback) {
        OkGo.<SimpleResponse>get(HttpConstants.USER_BIND_PHONE_SMS).params("tel", numbers).execute(callback);
    }

    /**
     * The code comes from userBindPhoneSms, a GET to the sms/tel endpoint with the same number.
     */
    public static void userBindPhone(String numbers, String smsCode, JsonCallback<SimpleResponse> callback) {
        OkGo.<SimpleResponse>post(HttpConstants.USER_BIND_PHONE).params("tel", numbers).params("code", smsCode).execute(callback);
    }

    public static void oldPhoneSmsCode(String phoneNumber, JsonCallback<SimpleResponse> callback) {
        OkGo.<SimpleResponse>get(HttpConstants.OLD_PHONE_SMS).params("tel", phoneNumber).execute(callback);
    }

    public static void newPhoneSmsCode(String phoneNumber, JsonCallback<SimpleResponse> callback) {
        OkGo.<SimpleResponse>get(HttpConstants.NEW_PHONE_SMS).params("tel", phoneNumber).execute(callback);
    }

    /**
     * Needs two codes, one per number, requested through oldPhoneSmsCode and newPhoneSmsCode
     * before this call.
     */
    public static void modifyPhone(String oldNumber, String oldCode, String newNumber, String newCode, JsonCallback<SimpleResponse> callback) {
        OkGo.<SimpleResponse>post(HttpConstants.MODIFY_PHONE).params("tel_old", oldNumber).params("code_old", oldCode).params("tel_new", newNumber).params("code_new", newCode).execute(callback);
    }

    /**
     * Targets only the register/code endpoint, so the code it requests belongs to
     * userPhoneRegiest.
     */
    public static void sendSms(String phoneNumber, JsonCallback<SimpleResponse> callback) {
        OkGo.<SimpleResponse>get(HttpConstants.USER_REGISTER_SMS).params("tel", phoneNumber).execute(callback);
    }

    public static void phoneLoginSendSms(String phoneNumber, JsonCallback<SimpleResponse> callback) {
        OkGo.<SimpleResponse>get(HttpConstants.PHONE_LOGIN_SMS).params("tel", phoneNumber).execute(callback);
    }

    /**
     * GET with no params; the account data comes back parsed as YKRegiestResult.
     */
    public static void ykRegister(JsonCallback<LzyResponse<YKRegiestResult>> callback) {
        OkGo.<LzyResponse<YKRegiestResult>>get(HttpConstants.USER_YK_REGIEST)
                .execute(callback);
    }

    public static void logout(JsonCallback<SimpleResponse> callback) {
        OkGo.<SimpleResponse>get(HttpConstants.USER_LOGOUT)
                .execute(callback);
        // Runs right after OkGo queues the request, not inside the callback, so the stored auth is
        // reset whatever the server later replies.
        UserUtils.saveAuth("");
    }


    public static void forgetPwdSendSmsCode(String phoneNumber, JsonCallback<SimpleResponse> callback) {
        OkGo.<SimpleResponse>get(HttpConstants.USER_MODIFY_PASSWORD_SMS_LOGOUT).params("tel", phoneNumber).execute(callback);
    }

    /**
     * No comparison of newPwd and confirmPwd is made here; both go to the server as separate
     * fields.
     */
    public static void modifyPwd(String oldPwd, String newPwd, String confirmPwd, JsonCallback<SimpleResponse> callback) {

        OkGo.<SimpleResponse>post(HttpConstants.USER_MODIFPWD)
                .params("password", oldPwd)
                .params("password_new", newPwd)
                .params("password_new_confirmation", confirmPwd)
                .execute(callback);
    }

    public static void uploadUserInfo(String serverName, String roleName, JsonCallback<SimpleResponse> callback) {
        OkGo.<SimpleResponse>post(HttpConstants.UPLOAD_USERINFO)
                .params("role_name", roleName)
                .params("server", serverName)
                .execute(callback);
    }

    /**
     * Same role_name and server fields as uploadUserInfo, plus level sent as a string.
     */
    public static void uploadUserLevelUp(String serverName, String roleName, String userLevel, JsonCallback<SimpleResponse> callback) {
        OkGo.<SimpleResponse>post(HttpConstants.UPLOAD_USER_LEVEL_UP)
                .params("role_name", roleName)
                .params("server", serverName)
                .params("level", userLevel)
                .execute(callback);
    }

    /**
     * retryCount(10) has OkGo retry a failed request up to 10 times before the callback sees the
     * error; indulge uses the same setting.
     */
    public static void uploadInfo(JsonCallback<SimpleResponse> callback) {
        OkGo.<SimpleResponse>post(HttpConstants.SDKACTIVATION)
                .retryCount(10)
                .execute(callback);
    }

    /**
     * The result is parsed as a list of strings; the three payment calls below send the same four
     * fields and differ only in address and result type.
     */
    public static void getAliPayOrder(String serial, String userCouponId, String couponId, String platformSlug, JsonCallback<LzyResponse<List<String>>> jsonCallback) {
        OkGo.<LzyResponse<List<String>>>post(HttpConstants.ORDER_ALIPAY)
                .params("fs_number", serial)
                .params("user_coupon_id", userCouponId)
                .params("coupon_id", couponId)
                .params("platform_game_slug", platformSlug)
                .execute(jsonCallback);
    }

    public static void getAliPayQrCode(String serial, String userCouponId, String couponId, String platformSlug, JsonCallback<LzyResponse<QrCodeBean>> jsonCallback) {
        OkGo.<LzyResponse<QrCodeBean>>post(HttpConstants.SCAN_ALIPAY)
                .params("fs_number", serial)
                .params("user_coupon_id", userCouponId)
                .params("coupon_id", couponId)
                .params("platform_game_slug", platformSlug)
                .execute(jsonCallback);
    }

    public static void getWxPayQrCode(String serial, String userCouponId, String couponId, String platformSlug, JsonCallback<LzyResponse<QrCodeBean>> jsonCallback) {
        OkGo.<LzyResponse<QrCodeBean>>post(HttpConstants.SCAN_WXPAY)
                .params("fs_number", serial)
                .params("user_coupon_id", userCouponId)
                .params("coupon_id", couponId)
                .params("platform_game_slug", platformSlug)
                .execute(jsonCallback);
    }

    public static void getWxPayOrder(String serial, String userCouponId, String couponId, String platformSlug, JsonCallback<LzyResponse<WxPayOrderBean>> jsonCallback) {
        OkGo.<LzyResponse<WxPayOrderBean>>post(HttpConstants.ORDER_WXPAY_NEW)
                .params("fs_number", serial)
                .params("user_coupon_id", userCouponId)
                .params("coupon_id", couponId)
                .params("platform_game_slug", platformSlug)
                .execute(jsonCallback);
    }

    public static void getGiftPackageList(JsonCallback<LzyResponse<List<GiftPackageBean>>> jsonCallback) {
        OkGo.<LzyResponse<List<GiftPackageBean>>>get(HttpConstants.GIFT_PACKAGE_LIST)
                .execute(jsonCallback);
    }

    public static void obtainGiftPackage(int id, JsonCallback<LzyResponse<GiftPackageCode>> jsonCallback) {
        OkGo.<LzyResponse<GiftPackageCode>>post(HttpConstants.OBTAIN_GIFT_PACKAGE)
                .params("id", id)
                .execute(jsonCallback);
    }

    /**
     * Sends no id, unlike obtainGiftPackage; the address alone decides which package is requested.
     */
    public static void obtainBindPhoneGiftPackage(JsonCallback<LzyResponse<GiftPackageCode>> jsonCallback) {
        OkGo.<LzyResponse<GiftPackageCode>>post(HttpConstants.OBTAIN_BIND_PHONE_GIFT_PACKAGE)
                .execute(jsonCallback);
    }

    public static void realNameCertify(String name, String code, JsonCallback<SimpleResponse> jsonCallback) {
        OkGo.<SimpleResponse>post(HttpConstants.REAL_NAME_CERTIFY)
                .params("real_name", name)
                .params("id_code", code)
                .execute(jsonCallback);
    }

    /**
     * Posted with no fields and the same 10 retries as uploadInfo; the reply is parsed as an
     * Indulge bean.
     */
    public static void indulge(JsonCallback<LzyResponse<Indulge>> jsonCallback) {
        OkGo.<LzyResponse<Indulge>>post(HttpConstants.INDULGE)
                .retryCount(10)
                .execute(jsonCallback);
    }

    /**
     * Takes the same access_token and slug as verifyTelGetSmsCode, which requests the code passed
     * in here.
     */
    public static void verifyTel(String access_token, String slug, String code, JsonCallback<LzyResponse<LoginResultBean>> jsonCallback) {
        OkGo.<LzyResponse<LoginResultBean>>post(HttpConstants.VERIFY_TEL)
                .params("access_token", access_token)
                .params("slug", slug)
                .params("code", code)
                .execute(jsonCallback);
    }

    public static void verifyTelGetSmsCode(String access_token, String slug, JsonCallback<SimpleResponse> jsonCallback) {
        OkGo.<SimpleResponse>post(HttpConstants.VERIFY_TEL_SEND_SMS_CODE)
                .params("access_token", access_token)
                .params("slug", slug)
                .execute(jsonCallback);
    }

    /**
     * Same address as existAccountDoLogin; this form sends password but no username.
     */
    public static void verifyAccount(String access_token, String slug, String password, JsonCallback<LzyResponse<LoginResultBean>> jsonCallback) {
        OkGo.<LzyResponse<LoginResultBean>>post(HttpConstants.VERIFY_ACCOUNT)
                .params("access_token", access_token)
                .params("slug", slug)
                .params("password", password)
                .execute(jsonCallback);
    }

    /**
     * The sub-account calls all send the access_token and slug pair; removeSubAccount uses the
     * same two fields.
     */
    public static void subAccountLogin(String access_token, String slug, JsonCallback<LzyResponse<LoginResultBean>> jsonCallback) {
        OkGo.<LzyResponse<LoginResultBean>>post(HttpConstants.SUB_ACCOUNT_LOGIN)
                .params("access_token", access_token)
                .params("slug", slug)
                .execute(jsonCallback);
    }

    public static void removeSubAccount(String access_token, String slug, JsonCallback<SimpleResponse> jsonCallback) {
        OkGo.<SimpleResponse>post(HttpConstants.REMOVE_SUB_ACCOUNT)
                .params("access_token", access_token)
                .params("slug", slug)
                .execute(jsonCallback);
    }

    /**
     * Shares ACCOUNT_DO_LOGIN with accountDoLogin but sends only the token, without account or
     * password.
     */
    public static void ignoreSubAccountDoLogin(String access_token, JsonCallback<LzyResponse<LoginResultBean>> jsonCallback) {
        OkGo.<LzyResponse<LoginResultBean>>post(HttpConstants.ACCOUNT_DO_LOGIN)
                .params("access_token", access_token)
                .execute(jsonCallback);
    }

    public static void accountDoLogin(String access_token, String username, String password, JsonCallback<LzyResponse<LoginResultBean>> jsonCallback) {
        OkGo.<LzyResponse<LoginResultBean>>post(HttpConstants.ACCOUNT_DO_LOGIN)
                .params("access_token", access_token)
                .params("account", username)
                .params("password", password)
                .execute(jsonCallback);
    }

    /**
     * Sends the user name under username, whereas accountDoLogin sends the same kind of value
     * under account.
     */
    public static void existAccountDoLogin(String access_token, String slug, String username, String password, JsonCallback<LzyResponse<LoginResultBean>> jsonCallback) {
        OkGo.<LzyResponse<LoginResultBean>>post(HttpConstants.EXIST_ACCOUNT_DO_LOGIN)
                .params("access_token", access_token)
                .params("slug", slug)
                .params("username", username)
                .params("password", password)
                .execute(jsonCallback);
    }

    /**
     * The auth header is the caller's userToken, unlike eventReport and bubbleClick, which read
     * the platform token; user_slug is looked up from UserUtils on each call and isLogin is sent
     * as an int.
     */
    public static void getBubble(String system, String gameSlug, String platformGameSlug, int isLogin, String userToken, JsonCallback<LzyResponse<Bubble>> jsonCallback) {
        OkGo.<LzyResponse<Bubble>>post(HttpConstants.BUBBLE)
                .headers(Constant.KEY_HTTP_AUTH_HEADER, userToken)
                .params("system", system)
                .params("game_slug", gameSlug)
                .params("platform_game_slug", platformGameSlug)
                .params("is_login", isLogin)
                .params("user_slug", UserUtils.getUserUid())
                .execute(jsonCallback);
    }

    /**
     * 事件上报接口
     *
     * @param event 事件类型
     */
    public static void eventReport(Event event) {
        // Behaves as the two-argument form with typeId null, so callers without a type id need not
        // pass one.
        eventReport(event, null);
    }

    /**
     * 事件上报接口
     *
     * @param event  事件类型
     * @param typeId 类型 id
     */
    public static void eventReport(Event event, String typeId) {
        // Unix time in seconds.
        long timestamp = System.currentTimeMillis() / 1000;
        // Example: 1234567890 ms divides down to 1234567 s and is sent as the text 1234567.
        String client_time = String.valueOf(timestamp);
        // Read on each call, so a token stored later is used by the next report; with no platform
        // token the header value is an empty string.
        String access_token = getPlatformToken();
        // onSuccess below is empty and the method takes no callback, so callers get no result; the
        // version lookup uses OkGo's context, so OkGo must already hold one when this runs.
        OkGo.<SimpleResponse>post(HttpConstants.EVENT_REPORT)
                .headers(Constant.KEY_HTTP_AUTH_HEADER, access_token)
                .params("event_type_id", event.getVal())
                .params("type_id", typeId)
                .params("client_time", client_time)
                .params("source", Utils.getCompanyName())
                .params("version", DeviceUtils.getSdkVersion(OkGo.getInstance().getContext()))
                .execute(new JsonCallback<SimpleResponse>() {
                    @Override
                    public void onSuccess(Response<SimpleResponse> response) {

                    }
                });
    }

    /**
     * 气泡点击
     *
     * @param strategySlug 规则 id
     * @param clickType    1 气泡 2 悬浮球
     */
    public static void bubbleClick(String strategySlug, BubbleClickType clickType) {
        // Same token lookup as eventReport; type comes from the enum, e.g. FLOAT_BALL sends type
        // 2.
        String access_token = getPlatformToken();
        OkGo.<SimpleResponse>post(HttpConstants.BUBBLE_CLICK)
                .headers(Constant.KEY_HTTP_AUTH_HEADER, access_token)
                .params("strategy_slug", strategySlug)
                .params("type", clickType.getType())
                .execute(new JsonCallback<SimpleResponse>() {
                    @Override
                    public void onSuccess(Response<SimpleResponse> response) {

                    }
                });
    }

    /**
     * Falls back to an empty string when DataManager holds no platform token object, so the
     * Authorization header always gets a string; otherwise the object's own value is passed on.
     */
    private static String getPlatformToken() {
        return DataManager.getInstance().platformToken == null ? "" : DataManager.getInstance().platformToken.getPlatformToken();
    }

    /**
     * The numeric type is the value sent to the server: 1 for the bubble, 2 for the floating ball.
     */
    public enum BubbleClickType {
        BUBBLE(1),
        FLOAT_BALL(2);

        /**
         * Fixed for each constant; only the constructor sets it.
         */
        private int type;

        BubbleClickType(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }
}
