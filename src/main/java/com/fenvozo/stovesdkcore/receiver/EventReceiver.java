/*
 * Handles taps on push notifications: for the default PUSH event type it reports the click to the
 * server when the extras carry a pid, then opens the link_url if one is present or else brings the
 * host app to the front. Reporting is asynchronous through the shared request queue. If the report
 * URL has not been loaded yet, the online settings are fetched first and the report is retried
 * once loading succeeds.
 */
package com.fenvozo.stovesdkcore.receiver;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.legacy.content.WakefulBroadcastReceiver;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.fenvozo.stovesdk.manager.RequestManager;
import com.fenvozo.stovesdkcore.StoveConfig;
import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.models.online.OnlineSetting;
import com.fenvozo.stovesdkcore.models.online.OnlineSettingInterface;
import com.fenvozo.stovesdkcore.utils.StoveLogger;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class EventReceiver extends WakefulBroadcastReceiver {
    private static final String TAG = "EventReceiver";

    @Override
    public void onReceive(final Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        // Broadcasts without extras carry no event data and are ignored.
        if (bundle == null) {
            return;
        }

        String eventType = bundle.getString("event_type");
        // A missing or empty event_type is treated as PUSH, and any other event type is ignored by
        // the check below.
        eventType = TextUtils.isEmpty(eventType) ? "PUSH" : eventType;

        if ("PUSH".equals(eventType)) {
            final String pid = bundle.getString("pid");
            if (!TextUtils.isEmpty(pid)) {
                requestPushClick(context, pid);
            }

            String link = bundle.getString("link_url");
            if (!TextUtils.isEmpty(link)) {
                try {
                    String decodedUrl = URLDecoder.decode(link, "UTF-8");
                    // The link is stored URL-encoded in the extras, so it is decoded before being
                    // parsed as a URI. FLAG_ACTIVITY_NEW_TASK is needed because the receiver's
                    // context has no activity task.
                    Intent openURL = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(decodedUrl));
                    openURL.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // The link is fired through a one-shot PendingIntent; any failure, including a
                    // bad encoding, is only logged.
                    PendingIntent pi = PendingIntent.getActivity(context, 0, openURL, PendingIntent.FLAG_ONE_SHOT);
                    pi.send();
                } catch (Exception e) {
                    StoveLogger.w(TAG, "", e);
                }
            } else {
                Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                // With no link, the app's own launcher intent is sent with REORDER_TO_FRONT, which
                // brings an existing activity forward instead of stacking a new one. setFlags
                // replaces any flags the launch intent already had.
                launchIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                try {
                    PendingIntent pi = PendingIntent.getActivity(context, 0, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    pi.send();
                } catch (PendingIntent.CanceledException e) {
                    StoveLogger.w(TAG, "", e);
                }
            }
        }
    }

    private void requestPushClick(final Context context, final String pid) {
        JSONObject jsonParams = new JSONObject();
        try {
            // pid must contain at least three colon-separated parts; for example
            // "12:com.example.game:7" gives game_id 12, market_game_id com.example.game and seq 7.
            // With fewer parts the index error is caught and nothing is sent, and extra parts are
            // ignored.
            String[] arrayStrings = pid.split(":");
            jsonParams.put("game_id", arrayStrings[0]);
            jsonParams.put("market_game_id", arrayStrings[1]);
            jsonParams.put("seq", arrayStrings[2]);
        } catch (Exception e) {
            StoveLogger.w(TAG, "Push Pid Parsing Error", e);
            return;
        }

        // An empty endpoint means the URLs are not initialized yet. After a successful settings
        // load the URLs are rebuilt and the method calls itself again with the same pid; a failed
        // load drops the report.
        if (TextUtils.isEmpty(StoveURL.STOVE_SERVER_API_PUSH_READ)) {
            OnlineSetting.getInstance().loadSetting(context, new OnlineSettingInterface.OnOnlineSettingCallback() {
                @Override
                public void onComplete(int result, String message) {
                    if (result == 0) {
                        StoveURL.initUrls();
                        requestPushClick(context, pid);
                    }
                }
            });
            return;
        }

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, StoveURL.STOVE_SERVER_API_PUSH_READ, jsonParams, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                StoveLogger.i(TAG, response != null ? response.toString() : "");
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Response Error", error);
            }
        }) {
            // The header override sends only Content-Type, so this request carries no extra
            // headers.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json");
                return headers;
            }
        };
        // A retry count of 0 means a single attempt bounded by the configured timeout.
        request.setRetryPolicy(new DefaultRetryPolicy(StoveConfig.STOVE_REQUEST_TIMEOUT, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        RequestManager.getInstance(context).addToRequestQueue(request);
    }
}
