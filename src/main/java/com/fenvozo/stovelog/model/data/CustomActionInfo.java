/*
 * Holds a custom action: a type, two category levels, one simple value, and a free-form JsonObject
 * of parameters. The accessors only read or assign, with no validation or defaults.
 */
package com.fenvozo.stovelog.model.data;

import com.google.gson.JsonObject;

public class CustomActionInfo {
	private String action_type;
	private String action_category1;
	private String action_category2;
	private String action_simple_value;
	/**
	 * The same Gson JsonObject type as in ActionInfo; it is stored as given, without a copy.
	 */
	private JsonObject action_param;

	public String getAction_type() {
		return action_type;
	}
	public void setAction_type(String action_type) {
		this.action_type = action_type;
	}
	public String getAction_category1() {
		return action_category1;
	}
	public void setAction_category1(String action_category1) {
		this.action_category1 = action_category1;
	}
	public String getAction_category2() {
		return action_category2;
	}
	public void setAction_category2(String action_category2) {
		this.action_category2 = action_category2;
	}
	public String getAction_simple_value() {
		return action_simple_value;
	}
	public void setAction_simple_value(String action_simple_value) {
		this.action_simple_value = action_simple_value;
	}
	public JsonObject getAction_param() {
		return action_param;
	}
	public void setAction_param(JsonObject action_param) {
		this.action_param = action_param;
	}
}
