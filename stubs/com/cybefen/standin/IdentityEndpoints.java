/*
 * STAND-IN, not the real service: the platform server's real-name and anti-addiction endpoints
 * (area "identity"). The strategy flags default to 1 and a test may override them through
 * settings "strategy" (a Map of flag -> int). Real-name requests record the name and ID number on
 * the account of the request's Authorization; an ID number already recorded on other accounts
 * answers a conflict listing them. The heartbeat answers the Map a test put under settings
 * "indulge" once, else {"shouldNotify":false}.
 */
package com.cybefen.standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class IdentityEndpoints {

    private IdentityEndpoints() {
    }

    @SuppressWarnings("unchecked")
    public static void register(final PlatformServer s) {
        s.route("/sdk/v1/real/name/auth/strategy", call -> {
            Map<String, Object> data = new HashMap<>();
            for (String flag : new String[]{"is_mandatory_real_name", "is_close_real_name_auth",
                    "is_pay_real_name_auth", "is_close_pay_real_name_auth"}) {
                data.put(flag, 1);
            }
            Object set = s.settings.get("strategy");
            if (set instanceof Map) {
                data.putAll((Map<String, Object>) set);
            }
            return PlatformServer.ok(data);
        });
        PlatformServer.Endpoint realName = call -> {
            PlatformServer.Account account = call.account();
            String name = call.param("real_name");
            String id = call.param("id_code");
            if (account == null) {
                return PlatformServer.refuse(1, "请先登录", null);
            }
            if (name == null || name.isEmpty() || id == null || !id.matches("\\d{17}[\\dXx]")) {
                return PlatformServer.refuse(1, "姓名或身份证号码不正确", null);
            }
            List<String> holders = new ArrayList<>();
            for (PlatformServer.Account other : s.accounts.values()) {
                if (other != account && id.equalsIgnoreCase(other.idNumber)) {
                    holders.add(other.name);
                }
            }
            if (!holders.isEmpty()) {
                Collections.sort(holders);
                return PlatformServer.refuse(2, "该身份信息已实名认证其他账号", Collections.singletonMap("account", holders));
            }
            account.realName = name;
            account.idNumber = id;
            account.authenticated = true;
            return PlatformServer.ok(Collections.singletonMap("is_authenticated", true));
        };
        s.route("/v1/real/name", realName);
        s.route("/sdk/v1/real/name/check", realName);
        s.route("/sdk/v1/indulge", call -> {
            Object set = s.settings.remove("indulge");
            return PlatformServer.ok(set != null ? set : Collections.singletonMap("shouldNotify", false));
        });
    }
}
