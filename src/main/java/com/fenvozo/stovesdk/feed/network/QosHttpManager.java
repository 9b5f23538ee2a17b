/*
 * Sends feed API calls through the shared Volley queue from RequestManager. request posts a JSON
 * body to App.QOS_API plus the action name. requestMultipart uploads one compressed JPEG together
 * with text fields. Both tag each request with this manager so cancleAll can cancel them, and both
 * send the same auth and device headers. A single listener field gets willRequest before a request
 * is sent, then either didFinishLoading or onError.
 */
package com.fenvozo.stovesdk.feed.network;

import android.content.Context;
import android.os.Build;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fenvozo.stovesdk.feed.imagegallery.PhotoItem;
import com.fenvozo.stovesdk.feed.utils.QosFeedPreference;
import com.fenvozo.stovesdk.feed.utils.QosFeedUtils;
import com.fenvozo.stovesdk.manager.RequestManager;
import com.fenvozo.stovesdkcore.StoveConfig;
import com.fenvozo.stovesdkcore.utils.StoveLogger;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Calls the feed API: POST {App.QOS_API}{action} with a JSON body, or a multipart image upload.
 * Answers go to the listener set last, on the main thread.
 */
public class QosHttpManager {
    private static final String TAG = "QosHttpManager";
    /**
     * JPEG quality on the 0 to 100 scale, passed to compressImageFile.
     */
    private static final int IMAGE_QUALITY = 70;

    private final Context mContext;
    /**
     * One listener shared by every request of this manager, and callbacks read it when they fire.
     * Setting a new one therefore sends in-flight answers to the new listener.
     */
    private QosHttpListener mListener;

    public interface QosHttpListener {
        void willRequest();

        void didFinishLoading(String response);

        void onError(String errorString);
    }

    public QosHttpManager(Context context) {
        mContext = context;
    }

    public void setQosHttpListener(QosHttpListener listener) {
        mListener = listener;
    }

    /**
     * willRequest runs synchronously before queuing. With QOS_API ending in "/v1/", action "x"
     * posts to ".../v1/x". A null params value is sent as "{}".
     */
    public void request(String action, JSONObject params) {
        if (mListener != null) {
            mListener.willRequest();
        }
        String url = App.QOS_API + action;
        StoveLogger.d(TAG, "request url : " + url);
        JsonRequest request = new JsonRequest(Request.Method.POST, url, getHeaders(),
                params == null ? new JSONObject() : params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (mListener != null) {
                            // Passes the response as JSON text, so the listener parses it again.
                            mListener.didFinishLoading(response.toString());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        StoveLogger.w(TAG, "request error : " + url, error);
                        if (mListener != null) {
                            // A VolleyError with no message, such as some timeouts, is reported as
                            // "Network Error".
                            mListener.onError(error.getMessage() != null ? error.getMessage() : "Network Error");
                        }
                    }
                });
        // Failures of this request go to mListener.onError. In requestMultipart they go to the
        // errorListener argument instead.
        send(request, StoveConfig.STOVE_REQUEST_TIMEOUT);
    }

    /**
     * Uploads the photo given under params' "image" (a path or URI) as a compressed JPEG part named
     * "image", with the other params as text fields. Transport errors go to errorListener.
     */
    public void requestMultipart(String action, HashMap<String, String> params, Response.ErrorListener errorListener, PhotoItem photoItem) {
        if (mListener != null) {
            mListener.willRequest();
        }
        String url = App.QOS_API + action;
        StoveLogger.d(TAG, "requestMultipart url : " + url);
        MultipartRequest request = new MultipartRequest(mContext, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (mListener != null) {
                    mListener.didFinishLoading(response);
                }
            }
        }, errorListener, getHeaders());

        // Every entry except "image" becomes a text field. The "image" value is a path or URI that
        // is only used to find the file.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (!"image".equals(entry.getKey())) {
                request.addString(entry.getKey(), entry.getValue());
            }
        }
        File file = QosFeedUtils.openFileFromPathOrUri(mContext, params.get("image"), null);
        if (file == null && photoItem != null && photoItem.getUri() != null) {
            file = QosFeedUtils.openFileFromPathOrUri(mContext, photoItem.getUri().toString(), null);
        }
        // If neither source resolves, the request is still sent with only the text fields.
        if (file != null) {
            // Uploads a JPEG copy written to the cache folder, or the original file if it does not
            // decode as an image.
            request.addFile("image", QosFeedUtils.compressImageFile(mContext, file.getAbsolutePath(), IMAGE_QUALITY), "image/jpeg");
        }
        // Fixed 15 s timeout for uploads, where JSON calls use StoveConfig.STOVE_REQUEST_TIMEOUT.
        send(request, 15 * 1000);
    }

    /**
     * Cancels only the requests whose tag is this manager instance, which send sets.
     */
    public void cancleAll() {
        RequestManager.getInstance(mContext).getRequestQueue().cancelAll(this);
    }

    private void send(Request<?> request, int timeout) {
        // cancleAll depends on this tag, so requests queued without it cannot be cancelled there.
        request.setTag(this);
        // Zero retries with backoff multiplier 1.0, so a timeout fails once and is not re-sent.
        request.setRetryPolicy(new DefaultRetryPolicy(timeout, 0, 1.0f));
        RequestManager.getInstance(mContext).addToRequestQueue(request);
    }

    /**
     * authorization is the feed access token, mauthorization the SDK's access token.
     */
    private Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        // Sent as "" when no feed token is stored, since that is the preference default.
        headers.put("authorization", QosFeedPreference.getFeedAccessToken(mContext));
        String stoveAccessToken = QosFeedUtils.getStoveAccessToken(mContext);
        // The mauthorization header is left out when the SDK has no access token.
        if (stoveAccessToken != null) {
            headers.put("mauthorization", stoveAccessToken);
        }
        headers.put("gameno", QosFeedUtils.getGameNo());
        headers.put("OS-Type", "A");
        headers.put("OS-Version", String.valueOf(Build.VERSION.SDK_INT));
        headers.put("SDK-Version", "1.9.12.0");
        return headers;
    }
}
