/*
 * Holds the six purchase values as plain Strings set by the caller. Nothing here checks or
 * converts them, and unset fields stay null.
 */
package com.fenvozo.stovelog.model.data;

/**
 * Purchase fields of a purchase log; serialized as the action_param of its action_info.
 */
public class PurchaseInfo {
	private String purchase_type;
	private String item_id;
	private String item_name;
	private String cash_type;
	/**
	 * A String, not a number, so no rounding or parsing happens here; its format goes with
	 * currency as the caller gives it.
	 */
	private String price;
	private String currency;

	public String getPurchase_type() {
		return purchase_type;
	}
	public void setPurchase_type(String purchase_type) {
		this.purchase_type = purchase_type;
	}
	public String getItem_id() {
		return item_id;
	}
	public void setItem_id(String item_id) {
		this.item_id = item_id;
	}
	public String getItem_name() {
		return item_name;
	}
	public void setItem_name(String item_name) {
		this.item_name = item_name;
	}
	public String getCash_type() {
		return cash_type;
	}
	public void setCash_type(String cash_type) {
		this.cash_type = cash_type;
	}
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public String getCurrency() {
		return currency;
	}
	public void setCurrency(String currency) {
		this.currency = currency;
	}
}
