/*
 * Sends HTTP POST, GET, PUT and DELETE requests through HttpURLConnection and turns JSON replies
 * into BaseResult models. The send, sendPost, sendGet, sendPut and sendDelete methods each open
 * their own connection and add a common set of headers built from static state read on every call:
 * the access token from Stove, the world id, GDS info from StoveShare, and the timeout from
 * StoveConfig. POST and PUT then write a UTF-8 body, and every sender reads the reply into one
 * string. The request methods sit on top of the senders: they serialize a model with StoveGson,
 * call the matching sender, and parse the reply into the given result class, logging failures and
 * returning null. Every call blocks its thread until the server answers or a timeout ends the
 * wait.
 */
package com.fenvozo.stovesdkcore.network;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.fenvozo.stovesdkcore.StoveConfig;
import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.data.StoveShare;
import com.fenvozo.stovesdkcore.models.BaseResult;
import com.fenvozo.stovesdkcore.utils.StoveGson;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveUtils;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * Has no fields except the log tag, so instances carry no per-request state. Each call builds its
 * connection from its own arguments plus the static values it reads at that moment.
 */
public class StoveUrlRequest {
    private static final String TAG = "StoveUrlRequest";

    public StoveUrlRequest() {

    }

    /**
     * Uses the device locale for the language header. For example, a default locale of ko_KR gives
     * language "ko" and country "KR", which are later sent as "ko-KR". Takes the JSON POST path
     * with no extra headers.
     */
    public <T extends BaseResult> T requestPost(Context context, String url, Object object, Class<T> resultClass) {
        Locale locale = Locale.getDefault();
        return requestPost(context, url, object, resultClass, locale.getLanguage(), locale.getCountry());
    }

    /**
     * Returns null in several cases: when serialization fails, when the request throws, when the
     * sender returns null, or when StoveUtils.isNull reports the reply text as null. Caller
     * headers are applied last in sendPost, so they override the defaults.
     */
    public <T extends BaseResult> T requestPost(Context context, String url, Map<String, String> headers, Object object, Class<T> resultClass) {
        StoveLogger.i(TAG, "requestPost url : " + url);
        T baseResult = null;
        try {
            StoveHttpResponse httpResponse;
            Locale locale = Locale.getDefault();

            // Wrapping the Gson output in a JSONObject requires it to be a JSON object. A model
            // that serializes to an array, a string or a number throws JSONException here, and the
            // catch turns that into a null result.
            httpResponse = sendPost(context, url, headers, new JSONObject(StoveGson.gson.toJson(object)).toString(), "application/json", locale.getLanguage(), locale.getCountry());
            // After a 404, the response carries a code but no message, so baseResult stays null. A
            // null response, which comes from a -1 code, throws on this call and also ends in the
            // catch.
            if (!StoveUtils.isNull(httpResponse.getReturnMessage()))
                baseResult = StoveGson.gson.fromJson(httpResponse.getReturnMessage(), resultClass);
        } catch (Exception e) {
            // The exception is logged with its stack trace and dropped. Callers cannot tell a
            // network failure from an empty reply, since both yield null.
            StoveLogger.w(TAG, e.getMessage(), e);
        }
        return baseResult;
    }


    /**
     * Sends the body string exactly as given, with a JSON content type, so nothing checks that it
     * really is JSON. Null handling is the same as the model-based overload above.
     */
    public <T extends BaseResult> T requestPost(Context context, String url, Map<String, String> headers, String body, Class<T> resultClass) {
        StoveLogger.i(TAG, "requestPost url : " + url);
        T baseResult = null;
        try {
            StoveHttpResponse httpResponse;
            Locale locale = Locale.getDefault();

            httpResponse = sendPost(context, url, headers, body, "application/json", locale.getLanguage(), locale.getCountry());
            if (!StoveUtils.isNull(httpResponse.getReturnMessage()))
                baseResult = StoveGson.gson.fromJson(httpResponse.getReturnMessage(), resultClass);
        } catch (Exception e) {
            StoveLogger.w(TAG, e.getMessage(), e);
        }
        return baseResult;
    }

    /**
     * The language and country come from the caller, and no extra headers can be passed. An empty
     * or null language leaves out Accept-Language altogether.
     */
    public <T extends BaseResult> T requestPost(Context context, String url, Object object, Class<T> resultClass, String language, String country) {
        StoveLogger.i(TAG, "requestPost url : " + url);
        T baseResult = null;
        try {
            StoveHttpResponse httpResponse;
            // The request goes through sendJsonPost and then the header-less sendPost, so the
            // caller's language is the only thing that differs from the default path.
            httpResponse = sendJsonPost(context, url, new JSONObject(StoveGson.gson.toJson(object)), language, country);
            if (!StoveUtils.isNull(httpResponse.getReturnMessage()))
                baseResult = StoveGson.gson.fromJson(httpResponse.getReturnMessage(), resultClass);
        } catch (Exception e) {
            StoveLogger.w(TAG, e.getMessage(), e);
        }
        return baseResult;
    }

