// Stand-in for the hub SDK's PayInfo (outside code that cannot be had): the order the plugin hands to Api.pay.
package com.netease.yofun.external.data;

public class PayInfo {
    private String mGameOrderId;
    private String mGoodsId;
    private String mGoodsName;
    private int mGoodsCount;
    private int mGoodsPrice;
    private int mOrderPrice;
    private int mActualPrice;
    private String mCurrency;
    private String mNotifyUrl;
    private String mReserved;

    public String getGameOrderId() {
        return mGameOrderId;
    }

    public void setGameOrderId(String gameOrderId) {
        mGameOrderId = gameOrderId;
    }

    public String getGoodsId() {
        return mGoodsId;
    }

    public void setGoodsId(String goodsId) {
        mGoodsId = goodsId;
    }

    public String getGoodsName() {
        return mGoodsName;
    }

    public void setGoodsName(String goodsName) {
        mGoodsName = goodsName;
    }

    public void setGoodsCount(int goodsCount) {
        mGoodsCount = goodsCount;
    }

    public void setGoodsPrice(int goodsPrice) {
        mGoodsPrice = goodsPrice;
    }

    public void setOrderPrice(int orderPrice) {
        mOrderPrice = orderPrice;
    }

    public int getActualPrice() {
        return mActualPrice;
    }

    public void setActualPrice(int actualPrice) {
        mActualPrice = actualPrice;
    }

    public void setCurrency(String currency) {
        mCurrency = currency;
    }

    public String getNotifyUrl() {
        return mNotifyUrl;
    }

    public void setNotifyUrl(String notifyUrl) {
        mNotifyUrl = notifyUrl;
    }

    public void setReserved(String reserved) {
        mReserved = reserved;
    }

    @Override
    public String toString() {
        return "PayInfo{gameOrderId=" + mGameOrderId + ", goodsId=" + mGoodsId + ", goodsName=" + mGoodsName
                + ", goodsCount=" + mGoodsCount + ", goodsPrice=" + mGoodsPrice + ", orderPrice=" + mOrderPrice
                + ", actualPrice=" + mActualPrice + ", currency=" + mCurrency + ", notifyUrl=" + mNotifyUrl
                + ", reserved=" + mReserved + "}";
    }
}
