package com.fenvozo.stovesdkcore.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenvozo.stovesdkcore.models.OnlineAccessTokenResponse;

/**
 * Keeps the online access token pair that the issue and refresh loaders receive, for the
 * friend, profile and stats requests that authorize with it.
 */
public class StoveOnlineAccessTokenShare {

    private final static String PREFERENCES_NAME = "StoveSDK_OnlineAccessToken";
    private final static String KEY_ONLINE_ACCESS_TOKEN = "key_online_access_token";
    private final static String KEY_ONLINE_REFRESH_TOKEN = "key_online_refresh_token";

    /**
     * MODE_PRIVATE keeps the file readable only by this app. The same named file is returned on
     * every call.
     */
    private static SharedPreferences getInstance(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Stores the tokens of the response's context; a response without context changes nothing.
     */
    public static void setOnlineAccessToken(Context context, OnlineAccessTokenResponse response) {
        if (response == null || response.getContext() == null) {
            return;
        }
        // Both tokens go in one edit, so they change together. apply updates memory at once and
        // writes to disk in the background. A null token removes its key.
        getInstance(context).edit()
                .putString(KEY_ONLINE_ACCESS_TOKEN, response.getContext().getAccess_token())
                .putString(KEY_ONLINE_REFRESH_TOKEN, response.getContext().getRefresh_token())
                .apply();
    }

    public static String getOnlineAccessToken(Context context) {
        // Null when no token has been stored.
        return getInstance(context).getString(KEY_ONLINE_ACCESS_TOKEN, null);
    }

    public static String getOnlineRefreshToken(Context context) {
        return getInstance(context).getString(KEY_ONLINE_REFRESH_TOKEN, null);
    }
}
