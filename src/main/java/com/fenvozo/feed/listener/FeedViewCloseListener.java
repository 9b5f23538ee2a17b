package com.fenvozo.feed.listener;

import android.view.View;

/**
 * Told when a feed or community window closes or goes back; the view may be null.
 */
public interface FeedViewCloseListener {
    /**
     * Implementations must accept a null view in both methods.
     */
    void onClose(View view);

    void onBack(View view);
}
