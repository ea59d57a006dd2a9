/*
 * STAND-IN, not the real service: the platform server's endpoints of the float area (the bubble
 * strategy and its clicks, event reports, play-time reports, the grade strategy, the dynamic
 * content with its read log and red dot).
 * Knobs in s.settings: "bubble" (a Map with content, jump_mode, jump_url: held until a bubble
 * request takes it), "level" (a Map with the level-up banner's url, load_type, display_type; the
 * grade is the account's highest reported role level, is_new is computed from it), "dynamic" (a
 * List of Maps shaped as DynamicContent, each with its id).
 */
package com.cybefen.standin;

import com.dordadex.utils.DeviceUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class FloatEndpoints {

    /** The key PlayEventReporterTask signs "time,key" with. */
    public static final String SIGN_KEY = "YOUR_SIGN_KEY";
    private static final String READ_LOG = "/sdk/v1/ball/user/log/";

    private FloatEndpoints() {
    }

    @SuppressWarnings("unchecked")
    public static void register(final PlatformServer s) {
        // log slugs of the bubbles handed out
        final Set<String> strategies = ConcurrentHashMap.newKeySet();
        // Authorization + "/" + dynamic content id, once read
        final Set<String> read = ConcurrentHashMap.newKeySet();

        s.route("/publisher/sdk/v1/new/bubble/strategy", call -> {
            if (s.accountBySlug(call.param("user_slug")) == null) {
                return PlatformServer.refuse(1001, "请先登录", null);
            }
            Map<String, Object> held = (Map<String, Object>) s.settings.remove("bubble");
            if (held == null) {
                return PlatformServer.refuse(1, "暂无气泡", null);
            }
            Map<String, Object> bubble = new HashMap<>(held);
            String slug = "bs" + s.next();
            strategies.add(slug);
            bubble.put("log_slug", slug);
            return PlatformServer.ok(bubble);
        });
        s.route("/publisher/sdk/v1/click/strategy", call -> {
            String type = call.param("type");
            if (!strategies.contains(call.param("strategy_slug")) || !("1".equals(type) || "2".equals(type))) {
                return PlatformServer.refuse(1, "无此气泡", null);
            }
            return PlatformServer.ok(Collections.emptyList());
        });
        s.route("/currency/v1/event/reporting", call -> empty(call.param("event_type_id"))
                ? PlatformServer.refuse(1, "缺少事件", null) : PlatformServer.ok(Collections.emptyList()));
        s.route("/currency/v1/user/duration", call -> {
            String time = call.param("time");
            if (empty(time) || !DeviceUtils.toMD5(time + "," + SIGN_KEY).equalsIgnoreCase(call.param("sign"))) {
                return PlatformServer.refuse(1, "签名错误", null);
            }
            if (s.accountByAuth(call.param("systoken")) == null) {
                return PlatformServer.refuse(1001, "请先登录", null);
            }
            return PlatformServer.ok(Collections.emptyList());
        });
        s.route("/currency/v1/user/grade/strategy", call -> {
            PlatformServer.Account account = call.platformAccount();
            if (account == null) {
                return PlatformServer.refuse(1002, "平台凭证无效", null);
            }
            int known = Integer.parseInt(call.param("grade"));
            Map<String, Object> data = new HashMap<>();
            Map<String, Object> level = (Map<String, Object>) s.settings.get("level");
            if (level != null) {
                data.putAll(level);
            }
            int grade = account.grade;
            data.put("grade", grade);
            // news only after the login poll has told the SDK the grade it starts from
            data.put("is_new", "0".equals(call.param("is_login")) && grade > known);
            return PlatformServer.ok(data);
        });
        s.route("/sdk/v1/dynamic/message", call -> PlatformServer.ok(dynamic(s)));
        s.route(READ_LOG, call -> {
            String id = call.path.substring(READ_LOG.length());
            for (Map<String, Object> content : dynamic(s)) {
                if (id.equals(idOf(content))) {
                    read.add(call.header("Authorization") + "/" + id);
                    return PlatformServer.ok(Collections.emptyList());
                }
            }
            return PlatformServer.refuse(1, "无此内容", null);
        });
        s.route("/sdk/v1/red/dot", call -> {
            int unread = 0;
            for (Map<String, Object> content : dynamic(s)) {
                if (!read.contains(call.header("Authorization") + "/" + idOf(content))) {
                    unread++;
                }
            }
            return unread > 0 ? PlatformServer.ok(Collections.singletonMap("count", unread))
                    : PlatformServer.refuse(1, "暂无新内容", null);
        });
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> dynamic(PlatformServer s) {
        Object list = s.settings.get("dynamic");
        return list == null ? Collections.<Map<String, Object>>emptyList() : (List<Map<String, Object>>) list;
    }

    /** The id as it appears in the read log's path (1 and 1.0 alike). */
    private static String idOf(Map<String, Object> content) {
        Object id = content.get("id");
        return id instanceof Number ? String.valueOf(((Number) id).longValue()) : String.valueOf(id);
    }

    private static boolean empty(String value) {
        return value == null || value.isEmpty();
    }
}
