/*
 * Wraps CommunityNetworkManager for the feed and turns each raw reply into one of three ResFromNet
 * callbacks, each tagged with a request code. onResponse carries a parsed result. onErrorResponse
 * carries a server reply that was read but reported failure. onCommonError covers no network,
 * transport failures and replies that cannot be read. Each public call checks connectivity before
 * it sends anything; createCharacterImage has no such check. For the two token calls, a good reply
 * is checked and then written to QosFeedPreference and CommunityAccessTokenManager before the
 * caller is told, so a listener can read the stored tokens as soon as it is called.
 */
package com.fenvozo.stovesdk.feed.community;

import android.content.Context;

import com.google.gson.Gson;
import com.fenvozo.stovesdk.feed.community.data.CommunityAccessTokenManager;
import com.fenvozo.stovesdk.feed.community.data.CommunityAccessTokenResponse;
import com.fenvozo.stovesdk.feed.utils.QosFeedPreference;
import com.fenvozo.stovesdk.feed.utils.QosFeedUtils;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveUtils;

import java.io.File;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CommunityNetwork {

    private static final String TAG = "CommunityNetwork";
    /**
     * Request codes passed as the first argument of every ResFromNet callback, so one listener can
     * tell which call a result belongs to.
     */
    public static final int NET_GET_ONLINE_ACCESS_TOKEN_REQ = 0x01;
    public static final int NET_REFRESH_ACCESS_TOKEN_REQ = 0x02;
    public static final int CREEATE_FEED_MEDIA = 0x03;
    public static final int CREATE_CHARACTER_IMAGE = 0x04;

    private Context mContext;
    /**
     * Receives every outcome and is called on each path without a null check, so it must be set.
     */
    private ResFromNet mResFromNet;
    private CommunityNetworkManager mCommunityNetworkManager;

    public CommunityNetwork(Context context, ResFromNet resFromNet) {
        mContext = context;
        mResFromNet = resFromNet;
        mCommunityNetworkManager = new CommunityNetworkManager();
    }

    /**
     * Logging wrappers used only by the token calls; the media and character-image calls invoke
     * mResFromNet directly and are not logged here.
     */
    private void writeCommonError(int what, Object object) {
        StoveLogger.d(TAG, "write common error: " + what);
        mResFromNet.onCommonError(what, object);
    }

    private void writeResponseError(int what, Object object) {
        StoveLogger.d(TAG, "write error: " + what);
        mResFromNet.onErrorResponse(what, object);
    }

    private void writeResponseSuccess(int what, Object object) {
        StoveLogger.d(TAG, "write success: " + what);
        mResFromNet.onResponse(what, object);
    }

    /**
     * Exchanges the stored online refresh token for a new token pair. With no network it calls
     * onCommonError right away with a null payload and sends nothing; otherwise the result arrives
     * later through the manager's listener.
     */
    public void refreshOnlineAccessToken() {
        StoveLogger.d(TAG, "refreshAT");
        if (!StoveUtils.isAvailableNetwork(mContext)) {
            StoveLogger.e(TAG, "Not connect network !!");
            mResFromNet.onCommonError(NET_REFRESH_ACCESS_TOKEN_REQ, null);
        } else {
            // Read before the request goes out; a null value reaches the manager as the
            // refresh_token field.
            String refresh_token = CommunityAccessTokenManager.getOnlineRefreshToken(mContext);

            StoveLogger.printMessageForDelayCheck(TAG, "OnlineAccessToken 갱신 시작");
            mCommunityNetworkManager.refreshOnlineAccessToken(mContext, refresh_token, new CommunityNetworkManager.CommunityNetworkManagerListener() {
                @Override
                public void onResponse(Object object) {
                    StoveLogger.printMessageForDelayCheck(TAG, "OnlineAccessToken 갱신 완료");
                    // A null reply is treated as a transport-level problem, so it goes to the
                    // common-error channel rather than the response-error one.
                    if (object == null) {
                        writeCommonError(NET_REFRESH_ACCESS_TOKEN_REQ, "ERROR - empty response");
                        return;
                    }

                    // The manager hands back a JSONObject; its text is mapped onto
                    // CommunityAccessTokenResponse, and the null check covers Gson returning null
                    // instead of an object.
                    CommunityAccessTokenResponse response = new Gson().fromJson(object.toString(), CommunityAccessTokenResponse.class);
                    if (response == null) {
                        writeCommonError(NET_REFRESH_ACCESS_TOKEN_REQ, "ERROR - invalid reposne");
                        return;
                    }
                    // Code 0 means success; any other code passes the raw reply to onErrorResponse
                    // so the caller can read the server's own fields.
                    if (response.getCode() == 0) {
                        if (response.getContext() == null) {
                            writeResponseError(NET_REFRESH_ACCESS_TOKEN_REQ, object);
                            return;
                        }
                        String access_token = response.getContext().getAccess_token();
                        String refresh_token = response.getContext().getRefresh_token();
                        long expire_in = response.getContext().getExpire_in();
                        // All three values must be usable before anything is stored. For example,
                        // access "a", refresh "r" and expire_in 3600 are saved and reported as
                        // success, while expire_in 0 or an empty refresh token stores nothing and
                        // reports the raw reply as a response error.
                        if (QosFeedUtils.isNotEmptyOrNullString(access_token) && QosFeedUtils.isNotEmptyOrNullString(refresh_token) && expire_in > 0) {
                            // Stored before the success callback, with the refresh token saved on
                            // its own, so the next refreshOnlineAccessToken call reads the new
                            // value.
                            QosFeedPreference.setFeedAccessToken(mContext, response.getContext());
                            CommunityAccessTokenManager.setOnlineAccessToken(mContext, response.getContext());
                            CommunityAccessTokenManager.setOnlineRefreshToken(mContext, refresh_token);
                            writeResponseSuccess(NET_REFRESH_ACCESS_TOKEN_REQ, response);
                        } else {
                            writeResponseError(NET_REFRESH_ACCESS_TOKEN_REQ, object);
                        }
                    } else {
                        writeResponseError(NET_REFRESH_ACCESS_TOKEN_REQ, object);
                    }
                }

                @Override
                public void onErrorResponse(Object object) {
                    // Both Volley errors and the manager's missing-configuration object arrive
                    // here.
                    writeCommonError(NET_REFRESH_ACCESS_TOKEN_REQ, object);
                }
            });
        }
    }

    /**
     * Gets a fresh online token pair from the stored mobile access token. Connectivity handling,
     * reply checks and storage match refreshOnlineAccessToken; only the request code and the
     * endpoint differ.
     */
    public void issueOnlineAccessToken() {
        StoveLogger.d(TAG, "issueAT");
        if (!StoveUtils.isAvailableNetwork(mContext)) {
            StoveLogger.e(TAG, "Not connect network !!");
            mResFromNet.onCommonError(NET_GET_ONLINE_ACCESS_TOKEN_REQ, null);
        } else {
            mCommunityNetworkManager.issueOnlineAccessToken(mContext, new CommunityNetworkManager.CommunityNetworkManagerListener() {
                @Override
                public void onResponse(Object object) {
                    if (object == null) {
                        writeCommonError(NET_GET_ONLINE_ACCESS_TOKEN_REQ, "ERROR - empty response");
                        return;
                    }

                    CommunityAccessTokenResponse response = new Gson().fromJson(object.toString(), CommunityAccessTokenResponse.class);
                    if (response == null) {
                        writeCommonError(NET_GET_ONLINE_ACCESS_TOKEN_REQ, "ERROR - invalid reposne");
                        return;
                    }
                    if (response.getCode() == 0) {
                        if (response.getContext() == null) {
                            writeResponseError(NET_GET_ONLINE_ACCESS_TOKEN_REQ, object);
                            return;
                        }
                        String access_token = response.getContext().getAccess_token();
                        String refresh_token = response.getContext().getRefresh_token();
                        long expire_in = response.getContext().getExpire_in();
                        if (QosFeedUtils.isNotEmptyOrNullString(access_token) && QosFeedUtils.isNotEmptyOrNullString(refresh_token) && expire_in > 0) {
                            QosFeedPreference.setFeedAccessToken(mContext, response.getContext());
                            CommunityAccessTokenManager.setOnlineAccessToken(mContext, response.getContext());
                            CommunityAccessTokenManager.setOnlineRefreshToken(mContext, refresh_token);
                            writeResponseSuccess(NET_GET_ONLINE_ACCESS_TOKEN_REQ, response);

                        } else {
                            writeResponseError(NET_GET_ONLINE_ACCESS_TOKEN_REQ, object);
                        }
                    } else {
                        writeResponseError(NET_GET_ONLINE_ACCESS_TOKEN_REQ, object);
                    }
                }

                @Override
                public void onErrorResponse(Object object) {
                    writeCommonError(NET_GET_ONLINE_ACCESS_TOKEN_REQ, object);
                }
            });
        }
    }

    /**
     * Uploads a media file for a feed card and reads the reply as a JSON string. If return_code is
     * 0, only context.temp_card_no is handed back, e.g.
     * {"return_code":0,"context":{"temp_card_no":"T1"}} yields "T1". A nonzero code passes the
     * whole parsed object to onErrorResponse. A reply that cannot be parsed, or lacks those
     * fields, reports onCommonError with an empty string.
     */
    public void createFeedMedia(HashMap<String, String> requestParam, File resourceFile) {
        if (!StoveUtils.isAvailableNetwork(mContext)) {
            StoveLogger.e(TAG, "Not connect network !!");
            mResFromNet.onCommonError(CREEATE_FEED_MEDIA, null);
        } else {
            mCommunityNetworkManager.createFeedMedia(mContext, requestParam, resourceFile, new CommunityNetworkManager.CommunityNetworkManagerListener() {
                @Override
                public void onResponse(Object object) {
                    // The manager's multipart request delivers its reply as a String, which this
                    // cast relies on.
                    String response = (String) object;
                    try {
                        JSONObject json = new JSONObject(response);
                        if (json.getInt("return_code") == 0) {
                            JSONObject contextObJ = json.getJSONObject("context");
                            String tempCardNo = contextObJ.getString("temp_card_no");
                            mResFromNet.onResponse(CREEATE_FEED_MEDIA, tempCardNo);
                        } else {
                            mResFromNet.onErrorResponse(CREEATE_FEED_MEDIA, json);
                        }
                    } catch (JSONException e) {
                        StoveLogger.w(TAG, e.getMessage(), e);
                        mResFromNet.onCommonError(CREEATE_FEED_MEDIA, "");
                    }
                }

                @Override
                public void onErrorResponse(Object object) {
                    mResFromNet.onCommonError(CREEATE_FEED_MEDIA, object);
                }
            });
        }
    }

    /**
     * Uploads a character image. It does no connectivity check and passes the reply through
     * unparsed; failures go to onCommonError. It is package-private.
     */
    void createCharacterImage(File resourceFile) {
        mCommunityNetworkManager.createCharacterImage(mContext, resourceFile, new CommunityNetworkManager.CommunityNetworkManagerListener() {
            @Override
            public void onResponse(Object object) {
                mResFromNet.onResponse(CREATE_CHARACTER_IMAGE, object);
            }

            @Override
            public void onErrorResponse(Object object) {
                mResFromNet.onCommonError(CREATE_CHARACTER_IMAGE, object);
            }
        });

    }
}
