/*
 * Builds a multipart/form-data POST in Volley. Callers add text fields with addString and files
 * with addFile before the request is queued. getBody then serialises the text parts, then the file
 * parts, then the closing boundary. The response body is decoded as UTF-8 text and passed to the
 * listener.
 */
package com.fenvozo.stovesdk.feed.network;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.fenvozo.stovesdkcore.utils.StoveLogger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Volley multipart/form-data POST with text fields and files; the answer is the body as text.
 */
public class MultipartRequest extends Request<String> {

    /**
     * Static, so it is computed once per process from the current time in hex and is shared by
     * every request. getBodyContentType and getBody must use this same value.
     */
    public static final String BOUNDARY = "StoveFeedBoundary" + Long.toHexString(System.currentTimeMillis());

    private final Response.Listener<String> mListener;
    private final Map<String, String> mHeaders;
    /**
     * LinkedHashMap keeps the order in which fields were added, so text parts are written in that
     * order, and adding a name again replaces its earlier value in place.
     */
    private final Map<String, String> mStrings = new LinkedHashMap<>();
    private final List<FileBody> mFiles = new ArrayList<>();

    public MultipartRequest(Context context, String url, Response.Listener<String> listener,
                            Response.ErrorListener errorListener, Map<String, String> headers) {
        super(Method.POST, url, errorListener);
        mListener = listener;
        mHeaders = headers;
    }

    public void addString(String name, String value) {
        // A null becomes "", so the part is written with empty content; concatenating null would
        // send the text "null".
        mStrings.put(name, value == null ? "" : value);
    }

    public void addFile(String name, File file, String contentType) {
        // A list, so the same name can be added more than once and each file becomes its own part.
        mFiles.add(new FileBody(name, file, contentType));
    }

    @Override
    public Map<String, String> getHeaders() {
        return mHeaders;
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data; boundary=" + BOUNDARY;
    }

    @Override
    public byte[] getBody() {
        // Text parts first, for example addString("a","1") gives "--B", CRLF, the
        // Content-Disposition line for name "a", the text/plain line, a blank line, "1", CRLF.
        // File parts follow, then the "--B--" terminator.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            for (Map.Entry<String, String> entry : mStrings.entrySet()) {
                String part = "--" + BOUNDARY + "\r\n"
                        + "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"\r\n"
                        + "Content-Type: text/plain; charset=UTF-8\r\n\r\n"
                        + entry.getValue() + "\r\n";
                out.write(part.getBytes(StandardCharsets.UTF_8));
            }
            for (FileBody file : mFiles) {
                file.writeTo(out);
            }
            out.write(("--" + BOUNDARY + "--\r\n").getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            StoveLogger.w("MultipartRequest", e.getMessage(), e);
        }
        return out.toByteArray();
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        // Always decoded as UTF-8, whatever charset the response headers name.
        String body = new String(response.data, StandardCharsets.UTF_8);
        return Response.success(body, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(String response) {
        // With a null listener the answer is dropped without notice.
        if (mListener != null) {
            mListener.onResponse(response);
        }
    }
}
