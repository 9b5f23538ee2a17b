/*
 * Data holder for one gallery grid cell: the image's uid, Uri, name and decoded bitmap, plus
 * whether it is selected and its position in the selection order. Setters do not check values or
 * keep them in sync.
 */
package com.fenvozo.stovesdk.feed.imagegallery;

import android.graphics.Bitmap;
import android.net.Uri;

/**
 * One cell of the image gallery grid: a MediaStore image (or the camera tile) and its selection
 * order.
 */
public class QOSImageGalleryItem {

    private int uid;
    private Uri uri;
    private String displayName;
    /**
     * The decoded Bitmap stays referenced here until it is replaced or the item is dropped.
     */
    private Bitmap bitmap;
    /**
     * selected and index are set separately, so clearing this flag does not reset index.
     */
    private boolean selected;
    private int index;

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

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
