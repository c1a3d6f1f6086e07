package com.quarorix.in.entity;

import java.io.Serializable;
import java.util.List;

/**
 * One attribute group of a product (a phone model, a T-shirt size). name and attrGroupImage are
 * JSON array strings; yinAttrGroupNames holds {name, value} objects.
 */
public class YinAttrGroup implements Serializable {
    private long id;
    private String name;
    private List yinAttrGroupNames;
    private String attrGroupImage;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List getYinAttrGroupNames() {
        return yinAttrGroupNames;
    }

    public String getAttrGroupImage() {
        return attrGroupImage;
    }
}
