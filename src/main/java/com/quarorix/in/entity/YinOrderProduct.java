package com.quarorix.in.entity;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.List;

/**
 * One product line of an order. productContent is the JSON the upload submitted
 * ({"thumbnail", "images"}).
 */
public class YinOrderProduct implements Serializable {
    private long productId;
    private int num;
    private ProductInfo product;
    private String productContent;

    public long getProductId() {
        return productId;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public ProductInfo getProduct() {
        return product;
    }

    public String getProductContent() {
        return productContent;
    }

    /**
     * productContent read as an object; null when there is none.
     */
    public YinProductContent getYinProductContent() {
        if (productContent == null) {
            return null;
        }
        return new Gson().fromJson(productContent, YinProductContent.class);
    }

    public static class YinProductContent implements Serializable {
        private String thumbnail;
        private List images;

        public String getThumbnail() {
            return thumbnail;
        }

        public List getImages() {
            return images;
        }
    }
}
