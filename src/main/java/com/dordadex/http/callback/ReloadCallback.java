/*
 * Single hook asking the implementer to reload.
 */
package com.dordadex.http.callback;

public interface ReloadCallback {
    void reload();
}
