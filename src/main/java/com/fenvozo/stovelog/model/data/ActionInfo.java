/*
 * Holds one action: its type and a Gson JsonObject of parameters. It has only plain getters and
 * setters with no checks, so either value may be null.
 */
package com.fenvozo.stovelog.model.data;

import com.google.gson.JsonObject;

public class ActionInfo {
	private String action_type;
	private JsonObject action_param;

	public String getAction_type() {
		return action_type;
	}
	public void setAction_type(String action_type) {
		this.action_type = action_type;
	}
	public JsonObject getAction_param() {
		return action_param;
	}
	public void setAction_param(JsonObject action_param) {
		this.action_param = action_param;
	}
}
