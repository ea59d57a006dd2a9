/*
 * REPLACEMENT doing the real work (OkGo is not served): ordered request parameters; a null value
 * is skipped.
 */
package com.lzy.okgo.model;

import java.util.LinkedHashMap;

public class HttpParams {
    public final LinkedHashMap<String, String> values = new LinkedHashMap<>();

    public void put(String key, String value) {
        if (key != null && value != null) {
            values.put(key, value);
        }
    }

    public void put(String key, int value) {
        put(key, String.valueOf(value));
    }
}
