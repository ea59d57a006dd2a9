/*
 * STAND-IN, not the real service: the platform server's billing endpoints. Signed orders (numbered
 * per request, the sign checked with the key of a game the server knows) with their vouchers; the
 * Alipay, Ipaynow, WeChat and QR payment requests, priced after the chosen voucher; the pay ways;
 * the purchase report; the Tencent balance and delivery. Knobs in PlatformServer.settings:
 * "pay.type" (String, the orders' type), "pay.vouchers" (List of voucher(...), offered with each
 * order), "pay.alipay_way" (String, default "al_h5"), "pay.paid" (Boolean: every order counts as
 * paid, at its last asked price), "pay.balance" (Integer, the Tencent balance in game currency,
 * default 0), "pay.rate" (Integer, game currency per yuan, default 10).
 */
package com.cybefen.standin;

import com.dordadex.utils.DeviceUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.mockwebserver.MockResponse;

public final class PayEndpoints {

    /** An order: its amount in fen, the vouchers offered, the price last asked to pay (fen, the amount until asked). */
    static final class Order {
        int fen;
        int price;
        boolean paid;
        List<Object> vouchers = new ArrayList<>();
    }

    static final Map<String, Order> ORDERS = new ConcurrentHashMap<>();
    /** The game registered with the stand-in (the one the tests and the example run). */
    static final String GAME = "1001";

    private PayEndpoints() {
    }

    public static void register(PlatformServer s) {
        s.route("/sdk/v2/jzac", call -> order(s, call));
        s.route("/sdk/v2/pay/alipay", call -> pay(call, "alipay"));
        s.route("/sdk/v2/pay/rightNowPay", call -> pay(call, "paynow"));
        s.route("/sdk/v2/ali/scan", call -> pay(call, "aliscan"));
        s.route("/sdk/v2/wx/scan", call -> pay(call, "wxscan"));
        s.route("/sdk/v2/pay/wp", call -> pay(call, "wp"));
        s.route("/sdk/v1/pay/type", call -> {
            Object way = s.settings.getOrDefault("pay.alipay_way", "al_h5");
            return PlatformServer.ok(List.of(Map.of("icon_type", 0, "type", way), Map.of("icon_type", 1, "type", "wx_h5")));
        });
        s.route("/v1/order/sdk/report", call -> {
            Order o = ORDERS.get(String.valueOf(call.param("order_num")));
            if (o == null) {
                return PlatformServer.refuse(1, "订单不存在", null);
            }
            boolean paid = o.paid || Boolean.TRUE.equals(s.settings.get("pay.paid"));
            return PlatformServer.ok(Map.of("money", paid ? o.price / 100.0 : 0));
        });
        s.route("/v1/balance/yyb", call -> call.param("openid") == null || call.param("openid").isEmpty()
                ? PlatformServer.refuse(1, "参数错误", null)
                : PlatformServer.ok(Map.of("balance", s.settings.getOrDefault("pay.balance", 0),
                "rate", s.settings.getOrDefault("pay.rate", 10))));
        s.route("/v1/pay/yyb", call -> deliver(s, call));
    }

    /** A voucher as the order lists it; reduction and satisfy in yuan, status 1 = usable. */
    public static Map<String, Object> voucher(int id, int couponId, String name, float reduction, float satisfy, int status) {
        Map<String, Object> v = new HashMap<>();
        v.put("id", id);
        v.put("coupon", Map.of("id", couponId, "name", name));
        v.put("rule", Map.of("reduction", reduction, "satisfy", satisfy));
        v.put("begin_time", "2024-01-01");
        v.put("end_time", "2099-12-31");
        v.put("status", status);
        v.put("check", false);
        return v;
    }

