package com.fenvozo.stovesdkcore.core;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.fenvozo.stovesdk.manager.RequestManager;
import com.fenvozo.stovesdkcore.StoveConfig;
import com.fenvozo.stovesdkcore.StoveLogBridge;
import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.data.StoveShare;
import com.fenvozo.stovesdkcore.iab.google.IabHelper;
import com.fenvozo.stovesdkcore.iab.google.IabResult;
import com.fenvozo.stovesdkcore.iab.google.Inventory;
import com.fenvozo.stovesdkcore.iab.google.Purchase;
import com.fenvozo.stovesdkcore.iab.google.SkuDetails;
import com.fenvozo.stovesdkcore.models.BaseResult;
import com.fenvozo.stovesdkcore.models.CheckOfferwallExistResult;
import com.fenvozo.stovesdkcore.models.online.OnlineSetting;
import com.fenvozo.stovesdkcore.utils.JSONUtil;
import com.fenvozo.stovesdkcore.utils.StoveGson;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveToast;
import com.fenvozo.stovesdkcore.utils.StoveUtils;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * @brief 스토브 SDK 수행 클래스
 */
public class StoveCore {

    /**
     * @brief 스토브링크 수행
     * @param context       호출문맥 정보
     * @param callbackId    콜백 식별자
     * @param stoveLinkData 스토브링크 id 및 실행 후 삭제여부
     */
    private void executeStoveLink(Context context, String callbackId, JSONObject stoveLinkData) {
        // Every outcome of this method reports on callback channel 303. 39005 and 39006 are the
        // not-initialized and not-logged-in codes shared by the methods below.
        if (!Stove.isInitialize()) {
            StoveToast.showDevToast(context, "Execute StoveLink", 39005, "No Initialized");
            StoveNotifier.notifyCustom(callbackId, 303, 39005, "No Initialized", null, null);
            return;
        }

        if (!Stove.isLogin()) {
            StoveToast.showDevToast(context, "Execute StoveLink", 39006, "No Login State.");
            StoveNotifier.notifyCustom(callbackId, 303, 39006, "No Login State.", null, null);
            return;
        }

        // A null payload or an empty "stovelink_id" both end as 39002 "Invalid Param".
        if (stoveLinkData != null) {
            String stoveLinkId = stoveLinkData.optString("stovelink_id", null);
            boolean deleteAfterExecute = stoveLinkData.optBoolean("remove_after_execute", false);
            if (!StoveUtils.isNull(stoveLinkId)) {
                String rawLink = "";
                String stovelinkUrl = null;
                int execute = -1;
                // The "true" flag passed here is the opposite of the "false" passed to
                // removeStoveLink below. Its meaning belongs to StoveShare.
                rawLink = StoveShare.getStoveLink(context, true, stoveLinkId);
                if (!StoveUtils.isNull(rawLink)) {
                    try {
                        JSONObject jsonData = new JSONObject(rawLink);
                        stovelinkUrl = jsonData.optString("url", null);
                        // The "execute" value is read but not used by the branching below, so it
                        // does not change which UI opens.
                        execute = jsonData.optInt("execute", -1);
                    } catch (JSONException e) {
                        StoveLogger.w("StoveCore", e.getMessage(), e);
                    }
                }
                // When the stored link is missing, is not JSON, or has no "url", no callback fires
                // at all. Only the "No stovelink data." branch below reports when rawLink itself
                // is empty.
                if (!StoveUtils.isNull(stovelinkUrl)) {
                    Uri uri = Uri.parse(stovelinkUrl);
                    JSONObject param = new JSONObject();

                    if (null != uri) {
                        // Path match ignores case, so "/POPUP/AUTO" is treated like "/popup/auto".
                        // A stored URL with no path makes getPath() return null, which throws here
                        // before any branch is tried.
                        if (uri.getPath().equalsIgnoreCase("/popup/auto")) {
                            try {
                                param.put("ui_num", 8);
                            } catch (JSONException e) {
                                StoveLogger.w("StoveCore", e.getMessage(), e);
                            }
                            Set<String> queryParameterNames = uri.getQueryParameterNames();
                            if (null != queryParameterNames) {
                                for (String queryParameterName : queryParameterNames)
                                {
                                    try {
                                        // Query parameters are copied after ui_num is set, so a
                                        // parameter named "ui_num" in the link overwrites the
                                        // chosen screen number.
                                        param.put(queryParameterName, uri.getQueryParameter(queryParameterName));
                                    } catch (JSONException e) {
                                        StoveLogger.w("StoveCore", e.getMessage(), e);
                                    }
                                }
                            }
                            launchUI(context, callbackId, param);
                        } else if (uri.getPath().equalsIgnoreCase("/popup/manual")) {
                            try {
                                param.put("ui_num", 9);
                            } catch (JSONException e) {
                                StoveLogger.w("StoveCore", e.getMessage(), e);
                            }
                            Set<String> queryParameterNames = uri.getQueryParameterNames();
                            if (null != queryParameterNames) {
                                for (String queryParameterName : queryParameterNames)
                                {
                                    try {
                                        param.put(queryParameterName, uri.getQueryParameter(queryParameterName));
                                    } catch (JSONException e) {
                                        StoveLogger.w("StoveCore", e.getMessage(), e);
                                    }
                                }
                            }
                            launchUI(context, callbackId, param);
                        } else if (uri.getPath().equalsIgnoreCase("/popup/gamenews")) {// 인게임 공지사항 스토브 링크
                            try {
                                param.put("ui_num", 3);
                            } catch (JSONException e) {
                                StoveLogger.w("StoveCore", e.getMessage(), e);
                            }
                            Set<String> queryParameterNames = uri.getQueryParameterNames();
                            if (null != queryParameterNames) {
                                for (String queryParameterName : queryParameterNames)
                                {
                                    try {
                                        param.put(queryParameterName, uri.getQueryParameter(queryParameterName));
                                    } catch (JSONException e) {
                                        StoveLogger.w("StoveCore", e.getMessage(), e);
                                    }
                                }
                            }
                            launchUI(context, callbackId, param);
                        } else if (uri.getPath().equalsIgnoreCase("/popup/event")) {// 이벤트 목록 표시 스토브 링크
                            try {
                                param.put("ui_num", 1);
                            } catch (JSONException e) {
                                StoveLogger.w("StoveCore", e.getMessage(), e);
                            }
                            Set<String> queryParameterNames = uri.getQueryParameterNames();
                            if (null != queryParameterNames) {
                                for (String queryParameterName : queryParameterNames)
                                {
                                    try {
                                        param.put(queryParameterName, uri.getQueryParameter(queryParameterName));
                                    } catch (JSONException e) {
                                        StoveLogger.w("StoveCore", e.getMessage(), e);
                                    }
                                }
                            }
                            launchUI(context, callbackId, param);
                        } else if (uri.getPath().equalsIgnoreCase("/community/open")) {// 스토브 커뮤니티 스토브 링크
                            String basePath = "";
                            HashMap<String, String> confHashMap = OnlineSetting.getInstance().getConfigInfo();
                            if (null != confHashMap) {
                                // COMMUNITY_STOVE_LINK_BASE_URL takes priority. The home URL is
                                // used only when that key is absent, and then only its scheme,
                                // host and port are kept.
                                if (confHashMap.containsKey("COMMUNITY_STOVE_LINK_BASE_URL")) {
                                    basePath = confHashMap.get("COMMUNITY_STOVE_LINK_BASE_URL");
                                } else if (confHashMap.containsKey("COMMUNITY_HOME_URL")) {
                                    if (!StoveUtils.isNull(confHashMap.get("COMMUNITY_HOME_URL"))) {
                                        Uri communityUri = Uri.parse(confHashMap.get("COMMUNITY_HOME_URL"));
                                        basePath = communityUri.getScheme() + "://" +
                                                communityUri.getHost();
                                        // getPort() returns -1 when the URI has no explicit port,
                                        // so the ":port" part is added only for a real port.
                                        if (communityUri.getPort() > 0) {
                                            basePath += ":" + communityUri.getPort();
                                        }
                                        basePath += "/";
                                    }
                                }
                            }

                            try {
                                param.put("ui_num", 200);
                            } catch (JSONException e) {
                                StoveLogger.w("StoveCore", e.getMessage(), e);
                            }
                            Set<String> queryParameterNames = uri.getQueryParameterNames();
                            if (null != queryParameterNames) {
                                for (String queryParameterName : queryParameterNames)
                                {
                                    try {
                                        if (queryParameterName.equalsIgnoreCase("url")) {
                                            param.put("community_load_url", basePath + uri.getQueryParameter(queryParameterName));
                                        } else {
                                            param.put(queryParameterName, uri.getQueryParameter(queryParameterName));
                                        }
                                    } catch (JSONException e) {
                                        StoveLogger.w("StoveCore", e.getMessage(), e);
                                    }
                                }
                            }
                            launchUI(context, callbackId, param);
                        } else if (uri.getPath().equalsIgnoreCase("/coupon")) {// 쿠폰 스토브 링크
                            Set<String> queryParameterNames = uri.getQueryParameterNames();
                            if (null != queryParameterNames) {
                                for (String queryParameterName : queryParameterNames)
                                {
                                    try {
                                        // The link's "pin" parameter is renamed to "coupon_id".
                                        // Every other parameter is forwarded under its own name.
                                        if (queryParameterName.equalsIgnoreCase("pin")) {
                                            param.put("coupon_id", uri.getQueryParameter(queryParameterName));
                                        } else {
                                            param.put(queryParameterName, uri.getQueryParameter(queryParameterName));
                                        }
                                    } catch (JSONException e) {
                                        StoveLogger.w("StoveCore", e.getMessage(), e);
                                    }
                                }
                            }
                            requestCoupon(context, callbackId, param);
                        }

                        // Deletion and the final "Success" notice run for any non-null parsed URI,
                        // even when the path matched none of the branches above and nothing was
                        // launched or requested.
                        if (deleteAfterExecute) {
                            StoveShare.removeStoveLink(context, false, new String[]{stoveLinkId});
                            // The delete-after-execute log is sent only for paths listed in
                            // Stove.getStoveLinkType(). The stored link itself is removed
                            // regardless of its path.
                            if (Stove.getStoveLinkType().contains(uri.getPath())) {
                                JSONObject stoveLinkJsonObject = new JSONObject();
                                JSONUtil.put(stoveLinkJsonObject, stoveLinkId, stovelinkUrl);
                                JSONObject logjsonObject = new JSONObject();
                                JSONUtil.put(logjsonObject, "stove_link", stoveLinkJsonObject);
                                StoveLogBridge.getInstance(context).sendCustomAction(StoveLogBridge.CustomActionType.CUSTOM_ACTION_TYPE_STOVELINK_DELETE_AFTER_EXECUTE, "", "", StoveUtils.getPrettyFormat(logjsonObject.toString()), "stove_mobile_sdk", 0);
                            }
                        }
                        // Success is reported on channel 303 with the id that was asked for. The
                        // callback only starts the UI or coupon request; it does not wait for that
                        // work to finish.
                        StoveNotifier.notifyCustomString(callbackId, 303, 0, "Success", "stovelink_id", stoveLinkId);
                    }
                } else {
                    StoveNotifier.notifyCustomString(callbackId, 303, -1, "No stovelink data.", "stovelink_id", "");
                }
            } else {
                StoveNotifier.notifyCustom(callbackId, 303, 39002, "Invalid Param", null, null);
            }
        } else {
            StoveNotifier.notifyCustom(callbackId, 303, 39002, "Invalid Param", null, null);
        }
    }

