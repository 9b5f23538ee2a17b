package com.fenvozo.stovesdkcore.models.billing;

import com.fenvozo.stovesdkcore.models.BaseResult;

/**
 * Server answer to an item info request: the store's item id, price, type and subscription flag
 * in context.
 */
public class ItemInfoResult extends BaseResult {

    private Context context;

    public ItemInfoResult(int apiId, String requestId) {
        super(apiId, requestId);
    }

    public Context getContext() {
        return context;
    }

    public static class Context {

        /**
         * Field names are the reply's keys and mix camel case and snake case. Renaming one leaves
         * its getter returning null.
         */
        private String marketItemID;
        /**
         * The price is kept as the text the server sends. It is not parsed into a number.
         */
        private String price;
        private String itemType;
        /**
         * Kept as text, so callers compare the string value themselves.
         */
        private String subscribe_yn;

        public String getMarketItemID() {
            return marketItemID;
        }

        public String getPrice() {
            return price;
        }

        public String getItemType() {
            return itemType;
        }

        public String getSubscribe_yn() {
            return subscribe_yn;
        }
    }
}
