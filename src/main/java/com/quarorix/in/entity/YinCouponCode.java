package com.quarorix.in.entity;

import java.io.Serializable;

/**
 * A coupon code held by the buyer; its id is sent as codeId.
 */
public class YinCouponCode implements Serializable {
    private long id;
    private YinCoupon coupon;

    public long getId() {
        return id;
    }

    public YinCoupon getCoupon() {
        return coupon;
    }
}
