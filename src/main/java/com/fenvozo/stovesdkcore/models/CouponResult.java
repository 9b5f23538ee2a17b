package com.fenvozo.stovesdkcore.models;

import com.google.gson.JsonObject;

/**
 * Result of coupon redemption (api 107) with the coupon server's value object.
 */
public class CouponResult extends BaseResult {

    /**
     * value stays null until setValue is called. Its JSON object shape is passed on as it is.
     */
    private JsonObject value;

    public CouponResult(int apiId, String requestId, int returnCode, String returnMessage) {
        super(apiId, requestId, returnCode, returnMessage);
    }

    public void setValue(JsonObject value) {
        this.value = value;
    }
}
