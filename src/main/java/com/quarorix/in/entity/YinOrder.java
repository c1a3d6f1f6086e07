/*
 * Read-only order bean for order screens: status, prices as strings, coupon code, receiver fields
 * and product lines. Only status has a setter, so a screen can change the shown status in place
 * without reloading. getOrderNameWidthNum builds the title from the first product line, leaving
 * the quantity text to ProductTypeUtils.
 */
package com.quarorix.in.entity;

import com.quarorix.in.util.ProductTypeUtils;

import java.io.Serializable;
import java.util.List;

/**
 * An order (show.api order/orders): its products, prices, coupon, address and status.
 */
public class YinOrder implements Serializable {
    private long id;
    private int status;
    private String statusName;
    private long createTime;
    private String orderName;
    private String orderAttrsDesc;
    /**
     * Prices stay strings; no parsing or arithmetic is done on them here.
     */
    private String orderMiddlePrice;
    private String amount;
    private String deliveryPrice;
    private boolean isPayDelivery;
    private String deliveryNum;
    private YinCouponCode couponCode;
    private String receiverName;
    private String receiverPhone;
    private String receiverPro;
    private String receiverCity;
    private String receiverReg;
    private String receiverAddress;
    /**
     * Only the first line is read by this class.
     */
    private List<YinOrderProduct> yinOrderProducts;

    /**
     * Null when the list is absent or empty, so callers need a null check before using the
     * product.
     */
    public YinOrderProduct getFirstProduct() {
        if (yinOrderProducts == null || yinOrderProducts.isEmpty()) {
            return null;
        }
        return yinOrderProducts.get(0);
    }

    /**
     * The order name followed by the quantity, for the types that show one.
     */
    public String getOrderNameWidthNum() {
        YinOrderProduct product = getFirstProduct();
        // Without a first line or its ProductInfo the bare name is returned, so the suffix lookup
        // never gets a line without a product.
        if (product == null || product.getProduct() == null) {
            return orderName;
        }
        return orderName + ProductTypeUtils.getQuantitySuffix(product);
    }

    public long getId() {
        return id;
    }

    public int getStatus() {
        return status;
    }

    /**
     * statusName is left as it was, so the two can disagree until the order is loaded again.
     */
    public void setStatus(int status) {
        this.status = status;
    }

    public String getStatusName() {
        return statusName;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getOrderName() {
        return orderName;
    }

    public String getOrderAttrsDesc() {
        return orderAttrsDesc;
    }

    public String getOrderMiddlePrice() {
        return orderMiddlePrice;
    }

    public String getAmount() {
        return amount;
    }

    public String getDeliveryPrice() {
        return deliveryPrice;
    }

    public boolean getIsPayDelivery() {
        return isPayDelivery;
    }

    public String getDeliveryNum() {
        return deliveryNum;
    }

    public YinCouponCode getCouponCode() {
        return couponCode;
    }

    public String getReceiverName() {
        return receiverName;
    }

    public String getReceiverPhone() {
        return receiverPhone;
    }

    public String getReceiverPro() {
        return receiverPro;
    }

    public String getReceiverCity() {
        return receiverCity;
    }

    public String getReceiverReg() {
        return receiverReg;
    }

    public String getReceiverAddress() {
        return receiverAddress;
    }
}
