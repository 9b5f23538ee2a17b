package com.fenvozo.stovesdk.feed.utils;

/**
 * Flags set by the feed writer and watched by the feed view's thread: a card was posted, or the
 * writer was left without posting.
 */
public class CreateFeedWatcher {

    private static CreateFeedWatcher mInstance;

    /**
     * The flags are volatile so the feed view's thread sees writes made on another thread without
     * locking. Setting both flags takes two separate writes, not one atomic change.
     */
    private volatile boolean isCreateFeed;
    private volatile boolean isForceStop;

    public static synchronized CreateFeedWatcher getInstance() {
        if (mInstance == null) {
            mInstance = new CreateFeedWatcher();
        }
        return mInstance;
    }

    public boolean isCreateFeed() {
        return isCreateFeed;
    }

    public void setCreateFeed(boolean isCreateFeed) {
        this.isCreateFeed = isCreateFeed;
    }

    public boolean isForceStop() {
        return isForceStop;
    }

    public void setForceStop(boolean isForceStop) {
        this.isForceStop = isForceStop;
    }
}
