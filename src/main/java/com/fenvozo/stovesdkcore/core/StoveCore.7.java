package com.fenvozo.stovesdkcore.core;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.fenvozo.stovesdk.fragment.layer.PopupLayerMainFragment;
import com.fenvozo.stovesdk.manager.RequestManager;
import com.fenvozo.stovesdkcore.FeedBridge;
import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.models.BaseResult;
import com.fenvozo.stovesdkcore.models.ConfigInfoModel;
import com.fenvozo.stovesdkcore.models.LaunchUIModel;
import com.fenvozo.stovesdkcore.models.new_terms.GetPushAgree;
import com.fenvozo.stovesdkcore.models.new_terms.GetPushInfo;
import com.fenvozo.stovesdkcore.models.online.OnlineSetting;
import com.fenvozo.stovesdkcore.utils.StoveGson;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveToast;
import com.fenvozo.stovesdkcore.utils.StoveUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoveCore {

    private static boolean isLaunchUICalled = false;

    private void launchUI(final Context context, final String requestId, final JSONObject launchUIParam) {

        if (!Stove.isInitialize()) {
            if (launchUIParam == null) {
                StoveToast.showDevToast(context, "LaunchUI", 39005, "No Initialized");
                StoveNotifier.notifyLaunchUI(new LaunchUIModel(requestId, 39005, "No Initialized"));
                return;
            }
            try {
                StoveToast.showDevToast(context, "LaunchUI", 39005, "No Initialized");
                StoveNotifier.notifyLaunchUI(new LaunchUIModel(requestId, 39005, "No Initialized", launchUIParam.getInt("ui_num")));
            } catch (JSONException e) {
                StoveToast.showDevToast(context, "LaunchUI", 32002, "Json Parsing Error.");
                StoveNotifier.notifyLaunchUI(new LaunchUIModel(requestId, 32002, "Json Parsing Error."));
            }
            return;
        }

        if (launchUIParam == null) {
            StoveToast.showDevToast(context, "LaunchUI", 39002, "Invalid Params.");
            StoveNotifier.notifyLaunchUI(new LaunchUIModel(requestId, 39002, "Invalid Params."));
            return;
        }

        StoveLogger.d("StoveCore", "launchUI()_" + launchUIParam.optInt("ui_num"));

        // Only ui_num 17 may open without a login. A missing ui_num reads as 0 here, so it still
        // needs a login. The getInt inside the try then throws, and the caller gets 32002 instead
        // of 39006.
        if (launchUIParam.optInt("ui_num") != 17 && !Stove.isLogin()) {
            try {
                StoveToast.showDevToast(context, "LaunchUI", 39006, "No Login State.");
                StoveNotifier.notifyLaunchUI(new LaunchUIModel(requestId, 39006, "No Login State.", launchUIParam.getInt("ui_num")));
            } catch (JSONException e) {
                StoveToast.showDevToast(context, "LaunchUI", 32002, "Json Parsing Error.");
                StoveNotifier.notifyLaunchUI(new LaunchUIModel(requestId, 32002, "Json Parsing Error."));
            }
            return;
        } else if (launchUIParam.length() > 0) {
            try {
                // Set before ui_num is read, so it stays true even when the switch below throws
                // and the popup path runs instead.
                isLaunchUICalled = true;

                int uiPage = launchUIParam.getInt("ui_num");
                // The number is stored before dispatch, so every branch below, including the popup
                // path, sees the requested page.
                Stove.setUiNumber(uiPage);

                switch (uiPage) {
                    case 200:
                        launchUIParam.put("requestId", requestId);
                        openCommunity(context, requestId, launchUIParam);
                        return;
                    case 201:
                    case 203:
                        launchUIParam.put("requestId", requestId);
                        // Callers may send tagGroupKey and extensionTag. The community screens
                        // read board_key and extension, so the values are copied under those names
                        // and the originals are kept.
                        if (launchUIParam.has("tagGroupKey")) {
                            launchUIParam.put("board_key", launchUIParam.getString("tagGroupKey"));
                        }
                        if (launchUIParam.has("extensionTag")) {
                            launchUIParam.put("extension", launchUIParam.getJSONObject("extensionTag"));
                        }
                        openCommunity(context, requestId, launchUIParam);
                        return;
                    case 202:
                        launchUIParam.put("requestId", requestId);
                        StoveLogger.i("StoveCore", "LAUNCHUI_VALUE_STOVE_SCREENSHOT : " + launchUIParam.toString());
                        if (launchUIParam.has("image")) {
                            // The single image path is wrapped as a one-item media list of type
                            // IMAGE, which is the form openCommunityMedia takes. For example,
                            // "image":"/a.png" adds "media":[{"type":"IMAGE","path":"/a.png"}].
                            String imagePath = launchUIParam.getString("image");
                            JSONArray mediaJsonArray = new JSONArray();
                            JSONObject mediaJsonObject = new JSONObject();
                            mediaJsonObject.put("type", "IMAGE");
                            mediaJsonObject.put("path", imagePath);
                            mediaJsonArray.put(mediaJsonObject);
                            launchUIParam.put("media", mediaJsonArray);
                            //하위 호환 처리
                            if (launchUIParam.has("tagGroupKey")) {
                                launchUIParam.put("board_key", launchUIParam.getString("tagGroupKey"));
                            }
                            if (launchUIParam.has("extensionTag")) {
                                launchUIParam.put("extension", launchUIParam.getJSONObject("extensionTag"));
                            }
                            openCommunityMedia(context, requestId, launchUIParam);
                        } else {
                            StoveToast.showDevToast(context, "LaunchUI", 39002, "Invalid Params.");
                            StoveNotifier.notifyLaunchUI(new LaunchUIModel(requestId, 39002, "Invalid Params."));
                        }
                        return;
                    case 204:
                        launchUIParam.put("requestId", requestId);
                        openCommunityMedia(context, requestId, launchUIParam);
                        return;
                    case 205:
                        launchUIParam.put("requestId", requestId);

                        FeedBridge.getInstance().requestUploadProfileImage(context, launchUIParam.toString());
                        return;
                    case 206:
                        launchUIParam.put("requestId", requestId);
                        // The guest book needs a non-empty COMMUNITY_GUEST_BOOK_URL in the online
                        // config. Without it the request is answered with 39002 and nothing opens.
                        if (OnlineSetting.getInstance().getConfigInfo() != null &&
                                OnlineSetting.getInstance().getConfigInfo().containsKey("COMMUNITY_GUEST_BOOK_URL") &&
                                !((String) OnlineSetting.getInstance().getConfigInfo().get("COMMUNITY_GUEST_BOOK_URL")).isEmpty()) {

                            // It counts as another member's guest book only when both member_no
                            // and nickname_no are present and non-empty. Otherwise the caller's
                            // own book is opened.
                            if (launchUIParam.has("member_no") && launchUIParam.getString("member_no").length() > 0 && launchUIParam.has("nickname_no") && launchUIParam.getString("nickname_no").length() > 0) {
                                launchUIParam.put("is_mine", false);
                            } else {
                                launchUIParam.put("is_mine", true);
                            }

                            if (OnlineSetting.getInstance().getConfigInfo() != null) {
                                // The URL is passed under the key "commnunity_url", spelled
                                // exactly as here. The key must keep this spelling for whatever
                                // reads it.
                                launchUIParam.put("commnunity_url", OnlineSetting.getInstance().getConfigInfo().get("COMMUNITY_GUEST_BOOK_URL"));
                            }
                            startCommunity(context, launchUIParam);
                        } else {
                            StoveToast.showDevToast(context, "LaunchUI", 39002, "Invalid Param");
                            StoveNotifier.notifyLaunchUI(new LaunchUIModel(requestId, 39002, "Invalid Param"));
                        }
                        return;
                    default:
                        break;
                }
            } catch (Exception e) {
                StoveLogger.w("StoveCore", "", e);
            }

            // The popup path needs a valid access token. When it is stale, one refresh is tried,
            // and a failed refresh reports the refresh's own code and message for this request.
            if (Stove.isValidAccessToken(context)) {
                loadPopupNotice(context, requestId, launchUIParam);
            } else {
                refreshAccessToken(context, new StoveCoreInterface.OnRefreshAccessTokenCallback() {

                    @Override
                    public void onComplete(int returnCode, String returnMessage, String accessToken) {
                        if (returnCode == 0 && !StoveUtils.isNull(accessToken)) {
                            loadPopupNotice(context, requestId, launchUIParam);
                        } else {
                            StoveToast.showDevToast(context, "LaunchUI", returnCode, returnMessage);
                            StoveNotifier.notifyLaunchUI(new LaunchUIModel(requestId, returnCode, returnMessage));
                        }
                    }
                });
            }
        } else {
            StoveToast.showDevToast(context, "LaunchUI", 39002, "Invalid Params.");
            StoveNotifier.notifyLaunchUI(new LaunchUIModel(requestId, 39002, "Invalid Params."));
        }
    }

    private void loadPopupNotice(Context context, String requestId, JSONObject launchUIParam) {
        try {

            int uiPage = launchUIParam.getInt("ui_num");

            if (uiPage == 8) {
                // Only the text "true" turns on the ads flow for page 8, in any letter case.
                // Anything else, or a missing value, loads the automatic popup notices.
                String palmpleAds = launchUIParam.optString("ads");
                if (!StoveUtils.isNull(palmpleAds) && palmpleAds.equalsIgnoreCase("true")) {

                    // popup_layer_type defaults to true. The layer fragment is used unless the
                    // caller passes false explicitly, and false falls back to the full-screen ads
                    // UI.
                    if (launchUIParam.optBoolean("popup_layer_type", true)) {
                        Bundle args = new Bundle();
                        args.putString("palmple_requestid", requestId);
                        // For page 8 the layer shows ads together with notices, so adsOnly is
                        // "false". Page 24 below passes "true".
                        args.putString("adsOnly", String.valueOf("false"));
                        // The context is cast to Activity, so this path needs an Activity context
                        // and throws ClassCastException otherwise.
                        PopupLayerMainFragment.newInstance((Activity) context, requestId, launchUIParam, args);
                    } else {
                        showAdsPopup(context, requestId, launchUIParam, false);
                    }
                } else {
                    new StoveCore.AutoPopupUtil(context, requestId, launchUIParam).load();
                }
            } else if (uiPage == 9) {
                // getString throws when popupnotice_param is absent. That exception lands in the
                // catch below, which only logs, so the caller gets no notification in that case.
                String tag = launchUIParam.getString("popupnotice_param");
                if (StoveUtils.isNull(tag)) {
                    StoveToast.showDevToast(context, "LaunchUI", 39002, "Invalid Params.");
                    StoveNotifier.notifyLaunchUI(new LaunchUIModel(requestId, 39002, "Invalid Params.", launchUIParam.getInt("ui_num")));
                    return;
                }
                // The tag is appended directly to the manual notice URL. For example, tag "event1"
                // requests the manual endpoint followed by "event1".
                new StoveCore.ManualPopupUtil(context, requestId, launchUIParam).load(StoveURL.STOVE_SERVER_API_SDKWEB_POPUPNOTICE_MANUAL + tag);
            } else if (uiPage == 24) {

                if (launchUIParam.optBoolean("popup_layer_type", true)) {
                    Bundle args = new Bundle();
                    args.putString("palmple_requestid", requestId);
                    args.putString("adsOnly", String.valueOf("true"));
                    PopupLayerMainFragment.newInstance((Activity) context, requestId, launchUIParam, args);
                } else {
                    showAdsPopup(context, requestId, launchUIParam, true);
                }
            } else if (uiPage == 16) {
                displayPalmpleUI(context, requestId, "com.palmple.action.PERMISSION", launchUIParam.toString());
            } else if (launchUIParam.optBoolean("popup_layer_type", true) && (uiPage == 1 ||
                    uiPage == 6 || uiPage == 3)) {
                PopupLayerMainFragment.newInstance((Activity) context, requestId, launchUIParam);
            } else {
                displayPalmpleUI(context, requestId, "com.palmple.action.LAUNCHUI", launchUIParam.toString());
            }
        } catch (JSONException e) {
            StoveLogger.w("StoveCore", e.getMessage(), e);
        }
    }

    private void showAdsPopup(Context context, String requestId, JSONObject launchUIParam,  boolean adsOnly) {
        Bundle args = new Bundle();
        args.putString("palmple_requestid", requestId);
        args.putString("adsOnly", String.valueOf(adsOnly));
        // adsOnly is sent as the text "true" or "false", matching the Bundle form built for the
        // layer fragment.
        displayPalmpleUI(context, "com.palmple.action.LAUNCHUI", args);
    }

    private void configInfo(Context context, String requestId) {

        StoveLogger.d("StoveCore", "configInfo()");

        if (!Stove.isInitialize()) {
            StoveToast.showDevToast(context, "ConfigInfo", 39005, "No Initialized");
            StoveNotifier.notifyConfigInfo(new ConfigInfoModel(requestId, 39005, "No Initialized"));
            return;
        }

        JSONObject configInfo = new JSONObject();

        try {
            configInfo.put("return_code", 0);
            configInfo.put("return_message", "Success");
            configInfo.put("request_id", requestId);
            configInfo.put("api_id", 6);
            // The whole online config map is returned as a JSON object under config_info. A
            // conversion failure reports 39999 instead of the success payload.
            configInfo.put("config_info", StoveGson.hashMapToJSON(OnlineSetting.getInstance().getConfigInfo()));
        } catch (JSONException e) {
            StoveNotifier.notifyConfigInfo(new ConfigInfoModel(requestId, 39999, "parsing error."));
            return;
        }

        // The success payload is built by hand as a JSON string, not as a ConfigInfoModel. Its
        // fields are return_code, return_message, request_id, api_id and config_info.
        StoveNotifier.notifyConfigInfo(configInfo.toString());
        StoveToast.showDevToast(context, "ConfigInfo", 0, "Success");
    }

    private void shareSNS(Context context, String requestId, JSONObject launchUiParam) {
        if (!Stove.isInitialize()) {
            StoveNotifier.notifyBaseModel(new BaseResult(20, requestId, 39005, "No Initialized"));
            return;
        } else if (!Stove.isLogin()) {
            StoveNotifier.notifyBaseModel(new BaseResult(20, requestId, 39006, "No Logged in"));
            return;
        }

        String snsType = launchUiParam.optString("sns_type");
        String shareType = launchUiParam.optString("share_type");
        // Both sns_type and share_type must be non-empty. Facebook image or url shares and Google
        // url shares are refused as deprecated with 39114 before any screen opens.
        if (TextUtils.isEmpty(snsType) || TextUtils.isEmpty(shareType)) {
            StoveNotifier.notifyBaseModel(new BaseResult(20, requestId, 39002, "Invalid Param"));
            return;
        } else if (("facebook".equals(snsType) && "image".equals(shareType))
                || ("facebook".equals(snsType) && "url".equals(shareType))) {
            StoveNotifier.notifyBaseModel(new BaseResult(20, requestId, 39114, "Deprecated Function"));
            return;
        } else if ("google".equals(snsType) && "url".equals(shareType)) {
            StoveNotifier.notifyBaseModel(new BaseResult(20, requestId, 39114, "Deprecated Function"));
            return;
        }

        try {
            // The activity is looked up by name at runtime. A missing class is only logged, and no
            // result is sent to the caller.
            Intent intent = new Intent(context, Class.forName("com.fenvozo.stovesdk.activity.StoveActivity"));

            // Only Google shares select page 200 in the activity. Other SNS types start it without
            // a page number.
            if ("google".equals(snsType)) {
                intent.putExtra("PalmpleUI_Number", 200);
            }

            // optString gives "" for absent keys, so every extra is always present, possibly
            // empty.
            intent.putExtra("content_title", launchUiParam.optString("content_title"));
            intent.putExtra("content_description", launchUiParam.optString("content_description"));
            intent.putExtra("content_url", launchUiParam.optString("content_url"));
            intent.putExtra("image_path", launchUiParam.optString("image_path"));
            intent.putExtra("image_url", launchUiParam.optString("image_url"));

            context.startActivity(intent);
        } catch (Exception e) {
            StoveLogger.w("StoveCore", e.getMessage(), e);
        }
    }

    private void setAdvertiseGamePush(final Context context, final String requestId, JSONObject params) {
        if (!Stove.isInitialize()) {
            StoveToast.showDevToast(context, "GetMemberPushState", 39005, "No Initialized");
            StoveNotifier.notifyBaseModel(new BaseResult(21, requestId, 39005, "No Initialized"));
            return;
        } else if (!Stove.isLogin()) {
            StoveToast.showDevToast(context, "SetPushInfo", 39006, "No Logged in");
            StoveNotifier.notifyBaseModel(new BaseResult(21, requestId, 39006, "No Logged in"));
            return;
        }

        final int type = params.optInt("type");
        final String value = params.optString("value");
        // type must be 1 or 2 and value must be non-empty. A missing type reads as 0 and is
        // rejected here.
        if ((type != 1 && type != 2) || TextUtils.isEmpty(value)) {
            StoveToast.showDevToast(context, "SetMemberPushInfo", 39002, "Invalid Param");
            StoveNotifier.notifyBaseModel(new BaseResult(21, requestId, 39002, "Invalid Param"));
            return;
        }

        if (Stove.isValidAccessToken(context)) {
            requestSetMemberPushInfo(context, requestId, type, value);
        } else {
            refreshAccessToken(context, new StoveCoreInterface.OnRefreshAccessTokenCallback() {

                @Override
                public void onComplete(int returnCode, String returnMessage, String accessToken) {
                    if (returnCode == 0 && !StoveUtils.isNull(accessToken)) {
                        requestSetMemberPushInfo(context, requestId, type, value);
                    } else {
                        StoveToast.showDevToast(context, "SetMemberPushInfo", returnCode, returnMessage);
                        StoveNotifier.notifyBaseModel(new BaseResult(21, requestId, returnCode, returnMessage));
                    }
                }
            });
        }
    }

    private void getAdvertiseGamePush(final Context context, final String requestId) {
        if (!Stove.isInitialize()) {
            StoveToast.showDevToast(context, "GetMemberPushState", 39005, "No Initialized");
            StoveNotifier.notifyBaseModel(new BaseResult(22, requestId, 39005, "No Initialized"));
            return;
        } else if (!Stove.isLogin()) {
            StoveToast.showDevToast(context, "GetMemberPushState", 39006, "No Logged in");
            StoveNotifier.notifyBaseModel(new BaseResult(22, requestId, 39006, "No Logged in"));
            return;
        }

        if (Stove.isValidAccessToken(context)) {
            requestGetMemberPushInfo(context, requestId);
        } else {
            refreshAccessToken(context, new StoveCoreInterface.OnRefreshAccessTokenCallback() {

                @Override
                public void onComplete(int returnCode, String returnMessage, String accessToken) {
                    if (returnCode == 0 && !StoveUtils.isNull(accessToken)) {
                        requestGetMemberPushInfo(context, requestId);
                    } else {
                        StoveToast.showDevToast(context, "GET MEMBER PUSH INFO", returnCode, returnMessage);
                        StoveNotifier.notifyBaseModel(new BaseResult(22, requestId, returnCode, returnMessage));
                    }
                }
            });
        }
    }

    private void requestGetMemberPushInfo(final Context context, final String requestId) {

        HashMap<String, String> headers = new HashMap<String, String>();
        String accessToken = Stove.getAccessToken(context);
        // The authorization header is added only when a token exists. Otherwise the request is
        // sent without it.
        if (!TextUtils.isEmpty(accessToken)) {
            headers.put("authorization", accessToken);
        }

        Locale locale = Locale.getDefault();
        if (locale != null) {
            // The tag is the lower-cased language plus the country, for example "ko-KR". With no
            // country it becomes "ko-".
            headers.put("Accept-Language", locale.getLanguage().toLowerCase() + "-" + locale.getCountry());
        }

        // only header names are logged so the access token stays out of the log
        StoveLogger.d("StoveCore", "requestGetMemberPushInfo(), headers : " + headers.keySet());

        JSONObject body = new JSONObject();

        StoveLogger.d("StoveCore", "requestGetMemberPushInfo(), body : " + body);

        String url = StoveURL.STOVE_SERVER_URL_MEMBER_PUSHINFO_NEW;

        StoveLogger.d("StoveCore", "requestGetMemberPushInfo(), url : " + url);

        // A GET with an empty JSON body. All request data goes in the headers and the URL.
        JsonObjectRequest request = StoveUtils.newStoveRequest(context, "", com.android.volley.Request.Method.GET, url, headers, body,
                new com.android.volley.Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        StoveLogger.d("StoveCore", "requestGetMemberPushInfo(), response : " + (response == null ? "null" : response.toString()));

                        // These defaults are reported when the response is null or cannot be
                        // parsed into GetPushAgree.
                        int returnCode = 39001;
                        String returnMessage = "Network Error";

                        // A null response is parsed as an empty string, for which Gson returns
                        // null. That leads to the Network Error defaults above.
                        GetPushAgree getPushAgree = StoveGson.gson.fromJson(response == null ? "" : response.toString(), GetPushAgree.class);

                        if (getPushAgree != null) {

                            returnCode = getPushAgree.getResponse_code();
                            StoveLogger.d("StoveCore", "requestGetMemberPushInfo(), getPushAgree.getResponse_code() : " + returnCode);

                            // Each flag stays "N" unless a matching agreement entry is found. When
                            // several entries match, the last one in the list wins.
                            String pushMktYn = "N";
                            String pushMktNightYn = "N";

                            if (returnCode == 0) {

                                if (getPushAgree.getValue() != null) {

                                    String serviceId = getPushAgree.getValue().getService_id();
                                    ArrayList<GetPushAgree.Value.TermsAgreement> termsAgreementList = getPushAgree.getValue().getPush_terms_agreement_list();

                                    if (termsAgreementList != null) {
                                        for (GetPushAgree.Value.TermsAgreement e : termsAgreementList) {
                                            if (hasTermsType(e, serviceId, "PUSH")) {
                                                pushMktYn = e.getAgree_yn();
                                            }
                                            if (hasTermsType(e, serviceId, "NIGHTPUSH")) {
                                                pushMktNightYn = e.getAgree_yn();
                                            }
                                        }
                                    }
                                }
                                // The reply keeps the server's value object and overrides the two
                                // game push flags with the values taken from the agreement list.
                                GetPushInfo responseModel = new GetPushInfo(22, requestId, getPushAgree.getResponse_code(), getPushAgree.getResponse_message());
                                responseModel.setValue(getPushAgree.getValue());
                                GetPushInfo.Member_push_info member_push_info = responseModel.getNewMemberPushInfo();
                                member_push_info.setGame_service_push_yn(pushMktYn);
                                member_push_info.setGame_service_push_night_yn(pushMktNightYn);
                                responseModel.setMember_push_info(member_push_info);
                                StoveNotifier.notifyBaseModel(responseModel);
                                return;
                            } else if (returnCode == 11236 || returnCode == 90001) {
                                refreshAccessToken(context, new StoveCoreInterface.OnRefreshAccessTokenCallback() {

                                    @Override
                                    public void onComplete(int returnCode, String returnMessage, String accessToken) {
                                        if (returnCode == 0 && !StoveUtils.isNull(accessToken)) {
                                            requestGetMemberPushInfo(context, requestId);
                                        } else {
                                            StoveToast.showDevToast(context, "requestGetMemberPushInfo(), ", returnCode, returnMessage);
                                            StoveNotifier.notifyBaseModel(new GetPushInfo(22, requestId, returnCode, returnMessage));
                                        }
                                    }
                                });
                                return;
                            } else {
                                // Any other server code is passed through with its message instead
                                // of the Network Error defaults.
                                returnCode = getPushAgree.getResponse_code();
                                returnMessage = getPushAgree.getResponse_message();
                            }
                        }

                        StoveToast.showDevToast(context, "GET MEMBER PUSH INFO", returnCode, returnMessage);
                        StoveNotifier.notifyBaseModel(new GetPushInfo(22, requestId, returnCode, returnMessage));
                    }
                }, new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Transport failures always report 39001 for this request, whatever the
                        // VolleyError cause.
                        StoveLogger.w("StoveCore", "SET MEMBER PUSH INFO NETWORK ERROR", error);
                        StoveToast.showDevToast(context, "GET MEMBER PUSH INFO", 39001, "Network Error");
                        StoveNotifier.notifyBaseModel(new GetPushInfo(22, requestId, 39001, "Network Error"));
                    }
                });
        RequestManager.getInstance(context).addToRequestQueue(request);
    }
}
