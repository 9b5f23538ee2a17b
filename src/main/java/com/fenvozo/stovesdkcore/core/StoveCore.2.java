package com.fenvozo.stovesdkcore.core;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import com.fenvozo.stovesdkcore.FeedBridge;
import com.fenvozo.stovesdkcore.StoveLogBridge;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.data.StoveShare;
import com.fenvozo.stovesdkcore.loader.GetMarketGameListLoader;
import com.fenvozo.stovesdkcore.loader.GetPushLoader;
import com.fenvozo.stovesdkcore.loader.LoadManager;
import com.fenvozo.stovesdkcore.loader.LoadTask;
import com.fenvozo.stovesdkcore.loader.SetPushLoader;
import com.fenvozo.stovesdkcore.models.BaseResult;
import com.fenvozo.stovesdkcore.models.GameAccessTokenModel;
import com.fenvozo.stovesdkcore.models.GetMarketGameListResult;
import com.fenvozo.stovesdkcore.models.GetPushModel;
import com.fenvozo.stovesdkcore.models.GetPushResult;
import com.fenvozo.stovesdkcore.models.ItemContext;
import com.fenvozo.stovesdkcore.models.ItemInfoModel;
import com.fenvozo.stovesdkcore.models.OnlineAccessTokenResult;
import com.fenvozo.stovesdkcore.models.SetPushModel;
import com.fenvozo.stovesdkcore.models.SetPushResult;
import com.fenvozo.stovesdkcore.models.online.OnlineSetting;
import com.fenvozo.stovesdkcore.network.StoveUrlRequest;
import com.fenvozo.stovesdkcore.utils.JSONUtil;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveToast;
import com.fenvozo.stovesdkcore.utils.StoveUtils;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoveCore {

    /**
     * Builds a new ItemContext holding only entries whose market item id is non-empty and does not
     * contain "_ooap_" in any letter case. A null context or null item list yields an empty
     * ItemContext rather than null. The productIds argument is not read. Example: ids "gem_100",
     * "GEM_OOAP_1" and "" keep only "gem_100".
     */
    private ItemContext getFilterdMarketItemList(ItemContext itemContext, String[] productIds) {
        ItemContext filteredItemContext = new ItemContext();

        if (itemContext == null || itemContext.getItem_info() == null) {
            return filteredItemContext;
        }

        List<ItemInfoModel> tmpList = itemContext.getItem_info();

        List<ItemInfoModel> filteredList = new ArrayList<>();
        for (ItemInfoModel inf : tmpList) {
            if (inf == null || TextUtils.isEmpty(inf.getMarket_item_id())) {
                continue;
            }

            String market_item_id = inf.getMarket_item_id();
            if (TextUtils.isEmpty(market_item_id)) {
                continue;
            }

            String ooap_prefix = "_ooap_";
            // The id is lowercased before the check, so "_OOAP_" and "_Ooap_" are dropped as well.
            if (market_item_id.toLowerCase().contains(ooap_prefix)) {
                continue;
            }

            filteredList.add(inf);
        }

        // The result always gets a non-null list, possibly empty, and the input context is left
        // unchanged.
        filteredItemContext.setItem_info(filteredList);

        return filteredItemContext;
    }

    /**
     * Game accesstoken 가져오기
     *
     * @param context Runtime context
     */
    private void getGameAccessToken(final Context context, final String requestId) {
        // Every public entry follows the same order: first the initialization check (39005), then
        // the login check (39006), then a token check that refreshes only when needed. Each
        // failure sends exactly one notification carrying the caller's requestId and then returns.
        if (!Stove.isInitialize()) {
            StoveToast.showDevToast(context, "GameAccessToken", 39005, "No Initialized");
            // 초기화 이전에는 빠진다.
            StoveNotifier.notifyGameAccessToken(new GameAccessTokenModel(requestId, 39005, "No Initialized"));
            return;
        }

        // Login here is judged by a non-negative member number, unlike the push calls, which use
        // Stove.isLogin().
        if (Stove.getMemberNo() < 0) {
            StoveToast.showDevToast(context, "GameAccessToken", 39006, "No Logged in");
            // 로그인 하지 않은 Error Code로 처리한다.
            StoveNotifier.notifyGameAccessToken(new GameAccessTokenModel(requestId, 39006, "No Logged in"));
            return;
        }

        // With a valid token the request goes straight out; otherwise it is sent only after a
        // refresh that returns code 0 and a non-null token, and any other outcome is passed to the
        // caller unchanged.
        if (Stove.isValidAccessToken(context)) {
            getGameAccessTokenInternal(context, requestId);
        } else {
            refreshAccessToken(context, new StoveCoreInterface.OnRefreshAccessTokenCallback() {
                @Override
                public void onComplete(int errorCode, String errorMessage, String accessToken) {
                    if (errorCode == 0 && !StoveUtils.isNull(accessToken)) {
                        // 성공
                        getGameAccessTokenInternal(context, requestId);
                    } else {
                        StoveToast.showDevToast(context, "GetGameAccessToken", errorCode, errorMessage);
                        StoveNotifier.notifyGameAccessToken(new GameAccessTokenModel(requestId, errorCode, errorMessage));
                    }
                }
            });
        }
    }

    /**
     * Get my location information by IP Geolocation
     *
     * @param context Runtime context
     */
    private void getMyIpLocation(final Context context, final String requestId) {
        if (!Stove.isInitialize()) {
            StoveToast.showDevToast(context, "getMyIpLocation", 39005, "No Initialized");
            // 초기화 이전에는 빠진다.
            StoveNotifier.notifyBaseModel(new BaseResult(109,
                    requestId, 39005, "No Initialized"));
            return;
        }

        StoveUtils.getMyIpLocation(context, new StoveUtils.GdsInfoListener() {
            @Override
            public void onGdsInfoListener(StoveUrlRequest.StoveHttpResponseWithMessage response) {
                StoveLogger.d("StoveCore", "onGdsInfoListener()");

                JSONObject json = new JSONObject();

                // A null response means the request never produced an HTTP reply. The log then
                // records whether GDS_URL is missing or empty in the online config, and a missing
                // settings object is caught as a NullPointerException and logged instead.
                if (response == null) {
                    StoveNotifier.notifyBaseModel(new BaseResult(109,
                            requestId, -1, "Fail"));
                    JSONObject logBody = new JSONObject();
                    JSONUtil.put(logBody, "code", "null");
                    JSONUtil.put(logBody, "msg", "null");
                    JSONUtil.put(logBody, "body", "null");
                    try{
                        Map configMap = OnlineSetting.getInstance().getSettingInfo().getCONFIG_INFO();
                        if(!configMap.containsKey("GDS_URL") || StoveUtils.isNull((String) configMap.get("GDS_URL"))){
                            JSONUtil.put(logBody, "gdsurl", false);
                        }
                    }catch(NullPointerException e){
                        JSONUtil.put(logBody, "exception", "nullpoint");
                    }
                    StoveLogBridge.getInstance(context)
                            .sendCustomAction(StoveLogBridge.CustomActionType.CUSTOM_ACTION_TYPE_IP_LOCATION, "","",
                                    StoveUtils.getPrettyFormat(logBody.toString()),"stove_mobile_sdk", -1);
                }else {
                    // On a non-200 status the caller gets return_code -1 with the HTTP status and
                    // message under extra_info, while the raw body goes only to the diagnostic
                    // log.
                    if (response.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        try {
                            json.put("api_id", 109);
                            json.put("request_id", requestId);
                            json.put("return_code", -1);
                            json.put("return_message", "Fail");

                            JSONObject extraInfo = new JSONObject();
                            extraInfo.put("error_code", response.getResponseCode());
                            extraInfo.put("error_message", response.getResponseMessage());

                            json.put("extra_info", extraInfo);

                            StoveNotifier.notifyResult(json.toString());
                        } catch (JSONException e) {
                            StoveLogger.e("StoveCore", "onGdsInfoListener Exception : " + e.getLocalizedMessage());
                            StoveNotifier.notifyBaseModel(new BaseResult(109,
                                    requestId, -1, "Fail"));
                            JSONObject logBody = new JSONObject();
                            JSONUtil.put(logBody, "code", response.getResponseCode());
                            JSONUtil.put(logBody, "msg", response.getResponseMessage());
                            JSONUtil.put(logBody, "body", response.getResponseBody());
                            JSONUtil.put(logBody, "exception", "json");
                            StoveLogBridge.getInstance(context)
                                    .sendCustomAction(StoveLogBridge.CustomActionType.CUSTOM_ACTION_TYPE_IP_LOCATION, "","",
                                            StoveUtils.getPrettyFormat(logBody.toString()),"stove_mobile_sdk", -1);
                            // Returns so the JSON-error path sends only its own log and not the
                            // non-200 log below it as well.
                            return;
                        }
                        JSONObject logBody = new JSONObject();
                        JSONUtil.put(logBody, "code", response.getResponseCode());
                        JSONUtil.put(logBody, "msg", response.getResponseMessage());
                        JSONUtil.put(logBody, "body", response.getResponseBody());
                        StoveLogBridge.getInstance(context)
                                .sendCustomAction(StoveLogBridge.CustomActionType.CUSTOM_ACTION_TYPE_IP_LOCATION, "","",
                                        StoveUtils.getPrettyFormat(logBody.toString()),"stove_mobile_sdk", -1);
                    } else {
                        try {
                            JSONObject jsonBody = new JSONObject(response.getResponseBody());

                            json.put("api_id", 109);
                            json.put("request_id", requestId);
                            // optInt defaults to 0 when res_code is missing, so the caller is told
                            // 0 even though the log check below uses -1 as its default and treats
                            // that same reply as a failure.
                            json.put("return_code", jsonBody.optInt("res_code"));
                            json.put("return_message", jsonBody.optString("res_message"));

                            if(jsonBody.optInt("res_code", -1) != 0){
                                JSONObject logBody = new JSONObject();
                                JSONUtil.put(logBody, "code", response.getResponseCode());
                                JSONUtil.put(logBody, "msg", response.getResponseMessage());
                                JSONUtil.put(logBody, "body", response.getResponseBody());

                                StoveLogBridge.getInstance(context)
                                        .sendCustomAction(StoveLogBridge.CustomActionType.CUSTOM_ACTION_TYPE_IP_LOCATION, "","",
                                                StoveUtils.getPrettyFormat(logBody.toString()),"stove_mobile_sdk", -1);
                            }

                            // res_data is a string containing JSON, parsed a second time. Only the
                            // six known keys are copied, and each only if present, so the caller
                            // never receives keys that are absent.
                            if (jsonBody.has("res_data") && !TextUtils.isEmpty(jsonBody.optString("res_data"))) {
                                JSONObject jsonDataBody = new JSONObject(jsonBody.optString("res_data"));

                                if (jsonDataBody.has("is_default")) json.put("is_default", jsonDataBody.opt("is_default"));
                                if (jsonDataBody.has("utc_offset")) json.put("utc_offset", jsonDataBody.opt("utc_offset"));
                                if (jsonDataBody.has("nation")) json.put("nation", jsonDataBody.opt("nation"));
                                if (jsonDataBody.has("regulation")) json.put("regulation", jsonDataBody.opt("regulation"));
                                if (jsonDataBody.has("timezone")) json.put("timezone", jsonDataBody.opt("timezone"));
                                if (jsonDataBody.has("lang")) json.put("lang", jsonDataBody.opt("lang"));
                            }

                            StoveNotifier.notifyResult(json.toString());
                        } catch (JSONException e) {
                            StoveLogger.e("StoveCore", "onGdsInfoListener Exception : " + e.getLocalizedMessage());
                            StoveNotifier.notifyBaseModel(new BaseResult(109,
                                    requestId, -1, "Fail"));
                            JSONObject logBody = new JSONObject();
                            JSONUtil.put(logBody, "code", response.getResponseCode());
                            JSONUtil.put(logBody, "msg", response.getResponseMessage());
                            JSONUtil.put(logBody, "body", response.getResponseBody());
                            JSONUtil.put(logBody, "exception", "json");
                            StoveLogBridge.getInstance(context)
                                    .sendCustomAction(StoveLogBridge.CustomActionType.CUSTOM_ACTION_TYPE_IP_LOCATION, "","",
                                            StoveUtils.getPrettyFormat(logBody.toString()),"stove_mobile_sdk", -1);
                            return;
                        }
                    }
                }
            }
        });
    }

    /**
     * Requests the issue of an online access token
     */
    private void issueOnlineAccessToken(final Context context, final String requestId) {
        // The JSON handler only logs, so if building the request data failed the caller would get
        // no notification at all. The put calls with these literal values do not throw in
        // practice.
        try {
            if (!Stove.isInitialize()) {
                StoveToast.showDevToast(context, "issueOnlineAccessToken", 39005, "No Initialized");
                // 초기화 이전에는 빠진다.
                StoveNotifier.notifyOnlineAccessToken(new OnlineAccessTokenResult(100,
                        requestId, 39005, "No Initialized"));
                return;
            }

            JSONObject issueData = new JSONObject();
            issueData.put("request_id", requestId);
            // api_id 100 marks an issue request and 101 a refresh, matching the ids used in the
            // not-initialized notifications.
            issueData.put("api_id", 100);
            FeedBridge.getInstance().issueOnlineAccessToken(context, issueData);
        } catch (JSONException e) {
            StoveLogger.w("StoveCore", e.getMessage(), e);
        }
    }

    private void refreshOnlineAccessToken(final Context context, final String requestId) {
        try {
            if (!Stove.isInitialize()) {
                StoveToast.showDevToast(context, "refreshOnlineAccessToken", 39005, "No Initialized");
                // 초기화 이전에는 빠진다.
                StoveNotifier.notifyOnlineAccessToken(new OnlineAccessTokenResult(101,
                        requestId, 39005, "No Initialized"));
                return;
            }

            JSONObject refreshData = new JSONObject();
            refreshData.put("request_id", requestId);
            refreshData.put("api_id", 101);
            FeedBridge.getInstance().refreshOnlineAccessToken(context, refreshData);
        } catch (JSONException e) {
            StoveLogger.w("StoveCore", e.getMessage(), e);
        }
    }

    /**
     * 권한 관련 체크
     */
    private void androidPermissionCheck(Activity activity, String request_id, JSONObject data) {
        int permission_request_id = 0;

        if (data != null && data.has("stove_permission_request_id")) {
            permission_request_id = data.optInt("stove_permission_request_id");
        }

        List<String> permissionList = new ArrayList<>();

        if (data != null && data.has("append_permissions")) {
            // optJSONArray returns null when the value is not an array, and the loop would then
            // throw; the key must hold a JSON array.
            JSONArray array = data.optJSONArray("append_permissions");

            for (int i = 0; i < array.length(); i++) {
                String permission = array.optString(i);
                permissionList.add(permission);

                StoveShare.setPermissionChecked(activity, permission);
            }
        }

        if (checkPermission(activity, permission_request_id, permissionList)) {
            StoveNotifier.notifyBaseModel(new BaseResult(11, request_id,
                    0, "Success"));
        }
    }

    /**
     * Get my push setting information
     *
     * @param context Runtime context
     */
    private void getPushInfo(final Context context, final String requestId) {
        if (!Stove.isInitialize()) {
            StoveToast.showDevToast(context, "GetPushState", 39005, "No Initialized");
            // 초기화 이전에는 빠진다.
            StoveNotifier.notifyGetPush(new GetPushModel(requestId, 39005, "No Initialized"));
            return;
        }

        if(!Stove.isLogin()) {
            StoveToast.showDevToast(context, "GetPushState", 39006, "No Logged in");
            // 로그인 이전에는 빠진다.
            StoveNotifier.notifyGetPush(new GetPushModel(requestId, 39006, "No Logged in"));
            return;
        }

        if (Stove.isValidAccessToken(context)) {
            getPushInternalLoad(context, requestId);
        } else {
            refreshAccessToken(context, new StoveCoreInterface.OnRefreshAccessTokenCallback() {
                @Override
                public void onComplete(int errorCode, String errorMessage, String accessToken) {
                    if (errorCode == 0 && !StoveUtils.isNull(accessToken)) {
                        getPushInternalLoad(context, requestId);
                    } else {
                        StoveToast.showDevToast(context, "getPushInfo", errorCode, errorMessage);
                        StoveNotifier.notifyGetPush(new GetPushModel(requestId, errorCode, errorMessage));
                    }
                }
            });
        }
    }
    /**
     * Get my push setting load
     *
     */
    private void getPushInternalLoad(Context context, final String requestId){
        // A null result is treated as a session failure with code 40000, separate from onLoadFail,
        // which passes the loader's own code through.
        LoadManager.startLoad(new GetPushLoader(context, new LoadTask.OnLoadListener<GetPushResult>() {
            @Override
            public void onLoadSuccess(GetPushResult result) {
                if (result != null) {
                    int errorCode = result.getReturn_code();
                    String errorMessage = result.getReturn_message();

                    if (errorCode == 0) {
                        StoveToast.showDevToast(context, "GetPushState", errorCode, errorMessage);
                        // The is_active flag is included only in the success model; error models
                        // carry just the code and message.
                        StoveNotifier.notifyGetPush(new GetPushModel(requestId, errorCode, errorMessage, result.isIs_active()));
                    } else if (errorCode == 11236 || errorCode == 90001) {
                        // Same unbounded cycle as the market list: a successful refresh reloads
                        // push state, and another 11236 or 90001 refreshes again, so this code
                        // never gives up on those two codes.
                        refreshAccessToken(context, new StoveCoreInterface.OnRefreshAccessTokenCallback() {
                            @Override
                            public void onComplete(int errorCode, String errorMessage, String accessToken) {
                                if (errorCode == 0 && !StoveUtils.isNull(accessToken)) {
                                    getPushInternalLoad(context, requestId);
                                } else {
                                    StoveToast.showDevToast(context, "getPushInfo", errorCode, errorMessage);
                                    StoveNotifier.notifyGetPush(new GetPushModel(requestId, errorCode, errorMessage));
                                }
                            }
                        });
                    } else {
                        StoveToast.showDevToast(context, "GetPushState", errorCode, errorMessage);
                        StoveNotifier.notifyGetPush(new GetPushModel(requestId, errorCode, errorMessage));
                    }

                } else {
                    StoveToast.showDevToast(context, "GetPushState", 40000, "Session Error. Check Platform Server.");
                    StoveNotifier.notifyGetPush(new GetPushModel(requestId, 40000, "Session Error. Check Platform Server."));
                }
            }

            @Override
            public void onLoadFail(int errorCode, String errorMessage) {
                StoveToast.showDevToast(context, "GetPushState", errorCode, errorMessage);
                StoveNotifier.notifyGetPush(new GetPushModel(requestId, errorCode, errorMessage));
            }
        }));
    }
    /**
     * Set my push setting information
     *
     * @param context Runtime context
     */
    private void setPushInfo(final Context context, final String requestId, final JSONObject data) {

        if (!Stove.isInitialize()) {
            StoveToast.showDevToast(context, "SetPushState", 39005, "No Initialized");
            // 초기화 이전에는 빠진다.
            StoveNotifier.notifySetPush(new SetPushModel(requestId, 39005, "No Initialized"));
            return;
        }

        if( !Stove.isLogin() ) {
            StoveToast.showDevToast(context, "SetPushState", 39006, "No Logged in");
            // 로그인 이전에는 빠진다.
            StoveNotifier.notifySetPush(new SetPushModel(requestId, 39006, "No Logged in"));
            return;
        }

        // An empty data object and a missing is_active both give 39002, but with different
        // messages sent to the caller. A null data object would throw here instead.
        if (data.length() > 0) {
            if (data.has("is_active")) {
                if (Stove.isValidAccessToken(context)) {
                    setPushInternalLoad(context, requestId, data);
                } else {
                    refreshAccessToken(context, new StoveCoreInterface.OnRefreshAccessTokenCallback() {
                        @Override
                        public void onComplete(int errorCode, String errorMessage, String accessToken) {
                            if (errorCode == 0 && !StoveUtils.isNull(accessToken)) {
                                setPushInternalLoad(context, requestId, data);
                            } else {
                                StoveToast.showDevToast(context, "setPushInfo", errorCode, errorMessage);
                                StoveNotifier.notifySetPush(new SetPushModel(requestId, errorCode, errorMessage));
                            }
                        }
                    });
                }
            } else {
                StoveToast.showDevToast(context, "SetPushState", 39002, "Invalid Param");
                StoveNotifier.notifySetPush(new SetPushModel(requestId, 39002, "is_active not exist."));
            }
        } else {
            StoveToast.showDevToast(context, "SetPushState", 39002, "Invalid Param");
            StoveNotifier.notifySetPush(new SetPushModel(requestId, 39002, "Invalid Param"));
        }
    }

    private void setPushInternalLoad(Context context, final String requestId, final JSONObject data){
        // optBoolean sends false whenever is_active is missing or not boolean-like; setPushInfo
        // has already checked that the key exists.
        LoadManager.startLoad(new SetPushLoader(context, data.optBoolean("is_active"), new LoadTask.OnLoadListener<SetPushResult>() {
            @Override
            public void onLoadSuccess(SetPushResult result) {
                if (result != null) {
                    int errorCode = result.getReturn_code();
                    String errorMessage = result.getReturn_message();
                    if (errorCode == 0) {
                        StoveToast.showDevToast(context, "SetPushState", errorCode, errorMessage);
                        StoveNotifier.notifySetPush(new SetPushModel(requestId, errorCode, errorMessage));
                    } else if (errorCode == 11236 || errorCode == 90001) {
                        // Like the get path, a successful refresh resends the same is_active
                        // value, and repeated 11236 or 90001 replies keep cycling with no cap
                        // here.
                        refreshAccessToken(context, new StoveCoreInterface.OnRefreshAccessTokenCallback() {
                            @Override
                            public void onComplete(int errorCode, String errorMessage, String accessToken) {
                                if (errorCode == 0 && !StoveUtils.isNull(accessToken)) {
                                    setPushInternalLoad(context, requestId, data);
                                } else {
                                    StoveToast.showDevToast(context, "setPushInfo", errorCode, errorMessage);
                                    StoveNotifier.notifySetPush(new SetPushModel(requestId, errorCode, errorMessage));
                                }
                            }
                        });
                    } else {

                        StoveToast.showDevToast(context, "SetPushState", errorCode, errorMessage);
                        StoveNotifier.notifySetPush(new SetPushModel(requestId, errorCode, errorMessage));
                    }

                } else {
                    StoveToast.showDevToast(context, "SetPushState", 40000, "Session Error. Check Platform Server.");
                    StoveNotifier.notifySetPush(new SetPushModel(requestId, 40000, "Session Error. Check Platform Server."));

                }
            }

            @Override
            public void onLoadFail(int errorCode, String errorMessage) {
                StoveToast.showDevToast(context, "SetPushState", errorCode, errorMessage);
                StoveNotifier.notifySetPush(new SetPushModel(requestId, errorCode, errorMessage));
            }
        }));
    }

    /**
     * Get market item list
     *
     * @param context Runtime context
     */
    private void getMarketItemList(final Context context, final String requestId, final JSONObject data) {
        if (!Stove.isInitialize()) {
            StoveToast.showDevToast(context, "getMarketItemList", 39005, "No Initialized");
            // 초기화 이전에는 빠진다.
            StoveNotifier.notifyMarketGameList(new GetMarketGameListResult(15,
                    requestId, 39005, "No Initialized"));
            return;
        }

        if (Stove.getMemberNo() < 0) {
            StoveToast.showDevToast(context, "getMarketItemList", 39006, "No Logged in");
            // 로그인 하지 않은 Error Code로 처리한다.
            StoveNotifier.notifyMarketGameList(new GetMarketGameListResult(15,
                    requestId, 39006, "No Logged in"));
            return;
        }

        if (Stove.isValidAccessToken(context)) {
            getMarketItemListInternal(context, requestId, data);
        } else {
            refreshAccessToken(context, new StoveCoreInterface.OnRefreshAccessTokenCallback() {
                @Override
                public void onComplete(int errorCode, String errorMessage, String accessToken) {
                    if (errorCode == 0 && !StoveUtils.isNull(accessToken)) {
                        // 성공
                        getMarketItemListInternal(context, requestId, data);
                    } else {
                        StoveToast.showDevToast(context, "getMarketItemList", errorCode, errorMessage);
                        StoveNotifier.notifyMarketGameList(new GetMarketGameListResult(15,
                                requestId, errorCode, errorMessage));
                    }
                }
            });
        }
    }

    /**
     * Loads the server item list and then either delivers it or passes it to the Google price
     * sync. Auth codes 11236 and 90001 trigger a refresh followed by a reload, a null result is
     * reported as 39001 "Network Error", and every other nonzero code is passed through under
     * observer type 15.
     */
    private void getMarketItemListInternal(final Context context, final String requestId, final JSONObject data) {
        LoadManager.startLoad(new GetMarketGameListLoader(context, new LoadTask.OnLoadListener<GetMarketGameListResult>() {
            @Override
            public void onLoadSuccess(GetMarketGameListResult result) {
                // API 성공
                if (result != null) {
                    int res_code = result.getReturn_code();
                    if (res_code == 0) {
                        // 성공
                        result.setRequest_id(requestId);
                        result.setOb_type(15);
                        final String GOOGLE_BILLING_KEY = StoveShare.getInAppBillingKey(context);
                        boolean syncItem = true;
                        int retry_count = 0;

                        if (data != null) {
                            syncItem = data.optBoolean("syncIAB", true);
                            // The two defaults differ: with a null data object retry_count stays
                            // 0, but a non-null object missing "retry_count" yields 1, so passing
                            // {} changes the retry count handed to getGoogleItemsPrice.
                            retry_count = data.optInt("retry_count", 1);
                        }

                        // The Google price lookup runs only when syncIAB is true, a billing key is
                        // stored and the market type is "GOOGLE_PLAY", compared
                        // case-insensitively; otherwise the server list is delivered as is.
                        // getMarketType() must not return null here.
                        if(!syncItem || StoveUtils.isNull(GOOGLE_BILLING_KEY) || !Stove.getMarketType().equalsIgnoreCase("GOOGLE_PLAY")){

                            StoveNotifier.notifyMarketGameList(result);
                        }
                        else{

                                    // Once here, delivering the result depends on
                                    // getGoogleItemsPrice, since this method sends no notification
                                    // on this path.
                                    getGoogleItemsPrice(context, requestId, GOOGLE_BILLING_KEY, result, retry_count);
                        }

                    } else if (res_code == 11236 || res_code == 90001) {
                        // AccessToken을 가져와야 한다.
                        refreshAccessToken(context, new StoveCoreInterface.OnRefreshAccessTokenCallback() {
                            @Override
                            public void onComplete(int errorCode, String errorMessage, String accessToken) {
                                if (errorCode == 0 && !StoveUtils.isNull(accessToken)) {
                                    // 성공
                                    getMarketItemListInternal(context, requestId, data);
                                } else {
                                    StoveToast.showDevToast(context, "getMarketItemList", errorCode, errorMessage);
                                    StoveNotifier.notifyMarketGameList(new GetMarketGameListResult(15,
                                            requestId, errorCode, errorMessage));
                                }
                            }
                        });
                    } else {
                        // 모두 오류
                        StoveToast.showDevToast(context, "getMarketItemList", res_code, result.getReturn_message());
                        StoveNotifier.notifyMarketGameList(new GetMarketGameListResult(15,
                                requestId, res_code, result.getReturn_message()));
                    }
                } else {
                    // A null result is reported as a network error, unlike the push loaders, which
                    // report 40000 in this case.
                    StoveToast.showDevToast(context, "getMarketItemList", 39001, "Network Error");
                    StoveNotifier.notifyMarketGameList(new GetMarketGameListResult(15,
                            requestId, 39001, "Network Error"));
                }
            }

            @Override
            public void onLoadFail(int errorCode, String errorMessage) {
                // API 실패(인증에러포함)
                StoveToast.showDevToast(context, "getMarketItemList", errorCode, errorMessage);
                StoveNotifier.notifyMarketGameList(new GetMarketGameListResult(15,
                        requestId, errorCode, errorMessage));
            }
        }));
    }

}
