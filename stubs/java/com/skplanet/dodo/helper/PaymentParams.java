// Stand-in for OneStore's (SK planet) PaymentParams of the in-app purchase plugin com.skplanet.dodo,
// which ships with the store's SDK and is served by no registry: what one payment request asks for.
package com.skplanet.dodo.helper;

public class PaymentParams {
    private final String appId;
    private final String productId;
    private final String tid;

    private PaymentParams(Builder b) {
        appId = b.appId;
        productId = b.productId;
        tid = b.tid;
    }

    public String getAppId() {
        return appId;
    }

    public String getProductId() {
        return productId;
    }

    public String getTid() {
        return tid;
    }

    public static class Builder {
        private final String appId;
        private final String productId;
        private String tid;

        public Builder(String appId, String productId) {
            this.appId = appId;
            this.productId = productId;
        }

        public Builder addTid(String tid) {
            this.tid = tid;
            return this;
        }

        public PaymentParams build() {
            return new PaymentParams(this);
        }
    }
}