    /***
     * 스토브링크 삭제
     *
     * @param trimAll  전체 또는 부분 삭제여부
     * @param params   삭제 대상
     */
    private void removeStoveLink(Context context, String callbackId, boolean trimAll, JSONObject params) {
        // The callback channel depends on the mode: 305 for remove-all and 304 for removing
        // selected ids. This holds for every error path as well.
        if (!Stove.isInitialize()) {
            StoveToast.showDevToast(context, "Remove StoveLink", 39005, "No Initialized");
            StoveNotifier.notifyCustom(callbackId, (trimAll) ? 305 : 304, 39005, "No Initialized", null, null);
            return;
        }

        if (!Stove.isLogin()) {
            StoveToast.showDevToast(context, "Remove StoveLink", 39006, "No Login State.");
            StoveNotifier.notifyCustom(callbackId, (trimAll) ? 305 : 304, 39006, "No Login State.", null, null);
            return;
        }

        // The list is read before any removal, so the log can still find the URL of each removed
        // id.
        Map<String, String> beforeList = StoveShare.getStoveLinkList(context);
        if (trimAll) {
            if (null != beforeList) {
                StoveLogger.d("StoveCore", "savedStoveLinkList : " + beforeList.toString());
            } else {
                StoveLogger.d("StoveCore", "savedStoveLinkList : null");
            }
            Set<String> removeSet = StoveShare.removeStoveLink(context, true, null);
            JSONArray ids = new JSONArray();
            if (null != removeSet) {
                for (String id : removeSet) {
                    ids.put(id);
                }
            }
            // Success requires that at least one id was actually removed. An empty store gives -1
            // with an empty array instead of an error code.
            if (ids.length() > 0) {
                // The caller is notified before the log is built, so a failure while building the
                // log cannot change the reported result.
                StoveNotifier.notifyCustomArray(callbackId, 305, 0, "Success", "stovelink_ids", ids);
                JSONObject jsonList = new JSONObject();
                if (null != beforeList && beforeList.size() > 0) {
                    // One malformed stored entry, or an id missing from beforeList, throws and
                    // stops the loop. Entries collected up to that point are still logged.
                    try {
                        for (String id : removeSet) {
                            JSONUtil.put(jsonList, id, new JSONObject(beforeList.get(id)).getString("url"));
                        }
                    } catch (Exception e) {
                        StoveLogger.w("StoveCore", e.getMessage(), e);
                    }
                }
                JSONObject logjsonObject = new JSONObject();
                JSONUtil.put(logjsonObject, "stove_links", jsonList);

                StoveLogBridge.getInstance(context).sendCustomAction(StoveLogBridge.CustomActionType.CUSTOM_ACTION_TYPE_STOVELINK_DELETE_ALL, "", "", StoveUtils.getPrettyFormat(logjsonObject.toString()), "stove_mobile_sdk", 0);
            } else {
                StoveNotifier.notifyCustomArray(callbackId, 305, -1, "No stovelink data.", "stovelink_ids", ids);
            }
        } else {
            if (null != params) {
                JSONArray trimKeys = params.optJSONArray("remove_keys");
                // A missing or empty "remove_keys" array is 39002. Non-string elements become ""
                // through optString, and StoveShare receives that as a key.
                if (null != trimKeys && trimKeys.length() > 0) {
                    String[] removeKeys = new String[trimKeys.length()];
                    for (int i = 0; i < trimKeys.length(); i++) {
                        removeKeys[i] = trimKeys.optString(i, "");
                    }
                    Set<String> removeSet = StoveShare.removeStoveLink(context, false, removeKeys);
                    JSONArray ids = new JSONArray();
                    if (null != removeSet) {
                        for (String id : removeSet) {
                            ids.put(id);
                        }
                    }
                    // Ids that were requested but not stored are simply absent from removeSet. The
                    // result is therefore partial success, or -1 when none matched.
                    if (ids.length() > 0) {
                        StoveNotifier.notifyCustomArray(callbackId, 304, 0, "Success", "stovelink_ids", ids);
                        JSONObject jsonList = new JSONObject();
                        if (null != beforeList && beforeList.size() > 0) {
                            try {
                                for (String id : removeSet) {
                                    JSONUtil.put(jsonList, id, new JSONObject(beforeList.get(id)).getString("url"));
                                }
                            } catch (Exception e) {
                                StoveLogger.w("StoveCore", e.getMessage(), e);
                            }
                        }
                        JSONObject logjsonObject = new JSONObject();
                        JSONUtil.put(logjsonObject, "stove_links", jsonList);
                        StoveLogBridge.getInstance(context).sendCustomAction(StoveLogBridge.CustomActionType.CUSTOM_ACTION_TYPE_STOVELINK_DELETE, "", "", StoveUtils.getPrettyFormat(logjsonObject.toString()), "stove_mobile_sdk", 0);
                    } else {
                        StoveNotifier.notifyCustomArray(callbackId, 304, -1, "No stovelink data.", "stovelink_ids", ids);
                    }
                } else {
                    StoveNotifier.notifyCustom(callbackId, 304, 39002, "Invalid Param", null, null);
                }
            } else {
                StoveNotifier.notifyCustom(callbackId, 304, 39002, "Invalid Param", null, null);
            }
        }
    }

