/*
 * Plain holder for one feed card: its number, title, text, attached media list and the title,
 * description and image of a linked page's preview. Each field has a getter and setter with no
 * checks, so any field stays null until it is set.
 */
package com.fenvozo.stovesdk.feed.data;

import java.util.List;

/**
 * A feed card as returned by the FeedInfo API, used to fill the writer when a card is edited.
 */
public class FeedInfo {

    private String card_no;
    private String title;
    private String content;
    /**
     * The getter returns this list itself rather than a copy, so changes made through it show up
     * in this object.
     */
    private List<MediaInfo> media_list;
    /**
     * This field and the three after it describe one linked page, but they are set one by one, so
     * some may be filled while others are still null.
     */
    private String preview_url;
    private String preview_url_title;
    private String preview_url_description;
    private String preview_url_image;

    public String getCard_no() {
        return card_no;
    }

    public void setCard_no(String card_no) {
        this.card_no = card_no;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public List<MediaInfo> getMedia_list() {
        return media_list;
    }

    public void setMedia_list(List<MediaInfo> media_list) {
        this.media_list = media_list;
    }

    public String getPreview_url() {
        return preview_url;
    }

    public void setPreview_url(String preview_url) {
        this.preview_url = preview_url;
    }

    public String getPreview_url_title() {
        return preview_url_title;
    }

    public void setPreview_url_title(String preview_url_title) {
        this.preview_url_title = preview_url_title;
    }

    public String getPreview_url_description() {
        return preview_url_description;
    }

    public void setPreview_url_description(String preview_url_description) {
        this.preview_url_description = preview_url_description;
    }

    public String getPreview_url_image() {
        return preview_url_image;
    }

    public void setPreview_url_image(String preview_url_image) {
        this.preview_url_image = preview_url_image;
    }
}
