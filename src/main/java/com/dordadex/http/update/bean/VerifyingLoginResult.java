/*
 * Response bean for a login that needs sub-account verification: it holds the access token used by
 * the later verification calls and the list of linked users, each with slug, name and two flags.
 */
package com.dordadex.http.update.bean;

import java.util.List;

/**
 * 登录需验证子账号：验证用的 access_token 和该账号关联的子账号
 */
public class VerifyingLoginResult {
    private String access_token;
    private List<UsersBean> users;

    public String getAccess_token() {
        return access_token;
    }

    public List<UsersBean> getUsers() {
        return users;
    }

    /**
     * One linked account; isSelected is transient, so serializers that honour the keyword skip it
     * and it carries only client-side list state.
     */
    public static class UsersBean {
        private String slug;
        private String user;
        private boolean authenticated;
        /**
         * The only field with a setter, so the client can change it after the bean is parsed.
         */
        private boolean can_not_me;
        /**
         * 列表中选中的账号，仅界面使用
         */
        public transient boolean isSelected;

        public String getSlug() {
            return slug;
        }

        public String getUser() {
            return user;
        }

        public boolean isAuthenticated() {
            return authenticated;
        }

        public boolean isCan_not_me() {
            return can_not_me;
        }

        public void setCan_not_me(boolean can_not_me) {
            this.can_not_me = can_not_me;
        }
    }
}
