/*
 * Volley JSON object request that sends a caller-supplied header map with the request.
 */
package com.fenvozo.stovesdk.feed.network;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.Map;

import org.json.JSONObject;

/**
 * Volley JSON request that sends the given headers.
 */
public class JsonRequest extends JsonObjectRequest {

    /**
     * Stored as given, not copied, so changes the caller makes to the map later also affect the
     * headers that are sent.
     */
    private final Map<String, String> mHeaders;

    public JsonRequest(int method, String url, Map<String, String> headers, JSONObject params,
                       Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, params, listener, errorListener);
        mHeaders = headers;
    }

    /**
     * Volley asks for headers through this override when it sends, and gets the stored map back
     * unchanged.
     */
    @Override
    public Map<String, String> getHeaders() {
        return mHeaders;
    }
}