    /**
     * Sends a string body that is already built, using the device locale and a JSON content type.
     * Exceptions from the connection are passed on to the caller instead of being caught.
     */
    public StoveHttpResponse sendJsonPost(Context context, String url, String params) throws IOException {
        Locale locale = Locale.getDefault();
        return sendPost(context, url, params, "application/json", locale.getLanguage(), locale.getCountry());
    }

    /**
     * JSONObject.toString gives compact JSON with no whitespace. Its key order follows JSONObject,
     * so it may not match the Gson field order.
     */
    public StoveHttpResponse sendJsonPost(Context context, String url, JSONObject params, String language, String country) throws IOException {
        return sendPost(context, url, params.toString(), "application/json", language, country);
    }

    /**
     * Builds a POST request step by step: it sets up the connection, adds the common headers,
     * writes the body, then reads the status and the reply. It returns null only for a -1 status
     * code. Error statuses that throw anything other than FileNotFoundException while reading
     * propagate as IOException.
     */
    public StoveHttpResponse sendPost(Context context, String url, String params, String contentType, String language, String country) throws IOException {
        HttpURLConnection urlConnection = null;
        URL u;
        u = new URL(url);
        urlConnection = (HttpURLConnection) u.openConnection();

        urlConnection.setRequestMethod("POST");
        urlConnection.setDoInput(true);
        // setDoOutput(true) must be set before getOutputStream is called; without it, writing the
        // body fails.
        urlConnection.setDoOutput(true);
        urlConnection.setReadTimeout(StoveConfig.STOVE_REQUEST_TIMEOUT);
        urlConnection.setConnectTimeout(StoveConfig.STOVE_REQUEST_TIMEOUT);
        urlConnection.setRequestProperty("User-Agent", "StoveUrlRequest");
        // These two headers use setRequestProperty, so each replaces any value already set. The
        // headers added later with addRequestProperty append values instead.
        urlConnection.setRequestProperty("Accept", "text/html,application/xml,application/xhtml+xml,text/html;q=0.9,text/plain;q=0.8,image/png,*/*;q=0.5");
        // The token is left out only when the URL string exactly equals the auth-initialize URL.
        // The same endpoint with a query string appended would still receive the token.
        if(!StoveURL.STOVE_SERVER_API_AUTH_INITIALIZE.equals(url)) {
            String access_token = Stove.getAccessToken(context);
            if(!TextUtils.isEmpty(access_token)) {
                // The token is sent as the whole header value, with no scheme prefix added. It is
                // skipped when it is null or empty.
                urlConnection.addRequestProperty("Authorization", access_token);
            }
        }
        // The header value is language plus a hyphen plus country. For example, "en" and "US" give
        // "en-US". An empty country gives a value with a trailing hyphen, such as "en-".
        if (language != null && language.length() > 0) {
            urlConnection.addRequestProperty("Accept-Language", language + "-" + country);
        }
        urlConnection.addRequestProperty("OS-Type", "A");
        // The header carries the Android API level as a number in string form, for example "33".
        urlConnection.addRequestProperty("OS-Version", "" + Build.VERSION.SDK_INT);
        urlConnection.addRequestProperty("SDK-Version", "1.9.12.0");

        // GDS info is read fresh on each request, so a value stored by other code takes effect on
        // the next call.
        String gds = StoveShare.getGdsInfo(context);
        if(!TextUtils.isEmpty(gds)) {
            urlConnection.addRequestProperty("GDS-Info", gds);
        }

        // A null content type falls back to form encoding. The JSON helpers always pass
        // "application/json".
        if (contentType != null) {
            urlConnection.setRequestProperty("Content-Type", contentType);
        } else {
            urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        }

        // The world id is read twice, once for the emptiness check and once for the value. Both
        // reads go through a static getter, not a local copy.
        if(!TextUtils.isEmpty(Stove.getWorld_id()))
            urlConnection.addRequestProperty("ServerID", Stove.getWorld_id());
        // Every header has to be set before this call, because opening the output stream connects
        // the request. Calling setRequestProperty after that throws IllegalStateException.
        OutputStream out = urlConnection.getOutputStream();
        // The body is always encoded as UTF-8. A null params string throws NullPointerException
        // before anything is written.
        out.write(params.getBytes("UTF-8"));
        out.flush();
        out.close();

        // This call waits for the server's reply. It returns -1 when the reply is not valid HTTP.
        int responseCode = urlConnection.getResponseCode();
        StoveHttpResponse shr = new StoveHttpResponse();
        // Callers receive null instead of a response object in this case, so every caller has to
        // check for null before calling getReturnMessage.
        if (responseCode == -1) {
            return null;
        }

        StoveLogger.d(TAG, "post responseCode : " + responseCode);
     	try {
            shr.setReturnCode(responseCode);

            // For statuses such as 404 and 410, HttpURLConnection throws FileNotFoundException
            // from getInputStream. That exception is caught below.
            BufferedReader in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), "UTF-8"));
            String buff = null;
            StringBuilder sb = new StringBuilder();
            // readLine strips line breaks, so the lines are joined with nothing between them. For
            // example, a reply of "{", "\"a\":1", "}" becomes "{\"a\":1}".
            while ((buff = in.readLine()) != null) {
                sb.append(buff);
            }
            in.close();

            shr.setReturnMessage(sb.toString());

            StoveLogger.d(TAG, "Return value:" + shr.getReturnMessage());
        } catch (FileNotFoundException e) {
            // This path returns the status code with no return message. The request callers then
            // skip parsing and return null.
            shr.setReturnCode(responseCode);
            return shr;
        }
        // This debug line includes the full request body. It is reached only after the reply was
        // read without an exception.
        StoveLogger.d(TAG, url + "?" + params);
        return shr;
    }

   /**
    * Does the same work as the sendPost without headers, except that caller headers are applied
    * after all defaults using setRequestProperty. For example, passing "Content-Type: text/plain"
    * replaces the JSON type, and passing "Authorization" replaces the stored token.
    */
   public StoveHttpResponse sendPost(Context context, String url, Map<String, String> headers, String params, String contentType, String language, String country) throws IOException {
        HttpURLConnection urlConnection = null;
        URL u;
        u = new URL(url);
        urlConnection = (HttpURLConnection) u.openConnection();

        urlConnection.setRequestMethod("POST");
        urlConnection.setDoInput(true);
        urlConnection.setDoOutput(true);
        urlConnection.setReadTimeout(StoveConfig.STOVE_REQUEST_TIMEOUT);
        urlConnection.setConnectTimeout(StoveConfig.STOVE_REQUEST_TIMEOUT);
        urlConnection.setRequestProperty("User-Agent", "StoveUrlRequest");
        urlConnection.setRequestProperty("Accept", "text/html,application/xml,application/xhtml+xml,text/html;q=0.9,text/plain;q=0.8,image/png,*/*;q=0.5");
        if(!StoveURL.STOVE_SERVER_API_AUTH_INITIALIZE.equals(url)) {
            String access_token = Stove.getAccessToken(context);
            if(!TextUtils.isEmpty(access_token)) {
                urlConnection.addRequestProperty("Authorization", access_token);
            }
        }
        if (language != null && language.length() > 0) {
            urlConnection.addRequestProperty("Accept-Language", language + "-" + country);
        }
        urlConnection.addRequestProperty("OS-Type", "A");
        urlConnection.addRequestProperty("OS-Version", "" + Build.VERSION.SDK_INT);
        urlConnection.addRequestProperty("SDK-Version", "1.9.12.0");

        String gds = StoveShare.getGdsInfo(context);
        if(!TextUtils.isEmpty(gds)) {
            urlConnection.addRequestProperty("GDS-Info", gds);
        }

        if (contentType != null) {
            urlConnection.setRequestProperty("Content-Type", contentType);
        } else {
            urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        }

        if(!TextUtils.isEmpty(Stove.getWorld_id())) {
            urlConnection.addRequestProperty("ServerID", Stove.getWorld_id());
        }

        // An empty map is skipped. A key with a null value is passed straight to
        // setRequestProperty.
        if (headers != null && headers.size() > 0) {
            for(String key : headers.keySet()) {
                urlConnection.setRequestProperty(key, headers.get(key));
            }
        }

        OutputStream out = urlConnection.getOutputStream();
        out.write(params.getBytes("UTF-8"));
        out.flush();
        out.close();

        int responseCode = urlConnection.getResponseCode();
        StoveHttpResponse shr = new StoveHttpResponse();
        if (responseCode == -1) {
            return null;
        }

        StoveLogger.d(TAG, "post responseCode : " + responseCode);
        try {
            shr.setReturnCode(responseCode);

            BufferedReader in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), "UTF-8"));
            String buff = null;
            StringBuilder sb = new StringBuilder();
            while ((buff = in.readLine()) != null) {
                sb.append(buff);
            }
            in.close();

            shr.setReturnMessage(sb.toString());

            StoveLogger.d(TAG, "Return value:" + shr.getReturnMessage());
        } catch (FileNotFoundException e) {
            shr.setReturnCode(responseCode);
            return shr;
        }
        StoveLogger.d(TAG, url + "?" + params);
        return shr;
    }

    /**
     * Uses the device locale and delegates to the overload that takes a language. It does not let
     * callers add headers.
     */
    public <T extends BaseResult> T requestGet(Context context, String url, Class<T> resultClass) {
        Locale locale = Locale.getDefault();
        return requestGet(context, url, resultClass, locale.getLanguage(), locale.getCountry());
    }

    /**
     * Unlike the POST helpers, this method does not check the reply text before parsing. After a
     * 404 the message is unset, so the parse call receives that unset value. Failures are logged
     * at error level, with the message only and no stack trace.
     */
    public <T extends BaseResult> T requestGet(Context context, String url, Class<T> resultClass, String language, String country) {
        StoveLogger.i(TAG, "requestGet url : " + url);
        T baseResult = null;
        try {
            StoveHttpResponse httpResponse = sendGet(context, url, language, country);
            if (httpResponse != null) {
                // A non-null response can still carry an error status. The body of that status is
                // parsed just like a success body.
                baseResult = StoveGson.gson.fromJson(httpResponse.getReturnMessage(), resultClass);
            }
        } catch (Exception e) {
            StoveLogger.e(TAG, e.getMessage());
        }
        return baseResult;
    }

    /**
     * Works like the locale-based requestGet, but passes caller headers that override the
     * defaults. Failures are logged with their stack trace and give null.
     */
    public <T extends BaseResult> T requestGet(Context context, String url, Map<String, String> headers, Class<T> resultClass) {
        StoveLogger.i(TAG, "requestGet url : " + url);
        T baseResult = null;
        try {
            Locale locale = Locale.getDefault();
            StoveHttpResponse httpResponse = sendGet(context, url, headers, locale.getLanguage(), locale.getCountry());
            if (httpResponse != null) {
                baseResult = StoveGson.gson.fromJson(httpResponse.getReturnMessage(), resultClass);
            }
        } catch (Exception e) {
            StoveLogger.w(TAG, e.getMessage(), e);
        }
        return baseResult;
    }


    /**
     * Uses the device locale. Exceptions are passed on to the caller unchanged.
     */
    public StoveHttpResponse sendGet(Context context, String call_url) throws IOException {
        Locale locale = Locale.getDefault();
        return sendGet(context, call_url, locale.getLanguage(), locale.getCountry());
    }

    /**
     * Sends a GET with no body and no User-Agent, Accept or Content-Type headers. Unlike the POST
     * methods, it always tries to add the token, with no exception for the auth-initialize URL.
     */
    public StoveHttpResponse sendGet(Context context, String call_url, String language, String country) throws IOException {
        StoveLogger.d(TAG, "sendGet url : " + call_url);
        URL u = null;
        HttpURLConnection urlConnection = null;
        u = new URL(call_url);
        urlConnection = (HttpURLConnection) u.openConnection();
        urlConnection.setRequestMethod("GET");
        urlConnection.setDoInput(true);


        String access_token = Stove.getAccessToken(context);
        if(!TextUtils.isEmpty(access_token)) {
            urlConnection.addRequestProperty("Authorization", access_token);
        }
        if (language != null && language.length() > 0) {
            urlConnection.addRequestProperty("Accept-Language", language + "-" + country);
        }
        urlConnection.setReadTimeout(StoveConfig.STOVE_REQUEST_TIMEOUT);
        // Both timeouts use the same configured value. HttpURLConnection reads it in milliseconds.
        urlConnection.setConnectTimeout(StoveConfig.STOVE_REQUEST_TIMEOUT);

        urlConnection.addRequestProperty("OS-Type", "A");
        urlConnection.addRequestProperty("OS-Version", "" + Build.VERSION.SDK_INT);
        urlConnection.addRequestProperty("SDK-Version", "1.9.12.0");
        String gds = StoveShare.getGdsInfo(context);
        if(!TextUtils.isEmpty(gds)) {
            urlConnection.addRequestProperty("GDS-Info", gds);
        }
        if(!TextUtils.isEmpty(Stove.getWorld_id()))
            urlConnection.addRequestProperty("ServerID", Stove.getWorld_id());

        // Nothing is sent until this line, because getResponseCode both connects and reads the
        // status.
        int responseCode = urlConnection.getResponseCode();

        StoveHttpResponse shr = new StoveHttpResponse();
        // The -1 check runs before any logging of the status, so the -1 case leaves no
        // "responseCode" entry in the log.
        if (responseCode == -1) {
            return null;
        }

        StoveLogger.d(TAG, "responseCode : " + responseCode);

        try {
            shr.setReturnCode(responseCode);

            BufferedReader in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), "UTF-8"));
            String buff = null;
            StringBuilder sb = new StringBuilder();

            while ((buff = in.readLine()) != null) {
                sb.append(buff);
            }
            in.close();


            shr.setReturnMessage(sb.toString());

            StoveLogger.d(TAG, "Return value:" + shr.getReturnMessage());
        } catch (FileNotFoundException e) {
            // Setting the code again only repeats the assignment made at the top of the try block.
            // The message stays unset here.
            shr.setReturnCode(responseCode);
            return shr;
        }

        return shr;
    }

    /**
     * Does the same as the other sendGet overload, then applies the caller's headers last so they
     * replace matching defaults. A null map is skipped. An empty map does nothing.
     */
    public StoveHttpResponse sendGet(Context context, String call_url, Map<String, String> headers, String language, String country) throws IOException {
        StoveLogger.d(TAG, "sendGet url : " + call_url);
        URL u = null;
        HttpURLConnection urlConnection = null;
        u = new URL(call_url);
        urlConnection = (HttpURLConnection) u.openConnection();
        urlConnection.setRequestMethod("GET");
        urlConnection.setDoInput(true);


        String access_token = Stove.getAccessToken(context);
        if(!TextUtils.isEmpty(access_token)) {
            urlConnection.addRequestProperty("Authorization", access_token);
        }
        if (language != null && language.length() > 0) {
            urlConnection.addRequestProperty("Accept-Language", language + "-" + country);
        }
        urlConnection.setReadTimeout(StoveConfig.STOVE_REQUEST_TIMEOUT);
        urlConnection.setConnectTimeout(StoveConfig.STOVE_REQUEST_TIMEOUT);

        urlConnection.addRequestProperty("OS-Type", "A");
        urlConnection.addRequestProperty("OS-Version", "" + Build.VERSION.SDK_INT);
        urlConnection.addRequestProperty("SDK-Version", "1.9.12.0");
        String gds = StoveShare.getGdsInfo(context);
        if(!TextUtils.isEmpty(gds)) {
            urlConnection.addRequestProperty("GDS-Info", gds);
        }
        if(!TextUtils.isEmpty(Stove.getWorld_id()))
            urlConnection.addRequestProperty("ServerID", Stove.getWorld_id());

        if (headers != null) {
            for (String key : headers.keySet()) {
                urlConnection.setRequestProperty(key, headers.get(key));
            }
        }

        int responseCode = urlConnection.getResponseCode();

        StoveHttpResponse shr = new StoveHttpResponse();
        if (responseCode == -1) {
            return null;
        }

        StoveLogger.d(TAG, "responseCode : " + responseCode);

        try {
            shr.setReturnCode(responseCode);

            BufferedReader in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), "UTF-8"));
            String buff = null;
            StringBuilder sb = new StringBuilder();

            while ((buff = in.readLine()) != null) {
                sb.append(buff);
            }
            in.close();


            shr.setReturnMessage(sb.toString());

            StoveLogger.d(TAG, "Return value:" + shr.getReturnMessage());
        } catch (FileNotFoundException e) {
            shr.setReturnCode(responseCode);
            return shr;
        }

        return shr;
    }


    /**
     * Passes null headers and no language, so PUT requests never carry Accept-Language. The
     * boolean decides whether the stored token is attached.
     */
    public StoveHttpResponse sendJsonPut(Context context, String url, JSONObject params, boolean access_token) throws IOException {
        return sendPut(context, url, params.toString(), "application/json", null, access_token);
    }

    /**
     * Send failures are logged and return null. Parse failures return null with no log entry. An
     * unset or empty reply, as StoveUtils.isNull judges it, also returns null.
     */
    public <T extends BaseResult> T requestPut(Context context, String url, Object object, Class<T> resultClass, boolean access_token){
        StoveLogger.i(TAG, "requestPut url : " + url);
        T baseResult = null;
        StoveHttpResponse httpResponse = null;
        try {
            // The object has to serialize to a JSON object. Otherwise the JSONObject constructor
            // throws, and the catch returns null.
            httpResponse = sendJsonPut(context, url, new JSONObject(StoveGson.gson.toJson(object)), access_token);

        }catch(Exception e){
            StoveLogger.w(TAG, e.getMessage(), e);
            return null;
        }
        // This check runs outside the send try block, so it works on whatever response the sender
        // returned.
        if (!StoveUtils.isNull(httpResponse.getReturnMessage())) {
            try {
                baseResult = StoveGson.gson.fromJson(httpResponse.getReturnMessage(), resultClass);
            } catch (Exception e) {
                return null;
            }
        }


        return baseResult;

    }


    /**
     * Passes false for the token, so Authorization is present only if the caller puts it in the
     * headers map.
     */
    public <T extends BaseResult> T requestPut(Context context, String url, Map<String, String> headers, String body, Class<T> resultClass) {
        StoveLogger.i(TAG, "requestPut url : " + url);
        T baseResult = null;
        StoveHttpResponse httpResponse = null;
        try {
            httpResponse = sendPut(context, url, body, "application/json", headers, false);
        } catch (Exception e) {
            StoveLogger.w(TAG, e.getMessage(), e);
            return null;
        }
        if (!StoveUtils.isNull(httpResponse.getReturnMessage())) {
            try {
                baseResult = StoveGson.gson.fromJson(httpResponse.getReturnMessage(), resultClass);
            } catch (Exception e) {
                return null;
            }
        }
        return baseResult;
    }


    /**
     * Differs from the POST senders in four ways. The token is controlled only by the flag, and it
     * is set with setRequestProperty. There is no Accept-Language header. The world id is added
     * before the platform headers, which does not change the result.
     */
    public StoveHttpResponse sendPut(Context context, String url, String params, String contentType, Map<String, String> headers, boolean needAccessToken) throws IOException {
        HttpURLConnection urlConnection = null;
        URL u;
        u = new URL(url);
        urlConnection = (HttpURLConnection) u.openConnection();

        urlConnection.setRequestMethod("PUT");
        urlConnection.setDoInput(true);
        urlConnection.setDoOutput(true);
        urlConnection.setReadTimeout(StoveConfig.STOVE_REQUEST_TIMEOUT);
        urlConnection.setConnectTimeout(StoveConfig.STOVE_REQUEST_TIMEOUT);
        urlConnection.setRequestProperty("User-Agent", "StoveUrlRequest");
        urlConnection.setRequestProperty("Accept", "text/html,application/xml,application/xhtml+xml,text/html;q=0.9,text/plain;q=0.8,image/png,*/*;q=0.5");
        if (needAccessToken) {
            // The token is set whenever the flag is true, with no emptiness check, unlike the POST
            // and GET paths.
            urlConnection.setRequestProperty("Authorization", Stove.getAccessToken(context));

            StoveLogger.d(TAG, "AccessToken in Header");
        }

        if (contentType != null) {
            urlConnection.setRequestProperty("Content-Type", contentType);
        } else {
            urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        }

        if(!TextUtils.isEmpty(Stove.getWorld_id()))
            urlConnection.addRequestProperty("ServerID", Stove.getWorld_id());

        String gds = StoveShare.getGdsInfo(context);
        if(!TextUtils.isEmpty(gds)) {
            urlConnection.addRequestProperty("GDS-Info", gds);
        }

        urlConnection.addRequestProperty("OS-Type", "A");
        urlConnection.addRequestProperty("OS-Version", "" + Build.VERSION.SDK_INT);
        urlConnection.addRequestProperty("SDK-Version", "1.9.12.0");


        // Caller headers come last, so they replace the token or Content-Type when the same name
        // is used.
        if (headers != null) {
            for (String key : headers.keySet()) {
                urlConnection.setRequestProperty(key, headers.get(key));
            }
        }

        // The body is written only after every header is set, because opening the stream connects
        // the request.
        OutputStream out = urlConnection.getOutputStream();
        out.write(params.getBytes("UTF-8"));
        out.flush();
        out.close();

        // The -1 code gives null, the same as in the other senders.
        int responseCode = urlConnection.getResponseCode();
        StoveHttpResponse shr = new StoveHttpResponse();
        if (responseCode == -1) {
            return null;
        }

        StoveLogger.d(TAG, "responseCode : " + responseCode);
        try {

            shr.setReturnCode(responseCode);
            BufferedReader in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), "UTF-8"));
            String buff = null;
            StringBuilder sb = new StringBuilder();
            while ((buff = in.readLine()) != null) {
                sb.append(buff);
            }
            in.close();

            shr.setReturnMessage(sb.toString());

            StoveLogger.d(TAG, "Return value:" + shr.getReturnMessage());
        } catch (FileNotFoundException e) {
            shr.setReturnCode(responseCode);
            return shr;
        }
        // The request body goes to the debug log only after a successful read.
        StoveLogger.d(TAG, url + "?" + params);
        return shr;
    }

    /**
     * Uses the device locale and caller headers. Any failure, including a parse error, is logged
     * and gives null. A non-null response is parsed even when its status is an error.
     */
    public <T extends BaseResult> T requestDelete(Context context, String url, Map<String, String> headers, Class<T> resultClass) {
        StoveLogger.i(TAG, "requestDelete url : " + url);
        T baseResult = null;
        try {
            Locale locale = Locale.getDefault();
            StoveHttpResponse httpResponse = sendDelete(context, url, headers, locale.getLanguage(), locale.getCountry());
            if (httpResponse != null) {
                baseResult = StoveGson.gson.fromJson(httpResponse.getReturnMessage(), resultClass);
            }
        } catch (Exception e) {
            StoveLogger.w(TAG, e.getMessage(), e);
        }
        return baseResult;
    }

    /**
     * Sends a DELETE with no body. The headers match sendGet, and caller headers are applied last.
     */
    public StoveHttpResponse sendDelete(Context context, String call_url, Map<String, String> headers, String language, String country) throws IOException {
        StoveLogger.d(TAG, "sendDelete url : " + call_url);
        URL u = null;
        HttpURLConnection urlConnection = null;
        u = new URL(call_url);
        urlConnection = (HttpURLConnection) u.openConnection();
        urlConnection.setRequestMethod("DELETE");
        urlConnection.setDoInput(true);

        // Authorization gds-info
        String access_token = Stove.getAccessToken(context);
        if(!TextUtils.isEmpty(access_token)) {
            urlConnection.addRequestProperty("Authorization", access_token);
        }
        if (language != null && language.length() > 0) {
            urlConnection.addRequestProperty("Accept-Language", language + "-" + country);
        }
        urlConnection.setReadTimeout(StoveConfig.STOVE_REQUEST_TIMEOUT);
        urlConnection.setConnectTimeout(StoveConfig.STOVE_REQUEST_TIMEOUT);

        urlConnection.addRequestProperty("OS-Type", "A");
        urlConnection.addRequestProperty("OS-Version", "" + Build.VERSION.SDK_INT);
        urlConnection.addRequestProperty("SDK-Version", "1.9.12.0");
        String gds = StoveShare.getGdsInfo(context);
        if(!TextUtils.isEmpty(gds)) {
            urlConnection.addRequestProperty("GDS-Info", gds);
        }
        if(!TextUtils.isEmpty(Stove.getWorld_id())) {
            urlConnection.addRequestProperty("ServerID", Stove.getWorld_id());
        }
        // setRequestProperty replaces earlier values, so caller entries win over the token, the
        // language and the platform headers.
        if (headers != null) {
            for (String key : headers.keySet()) {
                urlConnection.setRequestProperty(key, headers.get(key));
            }
        }

        // This call connects and sends the request, since no output stream is opened for DELETE.
        int responseCode = urlConnection.getResponseCode();

        StoveHttpResponse shr = new StoveHttpResponse();
        if (responseCode == -1) {
            return null;
        }

        StoveLogger.d(TAG, "responseCode : " + responseCode);

        try {
            shr.setReturnCode(responseCode);

            BufferedReader in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), "UTF-8"));
            String buff = null;
            StringBuilder sb = new StringBuilder();

            while ((buff = in.readLine()) != null) {
                sb.append(buff);
            }
            in.close();


            shr.setReturnMessage(sb.toString());

            StoveLogger.d(TAG, "Return value:" + shr.getReturnMessage());
        } catch (FileNotFoundException e) {
            shr.setReturnCode(responseCode);
            return shr;
        }

        return shr;
    }

    /**
     * Sends the same GET as sendGet, but also records the status reason phrase, such as "OK" for
     * 200. It returns a StoveHttpResponseWithMessage instead of a StoveHttpResponse.
     */
    public StoveHttpResponseWithMessage send(Context context, String call_url, String language, String country) throws IOException {
        StoveLogger.d(TAG, "sendGet url : " + call_url);
        URL u = null;
        HttpURLConnection urlConnection = null;
        u = new URL(call_url);
        urlConnection = (HttpURLConnection) u.openConnection();
        urlConnection.setRequestMethod("GET");
        urlConnection.setDoInput(true);


        String access_token = Stove.getAccessToken(context);
        if(!TextUtils.isEmpty(access_token)) {
            urlConnection.addRequestProperty("Authorization", access_token);
        }
        if (language != null && language.length() > 0) {
            urlConnection.addRequestProperty("Accept-Language", language + "-" + country);
        }
        urlConnection.setReadTimeout(StoveConfig.STOVE_REQUEST_TIMEOUT);
        urlConnection.setConnectTimeout(StoveConfig.STOVE_REQUEST_TIMEOUT);

        urlConnection.addRequestProperty("OS-Type", "A");
        urlConnection.addRequestProperty("OS-Version", "" + Build.VERSION.SDK_INT);
        urlConnection.addRequestProperty("SDK-Version", "1.9.12.0");
        String gds = StoveShare.getGdsInfo(context);
        if(!TextUtils.isEmpty(gds)) {
            urlConnection.addRequestProperty("GDS-Info", gds);
        }
        if(!TextUtils.isEmpty(Stove.getWorld_id()))
            urlConnection.addRequestProperty("ServerID", Stove.getWorld_id());

        int responseCode = urlConnection.getResponseCode();
        // The reason phrase is read right after the status, before the -1 check, so both are
        // logged even when the method returns null.
        String responseMessage = urlConnection.getResponseMessage();

        StoveLogger.d(TAG, "responseCode : " + responseCode);
        StoveLogger.d(TAG, "responseMessage : " + responseMessage);
        StoveHttpResponseWithMessage shr = new StoveHttpResponseWithMessage();
        if (responseCode == -1) {
            return null;
        }
        try {
            shr.setResponseCode(responseCode);
            shr.setResponseMessage(responseMessage);
            BufferedReader in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), "UTF-8"));
            String buff = null;
            StringBuilder sb = new StringBuilder();

            while ((buff = in.readLine()) != null) {
                sb.append(buff);
            }
            in.close();

            shr.setResponseBody(sb.toString());

            StoveLogger.d(TAG, "Return value:" + shr.getResponseBody());
        } catch (FileNotFoundException e) {
            // On a 404 or 410, the code and the reason phrase are kept but the body stays null.
            // Callers should check the code before reading the body.
            shr.setResponseCode(responseCode);
            shr.setResponseMessage(responseMessage);
            return shr;
        }

        return shr;
    }

    /**
     * Holds the status code, the reason phrase and the body text. It is a non-static inner class,
     * so each instance needs an enclosing StoveUrlRequest. Until they are set, the code is 0 and
     * the text fields are null.
     */
    public class StoveHttpResponseWithMessage {
        private int responseCode;
        private String responseMessage;
        private String responseBody;

        public int getResponseCode() {
            return responseCode;
        }

        public void setResponseCode(int responseCode) {
            this.responseCode = responseCode;
        }

        public String getResponseMessage() {
            return responseMessage;
        }

        public void setResponseMessage(String responseMessage) {
            this.responseMessage = responseMessage;
        }

        public String getResponseBody() {
            return responseBody;
        }

        public void setResponseBody(String responseBody) {
            this.responseBody = responseBody;
        }
    }

    /**
     * The POST form of send. Headers, body writing and overrides follow the sendPost overload that
     * takes headers, and it also captures the reason phrase. A null params string throws before
     * anything is written.
     */
    public StoveHttpResponseWithMessage send(Context context, String url, Map<String, String> headers, String params, String contentType, String language, String country) throws IOException {
        HttpURLConnection urlConnection = null;
        URL u;
        u = new URL(url);
        urlConnection = (HttpURLConnection) u.openConnection();

        urlConnection.setRequestMethod("POST");
        urlConnection.setDoInput(true);
        urlConnection.setDoOutput(true);
        urlConnection.setReadTimeout(StoveConfig.STOVE_REQUEST_TIMEOUT);
        urlConnection.setConnectTimeout(StoveConfig.STOVE_REQUEST_TIMEOUT);
        urlConnection.setRequestProperty("User-Agent", "StoveUrlRequest");
        urlConnection.setRequestProperty("Accept", "text/html,application/xml,application/xhtml+xml,text/html;q=0.9,text/plain;q=0.8,image/png,*/*;q=0.5");
        if(!StoveURL.STOVE_SERVER_API_AUTH_INITIALIZE.equals(url)) {
            String access_token = Stove.getAccessToken(context);
            if(!TextUtils.isEmpty(access_token)) {
                urlConnection.addRequestProperty("Authorization", access_token);
            }
        }
        if (language != null && language.length() > 0) {
            urlConnection.addRequestProperty("Accept-Language", language + "-" + country);
        }
        urlConnection.addRequestProperty("OS-Type", "A");
        urlConnection.addRequestProperty("OS-Version", "" + Build.VERSION.SDK_INT);
        urlConnection.addRequestProperty("SDK-Version", "1.9.12.0");

        String gds = StoveShare.getGdsInfo(context);
        if(!TextUtils.isEmpty(gds)) {
            urlConnection.addRequestProperty("GDS-Info", gds);
        }
        if (contentType != null) {
            urlConnection.setRequestProperty("Content-Type", contentType);
        } else {
            urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        }

        if(!TextUtils.isEmpty(Stove.getWorld_id()))
            urlConnection.addRequestProperty("ServerID", Stove.getWorld_id());

        // An empty or null map leaves the default headers unchanged.
        if (headers != null && headers.size() > 0) {
            for(String key : headers.keySet()) {
                urlConnection.setRequestProperty(key, headers.get(key));
            }
        }

        OutputStream out = urlConnection.getOutputStream();
        out.write(params.getBytes("UTF-8"));
        out.flush();
        out.close();

        int responseCode = urlConnection.getResponseCode();
        String responseMessage = urlConnection.getResponseMessage();

        StoveLogger.d(TAG, "responseCode : " + responseCode);
        StoveLogger.d(TAG, "responseMessage : " + responseMessage);

        StoveHttpResponseWithMessage shr = new StoveHttpResponseWithMessage();
        // The -1 code gives null, even though the code and reason phrase were already logged
        // above.
        if (responseCode == -1) {
            return null;
        }

        StoveLogger.d(TAG, "post responseCode : " + responseCode);
        try {
            shr.setResponseCode(responseCode);
            shr.setResponseMessage(responseMessage);

            BufferedReader in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), "UTF-8"));
            String buff = null;
            StringBuilder sb = new StringBuilder();
            while ((buff = in.readLine()) != null) {
                sb.append(buff);
            }
            in.close();

            shr.setResponseBody(sb.toString());

            StoveLogger.d(TAG, "Return value:" + shr.getResponseBody());
        } catch (FileNotFoundException e) {
            shr.setResponseCode(responseCode);
            shr.setResponseMessage(responseMessage);
            return shr;
        }
        // This line logs the request body, and it is reached only when the reply body was read
        // without an exception.
        StoveLogger.d(TAG, url + "?" + params);
        return shr;
    }
}
