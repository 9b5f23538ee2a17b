package com.fenvozo.stovesdkcore.core;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.fenvozo.feed.listener.FeedViewCloseListener;
import com.fenvozo.stovesdk.R;
import com.fenvozo.stovesdk.fragment.PopupNoticeAppFragment;
import com.fenvozo.stovesdk.fragment.layer.PopupLayerMainFragment;
import com.fenvozo.stovesdk.manager.RequestManager;
import com.fenvozo.stovesdkcore.FeedBridge;
import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.data.StoveShare;
import com.fenvozo.stovesdkcore.models.AutoLoginResult;
import com.fenvozo.stovesdkcore.models.BaseResult;
import com.fenvozo.stovesdkcore.models.JoinResult;
import com.fenvozo.stovesdkcore.models.LaunchUIModel;
import com.fenvozo.stovesdkcore.models.LoginModel;
import com.fenvozo.stovesdkcore.models.NoticeInfo;
import com.fenvozo.stovesdkcore.models.facebook.FBLoginStateResult;
import com.fenvozo.stovesdkcore.models.new_terms.GetPushAgree;
import com.fenvozo.stovesdkcore.models.new_terms.GetPushInfo;
import com.fenvozo.stovesdkcore.models.online.OnlineSetting;
import com.fenvozo.stovesdkcore.presenter.LoginPresenter;
import com.fenvozo.stovesdkcore.utils.StoveGson;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveProgress;
import com.fenvozo.stovesdkcore.utils.StoveToast;
import com.fenvozo.stovesdkcore.utils.StoveUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import org.json.JSONException;
import org.json.JSONObject;

public class StoveCore {

    private LoginPresenter mPresenter;

