/*
 * Result of an anti-addiction or curfew check: whether a notice should be shown, its type, whether
 * the user may close it, and the prompt texts to display.
 */
package com.dordadex.http.update.bean;

/**
 * 防沉迷 / 宵禁结果
 */
public class Indulge {
    /**
     * A primitive flag, so it reads false until set; a result built without this value means no
     * notice.
     */
    private boolean shouldNotify;
    private String type;
    /**
     * Also false until set, so a notice is not closeable unless the source says it is.
     */
    private boolean closeable;
    /**
     * Unlike the flags, this may stay null, and getMsg returns it with no default, so callers must
     * check for null before reading any prompt text.
     */
    private MsgBean msg;

    public boolean isShouldNotify() {
        return shouldNotify;
    }

    public void setShouldNotify(boolean shouldNotify) {
        this.shouldNotify = shouldNotify;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isCloseable() {
        return closeable;
    }

    public void setCloseable(boolean closeable) {
        this.closeable = closeable;
    }

    public MsgBean getMsg() {
        return msg;
    }

    public void setMsg(MsgBean msg) {
        this.msg = msg;
    }

    /**
     * Prompt texts for the anti-addiction notice, one field per prompt code; the field, getter and
     * setter names keep the code with its underscore exactly as written, so a lookup by code must
     * use these names unchanged. Every field is an independent string that stays null until set,
     * and nothing here checks that a given code is present.
     */
    public static class MsgBean {

        /**
         * 防沉迷提示文案，按提示码 smfcm_1001 ~ smfcm_1008 区分
         */

        private String smfcm_1001;
        private String smfcm_1002;
        private String smfcm_1003;
        private String smfcm_1004;
        private String smfcm_1005;
        private String smfcm_1006;
        private String smfcm_1007;
        private String smfcm_1008;

        public String getSmfcm_1001() {
            return smfcm_1001;
        }

        public void setSmfcm_1001(String smfcm_1001) {
            this.smfcm_1001 = smfcm_1001;
        }

        public String getSmfcm_1002() {
            return smfcm_1002;
        }

        public void setSmfcm_1002(String smfcm_1002) {
            this.smfcm_1002 = smfcm_1002;
        }

        public String getSmfcm_1003() {
            return smfcm_1003;
        }

        public void setSmfcm_1003(String smfcm_1003) {
            this.smfcm_1003 = smfcm_1003;
        }

        public String getSmfcm_1004() {
            return smfcm_1004;
        }

        public void setSmfcm_1004(String smfcm_1004) {
            this.smfcm_1004 = smfcm_1004;
        }

        public String getSmfcm_1005() {
            return smfcm_1005;
        }

        public void setSmfcm_1005(String smfcm_1005) {
            this.smfcm_1005 = smfcm_1005;
        }

        public String getSmfcm_1006() {
            return smfcm_1006;
        }

        public void setSmfcm_1006(String smfcm_1006) {
            this.smfcm_1006 = smfcm_1006;
        }

        public String getSmfcm_1007() {
            return smfcm_1007;
        }

        public void setSmfcm_1007(String smfcm_1007) {
            this.smfcm_1007 = smfcm_1007;
        }

        public String getSmfcm_1008() {
            return smfcm_1008;
        }

        public void setSmfcm_1008(String smfcm_1008) {
            this.smfcm_1008 = smfcm_1008;
        }
    }
}