    private void checkExistOfferwall(Context context, String callbackId, JSONObject params) {
        if (!Stove.isInitialize()) {
            StoveToast.showDevToast(context, "checkExistOfferwall", 39005, "No Initialized");
            StoveNotifier.notifyCheckOfferwallExist(new CheckOfferwallExistResult(callbackId, 39005, "No Initialized"));
            return;
        }
        if (!Stove.isLogin()) {
            StoveToast.showDevToast(context, "checkExistOfferwall", 39006, "No Logged in");
            StoveNotifier.notifyCheckOfferwallExist(new CheckOfferwallExistResult(callbackId, 39006, "No Logged in"));
            return;
        }
        // A stale token is refreshed first. Only a zero error code together with a non-empty token
        // leads on to the API call; any other result is reported as 40000.
        if (Stove.isValidAccessToken(context)) {
            callApiExistOfferwall(context, callbackId, params);
        } else {
            refreshAccessToken(context, new StoveCoreInterface.OnRefreshAccessTokenCallback() {
                @Override
                public void onComplete(int errorCode, String errorMessage, String accessToken) {
                    if (!(errorCode == 0 && !StoveUtils.isNull(accessToken))) {
                        StoveToast.showDevToast(context, "checkExistOfferwall", 40000, "Session Error. Check Platform Server.");
                        StoveNotifier.notifyCheckOfferwallExist(new CheckOfferwallExistResult(callbackId, 40000, "Session Error. Check Platform Server."));
                    } else {
                        callApiExistOfferwall(context, callbackId, params);
                    }
                }
            });
        }
    }

