/*
 * Reports only whether the game user info upload succeeded.
 */
package com.dordadex.engine;

public interface UploadGameUserInfoCallback {
    void onSuccess();

    void onFail();
}
