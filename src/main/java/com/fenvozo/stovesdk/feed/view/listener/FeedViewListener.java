package com.fenvozo.stovesdk.feed.view.listener;

import com.fenvozo.stovesdk.feed.data.FeedImageList;

/**
 * Host of a feed content view. Only closing is required: the other calls come from the feed
 * main view, and a host without those widgets (the community fragment) ignores them.
 */
public interface FeedViewListener {
    /**
     * The only call every host must implement; all the others default to doing nothing.
     */
    void closeContentView(int returnCode, String returnMessage);

    /**
     * The image viewer opens only in hosts that override this.
     */
    default void openImageViewer(FeedImageList imageList) {
    }

    default void enableBackButton(boolean enable) {
    }

    default void enableToggleButton(boolean enable) {
    }

    default void resetHeightRuler() {
    }

    default void showProgressBar() {
    }

    default void hideProgressBar() {
    }
}
