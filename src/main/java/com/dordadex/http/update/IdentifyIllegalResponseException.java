package com.dordadex.http.update;

import com.dordadex.http.update.bean.IdentifyFailedResult;

/**
 * 实名失败
 *
 */
public class IdentifyIllegalResponseException extends IllegalResponseException {
    public static final String SPLIT_SEPARATOR = "###";
    private int code;
    private IdentifyFailedResult identifyFailedResult;

    /**
     * The code is stored only here; the (m, code) constructor stores it here as well as in the
     * superclass.
     */
    public IdentifyIllegalResponseException(String m, int code, IdentifyFailedResult identifyFailedResult) {
        super(m);
        this.code = code;
        this.identifyFailedResult = identifyFailedResult;
    }

    public IdentifyIllegalResponseException(String m) {
        super(m);
    }

    public IdentifyIllegalResponseException(String m, int code) {
        super(m, code);
        this.code = code;
    }

    @Override
    public String getMessage() {
        return super.getMessage() + SPLIT_SEPARATOR + code;
    }

    public IdentifyFailedResult getIdentifyFailedResult() {
        return identifyFailedResult;
    }
}
