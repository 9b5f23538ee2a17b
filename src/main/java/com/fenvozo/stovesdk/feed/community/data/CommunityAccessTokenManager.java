package com.fenvozo.stovesdk.feed.community.data;

import android.content.Context;

import com.fenvozo.stovesdk.feed.data.FeedAccessTokenContext;
import com.fenvozo.stovesdk.feed.utils.QosFeedPreference;
import com.fenvozo.stovesdkcore.data.Stove;

/**
 * Tokens of the community: the SDK's mobile access token, and the online access token pair kept
 * in QosFeedPreference. Also guards the community page against asking for a new online token
 * again and again.
 */
public class CommunityAccessTokenManager {

    /**
     * A page asking for an online token again within this time after the last request is taken
     * as failing, and the community closes.
     */
    private static final long REQUEST_OAT_INTERVAL = 10 * 1000L;

    /**
     * 0 means no request yet, and makes isOverTimeResquestOAT true. It is static, so one value
     * serves the whole process.
     */
    private static long mLastTimeRequestOAT = 0;

    public static String getMobileAccessToken(Context context) {
        return Stove.getAccessToken(context);
    }

    public static String getOnlineAccessToken(Context context) {
        return QosFeedPreference.getFeedAccessToken(context);
    }

    public static void setOnlineAccessToken(Context context, FeedAccessTokenContext token) {
        QosFeedPreference.setFeedAccessToken(context, token);
    }

    public static String getOnlineRefreshToken(Context context) {
        return QosFeedPreference.getFeedRefreshToken(context);
    }

    public static void setOnlineRefreshToken(Context context, String refreshToken) {
        QosFeedPreference.setFeedRefreshToken(context, refreshToken);
    }

    /**
     * Clears the stored tokens and resets the timer, so the next online token request is allowed
     * at once.
     */
    public static void removeAllToken(Context context) {
        QosFeedPreference.removeFeedAccessToken(context);
        mLastTimeRequestOAT = 0;
    }

    public static void initLastTimeResquestOAT(Context context) {
        mLastTimeRequestOAT = 0;
    }

    public static void setLastTimeResquestOAT(Context context) {
        mLastTimeRequestOAT = System.currentTimeMillis();
    }

    /**
     * Example: last request at t. Asking at t+5000 gives false, and at t+10001 gives true; exactly
     * t+10000 still gives false.
     */
    public static boolean isOverTimeResquestOAT(Context context) {
        return System.currentTimeMillis() - mLastTimeRequestOAT > REQUEST_OAT_INTERVAL;
    }
}
