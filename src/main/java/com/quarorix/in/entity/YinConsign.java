/*
 * Serializable shipping address bean: receiver name, phone and street address, with province, city
 * and region kept as separate strings, plus a default flag. Every field but id has a setter, so an
 * address built with new and setters keeps id 0.
 */
package com.quarorix.in.entity;

import java.io.Serializable;

/**
 * A shipping address (show.api consigns, update.api saveConsign).
 */
public class YinConsign implements Serializable {
    private long id;
    private String receiverName;
    private String receiverPhone;
    private String receiverAddress;
    /**
     * Province, city and region are stored apart from receiverAddress, and nothing here joins or
     * checks them.
     */
    private String receiverPro;
    private String receiverCity;
    private String receiverReg;
    /**
     * False unless set; nothing here keeps only one address marked default.
     */
    private boolean isDefault;

    public long getId() {
        return id;
    }

    public String getReceiverName() {
        return receiverName;
    }

    public void setReceiverName(String receiverName) {
        this.receiverName = receiverName;
    }

    public String getReceiverPhone() {
        return receiverPhone;
    }

    public void setReceiverPhone(String receiverPhone) {
        this.receiverPhone = receiverPhone;
    }

    public String getReceiverAddress() {
        return receiverAddress;
    }

    public void setReceiverAddress(String receiverAddress) {
        this.receiverAddress = receiverAddress;
    }

    public String getReceiverPro() {
        return receiverPro;
    }

    public void setReceiverPro(String receiverPro) {
        this.receiverPro = receiverPro;
    }

    public String getReceiverCity() {
        return receiverCity;
    }

    public void setReceiverCity(String receiverCity) {
        this.receiverCity = receiverCity;
    }

    public String getReceiverReg() {
        return receiverReg;
    }

    public void setReceiverReg(String receiverReg) {
        this.receiverReg = receiverReg;
    }

    public boolean getIsDefault() {
        return isDefault;
    }

    public void setIsDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }
}
