package com.quarorix.in.entity;

import java.io.Serializable;
import java.util.List;

/**
 * A print product: its type (0 lomo, 1 six-inch, 2 T-shirt, 3 phone shell, 4 photo book,
 * 5 calendar), flash-sale data, its ext JSON and its attribute groups.
 */
public class ProductInfo implements Serializable {
    private long id;
    private String name;
    private int productType;
    private boolean isSpike;
    private long spikeTime;
    private String ext;
    private List<YinAttrGroup> yinAttrGroup;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getProductType() {
        return productType;
    }

    public boolean getIsSpike() {
        return isSpike;
    }

    public long getSpikeTime() {
        return spikeTime;
    }

    public String getExt() {
        return ext;
    }

    public List<YinAttrGroup> getYinAttrGroup() {
        return yinAttrGroup;
    }
}
