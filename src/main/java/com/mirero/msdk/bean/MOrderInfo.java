/*
 * An order, fixed when built: amount, goods name, description, id and count, order number, order
 * info, game extra, two reserved values, gold exchange rate, pay type and the game's sign. Every
 * field is final and set only by the constructor.
 */
package com.mirero.msdk.bean;

/**
 * An order as handed to the channel adapter: the game's goods and the order number (the game's own on the
 * WD platform, the MSDK server's otherwise).
 */
public class MOrderInfo {

    /**
     * A double, as in MPayParams.getAmt.
     */
    private final double amount;
    private final String goodsName;
    private final String goodsDesc;
    private final String goodsId;
    private final int goodsCount;
    private final String orderNo;
    private final String orderInfo;
    private final String gameExt;
    private final int reserved1;
    private final int exchangeGoldRate;
    private final String reserved2;
    private final String payType;
    private final String gameSign;

    public MOrderInfo(double amount, String goodsName, String goodsDesc, String goodsId, int goodsCount,
            String orderNo, String orderInfo, String gameExt, int reserved1, int exchangeGoldRate,
            String reserved2, String payType, String gameSign) {
        this.amount = amount;
        this.goodsName = goodsName;
        this.goodsDesc = goodsDesc;
        this.goodsId = goodsId;
        this.goodsCount = goodsCount;
        this.orderNo = orderNo;
        this.orderInfo = orderInfo;
        this.gameExt = gameExt;
        this.reserved1 = reserved1;
        this.exchangeGoldRate = exchangeGoldRate;
        this.reserved2 = reserved2;
        this.payType = payType;
        this.gameSign = gameSign;
    }

    @Override
    public String toString() {
        // Lists every field, and a null string prints as 'null'. Usable for logging an order
        // whole.
        return "MOrderInfo{amount=" + amount + ", goodsName='" + goodsName + "', goodsDesc='" + goodsDesc
                + "', goodsId='" + goodsId + "', goodsCount=" + goodsCount + ", orderNo='" + orderNo
                + "', orderInfo='" + orderInfo + "', gameExt='" + gameExt + "', reserved1=" + reserved1
                + ", exchangeGoldRate=" + exchangeGoldRate + ", reserved2='" + reserved2 + "', payType='" + payType
                + "', gameSign='" + gameSign + "'}";
    }
}
