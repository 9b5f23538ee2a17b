/*
 * Runs the SDK's player-ID account flows: joining, linking, checking link state, reading guest
 * state, and logging in or joining with an auth code. Each public method first checks that the SDK
 * is initialized and that its input is valid. On failure it shows a developer toast and notifies a
 * BaseResult carrying its own API id (320 to 325) and the request id given at construction. The
 * player-ID flows call issueAuthCode, which posts the player id and hands the reply to a listener
 * chosen by the caller. On success that listener either reports the result or continues to
 * requestJoin (terms-join UI) or requestLinkPlayID (link endpoint). Server codes other than zero
 * go out through notifyServerAPIResult, and network errors go out through notifyVolleyError.
 */
package com.fenvozo.stovesdkcore.playgame;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.fenvozo.stovesdk.api.StoveSdk;
import com.fenvozo.stovesdk.manager.RequestManager;
import com.fenvozo.stovesdkcore.StoveDefine;
import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.core.StoveNotifier;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.data.StoveShare;
import com.fenvozo.stovesdkcore.models.BaseResult;
import com.fenvozo.stovesdkcore.models.online.OnlineSetting;
import com.fenvozo.stovesdkcore.presenter.LoginPresenter;
import com.fenvozo.stovesdkcore.utils.JSONUtil;
import com.fenvozo.stovesdkcore.utils.StoveGson;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveToast;
import com.fenvozo.stovesdkcore.utils.StoveUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The type Stove player id.
 */
public class StovePlayerID {
    private static final String TAG = "StovePlayerID";

    /**
     * Set once in the constructor and stamped on every result, UI launch and presenter call, so
     * the caller can match callbacks to this request.
     */
    private String mRequestId;
    private Context mContext;
    /**
     * Null until loginPlayIDAccount first needs it; getLoginPresenter creates it.
     */
    private LoginPresenter mLoginPresenter;

    /**
     * Instantiates a new Stove player id.
     *
     * @param context   the context
     * @param requestId the request id
     */
    public StovePlayerID(Context context, String requestId) {
        mContext = context;
        mRequestId = requestId;
    }

    /**
     * The presenter is created only once, with its UI turned off, but the request id is set again
     * on every call before it is returned.
     */
    private LoginPresenter getLoginPresenter() {
        if (mLoginPresenter == null) {
            mLoginPresenter = new LoginPresenter(mContext);
            mLoginPresenter.setUseUI(false);
        }
        mLoginPresenter.setRequestId(mRequestId);

        return mLoginPresenter;
    }

