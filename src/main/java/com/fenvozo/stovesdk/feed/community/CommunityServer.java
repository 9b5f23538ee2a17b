package com.fenvozo.stovesdk.feed.community;

import com.fenvozo.stovesdk.feed.network.App;

/**
 * Base of the community network classes: builds URLs on the game-info API host chosen by
 * QosFeedSDK.initURL().
 */
public class CommunityServer {

    protected String getUrl(String path, String action) {
        // No slash is added between the host and path, only between path and action.
        return App.PLAY_STOVE_API + path + "/" + action;
    }
}
