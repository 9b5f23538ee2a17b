package com.fenvozo.stovesdk.feed.community.data;

import com.google.gson.JsonObject;

/**
 * One file handed in by the game for the community writer: type IMAGE, MOVIE or MUSIC, its path
 * and optional meta content.
 */
public class CommunityMedia {

    private String type;
    private String path;
    /**
     * Optional; the JsonObject is kept as given, not copied.
     */
    private JsonObject meta_content;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public JsonObject getMetaContent() {
        return meta_content;
    }

    public void setMetaContent(JsonObject meta_content) {
        this.meta_content = meta_content;
    }
}
