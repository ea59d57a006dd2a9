/*
 * Shared string and int constants for the HTTP layer: header names, keys, a file name, type tags
 * and two negative status codes; only APPKEY is not final and can change at run time.
 */
package com.dordadex.http.constant;

public class Constant {
    /**
     * Not final and not set here, so it holds null until other code assigns it, and every reader
     * sees that one static value.
     */
    public static String APPKEY;

    // 协议
    public static final String SHOW_PROTOCOL = "show_protocol";
    // 资源下载标识
    public static final String KEY_IS_DOWNLOAD_FILE = "is_download_file";
    public static final String KEY_PROTOCOL_URL = "protocol_url";
    public static final String KEY_HTTP_AUTH_HEADER = "Authorization";
    public static final String KEY_HTTP_DEVICE_HEADER = "Info";
    public static final String KEY_HTTP_ACCEPT_HEADER = "Accept";
    public static final String KEY_ANDROID_Q_DEVICE_HEADER = "KEY_ANDROID_Q_HEADER";
    public static final String MINORITY_PAY = "pay_limit";
    public static final String KEY_SP_GAME_ID = "game_id";
    public static final String KEY_SP_ACTIVATION_STATUS = "Activation";
    public static final String INITIAL_CONFIGURATION = "initial_configuration";
    public static final String TOUTIAO_FILE_NAME = "toutiao.json";

    public static final String ANTI_TYPE_AUTH = "auth";

    public static final String ANTI_TYPE_OFFLINE = "offline";

    public static final String KEY_ANTI_POP_STATE = "anti_pop_state";

    /**
     * Both blacklist codes are negative, so neither can equal HttpConstants.SUCCESS_CODE, which is
     * 0.
     */
    public static final int CODE_DEVICE_BLACKLIST = -101;

    public static final int CODE_IP_BLACKLIST = -100;
}
