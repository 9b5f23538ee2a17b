package com.fenvozo.stovesdk.feed.data;

/**
 * One image handed over by the feed page to the image viewer: its URL and pixel size.
 */
public class FeedImage {

    private String src;
    /**
     * w and h are 0 when no size was set.
     */
    private int w;
    private int h;

    public String getSrc() {
        return src;
    }

    public void setSrc(String src) {
        this.src = src;
    }

    public int getW() {
        return w;
    }

    public void setW(int w) {
        this.w = w;
    }

    public int getH() {
        return h;
    }

    public void setH(int h) {
        this.h = h;
    }
}
