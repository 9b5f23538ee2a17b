/*
 * Collects SKU details and purchases into two SKU-keyed maps through package-private adders, then
 * answers lookups by SKU and hands out list snapshots. Adding a second entry with the same SKU
 * replaces the first, so each SKU holds at most one details entry and one purchase.
 */
package com.fenvozo.stovesdkcore.iab.google;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What a billing query found: SKU details and owned (or, for a history query, past) purchases,
 * each keyed by SKU.
 */
public class Inventory {
    private Map<String, SkuDetails> mSkuMap = new HashMap<String, SkuDetails>();
    private Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();

    public SkuDetails getSkuDetails(String sku) {
        return mSkuMap.get(sku);
    }

    public Purchase getPurchase(String sku) {
        return mPurchaseMap.get(sku);
    }

    /**
     * Unlike getPurchase, which gives null both for an absent SKU and for a null value, this tests
     * the key alone.
     */
    public boolean hasPurchase(String sku) {
        return mPurchaseMap.containsKey(sku);
    }

    public void erasePurchase(String sku) {
        mPurchaseMap.remove(sku);
    }

    /**
     * The list is new, so changing it leaves the map alone; its order follows HashMap iteration,
     * not the order of adding.
     */
    public List<String> getAllOwnedSkus() {
        return new ArrayList<String>(mPurchaseMap.keySet());
    }

    public List<Purchase> getAllPurchases() {
        return new ArrayList<Purchase>(mPurchaseMap.values());
    }

    public List<SkuDetails> getAllSkuDetails() {
        return new ArrayList<SkuDetails>(mSkuMap.values());
    }

    void addSkuDetails(SkuDetails d) {
        mSkuMap.put(d.getSku(), d);
    }

    void addPurchase(Purchase p) {
        mPurchaseMap.put(p.getSku(), p);
    }
}
