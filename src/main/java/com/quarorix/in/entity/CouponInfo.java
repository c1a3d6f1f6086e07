package com.quarorix.in.entity;

/**
 * A coupon row of the coupon list: the coupon, its code id and whether it can be chosen.
 */
public class CouponInfo {
    private YinCoupon yinCoupon;
    private long id;
    private boolean enable;

    public CouponInfo(YinCoupon yinCoupon, long id) {
        this(yinCoupon, id, true);
    }

    public CouponInfo(YinCoupon yinCoupon, long id, boolean enable) {
        this.yinCoupon = yinCoupon;
        this.id = id;
        this.enable = enable;
    }

    public long getId() {
        return id;
    }

    public YinCoupon getYinCoupon() {
        return yinCoupon;
    }

    public boolean isEnable() {
        return enable;
    }
}
