/*
 * REPLACEMENT doing the real work (OkGo is not served): ordered header values; a null value is
 * skipped, so a header never carries null.
 */
package com.lzy.okgo.model;

import java.util.LinkedHashMap;
import java.util.Map;

public class HttpHeaders {
    private final LinkedHashMap<String, String> values = new LinkedHashMap<>();

    public HttpHeaders() {
    }

    public HttpHeaders(String key, String value) {
        put(key, value);
    }

    public synchronized void put(String key, String value) {
        if (key != null && value != null) {
            values.put(key, value);
        }
    }

    public synchronized void put(HttpHeaders headers) {
        for (Map.Entry<String, String> e : headers.copy().entrySet()) {
            put(e.getKey(), e.getValue());
        }
    }

    public synchronized Map<String, String> copy() {
        return new LinkedHashMap<>(values);
    }
}
