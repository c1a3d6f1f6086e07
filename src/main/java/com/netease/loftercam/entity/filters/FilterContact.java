package com.netease.loftercam.entity.filters;

/**
 * One way to reach a filter pack's author: the way (微信, 微博 or QUARORIX), the account and,
 * for Weibo, the account id.
 */
public class FilterContact {
    private String account;
    private String way;
    private String accountId;

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getWay() {
        return way;
    }

    public void setWay(String way) {
        this.way = way;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }
}
