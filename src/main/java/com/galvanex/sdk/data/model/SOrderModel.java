package com.galvanex.sdk.data.model;

/**
 * The server's answer to an order registration or confirmation; Gson maps the JSON fields by these
 * names.
 */
public class SOrderModel {
    private int errorCode;
    private String errorMessage;
    private String orderId;
    private String goodsId;
    private float price;
    private String unit;
    private String czmethod;

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getGoodsId() {
        return goodsId;
    }

    public float getPrice() {
        return price;
    }

    public String getUnit() {
        return unit;
    }

    public String getCzmethod() {
        return czmethod;
    }
}
