/*
 * Holds the game's pay request as plain getters and setters, with one check. checkParam tests only
 * the amount, goods id, goods name, count and game order number. The rest, such as the
 * description, role, server and sign, may be empty.
 */
package com.mirero.msdk.bean;

import android.text.TextUtils;

/**
 * The game's pay request: amount (yuan), goods, the game's order number and the paying role.
 */
public class MPayParams {

    /**
     * A double, so checkParam rejects zero and any negative amount.
     */
    private double amt;
    private String goodsName;
    private String goodsDesc;
    private String goodsId;
    private int goodsCount;
    private String gameOrderNo;
    private String gameExt;
    private int exchangeGoldRate;
    /** "h5" asks the MSDK server for its web cashier; anything else pays through the channel. */
    private String payType;
    private String game_sign;
    private String role_id;
    private String role_name;
    /**
     * Text here, unlike the int level in GameRoleInfo.
     */
    private String role_level;
    private String server_id;
    private String server_name;

    /**
     * 校验支付参数：返回不合法的原因，合法时返回空串
     */
    public String checkParam() {
        // The checks run in order and the first failure is returned, so amt 0 with an empty
        // goodsId reports only the amount message. Callers treat "" as valid.
        if (amt <= 0) return "支付金额必须大于0";
        if (TextUtils.isEmpty(goodsId)) return "商品ID不能为空";
        if (TextUtils.isEmpty(goodsName)) return "商品名称不能为空";
        // A count of 0 or below fails even when everything before it passes.
        if (goodsCount <= 0) return "商品数量必须大于0";
        if (TextUtils.isEmpty(gameOrderNo)) return "游戏订单号不能为空";
        return "";
    }

    public double getAmt() {
        return amt;
    }

    public void setAmt(double amt) {
        this.amt = amt;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public String getGoodsDesc() {
        return goodsDesc;
    }

    public void setGoodsDesc(String goodsDesc) {
        this.goodsDesc = goodsDesc;
    }

    public String getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
    }

    public int getGoodsCount() {
        return goodsCount;
    }

    public void setGoodsCount(int goodsCount) {
        this.goodsCount = goodsCount;
    }

    public String getGameOrderNo() {
        return gameOrderNo;
    }

    public void setGameOrderNo(String gameOrderNo) {
        this.gameOrderNo = gameOrderNo;
    }

    public String getGameExt() {
        return gameExt;
    }

    public void setGameExt(String gameExt) {
        this.gameExt = gameExt;
    }

    public int getExchangeGoldRate() {
        return exchangeGoldRate;
    }

    public void setExchangeGoldRate(int exchangeGoldRate) {
        this.exchangeGoldRate = exchangeGoldRate;
    }

    public String getPayType() {
        return payType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public String getGame_sign() {
        return game_sign;
    }

    public void setGame_sign(String game_sign) {
        this.game_sign = game_sign;
    }

    public String getRole_id() {
        return role_id;
    }

    public void setRole_id(String role_id) {
        this.role_id = role_id;
    }

    public String getRole_name() {
        return role_name;
    }

    public void setRole_name(String role_name) {
        this.role_name = role_name;
    }

    public String getRole_level() {
        return role_level;
    }

    public void setRole_level(String role_level) {
        this.role_level = role_level;
    }

    public String getServer_id() {
        return server_id;
    }

    public void setServer_id(String server_id) {
        this.server_id = server_id;
    }

    public String getServer_name() {
        return server_name;
    }

    public void setServer_name(String server_name) {
        this.server_name = server_name;
    }
}
