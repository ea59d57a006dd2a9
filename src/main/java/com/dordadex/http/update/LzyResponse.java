package com.dordadex.http.update;

/**
 * The server's envelope: {"code":0,"message":"…","data":…}.
 */
public class LzyResponse<T> {
    /**
     * Code 0 is success; any other code is a refusal.
     */
    public int code;
    public String message;
    public T data;
}
