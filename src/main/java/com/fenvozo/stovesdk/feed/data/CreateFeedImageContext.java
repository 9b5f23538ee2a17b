/*
 * Mutable holder for one media entry of a feed card: card and temporary card numbers, media number
 * and type, file size, thumbnail and media URLs, and image height and width. Each value has its
 * own getter and setter, and none of them checks its value.
 */
package com.fenvozo.stovesdk.feed.data;

public class CreateFeedImageContext {

	private String card_no;
	private String temp_card_no;
	private String media_no;
	private String media_type;
	/**
	 * The size and both image dimensions are int fields, so they read 0, not null, until set, and
	 * any int, negative included, is accepted.
	 */
	private int file_size;
	private String thumb_url;
	private String media_url;
	private int img_height;
	private int img_width;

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

	public String getMedia_no() {
		return media_no;
	}

	public void setMedia_no(String media_no) {
		this.media_no = media_no;
	}

	public String getMedia_type() {
		return media_type;
	}

	public void setMedia_type(String media_type) {
		this.media_type = media_type;
	}

	public int getFile_size() {
		return file_size;
	}

	public void setFile_size(int file_size) {
		this.file_size = file_size;
	}

	public String getThumb_url() {
		return thumb_url;
	}

	public void setThumb_url(String thumb_url) {
		this.thumb_url = thumb_url;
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
}
