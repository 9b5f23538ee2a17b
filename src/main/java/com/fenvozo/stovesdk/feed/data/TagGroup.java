/*
 * Mutable description of one tag group: key, type, name, tag list, display type and order, member
 * number, single tag and search type, plus int constants meant for the type and display fields.
 */
package com.fenvozo.stovesdk.feed.data;

import java.util.List;

public class TagGroup {

	/**
	 * These are plain int constants. No setter here checks that tag_group_type or display_type
	 * holds one of them, so any int is accepted, and an unset field reads 0, which matches none of
	 * them.
	 */
	public static final int TYPE_TAG = 1;
	public static final int TYPE_MEMBER_NO = 2;
	public static final int VISIBLE = 1;
	public static final int INVISIBLE = 2;

	/**
	 * Its value spells the name of the tag_group_key field below.
	 */
	public static final String TagGroupKey = "tag_group_key";

	private String tag_group_key;
	private int tag_group_type;
	private String tag_group_name;
	private List<String> tag_list;
	private int display_type;
	private int display_order;
	private long member_no;
	private String tag;
	private String search_type;

	public String getTag_group_key() {
		return tag_group_key;
	}

	public void setTag_group_key(String tag_group_key) {
		this.tag_group_key = tag_group_key;
	}

	public int getTag_group_type() {
		return tag_group_type;
	}

	public void setTag_group_type(int tag_group_type) {
		this.tag_group_type = tag_group_type;
	}

	public String getTag_group_name() {
		return tag_group_name;
	}

	public void setTag_group_name(String tag_group_name) {
		this.tag_group_name = tag_group_name;
	}

	public List<String> getTag_list() {
		return tag_list;
	}

	/**
	 * Stores the caller's list itself, so later changes to that list show through getTag_list.
	 */
	public void setTag_list(List<String> tag_list) {
		this.tag_list = tag_list;
	}

	public int getDisplay_type() {
		return display_type;
	}

	public void setDisplay_type(int display_type) {
		this.display_type = display_type;
	}

	public int getDisplay_order() {
		return display_order;
	}

	public void setDisplay_order(int display_order) {
		this.display_order = display_order;
	}

	public long getMember_no() {
		return member_no;
	}

	public void setMember_no(long member_no) {
		this.member_no = member_no;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getSearch_type() {
		return search_type;
	}

	public void setSearch_type(String search_type) {
		this.search_type = search_type;
	}

}
