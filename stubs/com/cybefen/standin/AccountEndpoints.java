/*
 * STAND-IN, not the real service: the account endpoints of the platform server (login, register,
 * SMS login, forgotten password, guest accounts, sub-account verification, logout, Tencent login).
 * Test knobs in s.settings: "sub_accounts" -> Map<String, List<String>> (an account whose login
 * answers the list of its sub-account names), "sub_verified" -> Collection<String> (sub-accounts
 * already verified), "login_tips" -> Map<String, String> (an account whose login is refused with tips),
 * "login_delay" -> Long (milliseconds the password login answers late, to see a login in flight).
 */
package com.cybefen.standin;

import com.cybefen.standin.PlatformServer.Account;
import com.cybefen.standin.PlatformServer.Call;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;

import static com.cybefen.standin.PlatformServer.ok;
import static com.cybefen.standin.PlatformServer.refuse;

public final class AccountEndpoints {

    private AccountEndpoints() {
    }

    public static void register(final PlatformServer s) {
        s.route("/sdk/v2/login", call -> {
            Account a = byNameOrPhone(s, call.param("username"));
            if (a == null || !a.password.equals(call.param("password"))) {
                return refuse(1001, "账号或密码错误", null);
            }
            String tips = (String) setting(s, "login_tips").get(a.name);
            if (tips != null) {
                return refuse(1003, "登录受限", Collections.singletonMap("tips", tips));
            }
            List<String> subs = subNames(s, a.name);
            if (!subs.isEmpty()) {
                String accessToken = "s" + s.next();
                s.settings.put("sub_token:" + accessToken, a.name);
                Collection<?> verified = (Collection<?>) s.settings.getOrDefault("sub_verified", Collections.emptyList());
                List<Map<String, Object>> users = new ArrayList<>();
                for (String name : subs) {
                    Map<String, Object> user = new HashMap<>();
                    user.put("slug", s.accounts.get(name).slug);
                    user.put("user", name);
                    user.put("authenticated", verified.contains(name));
                    user.put("can_not_me", true);
                    users.add(user);
                }
                Map<String, Object> data = new HashMap<>();
                data.put("access_token", accessToken);
                data.put("users", users);
                return refuse(1002, "该账号关联了其他账号，请验证", data);
            }
            return s.login(a, false).setHeadersDelay((Long) s.settings.getOrDefault("login_delay", 0L), TimeUnit.MILLISECONDS);
        });
        s.route("/v1/info", call -> call.account() == null ? refuse(1001, "请先登录", null) : ok(s.loginData(call.account(), false)));
        s.route("/v1/logout", call -> call.account() == null ? refuse(1001, "请先登录", null) : ok(null));
        s.route("/sdk/v1/user", call -> {
            if (empty(call.param("account")) || empty(call.param("password"))) {
                return refuse(1004, "账号和密码不能为空", null);
            }
            Account a = s.register(call.param("account"), call.param("password"));
            return a == null ? refuse(1005, "账号已存在", null) : s.login(a, true);
        });
        s.route("/sdk/v1/user/account", call -> {
            Map<String, String> data = new HashMap<>();
            data.put("account", "yk" + s.next());
            data.put("password", String.valueOf(100000 + s.next() % 900000));
            return ok(data);
        });

        // phone: login, register, forgotten password, each with an SMS code
        s.route("/sdk/v1/login/tel/code", call -> s.accountByPhone(call.param("tel")) == null
                ? refuse(1006, "该手机号未注册", null) : sms(s, call.param("tel")));
        s.route("/sdk/v2/login/tel", call -> {
            if (!s.checkSms(call.param("tel"), call.param("code"))) {
                return refuse(1007, "验证码错误", null);
            }
            Account a = s.accountByPhone(call.param("tel"));
            return a == null ? refuse(1006, "该手机号未注册", null) : s.login(a, false);
        });
        s.route("/sdk/v1/tel/register/code", call -> s.accountByPhone(call.param("tel")) != null
                ? refuse(1008, "该手机号已注册", null) : sms(s, call.param("tel")));
        s.route("/sdk/v1/tel/register", call -> {
            if (!s.checkSms(call.param("tel"), call.param("code"))) {
                return refuse(1007, "验证码错误", null);
            }
            Account a = s.accountByPhone(call.param("tel")) == null ? s.register(call.param("tel"), call.param("password")) : null;
            if (a == null) {
                return refuse(1008, "该手机号已注册", null);
            }
            a.phone = call.param("tel");
            return s.login(a, true);
        });
        s.route("/sdk/v1/password/reset/code", call -> s.accountByPhone(call.param("tel")) == null
                ? refuse(1006, "该手机号未绑定账号", null) : sms(s, call.param("tel")));
        s.route("/sdk/v1/password/reset", call -> {
            Account a = s.accountByPhone(call.param("tel"));
            if (a == null || !s.checkSms(call.param("tel"), call.param("code"))) {
                return refuse(1007, "验证码错误", null);
            }
            a.password = call.param("password");
            return ok(null);
        });

        // sub-accounts, all behind the access_token the login answered
        s.route("/sdk/v1/login/s/code", call -> {
            Account sub = sub(s, call);
            return sub == null ? refuse(1009, "验证已失效，请重新登录", null) : sms(s, phoneOf(sub));
        });
        s.route("/sdk/v1/login/s/tel", call -> {
            Account sub = sub(s, call);
            if (sub == null) {
                return refuse(1009, "验证已失效，请重新登录", null);
            }
            return s.checkSms(phoneOf(sub), call.param("code")) ? s.login(sub, false) : refuse(1007, "验证码错误", null);
        });
        // verifyAccount (slug + password) and existAccountDoLogin (username + password) share this path
        s.route("/sdk/v1/login/s/check", call -> {
            Account sub = sub(s, call);
            if (sub == null) {
                return refuse(1009, "验证已失效，请重新登录", null);
            }
            Account a = call.param("username") != null ? s.accounts.get(call.param("username")) : sub;
            return a != null && a.password.equals(call.param("password")) ? s.login(a, false) : refuse(1001, "账号或密码错误", null);
        });
        s.route("/sdk/v2/login/s", call -> {
            Account sub = sub(s, call);
            Collection<?> verified = (Collection<?>) s.settings.getOrDefault("sub_verified", Collections.emptyList());
            return sub != null && verified.contains(sub.name) ? s.login(sub, false) : refuse(1010, "该账号尚未验证", null);
        });
        s.route("/sdk/v1/login/not/me", call -> {
            Account sub = sub(s, call);
            if (sub == null) {
                return refuse(1009, "验证已失效，请重新登录", null);
            }
            String main = (String) s.settings.get("sub_token:" + call.param("access_token"));
            List<String> subs = new ArrayList<>(subNames(s, main));
            subs.remove(sub.name);
            Map<String, Object> all = new HashMap<>(setting(s, "sub_accounts"));
            all.put(main, subs);
            s.settings.put("sub_accounts", all);
            return ok(null);
        });
        // ignoreSubAccountDoLogin (token only: the account that logged in) and accountDoLogin
        // (another account; a new name is registered)
        s.route("/sdk/v1/login/d", call -> {
            String main = (String) s.settings.get("sub_token:" + call.param("access_token"));
            if (main == null) {
                return refuse(1009, "验证已失效，请重新登录", null);
            }
            String name = call.param("account");
            if (name == null) {
                return s.login(s.accounts.get(main), false);
            }
            Account a = s.accounts.get(name);
            if (a == null) {
                a = s.register(name, call.param("password"));
                return s.login(a, true);
            }
            return a.password.equals(call.param("password")) ? s.login(a, false) : refuse(1001, "账号或密码错误", null);
        });

        // Tencent builds: the YSDK login (openid + access token) opens or creates the account
        s.route("/v1/login/yyb", call -> {
            if (empty(call.param("openid")) || empty(call.param("access_token"))) {
                return refuse(1011, "登录信息无效", null);
            }
            String name = call.param("login_type") + "_" + call.param("openid");
            Account a = s.accounts.get(name);
            boolean isNew = a == null;
            if (isNew) {
                a = s.register(name, "");
            }
            return s.login(a, isNew);
        });
    }

