/*
 * Response type adding a FeedAccessTokenContext payload, null until setContext stores one by
 * reference.
 */
package com.fenvozo.stovesdk.feed.data;

public class FeedAccessTokenResponse extends ResponseType {
    private FeedAccessTokenContext context;


    public FeedAccessTokenContext getContext() {
        return context;
    }

    public void setContext(FeedAccessTokenContext context) {
        this.context = context;
    }

}
