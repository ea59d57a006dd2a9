/*
 * Carries the slug, token and real-name flag with getters and setters, so it can be built by hand
 * as well as parsed. is_new is a bare public field with no accessor.
 */
package com.cybefen.clustersdk.bean;

/**
 * 登录结果
 */
public class LoginResultBean {
    private String slug;
    private String token;
    public boolean is_new;
    private boolean is_authenticated;

    public String getSlug() {
        return slug;
    }

    public void setSlug(String slug) {
        this.slug = slug;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public boolean isIs_authenticated() {
        return is_authenticated;
    }

    public void setIs_authenticated(boolean is_authenticated) {
        this.is_authenticated = is_authenticated;
    }
}
