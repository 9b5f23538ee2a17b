/*
 * Holds the character fields of a log event. Each getter and setter only reads or assigns its
 * field, with no validation.
 */
package com.fenvozo.stovelog.model.data;

public class CharacterInfo {
	/**
	 * A long that reads 0 until it is set; every other field here is a String that reads null
	 * until set.
	 */
	private long character_no;
	private String character_id;
	private String character_name;
	private String character_class;
	/**
	 * Kept as text rather than a number, so any format the caller gives passes through unchanged.
	 */
	private String level;
	private String server_id;
	private String world_id;
	private String party_name;

	public long getCharacter_no() {
		return character_no;
	}
	public void setCharacter_no(long character_no) {
		this.character_no = character_no;
	}
	public String getCharacter_id() {
		return character_id;
	}
	public void setCharacter_id(String character_id) {
		this.character_id = character_id;
	}
	public String getCharacter_name() {
		return character_name;
	}
	public void setCharacter_name(String character_name) {
		this.character_name = character_name;
	}
	public String getCharacter_class() {
		return character_class;
	}
	public void setCharacter_class(String character_class) {
		this.character_class = character_class;
	}
	public String getLevel() {
		return level;
	}
	public void setLevel(String level) {
		this.level = level;
	}
	public String getServer_id() {
		return server_id;
	}
	public void setServer_id(String server_id) {
		this.server_id = server_id;
	}
	public String getWorld_id() {
		return world_id;
	}
	public void setWorld_id(String world_id) {
		this.world_id = world_id;
	}
	public String getParty_name() {
		return party_name;
	}
	public void setParty_name(String party_name) {
		this.party_name = party_name;
	}
}
