package com.quarorix.in.entity;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;

/**
 * A coupon. couponContent is a JSON object string such as {"derate":"10"}.
 */
public class YinCoupon implements Serializable {
    private long id;
    private String couponName;
    private String couponDetail;
    private long startTime;
    private long endTime;
    private String couponContent;

    public long getId() {
        return id;
    }

    public String getCouponName() {
        return couponName;
    }

    public String getCouponDetail() {
        return couponDetail;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public String getCouponContent() {
        return couponContent;
    }

    /**
     * couponContent read into a map; null when there is none.
     */
    public Object getCouponContentObject() {
        if (couponContent == null) {
            return null;
        }
        return new Gson().fromJson(couponContent, HashMap.class);
    }
}
