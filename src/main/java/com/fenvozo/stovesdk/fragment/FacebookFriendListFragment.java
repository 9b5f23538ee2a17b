/*
 * Runs one Graph API friends query and reports the outcome without showing anything. onViewCreated
 * initializes the Facebook SDK if needed and stops with 39006 when there is no usable access
 * token. It then builds the query parameters from the JSON in the intent's palmple_message and
 * sends the request asynchronously. The callback reports either a failure or the success JSON, and
 * every path finishes the fragment.
 */
package com.fenvozo.stovesdk.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.fenvozo.stovesdkcore.core.StoveNotifier;
import com.fenvozo.stovesdkcore.fragment.StoveCoreFragment;
import com.fenvozo.stovesdkcore.models.BaseResult;
import com.fenvozo.stovesdkcore.utils.StoveLogger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * View-less screen 123 (api 23): reads the signed-in Facebook user's friends who use this app
 * (Graph "me/friends") and reports them as "friends_info". The game may pass "fields", "limit" and
 * the "nextpath" of an earlier result to read the next page.
 */
public class FacebookFriendListFragment extends StoveCoreFragment {
    private static final String TAG = "FacebookFriendListFragment";

    private String requestId;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // An empty plain View; the screen exists only to run the request.
        return new View(getActivity());
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        requestId = getActivity().getIntent().getStringExtra("palmple_requestid");

        // The SDK is initialized only when needed, before the current access token is read.
        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.sdkInitialize(getActivity().getApplicationContext());
        }
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // An expired token is treated as not logged in, the same as a missing one.
        if (accessToken == null || accessToken.isExpired()) {
            StoveNotifier.notifyBaseModel(new BaseResult(23, requestId, 39006, "No Logged in"));
            finish();
            return;
        }

        Bundle parameters = new Bundle();
        // A missing or malformed message is logged. The request still goes out with whatever
        // parameters were read before the error, or with none.
        try {
            JSONObject message = new JSONObject(getActivity().getIntent().getStringExtra("palmple_message"));
            if (!TextUtils.isEmpty(message.optString("fields"))) {
                parameters.putString("fields", message.optString("fields"));
            }
            // limit is sent whenever the key is present, even if its value is empty. nextpath
            // becomes Graph's "after" cursor, so passing the nextpath of an earlier result asks
            // for the following page.
            if (message.has("limit")) {
                parameters.putString("limit", message.optString("limit"));
            }
            if (!TextUtils.isEmpty(message.optString("nextpath"))) {
                parameters.putString("after", message.optString("nextpath"));
            }
        } catch (Exception e) {
            StoveLogger.w(TAG, e.getMessage(), e);
        }

        new GraphRequest(accessToken, "me/friends", parameters, HttpMethod.GET, new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                JSONObject body = response.getJSONObject();
                // A Graph error and a missing body both report code -1. The message is Graph's
                // error text, or "Fail" when only the body is missing.
                if (response.getError() != null || body == null) {
                    String msg = response.getError() != null ? response.getError().getErrorMessage() : "Fail";
                    StoveNotifier.notifyBaseModel(new BaseResult(23, requestId, -1, msg));
                    finish();
                    return;
                }
                // The success result is built by hand as JSON and sent through notifyFacebook
                // rather than as a BaseResult, and it carries the friend array.
                JSONObject result = new JSONObject();
                try {
                    result.put("api_id", 23);
                    result.put("request_id", requestId);
                    result.put("return_code", 0);
                    result.put("return_message", "Success");
                    // friends_info is the Graph "data" array. When that array is absent, put with
                    // null leaves the key out.
                    result.put("friends_info", body.optJSONArray("data"));
                    // The cursor of the next page, only while there is one.
                    JSONObject paging = body.optJSONObject("paging");
                    // For example, paging of {"next": ..., "cursors": {"after": "X"}} gives
                    // nextpath "X".
                    if (paging != null && paging.has("next") && paging.optJSONObject("cursors") != null) {
                        result.put("nextpath", paging.optJSONObject("cursors").optString("after"));
                    }
                } catch (JSONException e) {
                    // A JSON error is logged, and the partly built result is still sent.
                    StoveLogger.w(TAG, e.getMessage(), e);
                }
                StoveNotifier.notifyFacebook(result.toString());
                finish();
            }
        }).executeAsync();
    }
}
