package com.fenvozo.stovesdkcore.iab.google;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase as the billing service reported it: its signed purchase JSON, the signature and
 * the fields read from that JSON.
 */
public class Purchase {
    private String mItemType;
    private String mOrderId;
    private String mSku;
    private String mDeveloperPayload;
    private String mToken;
    private String mOriginalJson;
    private String mSignature;

    /**
     * Malformed JSON throws from here. The raw JSON is kept unparsed alongside the signature.
     */
    public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
        mItemType = itemType;
        mOriginalJson = jsonPurchaseInfo;
        mSignature = signature;
        read(new JSONObject(jsonPurchaseInfo));
    }

    /**
     * A purchase handed over as raw data and signature. Data that is not purchase JSON is kept
     * as it is, with no fields read from it.
     */
    public Purchase(String jsonPurchaseInfo, String signature) {
        // This form always records an in-app item type.
        mItemType = IabHelper.ITEM_TYPE_INAPP;
        mOriginalJson = jsonPurchaseInfo;
        mSignature = signature;
        // A parse failure leaves the order id, SKU, payload and token null.
        try {
            read(new JSONObject(jsonPurchaseInfo));
        } catch (JSONException e) {
            // not purchase JSON: only the raw data and signature are known
        }
    }

    /**
     * A purchase known only by its market order id and token, enough to consume it.
     */
    public Purchase(String itemType, String sku, String orderId, String token) {
        // The payload, original JSON and signature stay null here, so toString shows "null" for
        // the data.
        mItemType = itemType;
        mSku = sku;
        mOrderId = orderId;
        mToken = token;
    }

    /**
     * optString gives "" for a missing key, so absent fields read as empty strings, not null.
     */
    private void read(JSONObject o) {
        mOrderId = o.optString("orderId");
        mSku = o.optString("productId");
        mDeveloperPayload = o.optString("developerPayload");
        mToken = o.optString("purchaseToken");
    }

    public String getItemType() {
        return mItemType;
    }

    public String getOrderId() {
        return mOrderId;
    }

    public String getSku() {
        return mSku;
    }

    public String getDeveloperPayload() {
        return mDeveloperPayload;
    }

    public String getToken() {
        return mToken;
    }

    public String getOriginalJson() {
        return mOriginalJson;
    }

    public String getSignature() {
        return mSignature;
    }

    @Override
    public String toString() {
        return "Purchase(" + mItemType + "): " + mOriginalJson;
    }
}
