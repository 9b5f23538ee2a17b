/*
 * Keeps the feed access token, refresh token and expiry string in one private SharedPreferences
 * file. setFeedAccessToken writes all three, updateFeedAccessToken writes them but keeps the
 * stored access token when the new one is empty, and removeFeedAccessToken wipes the file. Getters
 * return "" when nothing is stored. QosHttpManager reads the access token for its authorization
 * header.
 */
package com.fenvozo.stovesdk.feed.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.fenvozo.stovesdk.feed.data.FeedAccessTokenContext;

/**
 * Stores the feed / community online access token pair.
 */
public class QosFeedPreference {

    private static final String PREFERENCES_NAME = "StoveSDK_Feed";
    private static final String KEY_ACCESS_TOKEN = "feed_access_token";
    private static final String KEY_REFRESH_TOKEN = "feed_refresh_token";
    /**
     * Stores whatever string getExpireToDateString returns, without parsing or checking it here.
     */
    private static final String KEY_EXPIRE_DATE = "feed_expire_date";

    private static SharedPreferences getPreferences(Context context) {
        // Every method opens the same file name in MODE_PRIVATE, so they all share one store.
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static void setFeedAccessToken(Context context, FeedAccessTokenContext token) {
        // apply() writes to disk in the background, but getters called afterwards already see the
        // new values in memory.
        getPreferences(context).edit()
                .putString(KEY_ACCESS_TOKEN, token.getAccess_token())
                .putString(KEY_REFRESH_TOKEN, token.getRefresh_token())
                .putString(KEY_EXPIRE_DATE, token.getExpireToDateString())
                .apply();
    }

    /**
     * Stores a refreshed pair; an empty access token in the answer keeps the stored one.
     */
    public static void updateFeedAccessToken(Context context, FeedAccessTokenContext token) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        // TextUtils.isEmpty treats both null and "" as empty, so either one keeps the old access
        // token.
        if (!TextUtils.isEmpty(token.getAccess_token())) {
            editor.putString(KEY_ACCESS_TOKEN, token.getAccess_token());
        }
        // The refresh token and expiry are overwritten on every update, even when the answer lacks
        // them.
        editor.putString(KEY_REFRESH_TOKEN, token.getRefresh_token())
                .putString(KEY_EXPIRE_DATE, token.getExpireToDateString())
                .apply();
    }

    public static String getFeedAccessToken(Context context) {
        // Returns "" rather than null when no token is stored.
        return getPreferences(context).getString(KEY_ACCESS_TOKEN, "");
    }

    public static String getFeedRefreshToken(Context context) {
        return getPreferences(context).getString(KEY_REFRESH_TOKEN, "");
    }

    public static void setFeedRefreshToken(Context context, String refreshToken) {
        getPreferences(context).edit().putString(KEY_REFRESH_TOKEN, refreshToken).apply();
    }

    public static void removeFeedAccessToken(Context context) {
        // clear() removes every key in this file, including the refresh token and expiry, not only
        // the access token.
        getPreferences(context).edit().clear().apply();
    }
}
