/*
 * Response type adding a UrlPreviewContext payload, null until setContext stores one.
 */
package com.fenvozo.stovesdk.feed.data;

public class UrlPreviewResponse extends ResponseType {
    private UrlPreviewContext context;

    public UrlPreviewContext getContext() {
        return context;
    }

    public void setContext(UrlPreviewContext context) {
        this.context = context;
    }
}
