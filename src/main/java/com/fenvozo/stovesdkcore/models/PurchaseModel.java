package com.fenvozo.stovesdkcore.models;

/**
 * Result of a purchase (api 5, or the api that ran a restore): the SDK order id and the game's
 * payload.
 */
public class PurchaseModel extends BaseResult {

    private String order_id;
    private String payload;

    /**
     * The api id is fixed at 5, and this constructor leaves order_id null. Use it for results that
     * have no order id.
     */
    public PurchaseModel(String requestId, int returnCode, String returnMessage, String payload) {
        super(5, requestId, returnCode, returnMessage);
        this.payload = payload;
    }

    public PurchaseModel(String requestId, int returnCode, String returnMessage, String orderId, String payload) {
        super(5, requestId, returnCode, returnMessage);
        this.order_id = orderId;
        this.payload = payload;
    }

    /**
     * Lets a restore report under the api id that ran it, instead of 5.
     */
    public PurchaseModel(int apiId, String requestId, int returnCode, String returnMessage, String orderId, String payload) {
        super(apiId, requestId, returnCode, returnMessage);
        this.order_id = orderId;
        this.payload = payload;
    }
}
