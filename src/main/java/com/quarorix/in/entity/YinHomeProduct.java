package com.quarorix.in.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One product on the home list (show.api home/product). imageUrls is a JSON array of {"url"}:
 * the list screen takes the first as homeUrl and the rest as detailUrls.
 */
public class YinHomeProduct implements Serializable {
    private long id;
    private long productId;
    private String productName;
    private String imageUrls;
    private String homeUrl;
    private List<String> detailUrls = new ArrayList<String>();
    private String onlineVersion;
    private String restrictVersion;
    private ProductInfo productInfo;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    public String getImageUrls() {
        return imageUrls;
    }

    public String getHomeUrl() {
        return homeUrl;
    }

    public void setHomeUrl(String homeUrl) {
        this.homeUrl = homeUrl;
    }

    public List<String> getDetailUrls() {
        if (detailUrls == null) {
            detailUrls = new ArrayList<String>();
        }
        return detailUrls;
    }

    public String getOnlineVersion() {
        return onlineVersion;
    }

    public String getRestrictVersion() {
        return restrictVersion;
    }

    public ProductInfo getProductInfo() {
        return productInfo;
    }
}
