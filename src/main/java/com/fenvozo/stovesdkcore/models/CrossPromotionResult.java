package com.fenvozo.stovesdkcore.models;

import com.fenvozo.stovesdkcore.utils.StoveGson;
import com.google.gson.JsonElement;

/**
 * Server answer to the cross-promotion (exit popup) request. Its JSON text (toString) is what
 * gets cached for the exit popup screen.
 */
public class CrossPromotionResult extends BaseResult {

    /**
     * A JsonElement keeps whatever JSON shape the server sent.
     */
    private JsonElement context;

    public CrossPromotionResult(int apiId, String requestId) {
        super(apiId, requestId);
    }

    @Override
    public String toString() {
        // The JSON includes the inherited result fields, as written by StoveGson.gson.
        return StoveGson.gson.toJson(this);
    }
}
