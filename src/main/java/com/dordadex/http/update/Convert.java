package com.dordadex.http.update;

import com.google.gson.Gson;

public class Convert {
    private static final Gson GSON = new Gson();

    /**
     * Gson's JsonIOException/JsonSyntaxException propagate; an empty string gives null.
     */
    public static <T> T fromJson(String json, Class<T> type) {
        return GSON.fromJson(json, type);
    }
}