    private static MockResponse sms(PlatformServer s, String phone) {
        s.issueSms(phone);
        return ok(null);
    }

    /** The sub-account named by the call's slug, among those of the access_token's account. */
    private static Account sub(PlatformServer s, Call call) {
        List<String> subs = subNames(s, (String) s.settings.get("sub_token:" + call.param("access_token")));
        Account a = s.accountBySlug(call.param("slug"));
        return a != null && subs.contains(a.name) ? a : null;
    }

    private static List<String> subNames(PlatformServer s, String main) {
        @SuppressWarnings("unchecked")
        List<String> subs = (List<String>) setting(s, "sub_accounts").get(main);
        return subs == null ? Collections.<String>emptyList() : subs;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> setting(PlatformServer s, String key) {
        return (Map<String, Object>) s.settings.getOrDefault(key, Collections.emptyMap());
    }

    /** Sub-account codes go to the account's phone, or to its slug when it has none. */
    private static String phoneOf(Account a) {
        return a.phone != null ? a.phone : a.slug;
    }

    private static Account byNameOrPhone(PlatformServer s, String name) {
        Account a = name == null ? null : s.accounts.get(name);
        return a != null ? a : s.accountByPhone(name);
    }

    private static boolean empty(String value) {
        return value == null || value.isEmpty();
    }
}
