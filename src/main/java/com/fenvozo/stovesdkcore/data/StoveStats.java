/*
 * Checks that the SDK can record character stats, then sends the request with an online access
 * token, using the caller's token or a newly issued one. statsRecord runs its checks in a fixed
 * order; each failure shows a developer toast and sends a type 600 notification with an error
 * code, so only the first failing check is reported. When the params carry no token, an
 * IssueOnlineAccessTokenLoader runs first, and on success the stored token is read back before
 * statsLoader is called. statsLoader runs RequestStatsLoader and delivers the result as JSON
 * through StoveNotifier.notifyResult, or sends code 39001 on any failure.
 */
package com.fenvozo.stovesdkcore.data;

import android.content.Context;
import android.text.TextUtils;

import com.fenvozo.stovesdkcore.core.StoveNotifier;
import com.fenvozo.stovesdkcore.loader.IssueOnlineAccessTokenLoader;
import com.fenvozo.stovesdkcore.loader.LoadManager;
import com.fenvozo.stovesdkcore.loader.LoadTask;
import com.fenvozo.stovesdkcore.loader.RequestStatsLoader;
import com.fenvozo.stovesdkcore.models.OnlineAccessTokenResponse;
import com.fenvozo.stovesdkcore.models.StatsReadEntity;
import com.fenvozo.stovesdkcore.models.StatsRecordEntity;
import com.fenvozo.stovesdkcore.models.online.OnlineSetting;
import com.fenvozo.stovesdkcore.utils.StoveGson;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveToast;

import java.util.Map;

import org.json.JSONObject;

public class StoveStats {
    private static final String TAG =  StoveStats.class.getSimpleName();

    /**
     * These values are matched against the "type" param in statsLoader: CREATE_CHARACTER and
     * UPDATE_CHARACTER get a StatsRecordEntity result, and every other value, READ_CHARACTER
     * included, is cast to StatsReadEntity.
     */
    public static final int CREATE_CHARACTER = 0;
    public static final int UPDATE_CHARACTER = 1;
    public static final int READ_CHARACTER = 2;

    /**
     * Nothing is returned; every outcome reaches the caller asynchronously through StoveNotifier,
     * tagged with requestId. Because checks run in order, a caller that is not logged in and also
     * passes null params gets 39006, not 39002.
     */
    public static void statsRecord(final Context context, final String requestId, final JSONObject params) {
        if (!Stove.isInitialize()) {
            StoveToast.showDevToast(context, "statsRecord", 39005, "No Initialized");
            StoveNotifier.notifyStats(600, requestId, 39005, "No Initialized");
            return;
        }
        if (Stove.getMemberNo() < 0) {
            StoveToast.showDevToast(context, "statsRecord", 39006, "No Logged in");
            StoveNotifier.notifyStats(600, requestId, 39006, "No Logged in");
            return;
        }
        // Reached only with a member number of 0 or more; a nickname number of 0 or below means no
        // character is set, and it reuses code 39006 from the login check.
        if (Stove.getAccountInfo().getNicknameNo() <= 0) {
            StoveToast.showDevToast(context, "statsRecord", 39006, "No SetCharcter");
            StoveNotifier.notifyStats(600, requestId, 39006, "No SetCharcter");
            return;
        }
        // Only the presence of "type" is checked here, not its value; an absent or empty
        // "character_id" fails on the next check with the same 39002.
        if (params == null || !params.has("type")) {
            StoveToast.showDevToast(context, "statsRecord", 39002, "Invalid Param");
            StoveNotifier.notifyStats(600, requestId, 39002, "Invalid Param");
            return;
        }
        if (TextUtils.isEmpty(params.optString("character_id"))) {
            StoveToast.showDevToast(context, "statsRecord", 39002, "Invalid Param");
            StoveNotifier.notifyStats(600, requestId, 39002, "Invalid Param");
            return;
        }

        // An empty "token" value counts as no token, so it also takes the issuing path below.
        String oat = "";
        if (!TextUtils.isEmpty(params.optString("token"))) {
            oat = params.optString("token");
        }

        if (!TextUtils.isEmpty(oat)) {
            statsLoader(context, requestId, params, oat);
        } else {
            LoadManager.startLoad(new IssueOnlineAccessTokenLoader(context, new LoadTask.OnLoadListener<OnlineAccessTokenResponse>() {
                @Override
                public void onLoadSuccess(OnlineAccessTokenResponse result) {
                    // On return_code 0 the token is taken from StoveOnlineAccessTokenShare, not
                    // from result; a non-zero code and its message are forwarded to the caller as
                    // they are.
                    if (result.getReturn_code() == 0) {
                        String oat = StoveOnlineAccessTokenShare.getOnlineAccessToken(context);
                        statsLoader(context, requestId, params, oat);
                    } else {
                        StoveNotifier.notifyStats(600, requestId, result.getReturn_code(), result.getReturn_message());
                    }
                }

                @Override
                public void onLoadFail(int code, String message) {
                    StoveNotifier.notifyStats(600, requestId, 39001, "Network Error");
                }
            }));
        }
    }

