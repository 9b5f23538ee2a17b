package com.fenvozo.stovesdkcore.models.billing;

import com.fenvozo.stovesdkcore.models.BaseResult;

/**
 * Server answer to an order request: the SDK order id and payload (and, for MyCard, the auth code
 * of the pay page) in context.
 */
public class OrderResult extends BaseResult {

    /**
     * Set only by deserialization. It is null when the reply has no context.
     */
    private Context context;

    public OrderResult(int apiId, String requestId) {
        super(apiId, requestId);
    }

    public Context getContext() {
        return context;
    }

    public static class Context {

        private String order_id;
        private String payload;
        /**
         * Only MyCard replies carry authCode. For other orders it stays null.
         */
        private String authCode;

        public String getOrderID() {
            return order_id;
        }

        public String getPayload() {
            return payload;
        }

        public String getAuthCode() {
            return authCode;
        }
    }
}
