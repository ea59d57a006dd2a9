/*
 * Endpoint addresses, key strings and response codes for the SDK; most addresses join a path onto
 * one of three base hosts, while H5_HOST and the two protocol pages are written out in full.
 * Interface fields are implicitly public static final, and a concatenation of constants is itself
 * a constant, so the compiler inlines these strings into every caller. Changing a host or path
 * therefore means recompiling each class that uses it, HttpManager included.
 */
package com.dordadex.http.constant;

public interface HttpConstants {

    /**
     * 正式地址
     */
    String API_HOST = "https://api.gamesdk.example/";

    /**
     * Base for the bubble, bubble-click, event, duration and level report addresses below;
     * PLATFORM_ID is the only address built on PLATFORM_API_HOST.
     */
    String PLATFORM_REPORT_TASK_API_HOST = "https://data.gameplatform.example/";

    String PLATFORM_API_HOST = "https://api.gameplatform.example/";

    /**
     * An alias rather than a separate host: it takes whatever API_HOST holds at compile time.
     */
    String ML_API_HOST = API_HOST;


    /**
     * H5域名
     */
    String H5_HOST = "https://h5.gamesdk.example/";

    /**
     * 登录请求地址
     */
    String USER_LOGIN = API_HOST + "sdk/v2/login";

    /**
     * Each host ends with a slash and each path starts without one, so joining gives one slash
     * between them, e.g. API_HOST plus sdk/v1/user gives the host followed by sdk/v1/user; a path
     * that began with a slash would double it.
     */
    String USER_REGIEST = API_HOST + "sdk/v1/user";

    String USER_YK_REGIEST = API_HOST + "sdk/v1/user/account";

    String USER_LOGOUT = API_HOST + "v1/logout";

    String USER_REGISTER_PHONE = API_HOST + "sdk/v1/tel/register";

    String USER_MODIFY_PASSWORD_LOGOUT = API_HOST + "sdk/v1/password/reset";

    String USER_MODIFY_PASSWORD_SMS_LOGOUT = API_HOST + "sdk/v1/password/reset/code";

    String USER_INFO = API_HOST + "v1/info";

    String USER_SENDSMS = API_HOST + "v1/user/sendSms";

    String USER_MODIFPWD = API_HOST + "v1/password";

    String USER_HASBIND_PHONE = API_HOST + "v1/user/accountPhone";

    String USER_BIND_PHONE_SMS = API_HOST + "v1/sms/tel";

    String USER_BIND_PHONE = API_HOST + "v1/user/tel";

    String PHONE_LOGIN = API_HOST + "sdk/v2/login/tel";

    String USER_REGISTER_SMS = API_HOST + "sdk/v1/tel/register/code";

    String PHONE_LOGIN_SMS = API_HOST + "sdk/v1/login/tel/code";

    String NEW_PHONE_SMS = API_HOST + "v1/sms/tel/new";

    String OLD_PHONE_SMS = API_HOST + "v1/sms/tel/old";

    String MODIFY_PHONE = API_HOST + "v1/user/tel/new";

    String UPLOAD_USER_LEVEL_UP = API_HOST + "v1/role/level";

    String UPLOAD_USERINFO = API_HOST + "v1/role";

    String CREATE_ORDER = API_HOST + "sdk/v2/jzac";

    /**
     * Absolute page address on its own host, not derived from API_HOST or H5_HOST, so changing
     * API_HOST leaves it as it is.
     */
    String USER_PROTOCOL_URL = "https://static.gamesdk.example/sdk/ptl/v2/index.html";

    String PRIVACY_PROTOCOL_URL = "https://static.gamesdk.example/sdk/pvy/v2/index.html";

    String VERIFY_ACCOUNT = API_HOST + "sdk/v1/login/s/check";

    String VERIFY_TEL = API_HOST + "sdk/v1/login/s/tel";

    String VERIFY_TEL_SEND_SMS_CODE = API_HOST + "sdk/v1/login/s/code";

    String REMOVE_SUB_ACCOUNT = API_HOST + "sdk/v1/login/not/me";

    /**
     * HttpManager points both accountDoLogin and ignoreSubAccountDoLogin at this address; the two
     * differ only in the form fields they send.
     */
    String ACCOUNT_DO_LOGIN = API_HOST + "sdk/v1/login/d";

    /**
     * Resolves to the same string as VERIFY_ACCOUNT; HttpManager's existAccountDoLogin and
     * verifyAccount differ only in that the first also sends username.
     */
    String EXIST_ACCOUNT_DO_LOGIN = API_HOST + "sdk/v1/login/s/check";

    String SUB_ACCOUNT_LOGIN = API_HOST + "sdk/v2/login/s";

