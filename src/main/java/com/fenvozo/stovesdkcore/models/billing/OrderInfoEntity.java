/*
 * Holds an order's system and market identifiers, its PurchaseForm, rNo, user id, payload, and the
 * raw purchase data with signature and price. The constructor fixes only purchaseForm; every other
 * field waits for its setter.
 */
package com.fenvozo.stovesdkcore.models.billing;

import com.fenvozo.stovesdkcore.models.PurchaseForm;

public class OrderInfoEntity {
    /**
     * Order id fields use camelCase here, while ConfirmOrderEntity spells the matching values
     * order_id, market_order_id and market_token_id, so code copying between the two must map
     * names by hand.
     */
    private String orderID;
    private String marketOrderId;
    private String marketTokenId;
    private PurchaseForm purchaseForm;
    /**
     * rNo and priceAmountMicros start at -1 so that an unset value is distinguishable from 0.
     */
    private long rNo = -1;
    private String userId;
    private String payload;

    private String purchaseInfo;
    private String signature;
    private String priceCurrencyCode;
    private double priceAmountMicros = -1;

    /**
     * Starting at PurchaseForm.Unknown keeps getPurchaseForm from returning null unless a caller
     * passes null to setPurchaseForm.
     */
    public OrderInfoEntity() {
        purchaseForm = PurchaseForm.Unknown;
    }

    public String getOrderID() {
        return orderID;
    }

    public void setOrderID(String orderID) {
        this.orderID = orderID;
    }

    public String getMarketOrderId() {
        return marketOrderId;
    }

    public void setMarketOrderId(String marketOrderId) {
        this.marketOrderId = marketOrderId;
    }

    public String getMarketTokenId() {
        return marketTokenId;
    }

    public void setMarketTokenId(String marketTokenId) {
        this.marketTokenId = marketTokenId;
    }

    public PurchaseForm getPurchaseForm() {
        return purchaseForm;
    }

    public void setPurchaseForm(PurchaseForm purchaseForm) {
        this.purchaseForm = purchaseForm;
    }

    /**
     * The accessors keep the field's spelling, with a lowercase r after get and set.
     */
    public long getrNo() {
        return rNo;
    }

    public void setrNo(long rNo) {
        this.rNo = rNo;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getPayload() {
        return payload;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }

    public String getPurchaseInfo() {
        return purchaseInfo;
    }

    public void setPurchaseInfo(String purchaseInfo) {
        this.purchaseInfo = purchaseInfo;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    public void setPriceCurrencyCode(String priceCurrencyCode) {
        this.priceCurrencyCode = priceCurrencyCode;
    }

    public double getPriceAmountMicros() {
        return priceAmountMicros;
    }

    public void setPriceAmountMicros(double priceAmountMicros) {
        this.priceAmountMicros = priceAmountMicros;
    }
}