    /**
     * Join by player id.
     *
     * @param data the data
     */
    public void joinByPlayerID(final JSONObject data) {

        // Check initialize flag.
        if(!Stove.isInitialize()) {
            // Each guard below toasts and then notifies with API id 320 before returning, so a
            // rejected call still produces one result for the caller.
            StoveToast.showDevToast(mContext, "joinByPlayerID", 39005, "No Initialized");
            StoveNotifier.notifyBaseModel(new BaseResult(320, mRequestId, 39005, "No Initialized"));
            return;
        }

        // Check login
        if(Stove.isLogin()) {
            // Joining is refused while a session is active; the link flow has no such check.
            StoveToast.showDevToast(mContext, "joinByPlayerID", 39008, "Already Logged in");
            StoveNotifier.notifyBaseModel(new BaseResult(320, mRequestId, 39008, "Already Logged in"));
            return;
        }

        // Check valid data.
        if(data == null || data.optString("player_id").equals("")) {
            // optString returns an empty string for a missing key, so a missing player_id and an
            // empty one are both rejected here.
            StoveToast.showDevToast(mContext, "joinByPlayerID", 39002, "Invalid Param");
            StoveNotifier.notifyBaseModel(new BaseResult(320, mRequestId, 39002, "Invalid Param"));
            return;
        }

        // Kept final so the anonymous listener can put it into the result payload.
        final String playerID = data.optString("player_id");
        issueAuthCode(320, playerID, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    StoveLogger.i(TAG, "joinByPlayerID issueAuthCode onResponse : " + response.optInt("return_code", -1));

                    // The default of -1 makes a reply with no return_code count as a failure, so
                    // it reaches notifyServerAPIResult with code -1.
                    int return_code = response.optInt("return_code", -1);
                    String return_message = response.optString("return_message");

                    if(return_code == 0) {
                        // Set before branching, so 320 is recorded as the login API id even when
                        // the already-linked result is returned instead of starting a join.
                        Stove.setLoginAPIID(320);

                        String authCode = response.optString("auth_code");
                        boolean link_flag = response.optBoolean("link_flag");

                        // link_flag false continues to the join UI with the new auth code.
                        // link_flag true produces a hand-built result with return_code 39500, the
                        // auth code and the player id, and no join.
                        if (!link_flag) {
                            requestJoin(authCode, playerID);
                        } else {
                            JSONObject returnData = new JSONObject();
                            returnData.put("api_id",320);
                            returnData.put("request_id",mRequestId);
                            returnData.put("return_code",39500);
                            returnData.put("return_message","player id account already link.");
                            returnData.put("auth_code",authCode);
                            returnData.put("player_id",playerID);
                            // Here the list is copied whenever the key exists, even if it is
                            // empty; the link and link-flag flows copy it only when it has
                            // entries.
                            if (response.has("character_info_list")) {
                                returnData.put("character_info_list",response.optJSONArray("character_info_list"));
                            }

                            // The already-linked case is reported as a raw JSON string through
                            // notifyResult, not as a BaseResult.
                            StoveNotifier.notifyResult(returnData.toString());
                        }

                    } else {
                        // The server's own code and message are relayed unchanged, for example
                        // code 1234 becomes a result with api_id 320 and return_code 1234.
                        notifyServerAPIResult(320, mRequestId, return_code, return_message);
                    }
                } catch (Exception e) {
                    // Any exception, including a JSONException from put, is only logged, and no
                    // result is notified for this request.
                    StoveLogger.e(TAG, e.getMessage(), e);
                }
            }
        });
    }

    /**
     * Link play id account.
     *
     * @param data the data
     */
    public void linkPlayIDAccount(final JSONObject data) {
        // There is no login check here; requestLinkPlayID later sends whatever refresh token the
        // current Stove session holds.
        if(!Stove.isInitialize()) {
            StoveToast.showDevToast(mContext, "linkPlayIDAccount", 39005, "No Initialized");
            StoveNotifier.notifyBaseModel(new BaseResult(321, mRequestId, 39005, "No Initialized"));
            return;
        }

        if(data == null || data.optString("player_id").equals("")) {
            // Same rule as the join flow: a null object, or a player_id that is absent or empty,
            // is rejected, here under API id 321.
            StoveToast.showDevToast(mContext, "linkPlayIDAccount", 39002, "Invalid Param");
            StoveNotifier.notifyBaseModel(new BaseResult(321, mRequestId, 39002, "Invalid Param"));
            return;
        }

        final String playerID = data.optString("player_id");
        issueAuthCode(321, playerID, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        StoveLogger.i(TAG, "linkPlayIDAccount issueAuthCode onResponse : " + response.optInt("return_code", -1));

                        int return_code = response.optInt("return_code", -1);
                        String return_message = response.optString("return_message");

                        if(return_code == 0) {
                            // 321 is recorded as the login API id before the link request or the
                            // already-linked result.
                            Stove.setLoginAPIID(321);

                            String authCode = response.optString("auth_code");
                            boolean link_flag = response.optBoolean("link_flag");
                            if (!link_flag) {
                                // The link step posts this auth code with the session refresh
                                // token; its reply is handled in requestLinkPlayID under API id
                                // 321.
                                requestLinkPlayID(321, authCode);
                            } else {
                                JSONObject returnData = new JSONObject();
                                returnData.put("api_id",321);
                                returnData.put("request_id",mRequestId);
                                returnData.put("return_code",39500);
                                returnData.put("return_message","player id account already link.");
                                returnData.put("auth_code",authCode);
                                returnData.put("player_id",playerID);
                                // getJSONArray throws JSONException if the value is not an array,
                                // and the catch below handles it; the list is added only when it
                                // has at least one entry.
                                if (response.has("character_info_list") && response.getJSONArray("character_info_list").length() > 0) {
                                    returnData.put("character_info_list",response.optJSONArray("character_info_list"));
                                }

                                StoveNotifier.notifyResult(returnData.toString());
                            }

                        } else {
                            notifyServerAPIResult(321, mRequestId, return_code, return_message);
                        }
                    } catch (JSONException e) {
                        // Only JSONException is caught in this listener; other exceptions are not
                        // handled here.
                        StoveLogger.e(TAG, e.getMessage(), e);
                    }
                }
            });
    }

    /**
     * Gets play id link flag.
     *
     * @param data the data
     */
    public void getPlayIDLinkFlag(final JSONObject data) {
        // This flow only reads link state, so it needs initialization but not login, and it never
        // sets the login API id.
        if(!Stove.isInitialize()) {
            StoveToast.showDevToast(mContext, "getPlayIDLinkFlag", 39005, "No Initialized");
            StoveNotifier.notifyBaseModel(new BaseResult(325, mRequestId, 39005, "No Initialized"));
            return;
        }

        if(data == null || data.optString("player_id").equals("")) {
            StoveToast.showDevToast(mContext, "getPlayIDLinkFlag", 39002, "Invalid Param");
            StoveNotifier.notifyBaseModel(new BaseResult(325, mRequestId, 39002, "Invalid Param"));
            return;
        }

        final String playerID = data.optString("player_id");
        // The same auth-code endpoint serves as a query: the reply's link_flag is reported back
        // rather than acted on.
        issueAuthCode(325, data.optString("player_id"), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    StoveLogger.i(TAG, "linkPlayIDAccount issueAuthCode onResponse : " + response.optInt("return_code", -1));

                    int return_code = response.optInt("return_code", -1);
                    String return_message = response.optString("return_message");

                    // On success the server's return_code and message are passed through with
                    // link_flag, auth_code and player_id, and the caller decides what to do next.
                    if(return_code == 0) {
                        String authCode = response.optString("auth_code");
                        boolean link_flag = response.optBoolean("link_flag");

                        JSONObject returnData = new JSONObject();
                        returnData.put("api_id",325);
                        returnData.put("request_id",mRequestId);
                        returnData.put("return_code",return_code);
                        returnData.put("return_message",return_message);
                        returnData.put("auth_code",authCode);
                        returnData.put("link_flag",link_flag);
                        returnData.put("player_id",playerID);
                        if (response.has("character_info_list") && response.getJSONArray("character_info_list").length() > 0) {
                            returnData.put("character_info_list",response.optJSONArray("character_info_list"));
                        }

                        StoveNotifier.notifyResult(returnData.toString());
                    } else {
                        notifyServerAPIResult(325, mRequestId, return_code, return_message);
                    }
                } catch (JSONException e) {
                    StoveLogger.e(TAG, e.getMessage(), e);
                }
            }
        });
    }

    /**
     * Gets guest state.
     */
    public void getGuestState() {
        if(!Stove.isInitialize()) {
            // Guest state needs an initialized SDK and a logged-in guest account; each failed
            // check returns its own code under API id 323.
            StoveToast.showDevToast(mContext, "getGuestState", 39005, "No Initialized");
            StoveNotifier.notifyBaseModel(new BaseResult(323, mRequestId, 39005, "No Initialized"));
            return;
        }

        if(!Stove.isLogin()) {
            StoveToast.showDevToast(mContext, "getGuestState", 39006, "No Logged in");
            StoveNotifier.notifyBaseModel(new BaseResult(323, mRequestId, 39006, "No Logged in"));
            return;
        }

        // Only guest accounts (type 0) are supported.
        if(Stove.getAccountType() != StoveDefine.STOVE_ACCOUNT_TYPE_GUEST) {
            // Any account type other than STOVE_ACCOUNT_TYPE_GUEST is refused with 39025.
            StoveToast.showDevToast(mContext, "getGuestState", 39025, "Unsupported Account type");
            StoveNotifier.notifyBaseModel(new BaseResult(323, mRequestId, 39025, "Unsupported Account type"));
            return;
        }

        // This GET uses the same link endpoint that requestLinkPlayID POSTs to, sending the
        // refresh token and market game id as query parameters.
        String url = StoveURL.STOVE_SERVER_API_PLAYERID_LINK_ACCOUNT;
        String market_game_id = OnlineSetting.getInstance().getMarketGameId();

        // Uri.Builder percent-encodes the query values, so tokens holding reserved characters
        // still produce a valid URL.
        Uri.Builder uriBuilder = Uri.parse(url).buildUpon();
        uriBuilder.appendQueryParameter("refresh_token", Stove.getRefreshToken());
        uriBuilder.appendQueryParameter("market_game_id", market_game_id);

        url = uriBuilder.build().toString();
        JsonObjectRequest request = StoveUtils.newStoveRequest(mContext, Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        StoveLogger.i(TAG, "getGuestState onResponse : " + response.toString());

                        // Every reply is reported in one payload, whatever its return_code,
                        // instead of sending codes other than zero through notifyServerAPIResult.
                        int return_code = response.optInt("return_code", -1);
                        String return_message = response.optString("return_message");
                        boolean link_flag = response.optBoolean("link_flag");

                        JSONObject returnData = new JSONObject();
                        try {
                            returnData.put("api_id",323);
                            returnData.put("request_id",mRequestId);
                            returnData.put("return_code",return_code);
                            returnData.put("return_message",return_message);
                            returnData.put("link_flag",link_flag);

                            // player_id is added only when the reply contains that key, so callers
                            // must allow for it being absent.
                            if (response.has("player_id")) {
                                returnData.put("player_id",response.optString("player_id"));
                            }

                            StoveNotifier.notifyResult(returnData.toString());
                        } catch (Exception e) {
                            StoveLogger.e(TAG, e.getMessage(), e);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                StoveLogger.e(TAG, "getGuestState onErrorResponse : " + error.toString());

                // Network failures are reported under API id 323 with the same request id.
                StoveNotifier.notifyVolleyError(323, mRequestId, error);
            }
        });

        // If newStoveRequest returns null, nothing is queued and this method reports nothing.
        if (request != null) {
            RequestManager.getInstance(mContext).addToRequestQueue(request);
        }
    }

    /**
     * Login play id account.
     *
     * @param data the data
     */
    public void loginPlayIDAccount(final JSONObject data) {
        // Login by auth code needs initialization but no login check, and the auth code is the
        // only required field.
        if(!Stove.isInitialize()) {
            StoveToast.showDevToast(mContext, "loginPlayIDAccount", 39005, "No Initialized");
            StoveNotifier.notifyBaseModel(new BaseResult(322, mRequestId, 39005, "No Initialized"));
            return;
        }

        if(data == null || data.optString("auth_code").equals("")) {
            StoveToast.showDevToast(mContext, "loginPlayIDAccount", 39002, "Invalid Param");
            StoveNotifier.notifyBaseModel(new BaseResult(322, mRequestId, 39002, "Invalid Param"));
            return;
        }

        final int apiID = 322;
        // 322 is recorded before the presenter starts, and the presenter sends the login outcome
        // itself.
        Stove.setLoginAPIID(apiID);

        // getLoginPresenter makes sure the presenter exists, has its UI off and carries this
        // request id before the request is made.
        getLoginPresenter().requestLogin(data.optString("auth_code"));
    }

    /**
     * Join play id with auth code.
     *
     * @param data the data
     */
    public void joinPlayIDWithAuthCode(JSONObject data) {
        // Check initialize flag.
        if(!Stove.isInitialize()) {
            // Joining from an existing auth code skips issueAuthCode and opens the join UI
            // directly.
            StoveToast.showDevToast(mContext, "joinPlayIDWithAuthCode", 39005, "No Initialized");
            StoveNotifier.notifyBaseModel(new BaseResult(324, mRequestId, 39005, "No Initialized"));
            return;
        }

        if(data == null || data.optString("auth_code").equals("")) {
            StoveToast.showDevToast(mContext, "joinPlayIDWithAuthCode", 39002, "Invalid Param");
            StoveNotifier.notifyBaseModel(new BaseResult(324, mRequestId, 39002, "Invalid Param"));
            return;
        }

        final int apiID = 324;
        // 324 is recorded as the login API id before the join UI opens.
        Stove.setLoginAPIID(apiID);

        // A null player id makes requestJoin leave player_id out of the UI data.
        requestJoin(data.optString("auth_code"), null);
    }

    /**
     * Posts the player id, market game id, os_type 1 and device info to get an auth code. Only
     * network errors are handled here; every server reply, including codes other than zero, goes
     * to the caller's listener. Errors use the caller's apiID, so each flow reports under its own
     * id.
     */
    private void issueAuthCode(final int apiID, String playerId, Response.Listener<JSONObject> listener) {
        Bundle b = new Bundle();
        b.putString("player_id", playerId);

        String market_game_id = OnlineSetting.getInstance().getMarketGameId();
        b.putString("market_game_id", market_game_id);
        b.putInt("os_type", 1);

        Bundle device_info = StoveUtils.getBundleDeviceInfo(mContext);
        // Device info is nested as a child Bundle under device_info, not spread into the top-level
        // fields.
        b.putBundle("device_info", device_info);

        JsonObjectRequest request = StoveUtils.newStoveRequest(mContext, Request.Method.POST, StoveURL.STOVE_SERVER_API_PLAYERID_AUTH_CODE, b, listener,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        StoveLogger.e(TAG, "issueAuthCode onErrorResponse : " + error.toString());

                        StoveNotifier.notifyVolleyError(apiID, mRequestId, error);
                    }
                });

        // A null request from newStoveRequest means nothing is sent and no listener runs.
        if (request != null) {
            RequestManager.getInstance(mContext).addToRequestQueue(request);
        }
    }

    /**
     * Links the auth code to the current session's refresh token. On success it replaces the
     * stored tokens, updates the expiry and player id, and then reports login success or opens the
     * terms UI.
     */
    private void requestLinkPlayID(final int apiID, String authCode) {
        Bundle b = new Bundle();
        b.putString("auth_code", authCode);
        b.putString("refresh_token", Stove.getRefreshToken());
        String market_game_id = OnlineSetting.getInstance().getMarketGameId();
        b.putString("market_game_id", market_game_id);

        JsonObjectRequest request = StoveUtils.newStoveRequest(mContext, Request.Method.POST, StoveURL.STOVE_SERVER_API_PLAYERID_LINK_ACCOUNT, b,
                new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                StoveLogger.i(TAG, "requestLinkPlayID onResponse : " + response.optInt("return_code", -1));

                int return_code = response.optInt("return_code", -1);
                String return_message = response.optString("return_message");

                if(return_code == 0) {
                    String refreshToken = response.optString("refresh_token");
                    // The returned refresh token is saved to shared storage as the guest refresh
                    // token and also set on the in-memory account info, so both hold the same
                    // value.
                    StoveShare.setGuestRefreshToken(mContext, refreshToken);
                    Stove.getAccountInfo().setRefresh_token(refreshToken);

                    String accessToken = response.optString("access_token");
                    StoveShare.setAccessToken(mContext, accessToken);

                    String game_access_token = response.optString("game_access_token");
                    Stove.getAccountInfo().setGame_access_token(game_access_token);

                    // Check Expire Time.
                    Long expiresIn = response.optLong("expires_in", -1);
                    // -1 is the default used when expires_in is missing; only a present value
                    // updates the expiry, and setExpiresIn runs before getNewExpiresTime is
                    // stored.
                    if(expiresIn != -1) {
                        Stove.setExpiresIn(expiresIn);
                        Stove.setExpire_time(mContext, Stove.getNewExpiresTime());
                    }

                    String player_id = response.optString("player_id");
                    Stove.getAccountInfo().setPlayer_id(player_id);

                    // A missing flag defaults to "N", and the check ignores case, so only "Y" or
                    // "y" opens the terms UI.
                    String game_first_play_yn = response.optString("game_first_play_yn", "N");
                    if(game_first_play_yn.equalsIgnoreCase("Y")) {
                        try
                        {
                            Bundle data = new Bundle();
                            data.putString("player_id", player_id);

                            // On a first play, the terms UI gets the player id and no login
                            // notification is sent from here.
                            StoveSdk.displayPalmpleUI(mContext, mRequestId, "com.palmple.action.TERMS", JSONUtil.getBundleToJson(data).toString());
                        } catch (JSONException e) {
                            StoveLogger.e(TAG, e.getMessage(), e);
                        }
                    } else {
                        // In every case other than a first play, success is reported as a login
                        // with code 0 and message "Success".
                        StoveNotifier.notifyLogin(mContext, mRequestId, 0, "Success");
                    }
                } else {
                    // Server failures are relayed under the apiID passed in, which is 321 from the
                    // link flow.
                    notifyServerAPIResult(apiID, mRequestId, return_code, return_message);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                StoveLogger.e(TAG, "requestLinkPlayID onErrorResponse : " + error.toString());

                StoveNotifier.notifyVolleyError(apiID, mRequestId, error);
            }
        });

        if (request != null) {
            RequestManager.getInstance(mContext).addToRequestQueue(request);
        }
    }

    /**
     * Packs the join options and auth code into a Bundle, turns it into a JSON string and opens
     * the terms-join UI with this request id. The fixed flags mark a play-game guest join with
     * term type 1 and join type 0.
     */
    private void requestJoin(String authCode, String playerId) {
        try
        {
            Bundle data = new Bundle();
            data.putString("stove_request_id", mRequestId);
            data.putBoolean("stove_transfer", false);
            data.putBoolean("stove_is_module_menu", false);
            data.putInt("stove_term_type", 1);
            data.putInt("stove_join_type", 0);
            data.putBoolean("stove_is_play_game_guest", true);
            data.putString("stove_play_game_auth_code", authCode);

            // TextUtils.isEmpty covers both null and "", so the auth-code join path sends no
            // player_id key.
            if(!TextUtils.isEmpty(playerId)) {
                data.putString("player_id", playerId);
            }

            StoveSdk.displayPalmpleUI(mContext, mRequestId, "com.palmple.action.TERMS_JOIN", JSONUtil.getBundleToJson(data).toString());
        } catch (JSONException e) {
            // If the Bundle cannot be turned into JSON, the error is only logged and the join UI
            // does not open.
            StoveLogger.e(TAG, e.getMessage(), e);
        }
    }

    private void notifyServerAPIResult(int apiID, String requestID, int resultCode, String resultMessage) {
        // Unlike the guard paths, which use notifyBaseModel, server results are turned into JSON
        // with Gson and sent through notifyResult.
        BaseResult result = new BaseResult(apiID, requestID, resultCode, resultMessage);
        StoveNotifier.notifyResult(StoveGson.gson.toJson(result));
    }
}
