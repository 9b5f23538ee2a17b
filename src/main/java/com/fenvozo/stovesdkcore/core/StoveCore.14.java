package com.fenvozo.stovesdkcore.core;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import com.fenvozo.stovesdkcore.StoveConfig;
import com.fenvozo.stovesdkcore.StoveLogBridge;
import com.fenvozo.stovesdkcore.StoveMarketingToolsBridge;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.data.StoveShare;
import com.fenvozo.stovesdkcore.iab.google.IabHelper;
import com.fenvozo.stovesdkcore.iab.google.IabResult;
import com.fenvozo.stovesdkcore.iab.google.Inventory;
import com.fenvozo.stovesdkcore.iab.google.Purchase;
import com.fenvozo.stovesdkcore.iab.google.SkuDetails;
import com.fenvozo.stovesdkcore.loader.LoadManager;
import com.fenvozo.stovesdkcore.loader.LoadTask;
import com.fenvozo.stovesdkcore.loader.ValidateOrderLoader;
import com.fenvozo.stovesdkcore.models.BaseResult;
import com.fenvozo.stovesdkcore.models.OrderRestoreInfoEntity;
import com.fenvozo.stovesdkcore.network.StoveHttpResponse;
import com.fenvozo.stovesdkcore.utils.JSONUtil;
import com.fenvozo.stovesdkcore.utils.Packet;
import com.fenvozo.stovesdkcore.utils.StoveGson;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveToast;
import com.fenvozo.stovesdkcore.utils.StoveUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoveCore {

    /**
     * Step 1 of API 409: it works out whether purchases are waiting to be restored, then always
     * passes the result to step 2. Without initialization or login, it reports 39005 or 39006 and
     * step 2 never runs.
     */
    private void checkRestoreAndRewardPoint_step1(final Context context, final String mRequestID, final JSONObject mOOAPParam) {
        if(!Stove.isInitialize()) {
            StoveToast.showDevToast(context, "checkRestoreAndRewardPoint", 39005, "No Initialized");
            StoveNotifier.notifyBaseModel(new BaseResult(409, mRequestID, 39005, "No Initialized"));
            return;
        }

        if(!Stove.isLogin()) {
            StoveToast.showDevToast(context, "checkRestoreAndRewardPoint", 39006, "No Logged in");
            StoveNotifier.notifyBaseModel(new BaseResult(409, mRequestID, 39006, "No Logged in"));
            return;
        }

        final JSONObject checkRestoreResult = new JSONObject();

        // Markets other than Google Play skip the billing query and report success with no
        // restore. Step 2 still runs, so the caller always gets a single combined answer.
        if(!Stove.getMarketType().equals("GOOGLE_PLAY")) {
            StoveLogger.d("StoveCore", "margetType is not google");
            JSONUtil.put(checkRestoreResult, "return_code", 0);
            JSONUtil.put(checkRestoreResult, "return_message", "Success");
            JSONUtil.put(checkRestoreResult, "return_value", false);
            checkRestoreAndRewardPoint_step2(context, mRequestID, mOOAPParam, checkRestoreResult);
            return;
        }

        // Earlier validation info is cleared before any check, so a later path that never calls
        // setValidateOrderInfo does not leave stale data from a previous call.
        Stove.clearValidateOrderInfo();

        ArrayList<OrderRestoreInfoEntity> list = StoveShare.getPurchaseRestoreInfoList(context);
        // Locally stored restore entries are enough to report a pending restore, and the store
        // query and server validation are skipped.
        if(list != null && list.size() > 0) {
            StoveLogger.d("StoveCore", "has restoreInfoEntities");
            JSONUtil.put(checkRestoreResult, "return_code", 0);
            JSONUtil.put(checkRestoreResult, "return_message", "Success");
            JSONUtil.put(checkRestoreResult, "return_value", true);
            checkRestoreAndRewardPoint_step2(context, mRequestID, mOOAPParam, checkRestoreResult);
            return;
        }

        String inAppBillingKey = StoveShare.getInAppBillingKey(context);
        if(StoveUtils.isNull(inAppBillingKey)) {
            StoveLogger.d("StoveCore", "inAppBillingKey is null");
            JSONUtil.put(checkRestoreResult, "return_code", 0);
            JSONUtil.put(checkRestoreResult, "return_message", "Success");
            JSONUtil.put(checkRestoreResult, "return_value", false);
            checkRestoreAndRewardPoint_step2(context, mRequestID, mOOAPParam, checkRestoreResult);
            return;
        }

        // -1 is sent as nick_name_no when there are no params or no "nickname_no" key.
        long nicknameNo = -1;
        if(mOOAPParam != null) {
            nicknameNo = mOOAPParam.optLong("nickname_no", -1);
        }

        final IabHelper iabHelper = new IabHelper(context, inAppBillingKey);
        final long finalNicknameNo = nicknameNo;
        iabHelper.enableDebugLogging(StoveConfig.STOVE_FLAG_SHOW_LOG);
        iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                StoveLogger.d("StoveCore", "IabHelper Setup finished.");

                // Setup failure is reported as success with return_value false, so billing trouble
                // reads as "nothing to restore" rather than an error in the restore half.
                if (result.isFailure()) {
                    iabHelper.dispose();
                    JSONUtil.put(checkRestoreResult, "return_code", 0);
                    JSONUtil.put(checkRestoreResult, "return_message", "Success");
                    JSONUtil.put(checkRestoreResult, "return_value", false);
                    checkRestoreAndRewardPoint_step2(context, mRequestID, mOOAPParam, checkRestoreResult);
                    return;
                }

                StoveLogger.d("StoveCore", "IabHelper Setup successful");
                
                iabHelper.queryPurchaseAsync(true, false, new IabHelper.QueryInventoryFinishedListener() {
                    @Override
                    public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                        // A failed inventory query is reported the same way as setup failure:
                        // success, nothing to restore.
                        if(!result.isSuccess()) {
                            JSONUtil.put(checkRestoreResult, "return_code", 0);
                            JSONUtil.put(checkRestoreResult, "return_message", "Success");
                            JSONUtil.put(checkRestoreResult, "return_value", false);
                            checkRestoreAndRewardPoint_step2(context, mRequestID, mOOAPParam, checkRestoreResult);
                            return;
                        }

                        // An inventory with no SKU details also counts as nothing to restore, even
                        // if owned SKUs exist.
                        if(inventory.getAllSkuDetails() == null
                                || inventory.getAllSkuDetails().size() <= 0) {
                            JSONUtil.put(checkRestoreResult, "return_code", 0);
                            JSONUtil.put(checkRestoreResult, "return_message", "Success");
                            JSONUtil.put(checkRestoreResult, "return_value", false);
                            checkRestoreAndRewardPoint_step2(context, mRequestID, mOOAPParam, checkRestoreResult);
                            return;
                        }

                        long memberNO = Stove.getMemberNo();
                        JSONArray jsonArray = new JSONArray();
                        for(String sku : inventory.getAllOwnedSkus()) {
                            if(sku != null) {
                                Purchase purchase = inventory.getPurchase(sku);
                                // Only purchases whose developer payload holds the order id can be
                                // validated. Purchases without one are left out of the request.
                                if(purchase == null || StoveUtils.isNull(purchase.getDeveloperPayload())) {
                                    continue;
                                }

                                String orderID = purchase.getDeveloperPayload();
                                JSONObject jsonObject = new JSONObject();
                                try {
                                    jsonObject.put("order_id", orderID);
                                    jsonObject.put("member_no", memberNO);
                                    jsonObject.put("nick_name_no", finalNicknameNo);
                                    jsonArray.put(jsonObject);
                                } catch (Exception e) {
                                    StoveLogger.w("StoveCore", "", e);
                                }
                            }
                        }

                        ValidateOrderLoader loader = new ValidateOrderLoader(context, jsonArray, new LoadTask.OnLoadListener<StoveHttpResponse>() {
                            @Override
                            public void onLoadSuccess(StoveHttpResponse validateOrderResult) {
                                StoveLogger.d("StoveCore", "onLoadSuccess(), ValidateOrderLoader, validateOrderResult : " + validateOrderResult.toString());

                                // The HTTP code must be 200 before the body is parsed. Any other
                                // status is reported as 39001 "Network Error", the same as
                                // onLoadFail.
                                boolean isOK = validateOrderResult.getReturnCode() == 200;
                                if(!isOK) {
                                    JSONUtil.put(checkRestoreResult, "return_code", 39001);
                                    JSONUtil.put(checkRestoreResult, "return_message", "Network Error");
                                    checkRestoreAndRewardPoint_step2(context, mRequestID, mOOAPParam, checkRestoreResult);
                                    return;
                                }

                                boolean restoreIsExist = false;
                                boolean isSuccess = false;
                                int returnCode = -1;
                                String returnMessage = "Fail";
                                try {
                                    // The response body is JSON whose return_code must be 0. On
                                    // any other code, that code and message are passed through to
                                    // the restore result unchanged.
                                    JSONObject jsonResult = new JSONObject(validateOrderResult.getReturnMessage());
                                    returnCode = jsonResult.optInt("return_code", -1);
                                    returnMessage = jsonResult.optString("return_message", "Fail");
                                    StoveLogger.d("StoveCore", "returnCode : " + returnCode + ", returnMessage : " + returnMessage);
                                    isSuccess = returnCode == 0;

                                    if(isSuccess) {
                                        JSONObject contextObject = jsonResult.optJSONObject("context");
                                        if(contextObject != null) {
                                            Iterator<String> iterator = contextObject.keys();
                                            // Any key in "context" whose value is true means a
                                            // restore exists. Values that are not booleans read as
                                            // false.
                                            while(iterator.hasNext()) {
                                                String key = iterator.next();
                                                boolean value = contextObject.optBoolean(key, false);
                                                if(value) {
                                                    restoreIsExist = true;
                                                    break;
                                                }
                                            }

                                            // The whole context object is stored even when no
                                            // entry is true, so later steps can look up validation
                                            // per order.
                                            Stove.setValidateOrderInfo(contextObject);
                                        }
                                    }
                                } catch (JSONException e) {
                                    StoveLogger.w("StoveCore", e.getMessage(), e);
                                    JSONUtil.put(checkRestoreResult, "return_code", -1);
                                    JSONUtil.put(checkRestoreResult, "return_message", "Fail");
                                    checkRestoreAndRewardPoint_step2(context, mRequestID, mOOAPParam, checkRestoreResult);
                                    return;
                                }

                                if(!isSuccess) {
                                    JSONUtil.put(checkRestoreResult, "return_code", returnCode);
                                    JSONUtil.put(checkRestoreResult, "return_message", returnMessage);
                                    checkRestoreAndRewardPoint_step2(context, mRequestID, mOOAPParam, checkRestoreResult);
                                    return;
                                }

                                JSONUtil.put(checkRestoreResult, "return_code", 0);
                                JSONUtil.put(checkRestoreResult, "return_message", "Success");
                                JSONUtil.put(checkRestoreResult, "return_value", restoreIsExist);
                                checkRestoreAndRewardPoint_step2(context, mRequestID, mOOAPParam, checkRestoreResult);
                            }

                            @Override
                            public void onLoadFail(int returnCode, String returnMessage) {
                                StoveLogger.d("StoveCore", "onLoadFail(), ValidateOrderLoader, returnMessage : " + returnMessage);
                                JSONUtil.put(checkRestoreResult, "return_code", 39001);
                                JSONUtil.put(checkRestoreResult, "return_message", "Network Error");
                                checkRestoreAndRewardPoint_step2(context, mRequestID, mOOAPParam, checkRestoreResult);
                            }
                        });

                        LoadManager.startLoad(loader);
                    }
                });
            }
        });
    }

    /**
     * Step 2 always ends in exactly one notifyCheckRestoreAndRewardPoint call, with the restore
     * result from step 1 carried along unchanged.
     */
    private void checkRestoreAndRewardPoint_step2(final Context context, final String mRequestID, JSONObject mOOAPParam, final JSONObject checkRestoreResult) {
        final JSONObject checkRewardPointResult = new JSONObject();

        String inAppBillingKey = StoveShare.getInAppBillingKey(context);
        // A missing billing key fails only the reward point half, with 31109, and is also sent to
        // the OOAP log.
        if(StoveUtils.isNull(inAppBillingKey)) {
            StoveLogger.d("StoveCore", "inAppBillingKey is null");
            sendOOAPLog(context, "checkRestoreAndRewardPoint",
                    409, mRequestID, 31109, "Invalid InappBillingKey",
                    "startSetup", -1, "");
            JSONUtil.put(checkRewardPointResult, "return_code", 31109);
            JSONUtil.put(checkRewardPointResult, "return_message", "Invalid InappBillingKey");
            notifyCheckRestoreAndRewardPoint(mRequestID, checkRestoreResult, checkRewardPointResult);
            return;
        }

        final IabHelper iabHelper = new IabHelper(context, inAppBillingKey);
        iabHelper.enableDebugLogging(StoveConfig.STOVE_FLAG_SHOW_LOG);
        iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                // A null result is treated as failure. The default codes are 20000 for setup and
                // 31002 for the query, passed to getReturnCode.
                if  (result == null || result.isFailure()) {
                    iabHelper.dispose();
                    int returnCode = StoveNotifier.getReturnCode(result, 20000);
                    String returnMessage = StoveNotifier.getReturnMessage(result);
                    JSONUtil.put(checkRewardPointResult, "return_code", returnCode);
                    JSONUtil.put(checkRewardPointResult, "return_message", returnMessage);
                    notifyCheckRestoreAndRewardPoint(mRequestID, checkRestoreResult, checkRewardPointResult);
                    return;
                }

                // The query flags differ from step 1's true, false.
                iabHelper.queryPurchaseAsync(false, false, new IabHelper.QueryInventoryFinishedListener() {
                    @Override
                    public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                        if(result == null || result.isFailure()) {
                            iabHelper.dispose();
                            int returnCode = StoveNotifier.getReturnCode(result, 31002);
                            String returnMessage = StoveNotifier.getReturnMessage(result);
                            JSONUtil.put(checkRewardPointResult, "return_code", returnCode);
                            JSONUtil.put(checkRewardPointResult, "return_message", returnMessage);
                            notifyCheckRestoreAndRewardPoint(mRequestID, checkRestoreResult, checkRewardPointResult);
                            return;
                        }

                        boolean rewardPointPurchase = false;
                        if(inventory != null && inventory.getAllPurchases() != null && inventory.getAllPurchases().size() > 0) {
                            String rewardPointStrFilter = ".rew"; // OOAP 제공 key값 ".rew"
                            for(Purchase purchase : inventory.getAllPurchases()) {
                               // A purchase counts as a reward point purchase when its SKU,
                               // lowercased, contains ".rew" anywhere, so "Item.REW01" matches and
                               // the first match ends the scan.
                               if(purchase.getSku().toLowerCase().contains(rewardPointStrFilter)) {
                                   rewardPointPurchase = true;
                                   break;
                               }
                            }
                        }

                        JSONUtil.put(checkRewardPointResult, "return_code", 0);
                        JSONUtil.put(checkRewardPointResult, "return_message", "Success");
                        JSONUtil.put(checkRewardPointResult, "return_value", rewardPointPurchase);
                        // The combined result is sent before any log is built, so a failure while
                        // building extraData cannot hold back or change the result the caller
                        // gets.
                        notifyCheckRestoreAndRewardPoint(mRequestID, checkRestoreResult, checkRewardPointResult);

                        // 리워드 포인트 구매가 있으면 OOAP 로그 전송
                        JSONObject extraData = new JSONObject();
                        try {
                            extraData.put("api_id", 409);
                            extraData.put("request_id", mRequestID);
                            extraData.put("return_code", 0);
                            extraData.put("return_message", "Success");
                            extraData.put("return_value", rewardPointPurchase);
                            // The OOAP log is sent only when a reward point purchase was found.
                            // The catch below logs the failure with code 39203 whichever way the
                            // flag went.
                            if(rewardPointPurchase) {
                                sendOOAPLog(context, "checkRewardPointPurchase", 409, mRequestID,
                                        0,
                                        "Success",
                                        "queryPurchaseAsync",
                                        result.getResponse(),
                                        result.getMessage(),
                                        StoveGson.gson.toJson(inventory),
                                        extraData.toString());
                            }
                        }catch (Exception e) {
                            sendOOAPLog(context, "checkRewardPointPurchase", 409, mRequestID,
                                    39203,
                                    "Failed to Create Object",
                                    "queryPurchaseAsync",
                                    result.getResponse(),
                                    result.getMessage(),
                                    inventory == null ? "" : StoveGson.gson.toJson(inventory),
                                    "{\"exist_ooap\":" + rewardPointPurchase + "}");
                        }
                    }
                });
            }
        });
    }

    /**
     * 복원 확인 결과와 리워드 포인트 확인 결과를 합쳐 알립니다.
     */
    private void notifyCheckRestoreAndRewardPoint(String mRequestID, JSONObject checkRestoreResult, JSONObject checkRewardPointResult) {
        JSONObject retJson = new JSONObject();

        boolean checkRestore = false;
        if(checkRestoreResult != null) {
            int restoreResultCode = checkRestoreResult.optInt("return_code", -1);
            checkRestore = restoreResultCode == 0;
        }

        boolean checkReward = false;
        if(checkRewardPointResult != null) {
            int rewardResultCode = checkRewardPointResult.optInt("return_code", -1);
            checkReward = rewardResultCode == 0;
        }

        final int returnCode;
        String returnMessage = "Success";
        // Both halves must report return_code 0 for overall success. One success gives -2 "Partial
        // Fail", and none gives -1 "Fail". A missing half or a missing code counts as failed,
        // because optInt falls back to -1.
        if(checkRestore && checkReward) {
            returnCode = 0;
        } else if(!checkRestore && !checkReward) {
            returnCode = -1;
            returnMessage = "Fail";
        } else {
            returnCode = -2;
            returnMessage = "Partial Fail";
        }

        try {
            retJson.put("api_id", 409);
            retJson.put("request_id", mRequestID);
            retJson.put("return_code", returnCode);
            retJson.put("return_message", returnMessage);

            // The "restore" and "ooap" objects are nested as they are, so callers see each half's
            // own return_code and message next to the overall code.
            if(checkRestoreResult != null) {
                retJson.put("restore", checkRestoreResult);
            }

            if(checkRewardPointResult != null) {
                retJson.put("ooap", checkRewardPointResult);
            }
        } catch (JSONException e) {
            BaseResult baseResult = new BaseResult(409, mRequestID, -1, "Fail");
            StoveNotifier.notifyResult(StoveGson.gson.toJson(baseResult));
            return;
        }

        StoveNotifier.notifyResult(retJson.toString());
    }

    private void sendOOAPLog(final Context context, String methodName, int apiID, String mRequestID,
                             int returnCode, String returnMessage,
                             String callMethod, int extraCode, String extraMessage) {
        // The short overload sends empty strings for extra_data and extra_data_2.
        sendOOAPLog(context, methodName, apiID, mRequestID, returnCode, returnMessage, callMethod, extraCode, extraMessage, "", "");
    }

    private void sendOOAPLog(final Context context, String methodName, int apiID, String mRequestID,
                             int returnCode, String returnMessage,
                             String callMethod, int extraCode, String extraMessage,
                             String api_response, String param) {
        StoveLogBridge stoveLogBridge = StoveLogBridge.getInstance(context);

        // Fields go under fixed keys. google_result_code and google_result_message carry the
        // billing result code and message. A put failure is ignored and whatever was already added
        // is sent.
        JSONObject customObj = new JSONObject();
        try {
            customObj.put("api_id", apiID);
            customObj.put("request_id", mRequestID);
            customObj.put("return_code", returnCode);
            customObj.put("return_message", returnMessage);
            customObj.put("internal_method_name", methodName);
            customObj.put("called_method_name", callMethod);
            customObj.put("google_result_code", extraCode);
            customObj.put("google_result_message", extraMessage);
            customObj.put("extra_data", api_response);
            customObj.put("extra_data_2", param);
        }catch (JSONException e) {}

        stoveLogBridge.sendCustomAction(StoveLogBridge.CustomActionType.CUSTOM_ACTION_TYPE_OOAP, methodName, "", customObj.toString(), "stove_mobile_sdk", -1);
    }

    /**
     * An empty stored message is replaced by an api_id 310 "Empty" reply with return_code 0, so
     * the listener is always called.
     */
    private void getLastMessage(Context context) {
        final String lastMessage = StoveShare.getLastMessage(context);

        try {
            if(TextUtils.isEmpty(lastMessage)) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("api_id", 310);
                jsonObject.put("return_code", 0);
                jsonObject.put("return_message", "Empty");
                StoveNotifier.notifyLastMessage(jsonObject.toString());
            } else {
                StoveNotifier.notifyLastMessage(lastMessage);
            }
        }catch (JSONException e) {
            StoveLogger.w("StoveCore", e.getMessage(), e);
        }
    }

    /**
     * This works like getLastMessage but with api_id 311. It is delivered through
     * notifyLastMessage as well.
     */
    private void getLastError(Context context) {
        final String lastMessage = StoveShare.getLastError(context);

        try {
            if(TextUtils.isEmpty(lastMessage)) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("api_id", 311);
                jsonObject.put("return_code", 0);
                jsonObject.put("return_message", "Empty");
                StoveNotifier.notifyLastMessage(jsonObject.toString());
            } else {
                StoveNotifier.notifyLastMessage(lastMessage);
            }
        }catch (JSONException e) {
            StoveLogger.w("StoveCore", e.getMessage(), e);
        }
    }

    /**
     * Zero or a negative value resets the timeout to 5000 rather than keeping the old value.
     */
    public void setStoveNetworkTimeout(final int requestTimeout) {
        if(requestTimeout > 0) {
            StoveConfig.STOVE_REQUEST_TIMEOUT = requestTimeout;
        } else {
            StoveConfig.STOVE_REQUEST_TIMEOUT = 5000;
        }
    }

    public void storeStoveLink(final Context context, final Intent intent) {
        if(context != null && intent != null) {
            Uri uri = intent.getData();
            if(uri != null) {
                String host = uri.getHost();
                // Only intents whose host is "stovelink", in any case, and whose path is contained
                // in the configured link type string are stored as links. Every other intent,
                // including a null context or intent, goes to notifyScheme.
                if(host != null && host.toLowerCase().equals("stovelink")) {
                    String stoveLinkType = Stove.getStoveLinkType();
                    if(stoveLinkType.contains(uri.getPath())) {
                        // The current time in milliseconds serves as the link's unique key. The
                        // same key is used in the stored entry, the packet's stovelink_id and the
                        // log.
                        long linkUniqueKey = System.currentTimeMillis();
                        StoveShare.addStoveLink(context, linkUniqueKey, uri.toString());

                        // 스토브링크를 수신했다는 SDK 이벤트 패킷을 라우팅 합니다.
                        JSONObject packetData = new JSONObject();

                        try {
                            packetData.put("stovelink_id", "" + linkUniqueKey);
                            packetData.put("type", uri.getLastPathSegment());
                            packetData.put("execute", 0);
                            Set<String> queryParams = uri.getQueryParameterNames();

                            if (queryParams != null) {
                                JSONObject uriObj = new JSONObject();
                                // Each query parameter keeps only the value that getQueryParameter
                                // returns for its name. A key that fails to add is skipped and the
                                // rest are still added.
                                for(String key : queryParams) {
                                    try {
                                        uriObj.put(key, uri.getQueryParameter(key));
                                    }catch (JSONException e) {
                                        StoveLogger.w("StoveCore", e.getMessage(), e);
                                    }
                                }
                                packetData.put("data", uriObj);
                            }
                        } catch (JSONException e) {
                            StoveLogger.w("StoveCore", e.getMessage(), e);
                        }

                        // The event packet is sent before the initialization check, so listeners
                        // hear about the link even when the SDK is not yet initialized.
                        StoveNotifier.notifyCustom(Packet.nextID(), 306, 0, "Success", "stovelink", packetData);

                        // Before initialization, the link is also kept in temporary storage and no
                        // log is sent here.
                        if(!Stove.isInitialize()) {
                            StoveShare.addTempStoveLink(context, linkUniqueKey, uri.toString());
                            return;
                        }

                        // 저장된 스토브링크 로그 전송
                        JSONObject linkKeyObject = new JSONObject();
                        JSONUtil.put(linkKeyObject, "" + linkUniqueKey, uri.toString());
                        JSONObject topObject = new JSONObject();
                        JSONUtil.put(topObject, "stove_links", linkKeyObject);

                        StoveLogBridge stoveLogBridge = StoveLogBridge.getInstance(context);
                        stoveLogBridge.sendCustomAction(StoveLogBridge.CustomActionType.CUSTOM_ACTION_TYPE_STOVELINK_SAVE, "", "", StoveUtils.getPrettyFormat(topObject.toString()), "stove_mobile_sdk", -1);

                        return;
                    }
                }
            }
        }

        StoveNotifier.notifyScheme(intent);
    }

    private void sendMarketingToolsEventMessage(Context context, JSONObject param) {
        if(context == null || param == null) {
            return;
        }

        // An absent or empty "event_message" sends nothing.
        String eventMessage = param.optString("event_message", "");
        if(StoveUtils.isNull(eventMessage)) {
            return;
        }

        StoveMarketingToolsBridge.getInstance().sendMessage(context, eventMessage);
    }

    /**
     * The amount and productPrice fields carry the price in micros, so a 1.99 price is sent as
     * 1990000. Without SkuDetails, price is -1 and the name and SKU are empty.
     */
    public static void sendRevenueEvent(final Context context, final String orderId, SkuDetails skuDetails) {
        String currency = "";
        String productSKU = "";
        double price = -1;
        String productName = orderId;
        if(skuDetails != null) {
            currency = skuDetails.getPriceCurrencyCode();
            price = skuDetails.getPriceAmountMicros();
            productSKU = skuDetails.getSku();
        } else {
            productName = "";
        }

        JSONObject jsonObject = new JSONObject();
        JSONUtil.put(jsonObject, "currency", currency);
        JSONUtil.put(jsonObject, "amount", price);
        JSONUtil.put(jsonObject, "productSKU", productSKU);
        JSONUtil.put(jsonObject, "productName", productName);
        JSONUtil.put(jsonObject, "productCategory", "IAP");
        JSONUtil.put(jsonObject, "productQuantity", 1);
        JSONUtil.put(jsonObject, "productPrice", price);

        // The application context is passed instead of the given context, so the bridge does not
        // keep a reference to an activity.
        StoveMarketingToolsBridge.getInstance().revenue(context.getApplicationContext(), jsonObject);
    }

    public String getVersionFacebook() {
        return "4.37.0";
    }

    public String getVersionSDKOrigin() {
        return "1.9.12.0";
    }
}