    // The sign, as com.dordadex.utils.Utils.encryptPaySign makes it: md5("k1=v1&…&key=" + game id) over the
    // entries in key order, null/empty values skipped, lowercase hex.
    static String sign(TreeMap<String, String> fields, String gameId) {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> e : fields.entrySet()) {
            if (e.getValue() != null && !e.getValue().isEmpty()) {
                text.append(e.getKey()).append('=').append(e.getValue()).append('&');
            }
        }
        text.append("key=").append(gameId);
        return DeviceUtils.toMD5(text.toString());
    }

    /** The games the server knows: its registered one, the one the order's slug names ("pg" + id), those it was asked about. */
    private static Set<String> games(PlatformServer s, String slug) {
        Set<String> games = new HashSet<>();
        games.add(GAME);
        if (slug != null && slug.startsWith("pg")) {
            games.add(slug.substring(2));
        }
        for (PlatformServer.Call c : s.calls("/currency/v1/platform/game")) {
            games.add(c.param("game_id"));
        }
        return games;
    }

    private static MockResponse order(PlatformServer s, PlatformServer.Call call) throws Exception {
        TreeMap<String, String> fields = new TreeMap<>(call.params);
        String sign = fields.remove("sign");
        boolean signed = false;
        for (String game : games(s, fields.get("platform_game_slug"))) {
            signed |= sign(fields, game).equals(sign);
        }
        if (!signed) {
            return PlatformServer.refuse(1, "签名错误", null);
        }
        if (call.account() == null) {
            return PlatformServer.refuse(1, "登录已失效，请重新登录", null);
        }
        Order o = new Order();
        try {
            o.fen = Integer.parseInt(fields.get("fs_value"));
        } catch (NumberFormatException e) {
            o.fen = 0;
        }
        if (o.fen <= 0) {
            return PlatformServer.refuse(1, "订单金额（" + fields.get("fs_value") + "）有误", null);
        }
        o.price = o.fen;
        Object vouchers = s.settings.get("pay.vouchers");
        if (vouchers instanceof List) {
            o.vouchers.addAll((List<?>) vouchers);
        }
        String number = "JZ" + s.next();
        ORDERS.put(number, o);
        Map<String, Object> data = new HashMap<>();
        data.put("fs_number", number);
        data.put("type", s.settings.get("pay.type"));
        data.put("vouchers", o.vouchers);
        return PlatformServer.ok(data);
    }

    /** Prices the order after the chosen voucher and answers the way's payment data. */
    @SuppressWarnings("unchecked")
    private static MockResponse pay(PlatformServer.Call call, String way) {
        String number = String.valueOf(call.param("fs_number"));
        Order o = ORDERS.get(number);
        if (o == null) {
            return PlatformServer.refuse(1, "订单不存在", null);
        }
        int price = o.fen;
        String userCoupon = call.param("user_coupon_id");
        if (userCoupon != null && !"0".equals(userCoupon)) {
            Map<String, Object> chosen = null;
            for (Object v : o.vouchers) {
                Map<String, Object> m = (Map<String, Object>) v;
                if (userCoupon.equals(String.valueOf(m.get("id")))
                        && String.valueOf(((Map<String, Object>) m.get("coupon")).get("id")).equals(call.param("coupon_id"))) {
                    chosen = m;
                }
            }
            Map<String, Object> rule = chosen == null ? null : (Map<String, Object>) chosen.get("rule");
            if (chosen == null || !Integer.valueOf(1).equals(chosen.get("status"))
                    || o.fen < fen(rule.get("satisfy")) || fen(rule.get("reduction")) >= o.fen) {
                return PlatformServer.refuse(1, "代金券不可用", null);
            }
            price -= fen(rule.get("reduction"));
        }
        o.price = price;
        String yuan = new BigDecimal(price).movePointLeft(2).toPlainString();
        switch (way) {
            case "alipay":
                return PlatformServer.ok(List.of("out_trade_no=" + number + "&total_amount=" + yuan));
            case "paynow":
                return PlatformServer.ok(List.of("mhtOrderNo=" + number + "&mhtOrderAmt=" + price));
            case "aliscan":
                return PlatformServer.ok(Map.of("url", "https://h5.paysite.example/pay/ali/" + number));
            case "wxscan":
                return PlatformServer.ok(Map.of("url", "weixin://wxpay/bizpayurl?pr=" + number));
            default:
                return PlatformServer.ok(Map.of("url", "https://wx.tenpay.com/cgi-bin/mmpayweb-bin/checkmweb?prepay_id=wx"
                        + number + "&package=" + price));
        }
    }

    private static int fen(Object yuan) {
        return new BigDecimal(String.valueOf(yuan)).movePointRight(2).intValue();
    }

    /** Tencent delivery: takes the order's amount (game currency) from the balance once. */
    private static MockResponse deliver(PlatformServer s, PlatformServer.Call call) {
        Order o = ORDERS.get(String.valueOf(call.param("billno")));
        if (o == null) {
            return PlatformServer.refuse(1, "订单不存在", null);
        }
        if (!o.paid) {
            int amt = Integer.parseInt(call.param("amt"));
            int balance = (Integer) s.settings.getOrDefault("pay.balance", 0);
            if (balance < amt) {
                return PlatformServer.refuse(1, "余额不足", null);
            }
            s.settings.put("pay.balance", balance - amt);
            o.paid = true;
            o.price = o.fen;
        }
        return PlatformServer.ok(Collections.emptyList());
    }
}
