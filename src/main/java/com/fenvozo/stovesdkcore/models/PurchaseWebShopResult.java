package com.fenvozo.stovesdkcore.models;

/**
 * A web page asked the game to buy an item (api 28).
 */
public class PurchaseWebShopResult extends BaseResult {

    private String item_id;

    public PurchaseWebShopResult(int returnCode, String returnMessage, String itemId) {
        // No request id is set: a web page starts this call, not a game request.
        super(28, null, returnCode, returnMessage);
        this.item_id = itemId;
    }
}
