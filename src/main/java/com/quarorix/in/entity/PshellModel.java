package com.quarorix.in.entity;

/**
 * One row of the phone-case model list: a brand header (attrid -1) or a model of an attribute
 * group, with its logo and background image urls.
 */
public class PshellModel implements Cloneable {
    private long attrid;
    private String brand;
    private String model;
    private String logoUrl;
    private String bgUrl;

    @Override
    public PshellModel clone() throws CloneNotSupportedException {
        return (PshellModel) super.clone();
    }

    public long getAttrid() {
        return attrid;
    }

    public void setAttrid(long attrid) {
        this.attrid = attrid;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public String getBgUrl() {
        return bgUrl;
    }

    public void setBgUrl(String bgUrl) {
        this.bgUrl = bgUrl;
    }
}
