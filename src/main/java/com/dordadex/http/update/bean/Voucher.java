/*
 * Voucher bean built from server data: the user voucher id, a nested coupon and a nested spending
 * rule, begin and end times kept as raw strings, a status code, and a check flag that is the only
 * field the client can change.
 */
package com.dordadex.http.update.bean;

/**
 * 代金券：id 为用户代金券id，status 1 为可用，check 为是否选中
 */
public class Voucher {
    private int id;
    private CouponBean coupon;
    private RuleBean rule;
    private String begin_time;
    private String end_time;
    private int status;
    /**
     * Mutable through setCheck, so the UI can mark or unmark the voucher while every other field
     * stays as parsed.
     */
    private boolean check;

    public int getId() {
        return id;
    }

    public CouponBean getCoupon() {
        return coupon;
    }

    public RuleBean getRule() {
        return rule;
    }

    public String getBegin_time() {
        return begin_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public int getStatus() {
        return status;
    }

    public boolean getCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }

    public static class CouponBean {
        private int id;
        private String name;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * reduction 减免金额（元），satisfy 满多少元可用
     */
    public static class RuleBean {
        /**
         * Both amounts are floats, so values such as 9.9 are held only approximately and sums or
         * comparisons can be off in the last digits.
         */
        private float reduction;
        private float satisfy;

        public float getReduction() {
            return reduction;
        }

        public float getSatisfy() {
            return satisfy;
        }
    }
}
