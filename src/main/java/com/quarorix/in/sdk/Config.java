package com.quarorix.in.sdk;

/**
 * The host's settings for the print shop (app id, market, buyer id and token) and the state the
 * SDK keeps across runs (current product type and pick slot). Saved by QuarorixInSDK.saveConfig.
 */
public class Config {
    // valid when >= 0
    private int appId = -1;
    private String market;
    private String userId;
    private String userToken;
    private int curProductType;
    private int curPickIndex;

    public int getAppId() {
        return appId;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public String getMarket() {
        return market;
    }

    public void setMarket(String market) {
        this.market = market;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserToken() {
        return userToken;
    }

    public void setUserToken(String userToken) {
        this.userToken = userToken;
    }

    public void setCurProductType(int curProductType) {
        this.curProductType = curProductType;
    }

    public void setCurPickIndex(int curPickIndex) {
        this.curPickIndex = curPickIndex;
    }
}
