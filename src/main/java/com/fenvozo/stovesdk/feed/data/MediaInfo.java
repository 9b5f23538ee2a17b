/*
 * Mutable description of one media item: its number, media and service type, preview and media
 * URLs, image size and a JSON meta object, each behind a getter and setter.
 */
package com.fenvozo.stovesdk.feed.data;

import com.google.gson.JsonObject;

public class MediaInfo {

	private static final long serialVersionUID = 1L;

	private long media_no;
	private String media_type;
	private String service_type;

	private String preview_url;
	private String media_url;
	private int img_height;
	private int img_width;

	/**
	 * Null until setMeta_content is first called; after that it is never null, because the setter
	 * swaps a null argument for a new empty JsonObject.
	 */
	private JsonObject meta_content;

	public long getMedia_no() {
		return media_no;
	}

	public void setMedia_no(long media_no) {
		this.media_no = media_no;
	}

	public String getMedia_type() {
		return media_type;
	}

	public void setMedia_type(String media_type) {
		this.media_type = media_type;
	}

	public String getService_type() {
		return service_type;
	}

	public void setService_type(String service_type) {
		this.service_type = service_type;
	}

	public String getPreview_url() {
		return preview_url;
	}

	public void setPreview_url(String preview_url) {
		this.preview_url = preview_url;
	}

	public String getMedia_url() {
		return media_url;
	}

	public void setMedia_url(String media_url) {
		this.media_url = media_url;
	}

	public int getImg_height() {
		return img_height;
	}

	public void setImg_height(int img_height) {
		this.img_height = img_height;
	}

	public int getImg_width() {
		return img_width;
	}

	public void setImg_width(int img_width) {
		this.img_width = img_width;
	}

	public JsonObject getMeta_content() {
		
		return meta_content;
	}

	public void setMeta_content(JsonObject meta_content) {
		// Normalizing here lets readers call methods on the returned object without a null check,
		// once any setter call has happened.
		if(meta_content == null) {
			this.meta_content = new JsonObject();			
		} else {
			this.meta_content = meta_content;
		}
	}
}
