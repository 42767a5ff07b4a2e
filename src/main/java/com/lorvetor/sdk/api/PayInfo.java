/*
 * Mutable order holder. The game fills the order id, price, product id and name, and PayManager
 * sends those to the order/create endpoint. PayManager then stores the returned data object as
 * serverPayData before handing this same instance to the plugin; for example a 6 yuan item is sent
 * as price 600.
 */
package com.lorvetor.sdk.api;

/**
 * 游戏的支付订单。serverPayData由PayManager填入SDK服务器创建订单的结果。
 */
public class PayInfo {
    private String orderId;
    /** 价格，单位：分。 */
    private int price;
    private String productId;
    private String productName;
    /**
     * Holds the JSON text of the server's data object, and stays null until order creation
     * succeeds.
     */
    private String serverPayData;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getServerPayData() {
        return serverPayData;
    }

    public void setServerPayData(String serverPayData) {
        this.serverPayData = serverPayData;
    }
}
