/*
 * Reports, as one boolean, whether a logout finished.
 */
package com.dordadex.engine;

public interface LogoutCallBack {
    void logoutCallback(boolean state);
}
