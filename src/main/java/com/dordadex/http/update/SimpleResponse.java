package com.dordadex.http.update;

/**
 * An envelope whose data is not read.
 */
public class SimpleResponse {
    /**
     * There is no data field, so Gson skips that member of the JSON.
     */
    public int code;
    public String message;
}
