/*
 * Mutable holder for a card number and a temporary card number, both strings that stay null until
 * their setters run.
 */
package com.fenvozo.stovesdk.feed.data;

public class CreateFeedContext {

	private String card_no;
	private String temp_card_no;

	public String getCard_no() {
		return card_no;
	}

	public void setCard_no(String card_no) {
		this.card_no = card_no;
	}

	public String getTemp_card_no() {
		return temp_card_no;
	}

	public void setTemp_card_no(String temp_card_no) {
		this.temp_card_no = temp_card_no;
	}
}