    String IDENTIFY_CONFIG = API_HOST + "sdk/v1/real/name/auth/strategy";

    // 气泡规则
    String BUBBLE = PLATFORM_REPORT_TASK_API_HOST + "publisher/sdk/v1/new/bubble/strategy";

    /**
     * HttpManager.uploadInfo posts here with OkGo retrying up to 10 times.
     */
    String SDKACTIVATION = API_HOST + "v1/activation";

    /**
     * 气泡点击
     */
    String BUBBLE_CLICK = PLATFORM_REPORT_TASK_API_HOST + "publisher/sdk/v1/click/strategy";

    /**
     * 事件上报
     */
    String EVENT_REPORT = PLATFORM_REPORT_TASK_API_HOST + "currency/v1/event/reporting";

    /**
     * 游戏时长上报
     */
    String PLAY_EVENT_REPORT = PLATFORM_REPORT_TASK_API_HOST + "currency/v1/user/duration";

    /**
     * 等级上报
     */
    String LEVEL_UP_REPORT = PLATFORM_REPORT_TASK_API_HOST + "currency/v1/user/grade/strategy";

    /**
     * SUCCESS_CODE and TOKEN_EXPIRED are plain ints, not addresses; 401 is the same number as the
     * HTTP Unauthorized status.
     */
    int SUCCESS_CODE = 0;

    int TOKEN_EXPIRED = 401;

    String CHANNEL_ACTIVATE = API_HOST + "v1/sdk/report";

    String PLATFORM_TOKEN = API_HOST + "sdk/v1/platform/login";

    String PLATFORM_ID = PLATFORM_API_HOST + "currency/v1/platform/game";

    String GIFT_PACKAGE_LIST = API_HOST + "v1/gift/list";

    String OBTAIN_GIFT_PACKAGE = API_HOST + "v1/gift/code";

    String OBTAIN_BIND_PHONE_GIFT_PACKAGE = API_HOST + "v1/gift/register/code";

    /**
     * 协议开关
     */
    String PROTOCOL_SWITCH = API_HOST + "sdk/v1/privacy/policy";

    /**
     * 防沉迷实名 校验
     */
    String REAL_NAME_CHECK = API_HOST + "sdk/v1/real/name/check";


    /**
     * 防沉迷上报
     */
    String INDULGE = API_HOST + "sdk/v1/indulge";

    String REAL_NAME_CERTIFY = API_HOST + "v1/real/name";

    /**
     * 用户是否完成防沉迷
     */
    String IS_REAL_NAME_CERTIFY_FINISHED = "v1/real/name/finish";

    /**
     * 各支付类型订单创建地址
     */
    String ORDER_WXPAY_NEW = API_HOST + "sdk/v2/pay/wp";
    /**
     * In HttpManager the four payment addresses all receive the same four form fields, fs_number,
     * user_coupon_id, coupon_id and platform_game_slug; only the address and the parsed result
     * type differ.
     */
    String ORDER_ALIPAY = API_HOST + "sdk/v2/pay/alipay";
    String SCAN_ALIPAY = API_HOST + "sdk/v2/ali/scan";
    String SCAN_WXPAY = API_HOST + "sdk/v2/wx/scan";

    /**
     * 订单状态上报地址
     */
    String ORDER_STATUS_URL = API_HOST + "v1/order/sdk/report";

    /**
     * 查询是否要展示支付方式
     */
    String PAY_WAY = API_HOST + "sdk/v1/pay/type";

    /**
     * 立即游戏创建订单
     */
    String PAY_NOW_CRETE_ORDER = API_HOST + "sdk/v2/pay/rightNowPay";

    /**
     * Built like the other API_HOST paths, so it moves with API_HOST when that host changes.
     */
    String INIT = API_HOST + "sdk/v1/ball/helper/init";

    /**
     * 动态内容展示接口
     */
    String DYNAMIC_CONTENT = API_HOST + "sdk/v1/dynamic/message";

    /**
     * 动态内容点击操作
     */
    String CLICK_DYNAMIC_CONTENT = API_HOST + "sdk/v1/ball/user/log/";

    /**
     * Plain key strings, not addresses, so they carry no host prefix.
     */
    String DATA_KEY = "data";

    String CODE_KEY = "code";

    String MSG_KEY = "message";

    String STATUS_KEY = "status";

    String UPLOAD_CRASH = API_HOST + "v1/log/crash";

    /**
     * 检查更新地址
     */
    String CHECK_UPDATE = API_HOST + "sdk/v1/update/game/pop";

    /**
     * 动态内容红点接口
     */
    String DYNAMIC_CONTENT_SHOW_OR_NOT = API_HOST + "sdk/v1/red/dot";
}
