/*
 * Builds a purchase event. After the base build, the action type is set to "purchase" and the
 * purchase fields become the action param, so any param set on the base builder is dropped.
 * Optional purchaseData JSON is nested under the extra key.
 */
package com.fenvozo.stovelog.model.builder;

import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.fenvozo.stovelog.model.data.ActionInfo;
import com.fenvozo.stovelog.model.data.Event;
import com.fenvozo.stovelog.model.data.PurchaseInfo;

/**
 * 결제 관련 로그
 *
 */
public class PurchaseLogBuilder extends BaseLogBuilder {
    private String purchaseType = null;
    private String itemId = null;
    private String itemName = null;
    private String cashType = null;
    private String price = null;
    private String currency = null;
    private String purchaseData = null;

    public PurchaseLogBuilder setPurchaseType(String purchaseType) {
        this.purchaseType = purchaseType;
        return this;
    }

    public PurchaseLogBuilder setItemId(String itemId) {
        this.itemId = itemId;
        return this;
    }

    public PurchaseLogBuilder setItemName(String itemName) {
        this.itemName = itemName;
        return this;
    }

    public PurchaseLogBuilder setCashType(String cashType) {
        this.cashType = cashType;
        return this;
    }

    public PurchaseLogBuilder setPrice(String price) {
        this.price = price;
        return this;
    }

    public PurchaseLogBuilder setCurrency(String currency) {
        this.currency = currency;
        return this;
    }

    public PurchaseLogBuilder setPurchaseData(String purchaseData) {
        this.purchaseData = purchaseData;
        return this;
    }

    @Override
    public Event build() {
        Event event = super.build();

        PurchaseInfo pi = new PurchaseInfo();
        pi.setPurchase_type(purchaseType == null ? "" : purchaseType);
        pi.setItem_id(itemId == null ? "" : itemId);
        pi.setItem_name(itemName == null ? "" : itemName);
        pi.setCash_type(cashType == null ? "" : cashType);
        pi.setPrice(price == null ? "" : price);
        pi.setCurrency(currency == null ? "" : currency);

        ActionInfo ai = event.getAction_info();
        ai.setAction_type("purchase");

        // Converting to a JsonObject makes the param a tree that can take the extra member. Every
        // purchase field was set to a string, never null.
        JsonObject je = gson.fromJson(gson.toJson(pi), JsonObject.class);
        ai.setAction_param(je);
        // Blank purchaseData adds nothing. Text that Gson cannot parse as a JSON object throws
        // JsonSyntaxException and is skipped, leaving only the purchase fields.
        if (purchaseData != null && purchaseData.trim().length() > 0) {
            try {
                JsonObject jo = gson.fromJson(purchaseData, JsonObject.class);
                ai.getAction_param().add("extra", jo);
            } catch (JsonSyntaxException e) {
                // jsonSyntax 오류 발생시 purchaseData를 Action Param의 extra 매개변수에 추가하지 않는다.
            }

        }

        event.setAction_info(ai);


        return event;
    }
}
