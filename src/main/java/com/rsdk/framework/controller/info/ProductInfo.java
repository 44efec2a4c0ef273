/*
 * Holds the product and buyer fields of a pay request as plain strings, each null until its setter
 * is called. Nothing here parses or checks them, so price, counts and levels stay exactly as the
 * game's text. Only the product id and name can be read back through getters.
 */
package com.rsdk.framework.controller.info;

/**
 * The product the game asks the channel to sell.
 */
public class ProductInfo {
    /**
     * Kept as text; "6.00" stays that exact string.
     */
    private String price;
    private String productId;
    private String productName;
    private String coinNum;
    private String productCount;
    private String productType;
    private String zoneId;
    private String gameUserId;
    private String roleUserName;
    private String roleLevel;
    private String roleVipLevel;
    private String currency;
    /**
     * Free-form text carried as given, with no format imposed here.
     */
    private String privateData;
    private String other;
    /**
     * Set through setmServerName, the one setter whose name keeps the field's m prefix.
     */
    private String mServerName;

    public void setPrice(String price) {
        this.price = price;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductName() {
        return productName;
    }

    public void setCoinNum(String coinNum) {
        this.coinNum = coinNum;
    }

    public void setProductCount(String productCount) {
        this.productCount = productCount;
    }

    public void setProductType(String productType) {
        this.productType = productType;
    }

    public void setZoneId(String zoneId) {
        this.zoneId = zoneId;
    }

    public void setGameUserId(String gameUserId) {
        this.gameUserId = gameUserId;
    }

    public void setRoleUserName(String roleUserName) {
        this.roleUserName = roleUserName;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public void setRoleVipLevel(String roleVipLevel) {
        this.roleVipLevel = roleVipLevel;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setPrivateData(String privateData) {
        this.privateData = privateData;
    }

    public void setOther(String other) {
        this.other = other;
    }

    public void setmServerName(String mServerName) {
        this.mServerName = mServerName;
    }
}