    /**
     * 회원 푸시 허용 여부를 설정합니다.
     *
     * @param context   착신 Context
     * @param requestId 요청 reqeust id
     */
    private void requestSetMemberPushInfo(final Context context, final String requestId, final int pushType, final String jsonStr) {
        HashMap<String, String> headers = new HashMap<>();
        String token = Stove.getAccessToken(context);
        // The authorization header is left out when there is no token. The server reply then
        // decides whether the token-refresh branch below runs.
        if (!TextUtils.isEmpty(token)) {
            headers.put("authorization", token);
        }
        headers.put("Content-Type", "application/json");

        // The header value has the form language-country, e.g. "ko-KR". If the default locale has
        // no country, this becomes "ko-" with a trailing dash.
        Locale currentLocale = Locale.getDefault();
        if (currentLocale != null) {
            headers.put("Accept-Language", currentLocale.getLanguage().toLowerCase() + "-" + currentLocale.getCountry());
        }

        StoveLogger.d("StoveCore", "requestSetMemberPushInfo(), headers : " + headers.toString());// 디버깅 로그


        JSONObject body = new JSONObject();
        try {
            // Any pushType other than 1 is sent as "NIGHTPUSH", including 0 and negative values.
            String type = (pushType == 1) ? "PUSH" : "NIGHTPUSH";
            body.put("push_type", type);
            // The jsonStr argument is sent as-is as the agree value. If building the body fails,
            // the request is still sent with whatever fields were already put.
            body.put("agree_yn", jsonStr);
        } catch (Exception e) {
            StoveLogger.w("StoveCore", "requestSetMemberPushInfo(), Can't create params body.", e);
        }

        StoveLogger.d("StoveCore", "requestSetMemberPushInfo(), body : " + body.toString());// 디버깅 로그

        String urlPath = StoveURL.STOVE_SERVER_URL_MEMBER_PUSHINFO_NEW;

        StoveLogger.d("StoveCore", "requestSetMemberPushInfo(), url : " + urlPath);// 디버깅 로그

        final JsonObjectRequest jsonObjectRequest = StoveUtils.newStoveRequest(context, "", com.android.volley.Request.Method.POST, urlPath, headers, body,
                new com.android.volley.Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        StoveLogger.d("StoveCore", "requestSetMemberPushInfo(), response : " + (response == null ? "null" : response.toString()));

                        int returnCode = 39001;
                        String returnMessage = "Network Error";

                        // A null response is parsed from an empty string, and Gson returns null
                        // for that. The flow then falls through to the 39001 "Network Error"
                        // notification below.
                        GetPushAgree getPushAgree = StoveGson.gson.fromJson(response == null ? "" : response.toString(), GetPushAgree.class);


                        if (getPushAgree != null) {
                            int code = getPushAgree.getResponse_code();

                            StoveLogger.d("StoveCore", "requestSetMemberPushInfo(), getPushAgree.getResponse_code() : " + code);

                            if (code == 0) {

                                String strGamePush = "N";
                                String strNightPush = "N";
                                if ( getPushAgree.getValue() != null ){
                                    String strServiceId = getPushAgree.getValue().getService_id();

                                    ArrayList<GetPushAgree.Value.TermsAgreement> lstTermsAgreement = getPushAgree.getValue().getPush_terms_agreement_list();
                                    if ( lstTermsAgreement != null ){
                                        // Every matching entry overwrites the earlier value, so if
                                        // several entries match the same type, the last one in the
                                        // list wins. A type with no matching entry keeps the
                                        // default "N".
                                        for ( GetPushAgree.Value.TermsAgreement item : lstTermsAgreement ){
                                            if ( hasTermsType( item, strServiceId, "PUSH" ) ){
                                                strGamePush = item.getAgree_yn();
                                            }

                                            if ( hasTermsType( item, strServiceId, "NIGHTPUSH" ) ){
                                                strNightPush = item.getAgree_yn();
                                            }
                                        }
                                    }
                                }

                                // Result type 21 is used for every outcome of this request,
                                // including the refresh failure and the network error, so
                                // listeners can tell the outcome apart only by its return code.
                                GetPushInfo model = new GetPushInfo(21, requestId,
                                        getPushAgree.getResponse_code(), getPushAgree.getResponse_message());
                                model.setValue(getPushAgree.getValue());
                                GetPushInfo.Member_push_info member_push_info = model.getNewMemberPushInfo();

                                member_push_info.setGame_service_push_yn(strGamePush);
                                member_push_info.setGame_service_push_night_yn(strNightPush);

                                model.setMember_push_info(member_push_info);

                                StoveNotifier.notifyBaseModel(model);
                                return;

                            } else if (code == 11236 || code == 90001) {
                                // 토큰 만료: 갱신 후 다시 요청
                                refreshAccessToken(context, new StoveCoreInterface.OnRefreshAccessTokenCallback() {
                                    @Override
                                    public void onComplete(int responseCode, String responseMessage, String newAccessToken) {
                                        if (responseCode == 0 && !StoveUtils.isNull(newAccessToken)) {
                                            requestSetMemberPushInfo(context, requestId, pushType, jsonStr);
                                        } else {
                                            StoveToast.showDevToast(context, "requestSetMemberPushInfo(), ", responseCode, responseMessage);
                                            StoveNotifier.notifyBaseModel(new BaseResult(21, requestId, responseCode, responseMessage));
                                        }
                                    }
                                });
                                return;
                            }

                            returnCode = getPushAgree.getResponse_code();
                            returnMessage = getPushAgree.getResponse_message();
                        }

                        StoveToast.showDevToast(context, "SET MEMBER PUSH INFO", returnCode, returnMessage);
                        StoveNotifier.notifyBaseModel(new GetPushInfo(21, requestId, returnCode, returnMessage));
                    }

                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError e) {
                        StoveLogger.w("StoveCore", "SET MEMBER PUSH INFO NETWORK ERROR", e);

                        StoveToast.showDevToast(context, "SET MEMBER PUSH INFO", 39001, "Network Error");
                        StoveNotifier.notifyBaseModel(new GetPushInfo(21, requestId,
                                39001, "Network Error"));
                    }
                });
        RequestManager.getInstance(context).addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Matches only when the terms type id starts with the service id (case-insensitive) and
     * contains "|" followed by the push type. Because this is a substring test, "|PUSH" is also
     * found inside "|PUSHX"-style ids, but "|NIGHTPUSH" does not contain "|PUSH", so night and
     * game push stay apart. Any null item or empty service id or push type gives false.
     */
    private boolean hasTermsType( GetPushAgree.Value.TermsAgreement item, String strServiceId, String strPushType ){
        if (item != null && !TextUtils.isEmpty(strServiceId) && !TextUtils.isEmpty(strPushType)) {
            String strTypeId = item.getTerms_type_id();
            if ( TextUtils.isEmpty( strTypeId ) )
                return false;
            if ( !strTypeId.toUpperCase().startsWith( strServiceId.toUpperCase() ) )
                return false;
            return strTypeId.toUpperCase().contains( "|" + strPushType.toUpperCase() );
        }
        return false;
    }

    private void openCommunity(final Context context, final String requestId, JSONObject community) {
        try {
            // A non-empty community_load_url takes priority over both the type-key lookup and the
            // configured home URL. It is copied into the "commnunity_url" key, and that spelling
            // must match what the feed window reads.
            if (!community.optString("community_load_url").isEmpty()) {
                community.put("commnunity_url", community.optString("community_load_url"));
                startCommunity(context, community);
            } else {

                // With no type key, the fallback is the configured COMMUNITY_HOME_URL. If that is
                // also missing or empty, the call fails with -1 and sets the LaunchUI type to 200.
                if (community.optString("community_type_key") == null || community.optString("community_type_key").isEmpty()) {
                    if (OnlineSetting.getInstance().getConfigInfo() == null ||
                            OnlineSetting.getInstance().getConfigInfo().get("COMMUNITY_HOME_URL") == null ||
                            OnlineSetting.getInstance().getConfigInfo().get("COMMUNITY_HOME_URL").isEmpty()) {

                        StoveToast.showDevToast(context, "LaunchUI", -1, "Need LAUNCHUI_KEY_COMMUNITY_TYPE_KEY or COMMUNITY_HOME_URL !");
                        StoveNotifier.notifyLaunchUI(new LaunchUIModel(requestId, -1, "Need LAUNCHUI_KEY_COMMUNITY_TYPE_KEY or COMMUNITY_HOME_URL !", 200));
                        return;
                    }

                    if (OnlineSetting.getInstance().getConfigInfo() != null) {
                        community.put("commnunity_url", OnlineSetting.getInstance().getConfigInfo().get("COMMUNITY_HOME_URL"));
                    }
                    startCommunity(context, community);
                    return;
                }

                String communityTypeKey = community.optString("community_type_key");

                // The format string takes the game id first and the type key second, and the
                // server lookup resolves these to the community URL.
                String urlPath = String.format(StoveURL.STOVE_SERVER_URL_SDKWEB_COMMUNITY_URL, OnlineSetting.getInstance().getGameId(), communityTypeKey);
                final JsonObjectRequest jsonObjectRequest = StoveUtils.newStoveRequest(context, com.android.volley.Request.Method.GET, urlPath, null,
                        new com.android.volley.Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                // optInt returns 0 when return_code is absent, so a response
                                // without that field is treated as success and opens the URL from
                                // "value". That URL may be empty.
                                int returnCode = response.optInt("return_code");
                                String returnMessage = response.optString("return_message");
                                if (returnCode == 0) {
                                    try {
                                        community.put("requestId", requestId);
                                        community.put("commnunity_url", response.optString("value"));
                                        startCommunity(context, community);
                                    } catch (Exception e1) {
                                        StoveNotifier.notifyLaunchUI(new LaunchUIModel(requestId, 39002, "Invalid Param", 200));
                                    }
                                } else {
                                    // When the server lookup fails, the configured home URL is
                                    // used as a fallback. The server's message is shown only if
                                    // that fallback is also unavailable.
                                    if (OnlineSetting.getInstance().getConfigInfo() == null ||
                                            OnlineSetting.getInstance().getConfigInfo().get("COMMUNITY_HOME_URL") == null ||
                                            OnlineSetting.getInstance().getConfigInfo().get("COMMUNITY_HOME_URL").isEmpty()) {

                                        if (TextUtils.isEmpty(returnMessage)) {
                                            returnMessage = "Need LAUNCHUI_KEY_COMMUNITY_TYPE_KEY or COMMUNITY_HOME_URL !";
                                        }

                                        StoveToast.showDevToast(context, "LaunchUI", -1, returnMessage);
                                        StoveNotifier.notifyLaunchUI(new LaunchUIModel(requestId, -1, returnMessage, 200));
                                        return;
                                    }

                                    try {
                                        community.put("commnunity_url", OnlineSetting.getInstance().getConfigInfo().get("COMMUNITY_HOME_URL"));
                                        startCommunity(context, community);
                                    } catch (JSONException e) {
                                        StoveLogger.w("StoveCore", e.getMessage(), e);
                                        StoveNotifier.notifyLaunchUI(new LaunchUIModel(requestId, 39002, "Invalid Param", 200));
                                    }
                                }
                            }
                        },
                        new com.android.volley.Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError e) {
                                StoveLogger.w("StoveCore", "Response Error", e);

                                StoveToast.showDevToast(context, "LaunchUI", 39001, "Network Error");
                                StoveNotifier.notifyLaunchUI(new LaunchUIModel(requestId, 39001, "Network Error", 200));
                            }
                        });
                RequestManager.getInstance(context).addToRequestQueue(jsonObjectRequest);
            }
        } catch (JSONException e) {
            StoveLogger.w("StoveCore", e.getMessage(), e);
            StoveNotifier.notifyLaunchUI(new LaunchUIModel(requestId, 39002, "Invalid Param", 200));
        }
    }

    private void openCommunityMedia(Context context, String requestId, JSONObject media) {
        try {
            // getConfigInfo() is dereferenced without a null check, unlike in openCommunity. This
            // failure reports LaunchUI type 204, while the JSON error path below reports 200.
            if (OnlineSetting.getInstance().getConfigInfo().get("COMMUNITY_WRITE_URL") == null
                    || OnlineSetting.getInstance().getConfigInfo().get("COMMUNITY_WRITE_URL").isEmpty()) {

                StoveToast.showDevToast(context, "LaunchUI", -1, "Need COMMUNITY_WRITE_URL  !");
                StoveNotifier.notifyLaunchUI(new LaunchUIModel(requestId, -1, "Need COMMUNITY_WRITE_URL  !", 204));
                return;
            }
            media.put("commnunity_url", OnlineSetting.getInstance().getConfigInfo().get("COMMUNITY_WRITE_URL"));
            startCommunity(context, media);
        } catch (JSONException e) {
            StoveLogger.w("StoveCore", e.getMessage(), e);
            StoveNotifier.notifyLaunchUI(new LaunchUIModel(requestId, 39002, "Invalid Param", 200));
        }
    }

    private void startCommunity(Context context, JSONObject community) {
        // Both close callbacks are empty, so closing or backing out of the feed window sends no
        // notification to the caller.
        FeedBridge.getInstance().openFeedMainWindow(context, community.toString(), new FeedViewCloseListener() {
            @Override
            public void onBack(View view) {

            }

            @Override
            public void onClose(View view) {

            }
        });
    }

    private NoticeInfo parseNoticeInfo(BaseResult baseModel) {
        if (baseModel == null) {
            return null;
        }

        NoticeInfo noticeInfo = null;
        if (baseModel instanceof JoinResult) {
            noticeInfo = ((JoinResult) baseModel).getNotice_info();
        } else if (baseModel instanceof AutoLoginResult) {
            noticeInfo = ((AutoLoginResult) baseModel).getNotice_info();
        }

        return noticeInfo;
    }

    /**
     * 리소스 정보를 조회한다.
     */
    private void getResource(Context context, String requestId, JSONObject jsonParam) {
        //초기화 여부 검증
        if (!Stove.isInitialize()) {
            StoveToast.showDevToast(context, "getResource", 39005, "No Initialized");
            StoveNotifier.notifyBaseModel(new BaseResult(26, requestId, 39005, "No Initialized"));
            return;
        }

        //로그인 여부 검증
        if (Stove.getMemberNo() < 0) {
            StoveToast.showDevToast(context, "getResource", 39006, "No Logged in");
            StoveNotifier.notifyBaseModel(new BaseResult(26, requestId, 39006, "No Logged in"));
            return;
        }

        String key = jsonParam.optString("key");
        if (TextUtils.isEmpty(key)) {
            StoveToast.showDevToast(context, "getResource", 39002, "Invalid Param");
            StoveNotifier.notifyBaseModel(new BaseResult(26, requestId, 39002, "Invalid Param"));
            return;
        }

        // The presenter is used here without a null check, while autoLoginWithCheck guards against
        // a null presenter.
        mPresenter.setContext(context);
        mPresenter.requestGetResource(requestId, key);
    }

    /**
     * 친구 정보를 조회합니다.
     */
    private void getFacebookFriends(Context context, String requestId, JSONObject jsonObject) {
        //초기화 여부 검증
        if (!Stove.isInitialize()) {
            StoveToast.showDevToast(context, "getFacebookFriends", 39005, "No Initialized");
            StoveNotifier.notifyBaseModel(new BaseResult(23, requestId, 39005, "No Initialized"));
            return;
        }

        //로그인 여부 검증
        if (!Stove.isLogin()) {
            StoveToast.showDevToast(context, "getFacebookFriends", 39006, "No Logged in");
            StoveNotifier.notifyBaseModel(new BaseResult(23, requestId, 39006, "No Logged in"));
            return;
        }

        // An invalid token is refreshed before the UI opens. If the refresh fails, the result is
        // reported with type 23 using the refresh's own code and message.
        if (Stove.isValidAccessToken(context)) {
            displayPalmpleUI(context, requestId, "com.palmple.action.GETFBFRIENDS", jsonObject.toString());
        } else {
            refreshAccessToken(context, new StoveCoreInterface.OnRefreshAccessTokenCallback() {
                @Override
                public void onComplete(int responseCode, String responseMessage, String newAccessToken) {
                    if (responseCode == 0 && !StoveUtils.isNull(newAccessToken)) {
                        displayPalmpleUI(context, requestId, "com.palmple.action.GETFBFRIENDS", jsonObject.toString());
                    } else {
                        StoveToast.showDevToast(context, "getFacebookFriends", responseCode, responseMessage);
                        StoveNotifier.notifyBaseModel(new BaseResult(23, requestId, responseCode, responseMessage));
                    }
                }
            });
        }
    }

    /**
     * 페이스북 친구 초대를 호출합니다.
     */
    private void showFBInviteUI(final Context context, final String requestId, JSONObject jsonObject) {
        //초기화 여부 검증
        if (!Stove.isInitialize()) {
            StoveToast.showDevToast(context, "showFBInviteUI", 39005, "No Initialized");
            StoveNotifier.notifyBaseModel(new BaseResult(24, requestId, 39005, "No Initialized"));
            return;
        }

        //로그인 여부 검증
        if (!Stove.isLogin()) {
            StoveToast.showDevToast(context, "showFBInviteUI", 39006, "No Logged in");
            StoveNotifier.notifyBaseModel(new BaseResult(24, requestId, 39006, "No Logged in"));
            return;
        }

        displayPalmpleUI(context, requestId, "com.palmple.action.INVITEFBFRIENDS", jsonObject.toString());
    }

    @SuppressLint("StaticFieldLeak")
    private void getFacebookLoginState(Context context, final String requestId) {

        // The Facebook SDK must be initialised before AccessToken is read in the background task.
        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.sdkInitialize(context);
        }

        new AsyncTask<Void, Void, AccessToken>() {
            @Override
            protected AccessToken doInBackground(Void... voids) {
                return AccessToken.getCurrentAccessToken();
            }

            @Override
            protected void onPostExecute(AccessToken accessToken) {
                // The result starts as success (code 0). Only a present, unexpired token with
                // non-empty text keeps that state; every other case is reported as 39006.
                FBLoginStateResult result = new FBLoginStateResult(requestId, 0, "");

                if (accessToken != null && !accessToken.isExpired() && !TextUtils.isEmpty(accessToken.getToken())) {
                    result.setIsLogin("Y");
                    result.setAccessToken(accessToken.getToken());
                    result.setReturn_message("Success");
                } else {
                    result.setIsLogin("N");
                    result.setReturn_code(39006);
                    result.setReturn_message("No Logged in");
                }

                // Nulls are serialised so the receiver always sees every field, including an
                // absent access token when not logged in.
                final Gson gson = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();
                StoveNotifier.notifyFacebook(gson.toJson(result));
            }
        }.execute();
    }

    /**
     * Returns true whenever a fragment is in the stove_content container and the back stack is
     * non-empty, even when that fragment handles the back key itself. Returns false for a
     * non-Activity context.
     */
    public boolean popBackStack(Context context) {
        if (context instanceof Activity) {
            final Activity activity = (Activity) context;
            final FragmentManager fragmentManager = activity.getFragmentManager();

            int count = fragmentManager.getBackStackEntryCount();
            if (count > 0) {
                final Fragment fragment = fragmentManager.findFragmentById(R.id.stove_content);
                if (fragment != null) {

                    if (fragment instanceof PopupNoticeAppFragment) {
                        ((PopupNoticeAppFragment) fragment).close(true);
                    } else if (fragment instanceof PopupLayerMainFragment) {
                        // PopupLayerMainFragment 에서 Back Key 처리를 함
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ((PopupLayerMainFragment) fragment).onBackKeyPressed();
                            }
                        });
                    } else {
                        // The fragment is removed and then the back stack is also popped, so a
                        // single back press can undo more than the one removal.
                        FragmentTransaction transaction = fragmentManager.beginTransaction();
                        transaction.remove(fragment).commit();

                        fragmentManager.popBackStack();
                    }
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * 자동로그인 체크 간소화 API
     * - 로그인 여부 체크 -> 리프레시 토큰 체크 -> 자동로그인 백그라운드 호출
     */
    private void autoLoginWithCheck(final Context context, final String requestId) {
        // 게임이 초기화 되었는지 체크
        if ( !Stove.isInitialize() ) {
            StoveToast.showDevToast(context, "autoLoginCheck",  39005, "No Initialized");
            StoveNotifier.notifyLogin(new LoginModel(requestId, 39005, "No Initialized"));
            return;
        }
        // Guest 모드인 경우
        if ( Stove.isGuestStartMode() ) {
            StoveNotifier.notifyLogin(new LoginModel(requestId, -1, "Fail"));
            return;
        }
        // 이미 로그인 되어있는 경우
        if ( Stove.getMemberNo() > 0 ) {
            StoveToast.showDevToast(context, "autoLoginCheck", 39008, "Already Logged in");
            StoveNotifier.notifyLogin(context, requestId, 39008, "Already Logged in");
            return;
        }
        // 로그인 한적이 없는 경우
        if ( StoveUtils.isNull( StoveShare.getLoginRefreshToken(context) ) ) {
            StoveToast.showDevToast(context, "autoLoginCheck", 39015, "no auto login");
            StoveNotifier.notifyBaseModel(new BaseResult(29, requestId, 39015, "no auto login"));
            return;
        }

        StoveUtils.requestGdsInfo(context);

        // These session flags are reset before the request is sent, so they stay reset even if the
        // request fails.
        Stove.setGuestLogin(false);
        StoveShare.setAutoLogin(context, true);
        Stove.setCharacterInfoList(null);

        // With a null presenter, nothing is ever notified for this request.
        if ( mPresenter != null ) {
            mPresenter.setContext(context);
            mPresenter.requestAutologin(context, false, new com.android.volley.Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            StoveProgress.destroyProgressBar();

                            // response is dereferenced without a null check here, unlike in
                            // requestSetMemberPushInfo.
                            AutoLoginResult autoLoginResult = StoveGson.gson.fromJson(response.toString(), AutoLoginResult.class);
                            processLoginWithCheck(context, requestId, autoLoginResult);
                        }
                    },
                    new com.android.volley.Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError e) {
                            StoveProgress.destroyProgressBar();
                            StoveLogger.w("StoveCore", "Valid Register Error...", e);
                            notifyLogin(context, requestId, 39001, "Network Error", null, null);
                        }
                    }
            );
        }
    }

}
