/*
 * Builds and queues the Volley requests behind the community feed calls. Each method resolves its
 * endpoint from OnlineSetting's config map, falling back to a built-in address when the key is
 * missing or empty. It then attaches the headers from getCommonHeader and adds the request to the
 * RequestManager queue with no retries. The two token calls send a JSON POST, and the media and
 * character-image calls send multipart uploads. Replies and errors go back through one listener
 * field that each call overwrites, so when calls overlap, every reply reaches the listener of the
 * most recent call.
 */
package com.fenvozo.stovesdk.feed.community;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fenvozo.stovesdk.feed.community.data.CommunityAccessTokenManager;
import com.fenvozo.stovesdk.feed.network.App;
import com.fenvozo.stovesdk.feed.network.JsonRequest;
import com.fenvozo.stovesdk.feed.network.MultipartRequest;
import com.fenvozo.stovesdk.feed.utils.QosFeedUtils;
import com.fenvozo.stovesdk.manager.RequestManager;
import com.fenvozo.stovesdkcore.StoveConfig;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.data.StoveShare;
import com.fenvozo.stovesdkcore.models.online.OnlineSetting;
import com.fenvozo.stovesdkcore.utils.StoveLogger;

import java.io.File;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class CommunityNetworkManager extends CommunityServer {
    private static final String TAG = "CommunityNetworkManager";
    /**
     * Set at the start of each call and read when Volley calls back, not captured per request.
     */
    private CommunityNetworkManagerListener mCommunityNetworkManagerListener;

    /**
     * Posts the stored mobile access token to get an online token pair. When config is missing it
     * reports an error object at once and queues nothing.
     */
    public void issueOnlineAccessToken(Context context, CommunityNetworkManagerListener l) {
        mCommunityNetworkManagerListener = l;
        String url;
        try {
            // Without a config map no endpoint can be looked up, so a JSON object with return_code
            // 39900 is passed to onErrorResponse synchronously.
            if (OnlineSetting.getInstance().getConfigInfo() == null) {
                JSONObject returnObj = new JSONObject();
                returnObj.put("return_code", 39900);
                returnObj.put("return_message", "Initialize data empty.");

                if (mCommunityNetworkManagerListener != null) {
                    mCommunityNetworkManagerListener.onErrorResponse(returnObj);
                }
                return;
            }
        } catch (JSONException e) {
            StoveLogger.w(TAG, e.getMessage(), e);
        }

        // The configured URL is used only if the key exists and its value is non-empty; otherwise
        // the fixed path under App.QOS_API is used.
        if ((OnlineSetting.getInstance().getConfigInfo().containsKey("COMMUNITY_API_ONLINE_ACCESSTOKEN_URL")) && (!QosFeedUtils.isEmptyOrNullString(OnlineSetting.getInstance().getConfigInfo().get("COMMUNITY_API_ONLINE_ACCESSTOKEN_URL")))) {
            url = OnlineSetting.getInstance().getConfigInfo().get("COMMUNITY_API_ONLINE_ACCESSTOKEN_URL");
        } else {
            url = App.QOS_API + "GetOnlineAccessToken";
        }
        StoveLogger.d(TAG, "getAccessToken url : " + url);

        // Both listeners forward to whichever manager listener is current when the reply arrives,
        // and skip a null one.
        final Response.Listener<JSONObject> onTokenListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The response body carries the issued tokens, so it is not logged
                StoveLogger.d(TAG, "getAccessToken onResponse");
                if (mCommunityNetworkManagerListener != null) {
                    mCommunityNetworkManagerListener.onResponse(response);
                }
            }
        };
        final Response.ErrorListener onTokenError = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (mCommunityNetworkManagerListener != null) {
                    mCommunityNetworkManagerListener.onErrorResponse(error);
                }
            }
        };

        JSONObject mParams = new JSONObject();
        try {
            // org.json removes a key whose value is null, so with no stored mobile token the body
            // is sent as an empty object.
            mParams.put("mobile_access_token", CommunityAccessTokenManager.getMobileAccessToken(context));
        }catch (JSONException e){
            StoveLogger.w(TAG, e.getMessage(), e);
        }
        HashMap<String, String> headers = getCommonHeader(context);
        JsonRequest request = new JsonRequest(Request.Method.POST, url, headers, mParams, onTokenListener, onTokenError);

        // Uses the StoveConfig timeout with zero retries and a backoff of 1.0, so a timed-out
        // token request fails once and is not resent.
        request.setRetryPolicy(new DefaultRetryPolicy(StoveConfig.STOVE_REQUEST_TIMEOUT, 0, 1.0f));
        RequestManager.getInstance(context).addToRequestQueue(request);
    }

    /**
     * Same flow as issueOnlineAccessToken, but posts the given refresh token to the re-issue
     * endpoint; CommunityNetwork passes in the stored refresh token.
     */
    void refreshOnlineAccessToken(Context context, String refreshToken, CommunityNetworkManagerListener l) {
        mCommunityNetworkManagerListener = l;
        String url;
        try {
            if (OnlineSetting.getInstance().getConfigInfo() == null) {
                JSONObject returnObj = new JSONObject();
                returnObj.put("return_code", 39900);
                returnObj.put("return_message", "Initialize data empty.");

                if (mCommunityNetworkManagerListener != null) {
                    mCommunityNetworkManagerListener.onErrorResponse(returnObj);
                }
                return;
            }
        } catch (JSONException e) {
            StoveLogger.w(TAG, e.getMessage(), e);
        }

        if ((OnlineSetting.getInstance().getConfigInfo().containsKey("COMMUNITY_API_REONLINE_ACCESSTOKEN_URL")) && (!QosFeedUtils.isEmptyOrNullString(OnlineSetting.getInstance().getConfigInfo().get("COMMUNITY_API_REONLINE_ACCESSTOKEN_URL")))) {
            url = OnlineSetting.getInstance().getConfigInfo().get("COMMUNITY_API_REONLINE_ACCESSTOKEN_URL");
        } else {
            url = App.QOS_API + "GetReOnlineAccessToken";
        }
        StoveLogger.d(TAG, "refreshOnlineAccessToken url : " + url);


        JSONObject mParams = new JSONObject();
        try {
            // A null refresh token removes the key, leaving the body empty.
            mParams.put("refresh_token", refreshToken);
        }catch (JSONException e){
            StoveLogger.w(TAG, e.getMessage(), e);
        }

        HashMap<String, String> headers = getCommonHeader(context);

        final Response.Listener<JSONObject> onTokenListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The response body carries the refreshed tokens, so it is not logged
                StoveLogger.d(TAG, "refreshOnlineAccessToken onResponse");
                if (mCommunityNetworkManagerListener != null) {
                    mCommunityNetworkManagerListener.onResponse(response);
                }
            }
        };
        final Response.ErrorListener onTokenError = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (mCommunityNetworkManagerListener != null) {
                    mCommunityNetworkManagerListener.onErrorResponse(error);
                }
            }
        };

        JsonRequest request = new JsonRequest(Request.Method.POST, url, headers, mParams, onTokenListener, onTokenError);

        request.setRetryPolicy(new DefaultRetryPolicy(StoveConfig.STOVE_REQUEST_TIMEOUT, 0, 1.0f));
        RequestManager.getInstance(context).addToRequestQueue(request);
    }

    /**
     * Headers shared by all four requests; the two upload calls add an authorization header on top
     * of these.
     */
    private HashMap<String, String> getCommonHeader(Context context) {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("gameno", QosFeedUtils.getGameNo());
        headers.put("OS-Type", "A");
        // SDK_INT as text, e.g. API level 30 gives "30".
        headers.put("OS-Version", new StringBuilder().append("").append(Build.VERSION.SDK_INT).toString());
        headers.put("SDK-Version", "1.9.12.0");

        // GDS-Info is sent only when a non-empty value is stored.
        String gds = StoveShare.getGdsInfo(context);
        if (!TextUtils.isEmpty(gds)) {
            headers.put("GDS-Info", gds);
        }

        Locale local = Locale.getDefault();
        // Joins language and country with a hyphen. Language "ko" with country "KR" gives "ko-KR",
        // and an empty country still leaves the hyphen, as in "en-". With an empty language the
        // header is left out.
        if (local.getLanguage() != null && local.getLanguage().length() > 0) {
            headers.put("Accept-Language", local.getLanguage() + "-" + local.getCountry());
        }

        return headers;
    }

    /**
     * Sends feed media as a multipart upload. There is no missing-config branch here, so
     * OnlineSetting's config must already be loaded when this is called.
     */
    public void createFeedMedia(Context context, HashMap<String, String> requestParam, File resourceFile, CommunityNetworkManagerListener l) {
        mCommunityNetworkManagerListener = l;
        String url;
        if ((OnlineSetting.getInstance().getConfigInfo().containsKey("COMMUNITY_API_CREATE_MEDIA_URL")) && (!QosFeedUtils.isEmptyOrNullString(OnlineSetting.getInstance().getConfigInfo().get("COMMUNITY_API_CREATE_MEDIA_URL")))) {
            url = OnlineSetting.getInstance().getConfigInfo().get("COMMUNITY_API_CREATE_MEDIA_URL");
        } else {
            url = App.QOS_API + "CreateFeedMedia";
        }
        StoveLogger.d(TAG, "createFeedMeida url : " + url);


        final Response.Listener<String> onTokenListener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                StoveLogger.d(TAG, "createFeedMedia onResponse : " + response);
                if (mCommunityNetworkManagerListener != null) {
                    mCommunityNetworkManagerListener.onResponse(response);
                }
            }
        };
        final Response.ErrorListener onTokenError = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                StoveLogger.d(TAG, "createFeedMedia  onErrorResponse : " +  error.toString());
                if (mCommunityNetworkManagerListener != null) {
                    mCommunityNetworkManagerListener.onErrorResponse(error);
                }
            }
        };

        //Http Header 설정
        HashMap<String, String> headers = getCommonHeader(context);
        // Authorized with the online access token that the CommunityNetwork token calls store.
        headers.put("Authorization", CommunityAccessTokenManager.getOnlineAccessToken(context));

        MultipartRequest request = new MultipartRequest(context, url, onTokenListener, onTokenError, headers);

        //Http Body 설정
        request.addString("access_token", requestParam.get("access_token"));
        // These five fields are added whatever requestParam holds for them; the optional fields
        // below are added only when present and non-empty.
        request.addString("media_type", requestParam.get("media_type"));
        request.addString("media_file_size", requestParam.get("media_file_size"));
        request.addString("game_no", requestParam.get("game_no"));
        request.addString("reg_type", requestParam.get("reg_type"));
        if (requestParam.containsKey("card_no") && (!TextUtils.isEmpty(requestParam.get("card_no")))) {
            request.addString("card_no", requestParam.get("card_no"));
        }
        if (requestParam.containsKey("temp_card_no") && (!TextUtils.isEmpty(requestParam.get("temp_card_no")))) {
            request.addString("temp_card_no", requestParam.get("temp_card_no"));
        }

        try {
            // meta_content is form-URL-encoded in UTF-8 before sending, e.g. "a b&c" becomes
            // "a+b%26c". If encoding throws, the field is left out and the upload still proceeds.
            if (requestParam.containsKey("meta_content") && !TextUtils.isEmpty(requestParam.get("meta_content"))) {
                String temp = requestParam.get("meta_content");
                request.addString("meta_content", URLEncoder.encode(temp, "UTF-8"));
            }
        }catch (Exception e){
            StoveLogger.w(TAG, e.getMessage(), e);
        }
        if (requestParam.containsKey("board_key") && !TextUtils.isEmpty(requestParam.get("board_key"))) {
            request.addString("board_key", requestParam.get("board_key"));
        }

        request.addFile("media_file", resourceFile, "");

        // 15000 ms timeout with no retries, so a slow upload is not sent twice.
        request.setRetryPolicy(new DefaultRetryPolicy(15 * 1000, 0, 1.0f));
        RequestManager.getInstance(context).addToRequestQueue(request);
    }

    /**
     * Uploads a character profile image. The header carries the mobile access token, while the
     * body carries the online access token, the game number and the account's nickname number.
     */
    public void createCharacterImage(Context context, File imageFile, CommunityNetworkManagerListener l) {
        mCommunityNetworkManagerListener = l;
        String url = "";
        if ((OnlineSetting.getInstance().getConfigInfo().containsKey("CREATE_CHARACTER_IMAGE_URL")) && (!QosFeedUtils.isEmptyOrNullString(OnlineSetting.getInstance().getConfigInfo().get("CREATE_CHARACTER_IMAGE_URL")))) {
            url = OnlineSetting.getInstance().getConfigInfo().get("CREATE_CHARACTER_IMAGE_URL");
        } else {
            // Without a configured URL, the address comes from the inherited getUrl with the
            // /gameinfo path.
            url = getUrl("/gameinfo", "CreateCharacterImage");
        }
        StoveLogger.i(TAG, "createCharacterImage url : " + url);


        final Response.Listener<String> onListener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                StoveLogger.d(TAG, "createCharacterImage onResponse : " + response);
                if (mCommunityNetworkManagerListener != null) {
                    mCommunityNetworkManagerListener.onResponse(response);
                }
            }
        };
        final Response.ErrorListener onErrorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                StoveLogger.d(TAG, "createCharacterImage  onErrorResponse : " + error.toString());
                if (mCommunityNetworkManagerListener != null) {
                    mCommunityNetworkManagerListener.onErrorResponse(error);
                }
            }
        };

        HashMap<String, String> headers = getCommonHeader(context);
        // Lowercase header name; HTTP header names are case-insensitive, so this is read the same
        // as Authorization.
        headers.put("authorization", CommunityAccessTokenManager.getMobileAccessToken(context));

        MultipartRequest request = new MultipartRequest(context, url, onListener, onErrorListener, headers);

        request.addString("access_token", CommunityAccessTokenManager.getOnlineAccessToken(context));
        request.addString("game_id", QosFeedUtils.getGameNo());
        request.addString("nickname_no", String.valueOf(Stove.getAccountInfo().getNicknameNo()));
        request.addFile("profile_img", imageFile, "");

        request.setRetryPolicy(new DefaultRetryPolicy(15 * 1000, 0, 1.0f));
        RequestManager.getInstance(context).addToRequestQueue(request);
    }

    /**
     * Callback pair used by every request. onResponse gets the JSONObject or String reply;
     * onErrorResponse gets a VolleyError, or the JSONObject built when config is missing.
     */
    public interface CommunityNetworkManagerListener {
        void onResponse(Object object);

        void onErrorResponse(Object object);
    }
}
