/*
 * A BaseResult subclass carrying one Gson JsonObject in context. Both constructors pass the fixed
 * api id 40, and the no-argument constructor uses an empty result and message with code 0.
 */
package com.fenvozo.stovesdkcore.models;

import com.google.gson.JsonObject;

public class CheckOfferwallExistResult extends BaseResult {

	private JsonObject context;

	public CheckOfferwallExistResult() {
		super(40, "" ,0, "");
	}

	public CheckOfferwallExistResult(String result, int code, String message) {
		super(40, result, code, message);
	}

	public JsonObject getContext() {
		return context;
	}

	public void setContext(JsonObject context) {
		this.context = context;
	}
}
