/*
 * Wraps one shared Gson instance, which Gson allows across threads.
 */
package com.dordadex.http.update;

import com.google.gson.Gson;

import java.io.Reader;
import java.lang.reflect.Type;

public class Convert {
    private static final Gson GSON = new Gson();

    /**
     * Gson's JsonIOException/JsonSyntaxException propagate; an empty string gives null.
     */
    public static <T> T fromJson(String json, Class<T> type) {
        return GSON.fromJson(json, type);
    }

    /**
     * Takes a Type rather than a Class so that generic targets such as LzyResponse<T> can be
     * parsed; JsonCallback passes its resolved type here.
     */
    public static <T> T fromJson(Reader json, Type type) {
        return GSON.fromJson(json, type);
    }

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }
}
