package com.dordadex.http.update;

import java.io.IOException;

/**
 * A server refusal (code != 0). An IOException, so that thrown from an interceptor it fails the call.
 * The message carries the code as "message###code".
 */
public class IllegalResponseException extends IOException {
    private int code;

    /**
     * This constructor leaves code at 0, so getMessage gives "m###0".
     */
    public IllegalResponseException(String m) {
        super(m);
    }

    public IllegalResponseException(String m, int code) {
        super(m);
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String getMessage() {
        // For example, "bad sign" with code 1002 gives "bad sign###1002". A message that itself
        // contains "###" is cut at its first one.
        return super.getMessage() + "###" + code;
    }
}
