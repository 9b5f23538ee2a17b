/*
 * Builds JSON request bodies for the feed API; getRefreshAccessToken puts the two tokens under the
 * keys access_token and refresh_token.
 */
package com.fenvozo.stovesdk.feed.data;

import com.fenvozo.stovesdkcore.utils.StoveLogger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds request bodies of the feed API.
 */
public class RequestParameter {

    public static JSONObject getRefreshAccessToken(String accessToken, String refreshToken) {
        JSONObject param = new JSONObject();
        try {
            param.put("access_token", accessToken);
            param.put("refresh_token", refreshToken);
        } catch (JSONException e) {
            StoveLogger.w("RequestParameter", e.getMessage(), e);
        }
        return param;
    }
}
