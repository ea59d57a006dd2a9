/*
 * STAND-IN, not the real service: the user-center endpoints of the platform server (bind and
 * change phone, change password, the bound phone, gift packages) and the SDK update check with the
 * file it downloads. All answers are for the account of the request's Authorization.
 * Test knobs in s.settings: "gifts" -> List<Map> (the gift list: id, name, content; none by
 * default), "gift_fail" -> Boolean (the list is refused), "bind_phone_gift" -> String (a gift for
 * binding a phone), "update" -> String (a new version is offered), "update_link" -> String (the
 * file it points at instead of the version's APK). Files under sdk/v1/update/file/ named *.apk are
 * a tiny package (binary manifest + payload) made on request; other names are plain text.
 */
package com.cybefen.standin;

import com.cybefen.standin.PlatformServer.Account;

import java.io.ByteArrayOutputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import okhttp3.mockwebserver.MockResponse;
import okio.Buffer;

import static com.cybefen.standin.PlatformServer.envelope;
import static com.cybefen.standin.PlatformServer.ok;
import static com.cybefen.standin.PlatformServer.refuse;

public final class CenterEndpoints {

    private static final String FILE_PATH = "/sdk/v1/update/file/";

    private CenterEndpoints() {
    }

    public static void register(final PlatformServer s) {
        s.route("/v1/sms/tel", call -> {
            Account a = call.account();
            if (a == null) {
                return refuse(1001, "请先登录", null);
            }
            if (a.phone != null) {
                return refuse(1201, "该账号已绑定手机", null);
            }
            return s.accountByPhone(call.param("tel")) != null ? refuse(1202, "该手机号已被绑定", null) : sms(s, call.param("tel"));
        });
        s.route("/v1/user/tel", call -> {
            Account a = call.account();
            if (a == null) {
                return refuse(1001, "请先登录", null);
            }
            if (!s.checkSms(call.param("tel"), call.param("code"))) {
                return refuse(1007, "验证码错误", null);
            }
            a.phone = call.param("tel");
            return envelope(0, "绑定手机成功", null);
        });
        s.route("/v1/sms/tel/old", call -> {
            Account a = call.account();
            if (a == null) {
                return refuse(1001, "请先登录", null);
            }
            return a.phone == null || !a.phone.equals(call.param("tel")) ? refuse(1203, "原手机号不正确", null) : sms(s, a.phone);
        });
        s.route("/v1/sms/tel/new", call -> call.account() == null ? refuse(1001, "请先登录", null)
                : s.accountByPhone(call.param("tel")) != null ? refuse(1202, "该手机号已被绑定", null) : sms(s, call.param("tel")));
        s.route("/v1/user/tel/new", call -> {
            Account a = call.account();
            if (a == null) {
                return refuse(1001, "请先登录", null);
            }
            if (a.phone == null || !a.phone.equals(call.param("tel_old")) || !s.checkSms(a.phone, call.param("code_old"))
                    || !s.checkSms(call.param("tel_new"), call.param("code_new"))) {
                return refuse(1007, "手机号或验证码错误", null);
            }
            a.phone = call.param("tel_new");
            return envelope(0, "更换手机成功", null);
        });
        s.route("/v1/user/accountPhone", call -> {
            Account a = call.account();
            if (a == null) {
                return refuse(1001, "请先登录", null);
            }
            String p = a.phone;
            return ok(p == null ? "" : p.length() < 7 ? p : p.substring(0, 3) + "****" + p.substring(p.length() - 4));
        });
        s.route("/v1/password", call -> {
            Account a = call.account();
            if (a == null) {
                return refuse(1001, "请先登录", null);
            }
            if (!a.password.equals(call.param("password"))) {
                return refuse(1204, "原密码错误", null);
            }
            String pwd = call.param("password_new");
            if (pwd == null || pwd.isEmpty() || !pwd.equals(call.param("password_new_confirmation"))) {
                return refuse(1205, "两次输入的新密码不一致", null);
            }
            a.password = pwd;
            return envelope(0, "修改密码成功", null);
        });

        // gift packages
        s.route("/v1/gift/list", call -> {
            if (call.account() == null) {
                return refuse(1001, "请先登录", null);
            }
            return Boolean.TRUE.equals(s.settings.get("gift_fail")) ? refuse(1301, "礼包加载失败", null) : ok(gifts(s));
        });
        s.route("/v1/gift/code", call -> {
            Account a = call.account();
            if (a == null) {
                return refuse(1001, "请先登录", null);
            }
            for (Map<String, Object> gift : gifts(s)) {
                if (String.valueOf(gift.get("id")).equals(call.param("id"))) {
                    return ok(code("G" + call.param("id"), a, s));
                }
            }
            return refuse(1302, "礼包不存在", null);
        });
        s.route("/v1/gift/register/code", call -> {
            Account a = call.account();
            if (a == null) {
                return refuse(1001, "请先登录", null);
            }
            if (a.phone == null) {
                return refuse(1303, "请先绑定手机", null);
            }
            return s.settings.get("bind_phone_gift") == null ? refuse(1304, "暂无绑定手机礼包", null) : ok(code("P", a, s));
        });

        // SDK update: offered only when a test sets a version
        s.route("/sdk/v1/update/game/pop", call -> {
            Object version = s.settings.get("update");
            Map<String, Object> data = new HashMap<>();
            data.put("update_pop", version != null);
            if (version != null) {
                data.put("update_title", "发现新版本 " + version);
                data.put("update_content", "版本 " + version + "\\n修复已知问题");
                Object link = s.settings.get("update_link");
                data.put("update_link", link != null ? link : "https://api.sdkupdate.example" + FILE_PATH + "game-" + version + ".apk");
            }
            return ok(data);
        });
        s.route(FILE_PATH, call -> {
            String name = call.path.substring(FILE_PATH.length());
            Buffer body = new Buffer().write(name.endsWith(".apk") ? apk(name) : ("not a package: " + name).getBytes("UTF-8"));
            return new MockResponse().setHeader("Content-Type", "application/vnd.android.package-archive").setBody(body);
        });
    }

