/*
 * REPLACEMENT doing the real work (OkGo is not served): keeps cookies across restarts in the
 * app's SharedPreferences, one entry per domain/path/name; expired cookies are dropped on load.
 */
package com.lzy.okgo.cookie.store;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

public class DBCookieStore implements CookieStore {
    private final SharedPreferences prefs;

    public DBCookieStore(Context context) {
        // Cookies are kept in SharedPreferences in this stub, unlike OkGo's DBCookieStore, which
        // stores them in a SQLite database.
        prefs = context.getSharedPreferences("okgo_cookie", Context.MODE_PRIVATE);
    }

    @Override
    public void saveCookie(HttpUrl url, List<Cookie> cookies) {
        SharedPreferences.Editor editor = prefs.edit();
        for (Cookie cookie : cookies) {
            editor.putString(cookie.domain() + "|" + cookie.path() + "|" + cookie.name(), cookie.toString());
        }
        editor.apply();
    }

    @Override
    public List<Cookie> loadCookie(HttpUrl url) {
        List<Cookie> found = new ArrayList<>();
        for (Map.Entry<String, ?> e : prefs.getAll().entrySet()) {
            String key = e.getKey();
            String domain = key.substring(0, key.indexOf('|'));
            Cookie cookie = Cookie.parse(new HttpUrl.Builder().scheme("https").host(domain).build(), (String) e.getValue());
            if (cookie == null || cookie.expiresAt() < System.currentTimeMillis()) {
                prefs.edit().remove(key).apply();
            } else if (cookie.matches(url)) {
                found.add(cookie);
            }
        }
        return found;
    }
}
