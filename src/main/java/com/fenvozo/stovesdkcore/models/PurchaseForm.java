package com.fenvozo.stovesdkcore.models;

/**
 * Who an order is for: the buyer (Self), another member (Gift) or another character by nickname
 * number (GiftNick). Unknown until set.
 */
public enum PurchaseForm {
    /**
     * Unknown is the value to use before the form is known. Code that switches on this enum must
     * handle it.
     */
    Self, Gift, GiftNick, Unknown
}
