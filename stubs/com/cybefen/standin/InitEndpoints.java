/*
 * STAND-IN, not the real service: the platform server's endpoints of the init area (activation
 * and channel reports, the float-ball configuration, the privacy switch, the platform token and
 * id, role reports, crash logs). Devices are told apart by their "Info" header.
 * Knobs in s.settings: "privacy_open" (Boolean, default true), "initialization" (a Map answered
 * as the float-ball configuration instead of the default one), "activation_delay" (Long, the
 * milliseconds the activation answers late), "empty_platform_id" (true: the next platform id
 * answered is empty; the request takes it).
 */
package com.cybefen.standin;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

public final class InitEndpoints {

    private InitEndpoints() {
    }

    public static void register(final PlatformServer s) {
        final Set<String> activated = ConcurrentHashMap.newKeySet();
        final Set<String> reported = ConcurrentHashMap.newKeySet();
        // account name + "/" + server -> {role_name, level}
        final Map<String, Map<String, String>> roles = new ConcurrentHashMap<>();

        s.route("/v1/activation", call -> PlatformServer.ok(Collections.singletonMap("activated",
                !activated.add(String.valueOf(call.header("Info")))))
                .setHeadersDelay((Long) s.settings.getOrDefault("activation_delay", 0L), TimeUnit.MILLISECONDS));
        // state: true when this is the device's first report
        s.route("/v1/sdk/report", call -> PlatformServer.ok(Collections.singletonMap("state",
                reported.add(String.valueOf(call.header("Info"))))));
        s.route("/sdk/v1/ball/helper/init", call -> {
            Object configured = s.settings.get("initialization");
            return PlatformServer.ok(configured != null ? configured : defaultInitialization());
        });
        s.route("/sdk/v1/privacy/policy", call -> PlatformServer.ok(Collections.singletonMap("is_open",
                s.settings.containsKey("privacy_open") ? s.settings.get("privacy_open") : Boolean.TRUE)));
        s.route("/sdk/v1/platform/login", call -> {
            PlatformServer.Account account = call.account();
            if (account == null) {
                return PlatformServer.refuse(1001, "请先登录", null);
            }
            String token = "Bearer pt" + s.next();
            s.platformTokens.put(token, account.name);
            return PlatformServer.ok(Collections.singletonMap("PlatformToken", token));
        });
        s.route("/currency/v1/platform/game", call -> {
            String game = call.param("game_id");
            if (call.platformAccount() == null) {
                return PlatformServer.refuse(1002, "平台凭证无效", null);
            }
            if (game == null || game.isEmpty()) {
                return PlatformServer.refuse(1003, "缺少游戏", null);
            }
            Map<String, String> data = new HashMap<>();
            data.put("platform_game_id", Boolean.TRUE.equals(s.settings.remove("empty_platform_id")) ? "" : "pg" + game);
            data.put("platform_zone_id", "pz" + game + "-" + call.param("system"));
            return PlatformServer.ok(data);
        });
        s.route("/v1/role", call -> {
            String roleName = call.param("role_name");
            String server = call.param("server");
            PlatformServer.Account account = call.account();
            if (account == null) {
                return PlatformServer.refuse(1001, "请先登录", null);
            }
            if (roleName == null || roleName.isEmpty() || server == null || server.isEmpty()) {
                return PlatformServer.refuse(1004, "角色信息不全", null);
            }
            Map<String, String> role = new HashMap<>();
            role.put("role_name", roleName);
            role.put("level", "1");
            roles.put(account.name + "/" + server, role);
            account.grade = Math.max(account.grade, 1);
            return PlatformServer.ok(role);
        });
        s.route("/v1/role/level", call -> {
            PlatformServer.Account account = call.account();
            if (account == null) {
                return PlatformServer.refuse(1001, "请先登录", null);
            }
            Map<String, String> role = roles.get(account.name + "/" + call.param("server"));
            if (role == null || !role.get("role_name").equals(call.param("role_name"))) {
                return PlatformServer.refuse(1005, "角色不存在", null);
            }
            role.put("level", call.param("level"));
            account.grade = Math.max(account.grade, Integer.parseInt(call.param("level")));
            return PlatformServer.ok(role);
        });
        s.route("/v1/log/crash", call -> PlatformServer.ok(Collections.emptyList()));
    }

    /** Both menu entries open the SDK's own pages; no H5 assistant; the bundled ball icon. */
    private static Map<String, Object> defaultInitialization() {
        Map<String, Object> gift = new HashMap<>();
        gift.put("name", "礼包");
        gift.put("url_type", 2);
        Map<String, Object> notice = new HashMap<>();
        notice.put("name", "公告");
        notice.put("url_type", 2);
        Map<String, Object> h5 = new HashMap<>();
        h5.put("is_h5_helper", 0);
        h5.put("width", 40);
        h5.put("height", 100);
        Map<String, Object> data = new HashMap<>();
        data.put("helper_menu", Arrays.asList(gift, notice));
        data.put("h5_helper", h5);
        data.put("ball_icon", new HashMap<String, Object>());
        return data;
    }
}
