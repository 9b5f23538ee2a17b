package com.fenvozo.stovesdkcore.models;

/**
 * Market item list (api 15) or store prices for given items (api 41); the items are in context.
 */
public class GetMarketGameListResult extends BaseResult {

    /**
     * Stays null until setContext is called, so callers must check it before reading items.
     */
    private ItemContext context;

    /**
     * The api id is passed in because one class serves both api 15 and api 41.
     */
    public GetMarketGameListResult(int apiId, String requestId, int returnCode, String returnMessage) {
        super(apiId, requestId, returnCode, returnMessage);
    }

    public ItemContext getContext() {
        return context;
    }

    public void setContext(ItemContext context) {
        this.context = context;
    }
}