    private static void statsLoader(final Context context, final String requestId, final JSONObject params, final String oat) {
        // optInt gives 0 when "type" is not numeric, so such a request is handled as
        // CREATE_CHARACTER.
        final int methodType = params.optInt("type");
        // The token is echoed back by default; only a RETURN_TOKEN config value of exactly "0"
        // turns this off, and any exception while reading the settings leaves the default in
        // place.
        boolean isReturnOat = true;
        try {
            Map<String, String> configInfo = OnlineSetting.getInstance().getSettingInfo().getCONFIG_INFO();
            if (configInfo.get("RETURN_TOKEN") != null && configInfo.get("RETURN_TOKEN").equals("0")) {
                isReturnOat = false;
            }
        } catch (Exception e) {
            StoveLogger.w(TAG, "", e);
        }
        // The anonymous listener below needs an effectively final copy of the flag.
        final boolean finalIsReturnOat = isReturnOat;
        LoadManager.startLoad(new RequestStatsLoader(context, params, oat, new LoadTask.OnLoadListener<Object>() {
            @Override
            public void onLoadSuccess(Object result) {
                if (result != null) {
                    // Both branches stamp the entity with requestId and observer type 600 and copy
                    // its result code and message into the return fields, so the JSON passed to
                    // notifyResult has the same shape as the error notifications.
                    if (methodType == CREATE_CHARACTER || methodType == UPDATE_CHARACTER) {
                        StatsRecordEntity returnData = (StatsRecordEntity) result;
                        returnData.setRequest_id(requestId);
                        returnData.setOb_type(600);
                        returnData.setReturn_code(returnData.getResultCode());
                        returnData.setReturn_message(returnData.getResultMessage());
                        if (finalIsReturnOat) {
                            returnData.setOat(oat);
                        }
                        StoveNotifier.notifyResult(StoveGson.gson.toJson(returnData));
                    } else {
                        StatsReadEntity returnData = (StatsReadEntity) result;
                        returnData.setRequest_id(requestId);
                        returnData.setOb_type(600);
                        returnData.setReturn_code(returnData.getResultCode());
                        returnData.setReturn_message(returnData.getResultMessage());
                        if (finalIsReturnOat) {
                            returnData.setOat(oat);
                        }
                        StoveNotifier.notifyResult(StoveGson.gson.toJson(returnData));
                    }
                } else {
                    // A null result is reported the same way as a failed load.
                    StoveNotifier.notifyStats(600, requestId, 39001, "Network Error");
                }
            }

            @Override
            public void onLoadFail(int code, String message) {
                StoveNotifier.notifyStats(600, requestId, 39001, "Network Error");
            }
        }));
    }
}
