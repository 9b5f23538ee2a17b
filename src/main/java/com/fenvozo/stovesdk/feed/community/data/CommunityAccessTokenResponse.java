package com.fenvozo.stovesdk.feed.community.data;

import com.fenvozo.stovesdk.feed.data.FeedAccessTokenResponse;

/**
 * Response of GetOnlineAccessToken / GetReOnlineAccessToken: the same token answer as the feed's.
 */
public class CommunityAccessTokenResponse extends FeedAccessTokenResponse {
}
