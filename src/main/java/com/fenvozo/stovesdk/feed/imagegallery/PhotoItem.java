/*
 * Data holder for one image in the feed writer, used either for a locally picked image (uid, Uri,
 * URI string) or for one already on the server (media number, preview and full URLs). Setters
 * store values independently and keep nothing in sync. requestMultipart in QosHttpManager falls
 * back to getUri() when its "image" parameter does not resolve to a file.
 */
package com.fenvozo.stovesdk.feed.imagegallery;

import android.net.Uri;

/**
 * An image of the feed writer: a picked local image (uid, URI, path) or one already on the server
 * (media number, URLs).
 */
public class PhotoItem {

    private int uid;
    private Uri uri;
    /**
     * Kept apart from uri, and setUri does not update it, so the two can differ.
     */
    private String uriString;
    private boolean upload;
    private boolean googleDrive;
    private String previewUrl;
    private String url;
    /**
     * Stays 0 until it is set, and uid also defaults to 0.
     */
    private long mediaNo;

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public String getUriString() {
        return uriString;
    }

    public void setUriString(String uriString) {
        this.uriString = uriString;
    }

    public boolean isUpload() {
        return upload;
    }

    public void setUpload(boolean upload) {
        this.upload = upload;
    }

    public boolean isGoogleDrive() {
        return googleDrive;
    }

    public void setGoogleDrive(boolean googleDrive) {
        this.googleDrive = googleDrive;
    }

    public String getPreviewUrl() {
        return previewUrl;
    }

    public void setPreviewUrl(String previewUrl) {
        this.previewUrl = previewUrl;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * True only for a non-null, non-empty url, so a blank string "" counts as no URL.
     */
    public boolean hasUrl() {
        return url != null && !url.isEmpty();
    }

    public long getMediaNo() {
        return mediaNo;
    }

    public void setMediaNo(long mediaNo) {
        this.mediaNo = mediaNo;
    }
}
