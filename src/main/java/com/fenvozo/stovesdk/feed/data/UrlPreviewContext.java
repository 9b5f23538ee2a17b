package com.fenvozo.stovesdk.feed.data;

/**
 * Preview of a URL found in a feed text: page title, description and image URL.
 */
public class UrlPreviewContext {

    private String title;
    private String description;
    /**
     * image is the URL of the preview picture, kept as text; nothing in this class loads it.
     */
    private String image;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