    private static MockResponse sms(PlatformServer s, String phone) {
        s.issueSms(phone);
        return envelope(0, "验证码已发送", null);
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> gifts(PlatformServer s) {
        return (List<Map<String, Object>>) s.settings.getOrDefault("gifts", Collections.emptyList());
    }

    /** A gift code made for this request: prefix, account slug and a running number. */
    private static Map<String, String> code(String prefix, Account a, PlatformServer s) {
        return Collections.singletonMap("code", prefix + "-" + a.slug + "-" + s.next());
    }

    /** A small package: a zip holding a binary manifest (package name only) and a payload. */
    private static byte[] apk(String name) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            zip.write(manifest("com.cybefen.update"));
            zip.putNextEntry(new ZipEntry("assets/payload.bin"));
            byte[] payload = new byte[64 * 1024];
            int x = name.hashCode();
            for (int i = 0; i < payload.length; i++) {
                x = x * 1103515245 + 12345;
                payload[i] = (byte) (x >>> 16);
            }
            zip.write(payload);
        }
        return bytes.toByteArray();
    }

    /** The compiled-XML form of <manifest package="..."/>: a string pool, a start and an end tag. */
    private static byte[] manifest(String pkg) {
        String[] strings = {"manifest", "package", pkg};
        ByteArrayOutputStream pool = new ByteArrayOutputStream();
        int[] offsets = new int[strings.length];
        for (int i = 0; i < strings.length; i++) {
            offsets[i] = pool.size();
            byte[] utf8 = strings[i].getBytes(java.nio.charset.StandardCharsets.UTF_8);
            pool.write(strings[i].length());
            pool.write(utf8.length);
            pool.write(utf8, 0, utf8.length);
            pool.write(0);
        }
        while (pool.size() % 4 != 0) {
            pool.write(0);
        }
        int poolSize = 28 + 4 * strings.length + pool.size();
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(8 + poolSize + 56 + 24).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        b.putShort((short) 0x0003).putShort((short) 8).putInt(b.capacity());
        b.putShort((short) 0x0001).putShort((short) 28).putInt(poolSize).putInt(strings.length).putInt(0)
                .putInt(0x100).putInt(28 + 4 * strings.length).putInt(0);
        for (int offset : offsets) {
            b.putInt(offset);
        }
        b.put(pool.toByteArray());
        // start tag "manifest" with the one attribute package (a string value)
        b.putShort((short) 0x0102).putShort((short) 16).putInt(56).putInt(1).putInt(-1)
                .putInt(-1).putInt(0).putShort((short) 20).putShort((short) 20).putShort((short) 1)
                .putShort((short) 0).putShort((short) 0).putShort((short) 0);
        b.putInt(-1).putInt(1).putInt(2).putShort((short) 8).put((byte) 0).put((byte) 0x03).putInt(2);
        b.putShort((short) 0x0103).putShort((short) 16).putInt(24).putInt(1).putInt(-1).putInt(-1).putInt(0);
        return b.array();
    }
}