    /**
     * params is modified in place and reused on retry. A null params throws a NullPointerException
     * at toString() below, because the catch block only logs.
     */
    private void callApiExistOfferwall(Context context, String callbackId, JSONObject params) {
        try {
            // Failures while adding fields are only logged, so the request is still sent with
            // whatever fields were set.
            params.put("access_token", Stove.getAccessToken(context));
            params.put("service_id", OnlineSetting.getInstance().getGameId());
            // world_id is sent only when one is set.
            if (!StoveUtils.isNull(Stove.getWorld_id())) {
                params.put("world_id", Stove.getWorld_id());
            }
            params.put("service_type", "MID");
            params.put("os_type", "1");
            params.put("device_id", StoveUtils.getDeviceId(context));
        } catch (Exception e) {
            StoveLogger.w("StoveCore", "", e);
        }
        StoveLogger.d("StoveCore", "params : " + params.toString());
        JsonObjectRequest request = StoveUtils.newStoveRequest(context, "", Request.Method.POST,
                StoveURL.STOVE_SERVER_API_SDKWEB_OFFERWALL_CHECK_EXIST, null, params,
                new com.android.volley.Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        StoveLogger.e("StoveCore", "response : " + response.toString());
                        int return_code = response.optInt("return_code");
                        String return_message = response.optString("return_message");
                        // return_code defaults to 0 when it is absent, so a response without the
                        // field counts as success.
                        if (return_code == 0) {
                            StoveToast.showDevToast(context, "callApiExistOfferwall", return_code, return_message);
                            StoveNotifier.notifyCheckOfferwallExist(callbackId, response.optJSONObject("context"), return_code, return_message);
                        } else {
                            /**
                             * 세션 인증 오류. 세션 갱신 수행
                             */
                            if (return_code == 11236 || return_code == 90001) {
                                StoveCore.refreshAccessToken(context, new StoveCoreInterface.OnRefreshAccessTokenCallback() {
                                    @Override
                                    public void onComplete(int errorCode, String errorMessage, String accessToken) {
                                        if (!(errorCode == 0 && !StoveUtils.isNull(accessToken))) {
                                            StoveToast.showDevToast(context, "callApiExistOfferwall", 40000, "Session Error. Check Platform Server.");
                                            // Errors after the request is sent are reported
                                            // through BaseResult type 40. Errors before it use
                                            // notifyCheckOfferwallExist instead, so one caller may
                                            // receive either form.
                                            StoveNotifier.notifyBaseModel(new BaseResult(40,
                                                    callbackId, 40000, "Session Error. Check Platform Server."));
                                        } else {
                                            callApiExistOfferwall(context, callbackId, params);
                                        }
                                    }
                                });
                            } else// 그 외 오류 처리
                            {
                                // A failure code that comes with an empty message is reported as
                                // "Network Error".
                                String errorMsg = (TextUtils.isEmpty(return_message)) ? "Network Error" : return_message;
                                StoveLogger.e("StoveCore", errorMsg);
                                StoveToast.showDevToast(context, "callApiExistOfferwall", return_code, errorMsg);
                                StoveNotifier.notifyBaseModel(new BaseResult(40, callbackId, return_code, errorMsg));
                            }
                        }
                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                StoveLogger.w("StoveCore", "callApiExistOfferwall", error);
                StoveToast.showDevToast(context, "callApiExistOfferwall", 39001, "Network Error");
                // Transport failures, where the server gives no usable response, map to 39001.
                StoveNotifier.notifyBaseModel(new BaseResult(40, callbackId, 39001, "Network Error"));
            }
        });
        RequestManager.getInstance(context).addToRequestQueue(request);
    }

    /**
     * type is passed unchanged into every result and log, so the caller decides which channel the
     * results use.
     */
    private void runRewardPointPurchase(Context context, int type, String callbackId, JSONObject payload) {
        if (!Stove.isInitialize()) {
            StoveToast.showDevToast(context, "runRewardPointPurchase", 39005, "No Initialized");
            StoveNotifier.notifyBaseModel(new BaseResult(type, callbackId, 39005, "No Initialized"));
            return;
        }
        if (!Stove.isLogin()) {
            StoveToast.showDevToast(context, "runRewardPointPurchase", 39006, "No Logged in");
            StoveNotifier.notifyBaseModel(new BaseResult(type, callbackId, 39006, "No Logged in"));
            return;
        }
        String inappbillingPK = StoveShare.getInAppBillingKey(context);
        // Without a stored billing key, no billing setup is tried and the result is 31109.
        if (!StoveUtils.isNull(inappbillingPK)) {
            IabHelper mHelper = new IabHelper(context, inappbillingPK);
            mHelper.enableDebugLogging(StoveConfig.STOVE_FLAG_SHOW_LOG);
            // The final copy lets the anonymous listeners below reach the helper, dispose it on
            // failure and hand it to checkOOAPOrder.
            final IabHelper iabHelper = mHelper;
            mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                public void onIabSetupFinished(IabResult result) {
                    // Setup failure is 20000 and inventory failure is 31002. A null result gets
                    // response -1 and an empty message in the log.
                    if (result == null || result.isFailure()) {
                        // The helper is disposed on each failure path. On success it is passed on
                        // to checkOOAPOrder, which receives it still open.
                        if (null != iabHelper) {
                            iabHelper.dispose();
                        }
                        StoveNotifier.notifyRewardPointPurchase(type, 20000, callbackId, result);
                        sendOOAPLog(context, "runRewardPointPurchase", type, callbackId, 20000,
                                (result == null) ? String.format("Null Data", "IabResult") : result.getMessage(),
                                "startSetup",
                                (result == null) ? -1 : result.getResponse(),
                                (result == null) ? "" : result.getMessage());
                    } else {
                        iabHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
                            public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                                if (result == null || result.isFailure()) {
                                    if (null != iabHelper) {
                                        iabHelper.dispose();
                                    }
                                    StoveNotifier.notifyRewardPointPurchase(type, 31002, callbackId, result);
                                    sendOOAPLog(context, "runRewardPointPurchase", type, callbackId, 31002,
                                            (result == null) ? String.format("Null Data", "IabResult") : result.getMessage(),
                                            "queryInventoryAsync",
                                            (result == null) ? -1 : result.getResponse(),
                                            (result == null) ? "" : result.getMessage());
                                    return;
                                }

                                // No owned item at all gives 39300, and the order check is
                                // skipped.
                                if (inventory == null || inventory.getAllOwnedSkus().size() <= 0) {
                                    StoveNotifier.notifyBaseModel(new BaseResult(type, callbackId, 39300, "Not Found Reward Point Purchase Data"));
                                    sendOOAPLog(context, "runRewardPointPurchase", type, callbackId, 39300,
                                            "Not Found Reward Point Purchase Data", "queryInventoryAsync", -1, "");
                                    return;
                                }
                                Purchase targetPurchase = null;
                                SkuDetails targetSkuDetails = null;

                                // 리워드 포인트 상품(sku에 ".rew" 포함)의 첫 구매 내역을 찾는다
                                for (Purchase purchase : inventory.getAllPurchases()) {
                                    String sku = purchase.getSku();
                                    // A purchase with a null sku would throw here.
                                    if (sku.toLowerCase().contains(".rew")) {
                                        targetPurchase = purchase;
                                        targetSkuDetails = inventory.getSkuDetails(sku);
                                        break;
                                    }
                                }

                                String payloadValue = "";
                                long characterNo = -1L;
                                if (payload != null) {
                                    payloadValue = payload.optString("payload", "");
                                    // nickname_no is forwarded as character_no, and -1 means not
                                    // supplied. A null payload yields "" and -1.
                                    characterNo = payload.optLong("nickname_no", -1);
                                }

                                JSONObject additionalInfo = new JSONObject();
                                // additionalInfo holds the purchase JSON and sku detail, or ""
                                // when no reward item was found, along with the payload and
                                // character number for the log.
                                try {
                                    additionalInfo.put("target_purchase", (null == targetPurchase) ? "" : targetPurchase
                                            .getOriginalJson());
                                    additionalInfo.put("target_sku_detail", (null == targetSkuDetails) ? ""
                                            : StoveGson.gson.toJson(targetSkuDetails));
                                    additionalInfo.put("payload", payloadValue);
                                    additionalInfo.put("character_no", characterNo);
                                } catch (JSONException e) {
                                    StoveLogger.w("StoveCore", e.getMessage(), e);
                                }
                                // The success log is written before the order check runs, so it
                                // records the inventory query, not the final order result.
                                sendOOAPLog(context, "runRewardPointPurchase", type, callbackId, 0,
                                        "Success", "queryInventoryAsync",
                                        result.getResponse(),
                                        result.getMessage(), StoveGson.gson.toJson(inventory),
                                        additionalInfo.toString());

                                checkOOAPOrder(context, type, callbackId, targetPurchase, targetSkuDetails, iabHelper, characterNo, payloadValue);
                            }
                        });
                    }
                }
            });
        } else {
            StoveNotifier.notifyBaseModel(new BaseResult(type, callbackId, 31109, "Invalid InappBillingKey"));
            sendOOAPLog(context, "runRewardPointPurchase", type, callbackId, 31109,
                    "Invalid InappBillingKey", "startSetup", -1, "");
        }
    }
}
