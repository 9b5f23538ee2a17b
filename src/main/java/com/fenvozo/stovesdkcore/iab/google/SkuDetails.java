/*
 * Parses the JSON once in the constructor and keeps the raw string and item type beside the parsed
 * fields; the getters only return those stored values.
 */
package com.fenvozo.stovesdkcore.iab.google;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One product's store listing, parsed from the billing service's SKU details JSON.
 */
public class SkuDetails {
    private String mItemType;
    private String mSku;
    private String mTitle;
    private long mPriceAmountMicros;
    private String mPriceCurrencyCode;
    private String mJson;

    /**
     * Malformed JSON throws JSONException before any field is set. A missing key does not throw:
     * optString gives an empty string and optLong gives 0.
     */
    public SkuDetails(String itemType, String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        mItemType = itemType;
        mJson = json;
        mSku = o.optString("productId");
        mTitle = o.optString("title");
        // Micros are millionths of the currency unit, so 1990000 means 1.99.
        mPriceAmountMicros = o.optLong("price_amount_micros");
        mPriceCurrencyCode = o.optString("price_currency_code");
    }

    public String getSku() {
        return mSku;
    }

    public String getTitle() {
        return mTitle;
    }

    public long getPriceAmountMicros() {
        return mPriceAmountMicros;
    }

    public String getPriceCurrencyCode() {
        return mPriceCurrencyCode;
    }
}
