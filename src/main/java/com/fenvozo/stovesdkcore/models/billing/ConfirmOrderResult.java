package com.fenvozo.stovesdkcore.models.billing;

import com.fenvozo.stovesdkcore.models.BaseResult;

/**
 * Server answer to confirming an order: the SDK order id and payload in context.
 */
public class ConfirmOrderResult extends BaseResult {

    /**
     * Set only by deserialization. It is null when the reply has no context, so callers check it
     * before use.
     */
    private Context context;

    public ConfirmOrderResult(int apiId, String requestId) {
        super(apiId, requestId);
    }

    public Context getContext() {
        return context;
    }

    public static class Context {

        /**
         * Field names are the reply's keys. getOrderID reads order_id.
         */
        private String order_id;
        private String payload;

        public String getOrderID() {
            return order_id;
        }

        public String getPayload() {
            return payload;
        }
    }
}
