/*
 * Carries one purchase order, as passed to GalvaNexSdk.pay. The two full constructors fill the
 * fields known up front, while orderId, purchaseData and purchaseCode are only set later through
 * setters. Accessors store and return values with no checks.
 */
package com.galvanex.sdk.data.model;

public class OrderModel {
    private String uid;
    private String serverId;
    private String cpOrderId;
    private String gameGoodsId;
    private String goodsPriceUnit;
    /**
     * Held as a float, so a price such as 4.99 is kept as the nearest binary float rather than
     * exactly.
     */
    private float goodsPrice;
    private String extData;
    private String orderId;
    private String purchaseData;
    private String purchaseCode;
    private String googleGoodsId;


    /**
     * Fixes goodsPriceUnit to "USD". googleGoodsId comes before goodsPrice, so the two id strings
     * after cpOrderId are gameGoodsId and then googleGoodsId.
     */
    public OrderModel(String uid, String serverId, String cpOrderId, String gameGoodsId, String googleGoodsId,float goodsPrice, String extData) {
        this.uid = uid;
        this.serverId = serverId;
        this.cpOrderId = cpOrderId;
        this.gameGoodsId = gameGoodsId;
        this.googleGoodsId = googleGoodsId;
        this.goodsPrice = goodsPrice;
        this.extData = extData;
        this.goodsPriceUnit = "USD";
    }

    /**
     * Same as the shorter constructor except that the price unit is taken from gamePriceUnit
     * instead of fixed to "USD"; passing null leaves the unit null.
     */
    public OrderModel(String uid, String serverId, String cpOrderId, String gameGoodsId,String googleGoodsId, float goodsPrice, String extData, String gamePriceUnit) {
        this.uid = uid;
        this.serverId = serverId;
        this.cpOrderId = cpOrderId;
        this.gameGoodsId = gameGoodsId;
        this.googleGoodsId = googleGoodsId;
        this.goodsPrice = goodsPrice;
        this.extData = extData;
        this.goodsPriceUnit = gamePriceUnit;
    }

    /**
     * Leaves every String field, the price unit included, null and goodsPrice at 0, so each value
     * has to be filled in through setters.
     */
    public OrderModel(){

    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getCpOrderId() {
        return cpOrderId;
    }

    public void setCpOrderId(String cpOrderId) {
        this.cpOrderId = cpOrderId;
    }

    public String getGameGoodsId() {
        return gameGoodsId;
    }

    public void setGameGoodsId(String gameGoodsId) {
        this.gameGoodsId = gameGoodsId;
    }

    public float getGoodsPrice() {
        return goodsPrice;
    }

    public void setGoodsPrice(float goodsPrice) {
        this.goodsPrice = goodsPrice;
    }

    public String getGoodsPriceUnit() {
        return goodsPriceUnit;
    }

    public void setGoodsPriceUnit(String goodsPriceUnit) {
        this.goodsPriceUnit = goodsPriceUnit;
    }

    public String getExtData() {
        return extData;
    }

    public void setExtData(String extData) {
        this.extData = extData;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getPurchaseData() {
        return purchaseData;
    }

    public void setPurchaseData(String purchaseData) {
        this.purchaseData = purchaseData;
    }

    public String getPurchaseCode() {
        return purchaseCode;
    }

    public void setPurchaseCode(String purchaseCode) {
        this.purchaseCode = purchaseCode;
    }

    public String getGoogleGoodsId() {
        return googleGoodsId;
    }

    public void setGoogleGoodsId(String googleGoodsId) {
        this.googleGoodsId = googleGoodsId;
    }
}
