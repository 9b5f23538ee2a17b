/*
 * Describes one market item: the ids and the subscription flag have getters only, while currency,
 * price and the sync flag have setters so they can be filled in after the item exists.
 */
package com.fenvozo.stovesdkcore.models;

/**
 * One market item. currency and price (in micros) are filled from the store when synced
 * (isSyncIAB).
 */
public class ItemInfoModel {

    private String item_id;
    private String market_item_id;
    private String subscribe_yn;
    private String currency;
    private float price;
    /**
     * Stays false until setIsSyncIAB is called; nothing here clears or checks currency and price
     * against it.
     */
    private boolean isSyncIAB;

    public String getItem_id() {
        return item_id;
    }

    public String getMarket_item_id() {
        return market_item_id;
    }

    public String getSubscribe_yn() {
        return subscribe_yn;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public boolean isSyncIAB() {
        return isSyncIAB;
    }

    public void setIsSyncIAB(boolean isSyncIAB) {
        this.isSyncIAB = isSyncIAB;
    }
}
