package com.fenvozo.stovesdk.feed.community.data;

import com.fenvozo.stovesdk.feed.data.ExtensionTag;

import java.util.List;

/**
 * Launch parameters of the community window (the LaunchUI JSON): board, extension tags and media
 * to upload.
 */
public class CommunityParam {

    private String board_key;
    private ExtensionTag extension;
    /**
     * The list is held as given, not copied, so a caller changing it changes this param.
     */
    private List<CommunityMedia> media;

    public String getBoardKey() {
        return board_key;
    }

    public void setBoardKey(String board_key) {
        this.board_key = board_key;
    }

    public ExtensionTag getExtension() {
        return extension;
    }

    public void setExtension(ExtensionTag extension) {
        this.extension = extension;
    }

    public List<CommunityMedia> getMedia() {
        return media;
    }

    public void setMedia(List<CommunityMedia> media) {
        this.media = media;
    }
}
