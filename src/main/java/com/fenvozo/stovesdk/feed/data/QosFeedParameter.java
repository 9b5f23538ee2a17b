/*
 * Mutable bundle of feed inputs: a tag group key, an ExtensionTag, an image string, a FeedInfo, a
 * tag list string and two flags, each stored and returned without checks.
 */
package com.fenvozo.stovesdk.feed.data;

public class QosFeedParameter {

	private String tagGroupKey;
	private ExtensionTag extensionTag;
	private String image;
	private FeedInfo feedInfo;
	private boolean isUpdate;
	private String tagList;
	private boolean isFirstPage;

	public String getTagGroupKey() {
		return tagGroupKey;
	}

	public void setTagGroupKey(String tagGroupKey) {
		this.tagGroupKey = tagGroupKey;
	}

	/**
	 * This alias pair reads and writes the same tagGroupKey field, so the snake_case and camelCase
	 * accessors always see one value, and setting either overwrites the other.
	 */
	public String getTag_group_key() {
		return tagGroupKey;
	}

	public void setTag_group_key(String tag_group_key) {
		this.tagGroupKey = tag_group_key;
	}

	public ExtensionTag getExtensionTag() {
		return extensionTag;
	}

	public void setExtensionTag(ExtensionTag extensionTag) {
		this.extensionTag = extensionTag;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public FeedInfo getFeedInfo() {
		return feedInfo;
	}

	public void setFeedInfo(FeedInfo feedInfo) {
		this.feedInfo = feedInfo;
	}

	/**
	 * Both flags read false until their setters run.
	 */
	public boolean isUpdate() {
		return isUpdate;
	}

	public void setUpdate(boolean isUpdate) {
		this.isUpdate = isUpdate;
	}

	public String getTagList() {
		return tagList;
	}

	public void setTagList(String tagList) {
		this.tagList = tagList;
	}
	
	public boolean isFirstPage() {
		return isFirstPage;
	}

	public void setFirstPage(boolean isFirstPage) {
		this.isFirstPage = isFirstPage;
	}
}
