package com.fenvozo.stovesdkcore.core;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.fenvozo.stovesdk.manager.RequestManager;
import com.fenvozo.stovesdkcore.StoveConfig;
import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.data.StoveShare;
import com.fenvozo.stovesdkcore.iab.google.IabHelper;
import com.fenvozo.stovesdkcore.iab.google.IabResult;
import com.fenvozo.stovesdkcore.iab.google.Inventory;
import com.fenvozo.stovesdkcore.iab.google.Purchase;
import com.fenvozo.stovesdkcore.iab.google.SkuDetails;
import com.fenvozo.stovesdkcore.models.BaseResult;
import com.fenvozo.stovesdkcore.utils.StoveGson;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveToast;
import com.fenvozo.stovesdkcore.utils.StoveUtils;
import org.json.JSONObject;

public class StoveCore {

    /**
     * Entry step of the reward point purchase flow. It asks the server whether this market
     * purchase already has an order. If it does, the flow skips to confirmOOAPOrder; if not, it
     * goes to requestOOAPOrder. Every outcome reaches the caller through StoveNotifier, tagged
     * with apiID and requestID.
     */
    private void checkOOAPOrder(final Context context, final int apiID, final String requestID, final Purchase purchase, final SkuDetails skuDetails, final IabHelper iabHelper, final long nicknameNo, final String payload) {
        if (purchase == null) {
            StoveNotifier.notifyBaseModel(new BaseResult(apiID, requestID, 39300, "Not Found Reward Point Purchase Data"));
            sendOOAPLog(context, "checkOOAPOrder", apiID, requestID, 39300, "Not Found Reward Point Purchase Data", "", -1, "");
            return;
        }

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("market_item_id", purchase.getSku());
            jsonObject.put("market_order_id", purchase.getOrderId());
            jsonObject.put("market_token_id", purchase.getToken());
            jsonObject.put("nickname_no", "" + nicknameNo);
            jsonObject.put("member_no", "" + Stove.getMemberNo());
        } catch (Exception e) {
            StoveNotifier.notifyBaseModel(new BaseResult(apiID, requestID, 39203, "Failed to Create Object"));
            sendOOAPLog(context, "checkOOAPOrder", apiID, requestID, 39203, "Failed to Create Object", "", -1, "");
            return;
        }

        JsonObjectRequest stoveRequest = StoveUtils.newStoveRequest(context, Request.Method.POST, StoveURL.STOVE_SERVER_API_BILLING_CHECK_OOAP, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (response != null) {
                    int returnCode = response.optInt("return_code", -1);
                    String returnMessage = response.optString("return_message");
                    // Logs every parsed response before branching, so the per-branch paths below
                    // only log the cases they add.
                    sendOOAPLog(context, "checkOOAPOrder", apiID, requestID, returnCode, returnMessage, "newStoveRequest", -1, "", response.toString(), "");
                    if (returnCode == 0) {
                        final JSONObject json_context = response.optJSONObject("context");
                        if (json_context != null) {
                            final String orderId = json_context.optString("order_id");
                            // optString without a fallback yields "" for a missing key, so an
                            // absent order_id is caught by isEmpty here and leads to creating a
                            // new order. It is not treated as an error.
                            if (!TextUtils.isEmpty(orderId)) {
                                confirmOOAPOrder(context, apiID, requestID, payload, nicknameNo, orderId, purchase.getSku(), iabHelper);
                            } else {
                                requestOOAPOrder(context, apiID, requestID, payload, nicknameNo, purchase, skuDetails, iabHelper);
                            }
                        } else {
                            StoveNotifier.notifyBaseModel(new BaseResult(apiID, requestID, 39201, "Null Data"));
                            sendOOAPLog(context, "checkOOAPOrder", apiID, requestID, 39201, "Null Data", "newStoveRequest", -1, "", response.toString(), "");
                        }
                    } else if (returnCode == 20011) {
                        requestOOAPOrder(context, apiID, requestID, payload, nicknameNo, purchase, skuDetails, iabHelper);
                    } else if (returnCode == 11236 || returnCode == 90001) {
                        StoveCore.refreshAccessToken(context, new StoveCoreInterface.OnRefreshAccessTokenCallback() {
                            @Override
                            public void onComplete(int returnCode, String returnMessage, String accountNo) {
                                if (returnCode == 0 && !StoveUtils.isNull(accountNo)) {
                                    checkOOAPOrder(context, apiID, requestID, purchase, skuDetails, iabHelper, nicknameNo, payload);
                                } else {
                                    StoveNotifier.notifyBaseModel(new BaseResult(apiID, requestID, returnCode, returnMessage));
                                    sendOOAPLog(context, "checkOOAPOrder", apiID, requestID, returnCode, returnMessage, "refreshAccessToken", -1, "");
                                }
                            }
                        });
                    } else {
                        // No sendOOAPLog here, because every parsed response was already logged
                        // above with its full body.
                        StoveNotifier.notifyBaseModel(new BaseResult(apiID, requestID, returnCode, returnMessage));
                    }
                } else {
                    StoveNotifier.notifyBaseModel(new BaseResult(apiID, requestID, 39201, "Null Data"));
                    sendOOAPLog(context, "checkOOAPOrder", apiID, requestID, 39201, "Null Data", "newStoveRequest", -1, "");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // When the server answered, the HTTP status code becomes the return code reported
                // to the caller. Without any HTTP response, for example on a timeout or no
                // connection, 39001 is reported instead.
                NetworkResponse response = error.networkResponse;
                if (response != null) {
                    StoveLogger.e("StoveCore", "Error : " + String.valueOf(response.statusCode) + " " + error.toString());
                    StoveNotifier.notifyBaseModel(new BaseResult(apiID, requestID, response.statusCode, error.toString()));
                    sendOOAPLog(context, "checkOOAPOrder", apiID, requestID, response.statusCode, error.toString(), "newStoveRequest", -1, "");
                } else {
                    StoveLogger.e("StoveCore", "Error : " + String.valueOf(39001) + " " + error.toString());
                    StoveNotifier.notifyBaseModel(new BaseResult(apiID, requestID, 39001, error.toString()));
                    sendOOAPLog(context, "checkOOAPOrder", apiID, requestID, 39001, error.toString(), "newStoveRequest", -1, "");
                }
            }
        });
        RequestManager.getInstance(context).addToRequestQueue(stoveRequest);
    }

    /**
     * Creates a server order for a market purchase that has none yet. It needs skuDetails for the
     * price, and a returned order_id is passed straight on to confirmOOAPOrder.
     */
    private void requestOOAPOrder(final Context context, final int apiID, final String requestID, final String payload, final long nicknameNo, final Purchase purchase, final SkuDetails skuDetails, final IabHelper iabHelper) {
        String price = "";
        // getPriceAmountMicros is kept in micro-units, not converted to a unit price. For example,
        // currency KRW with 1100000000 micros gives "KRW 1.1E9" because a double is concatenated.
        // A currency of 990000 micros gives "USD 990000.0".
        double priceValue = skuDetails.getPriceAmountMicros();
        // With an empty currency code the price field is sent as "".
        if (!TextUtils.isEmpty(skuDetails.getPriceCurrencyCode())) {
            price = skuDetails.getPriceCurrencyCode() + " " + priceValue;
        }

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("market_item_id", purchase.getSku());
            jsonObject.put("price", price);
            jsonObject.put("payload", payload);
            jsonObject.put("market_order_id", purchase.getOrderId());
            jsonObject.put("market_token_id", purchase.getToken());
            jsonObject.put("member_no", "" + Stove.getMemberNo());
            jsonObject.put("nickname_no", "" + nicknameNo);
            String nation = StoveUtils.getMobileCountryCode(context);
            // nation is sent only when a mobile country code is available, so the server must
            // accept requests without it.
            if (!StoveUtils.isNull(nation)) {
                jsonObject.put("nation", nation);
            }
        } catch (Exception e) {
            StoveNotifier.notifyBaseModel(new BaseResult(apiID, requestID, 39203, "Failed to Create Object"));
            sendOOAPLog(context, "requestOOAPOrder", apiID, requestID, 39203, "Failed to Create Object", "", -1, "");
            return;
        }

        JsonObjectRequest stoveRequest = StoveUtils.newStoveRequest(context, StoveURL.STOVE_SERVER_API_BILLING_ORDER_OOAP, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (response != null) {
                    int returnCode = response.optInt("return_code", -1);
                    String returnMessage = response.optString("return_message");
                    sendOOAPLog(context, "requestOOAPOrder", apiID, requestID, returnCode, returnMessage, "newStoveRequest", -1, "", response.toString(), "");
                    if (returnCode == 0) {
                        JSONObject json_context = response.optJSONObject("context");
                        if (json_context != null) {
                            // The null fallback makes a missing order_id null so that isNull
                            // rejects it. Unlike the check step, a missing id here is reported as
                            // 39201 rather than retried.
                            String orderId = json_context.optString("order_id", null);
                            if (!StoveUtils.isNull(orderId)) {
                                confirmOOAPOrder(context, apiID, requestID, payload, nicknameNo, orderId, purchase.getSku(), iabHelper);
                            } else {
                                StoveNotifier.notifyBaseModel(new BaseResult(apiID, requestID, 39201, "Null Data"));
                                sendOOAPLog(context, "requestOOAPOrder", apiID, requestID, 39201, "Null Data", "newStoveRequest", -1, "", response.toString(), "");
                            }
                        } else {
                            StoveNotifier.notifyBaseModel(new BaseResult(apiID, requestID, 39201, "Null Data"));
                            sendOOAPLog(context, "requestOOAPOrder", apiID, requestID, 39201, "Null Data", "newStoveRequest", -1, "", response.toString(), "");
                        }
                    } else if (returnCode == 11236 || returnCode == 90001) {
                        // Same token refresh and single conditional retry as in checkOOAPOrder. A
                        // retry repeats the order request with identical purchase data.
                        StoveCore.refreshAccessToken(context, new StoveCoreInterface.OnRefreshAccessTokenCallback() {
                            @Override
                            public void onComplete(int returnCode, String returnMessage, String accountNo) {
                                if (returnCode == 0 && !StoveUtils.isNull(accountNo)) {
                                    requestOOAPOrder(context, apiID, requestID, payload, nicknameNo, purchase, skuDetails, iabHelper);
                                } else {
                                    StoveNotifier.notifyBaseModel(new BaseResult(apiID, requestID, returnCode, returnMessage));
                                    sendOOAPLog(context, "requestOOAPOrder", apiID, requestID, returnCode, returnMessage, "refreshAccessToken", -1, "");
                                }
                            }
                        });
                    } else {
                        StoveNotifier.notifyBaseModel(new BaseResult(apiID, requestID, returnCode, returnMessage));
                    }
                } else {
                    StoveNotifier.notifyBaseModel(new BaseResult(apiID, requestID, 39201, "Null Data"));
                    sendOOAPLog(context, "requestOOAPOrder", apiID, requestID, 39201, "Null Data", "newStoveRequest", -1, "");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                NetworkResponse response = error.networkResponse;
                if (response != null) {
                    StoveLogger.e("StoveCore", "Error : " + String.valueOf(response.statusCode) + " " + error.toString());
                    StoveNotifier.notifyBaseModel(new BaseResult(apiID, requestID, response.statusCode, error.toString()));
                    sendOOAPLog(context, "requestOOAPOrder", apiID, requestID, response.statusCode, error.toString(), "newStoveRequest", -1, "");
                } else {
                    StoveLogger.e("StoveCore", "Error : " + String.valueOf(39001) + " " + error.toString());
                    StoveNotifier.notifyBaseModel(new BaseResult(apiID, requestID, 39001, error.toString()));
                    sendOOAPLog(context, "requestOOAPOrder", apiID, requestID, 39001, error.toString(), "newStoveRequest", -1, "");
                }
            }
        });
        RequestManager.getInstance(context).addToRequestQueue(stoveRequest);
    }

    /**
     * Final step: the server confirms the order, and only then is the market purchase consumed and
     * success reported. Consuming before confirmation would remove the purchase from the market
     * inventory while the server still has no confirmed order.
     */
    private void confirmOOAPOrder(final Context context, final int apiID, final String requestID, final String payload, final long nicknameNo, final String orderId, final String marketItemId, final IabHelper iabHelper) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("order_id", orderId);
            jsonObject.put("market_item_id", marketItemId);
            jsonObject.put("member_no", "" + Stove.getMemberNo());
            jsonObject.put("nickname_no", "" + nicknameNo);
        } catch (Exception e) {
            StoveNotifier.notifyBaseModel(new BaseResult(apiID, requestID, 39203, "Failed to Create Object"));
            sendOOAPLog(context, "confirmOOAPOrder", apiID, requestID, 39203, "Failed to Create Object", "", -1, "");
            return;
        }

        JsonObjectRequest stoveRequest = StoveUtils.newStoveRequest(context, Request.Method.PUT, StoveURL.STOVE_SERVER_API_BILLING_CONFIRM_OOAP_ORDER, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (response != null) {
                    int returnCode = response.optInt("return_code", -1);
                    String returnMessage = response.optString("return_message");
                    if (returnCode == 0) {
                        JSONObject jsonContext = response.optJSONObject("context");
                        if (jsonContext != null) {
                            // All three ids must be present before consuming. The Purchase is
                            // rebuilt from the server's copies of the market order and token, not
                            // from the original purchase object.
                            String ooapCformId = jsonContext.optString("order_id", null);
                            String marketOrderId = jsonContext.optString("market_order_id", null);
                            String marketTokenId = jsonContext.optString("market_token_id", null);
                            // This payload is the one returned by the server. It shadows the
                            // payload parameter, and it is what the caller receives.
                            String payload = jsonContext.optString("payload", null);
                            if (!StoveUtils.isNull(ooapCformId) && !StoveUtils.isNull(marketOrderId) && !StoveUtils.isNull(marketTokenId)) {
                                // The "inapp" type is fixed, so this flow only consumes in-app
                                // products, not subscriptions.
                                final Purchase purchase = new Purchase("inapp", marketItemId, marketOrderId, marketTokenId);
                                // The helper is disposed only inside the consume callback,
                                // whatever the consume result is. Success is reported below
                                // without waiting for consumption to finish.
                                iabHelper.consumeAsync(purchase, new IabHelper.OnConsumeFinishedListener() {
                                    @Override
                                    public void onConsumeFinished(Purchase purchase, IabResult result) {
                                        iabHelper.dispose();
                                    }
                                });
                                JSONObject jsonObject = new JSONObject();
                                try {
                                    jsonObject.put("api_id", apiID);
                                    jsonObject.put("request_id", requestID);
                                    jsonObject.put("return_code", returnCode);
                                    jsonObject.put("return_message", returnMessage);
                                    jsonObject.put("order_id", ooapCformId);
                                    jsonObject.put("payload", payload);
                                    // The success result carries the server's order_id and payload
                                    // along with the confirm return code and message.
                                    StoveNotifier.notifyResult(jsonObject.toString());
                                    sendOOAPLog(context, "confirmOOAPOrder", apiID, requestID, returnCode, returnMessage, "newStoveRequest", -1, "", response.toString(), jsonObject.toString());
                                } catch (Exception e) {
                                    StoveNotifier.notifyBaseModel(new BaseResult(apiID, requestID, 39203, "Failed to Create Object"));
                                    sendOOAPLog(context, "confirmOOAPOrder", apiID, requestID, 39203, "Failed to Create Object", "newStoveRequest", -1, "", response.toString(), "");
                                }
                            } else {
                                // 39202 marks a successful response whose context lacks one of the
                                // ids needed to consume. Nothing is consumed in that case.
                                StoveNotifier.notifyBaseModel(new BaseResult(apiID, requestID, 39202, "Invalid Data"));
                                sendOOAPLog(context, "confirmOOAPOrder", apiID, requestID, 39202, "Invalid Data", "newStoveRequest", -1, "", response.toString(), "");
                            }
                        } else {
                            StoveNotifier.notifyBaseModel(new BaseResult(apiID, requestID, 39201, "Null Data"));
                            sendOOAPLog(context, "confirmOOAPOrder", apiID, requestID, 39201, "Null Data", "newStoveRequest", -1, "", response.toString(), "");
                        }
                    } else if (returnCode == 11236 || returnCode == 90001) {
                        // Token refresh, then confirm is re-issued with the same order_id and
                        // market item id.
                        refreshAccessToken(context, new StoveCoreInterface.OnRefreshAccessTokenCallback() {
                            @Override
                            public void onComplete(int returnCode, String returnMessage, String accountNo) {
                                if (returnCode == 0 && !StoveUtils.isNull(accountNo)) {
                                    confirmOOAPOrder(context, apiID, requestID, payload, nicknameNo, orderId, marketItemId, iabHelper);
                                } else {
                                    StoveNotifier.notifyBaseModel(new BaseResult(apiID, requestID, returnCode, returnMessage));
                                    sendOOAPLog(context, "confirmOOAPOrder", apiID, requestID, returnCode, returnMessage, "refreshAccessToken", -1, "");
                                }
                            }
                        });
                    } else {
                        StoveNotifier.notifyBaseModel(new BaseResult(apiID, requestID, returnCode, returnMessage));
                        // This step has no up-front response log, so unhandled return codes are
                        // logged here as well as notified.
                        sendOOAPLog(context, "confirmOOAPOrder", apiID, requestID, returnCode, returnMessage, "newStoveRequest", -1, "", response.toString(), "");
                    }
                } else {
                    StoveNotifier.notifyBaseModel(new BaseResult(apiID, requestID, 39201, "Null Data"));
                    sendOOAPLog(context, "confirmOOAPOrder", apiID, requestID, 39201, "Null Data", "newStoveRequest", -1, "");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                NetworkResponse response = error.networkResponse;
                if (response != null) {
                    StoveLogger.e("StoveCore", "Error : " + String.valueOf(response.statusCode) + " " + error.toString());
                    StoveNotifier.notifyBaseModel(new BaseResult(apiID, requestID, response.statusCode, error.toString()));
                    sendOOAPLog(context, "confirmOOAPOrder", apiID, requestID, response.statusCode, error.toString(), "newStoveRequest", -1, "");
                } else {
                    StoveLogger.e("StoveCore", "Error : " + String.valueOf(39001) + " " + error.toString());
                    StoveNotifier.notifyBaseModel(new BaseResult(apiID, requestID, 39001, error.toString()));
                    sendOOAPLog(context, "confirmOOAPOrder", apiID, requestID, 39001, error.toString(), "newStoveRequest", -1, "");
                }
            }
        });
        RequestManager.getInstance(context).addToRequestQueue(stoveRequest);
    }

    /**
     * Reports through notifyResult whether the market inventory holds any unconsumed reward point
     * purchase. It requires initialization and login first; each failed check shows a developer
     * toast and notifies 39005 or 39006.
     */
    private void checkRewardPointPurchase(final Context context, final int apiId, final String requestId) {
        if (!Stove.isInitialize()) {
            StoveToast.showDevToast(context, "checkRewardPointPurchase", 39005, "No Initialized");
            StoveNotifier.notifyBaseModel(new BaseResult(apiId, requestId, 39005, "No Initialized"));
            return;
        }

        if (!Stove.isLogin()) {
            StoveToast.showDevToast(context, "checkRewardPointPurchase", 39006, "No Logged in");
            StoveNotifier.notifyBaseModel(new BaseResult(apiId, requestId, 39006, "No Logged in"));
            return;
        }

        String inAppBillingKey = StoveShare.getInAppBillingKey(context);
        // Without a stored billing key no helper is created and 31109 is reported.
        if (!StoveUtils.isNull(inAppBillingKey)) {
            final IabHelper iabHelper = new IabHelper(context, inAppBillingKey);
            iabHelper.enableDebugLogging(StoveConfig.STOVE_FLAG_SHOW_LOG);
            iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                @Override
                public void onIabSetupFinished(IabResult result) {
                    // A null result is still passed on to notifyRewardPointPurchase. The helper is
                    // disposed before notifying so that it is not left bound after a failed setup.
                    if (result == null || result.isFailure()) {
                        iabHelper.dispose();
                        StoveNotifier.notifyRewardPointPurchase(apiId, 20000, requestId, result);
                    } else {
                        // The helper is disposed on query failure, but on success it stays
                        // undisposed here.
                        iabHelper.queryPurchaseAsync(false, false, new IabHelper.QueryInventoryFinishedListener() {
                            @Override
                            public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                                if (result == null || result.isFailure()) {
                                    iabHelper.dispose();
                                    // 31002 distinguishes an inventory query failure from the
                                    // 20000 setup failure.
                                    StoveNotifier.notifyRewardPointPurchase(apiId, 31002, requestId, result);
                                } else {
                                    // a reward point purchase is one whose SKU contains ".rew"
                                    boolean existOoap = false;
                                    // An empty or missing inventory leaves existOoap false, which
                                    // is still reported as success with return_value false.
                                    if (inventory != null && inventory.getAllPurchases() != null && inventory.getAllPurchases().size() > 0) {
                                        for (Purchase item : inventory.getAllPurchases()) {
                                            String sku = item.getSku();
                                            if (sku.toLowerCase().contains(".rew")) {
                                                existOoap = true;
                                                break;
                                            }
                                        }
                                    }
                                    JSONObject jsonObject = new JSONObject();
                                    try {
                                        jsonObject.put("api_id", apiId);
                                        jsonObject.put("request_id", requestId);
                                        jsonObject.put("return_code", 0);
                                        jsonObject.put("return_message", "Success");
                                        jsonObject.put("return_value", existOoap);
                                        StoveNotifier.notifyResult(jsonObject.toString());
                                        // Only a positive result is logged, with the whole
                                        // inventory serialized as JSON.
                                        if (existOoap) {
                                            sendOOAPLog(context, "checkRewardPointPurchase", apiId, requestId, 0, "Success", "queryPurchaseAsync", result.getResponse(), result.getMessage(), inventory == null ? "" : StoveGson.gson.toJson(inventory), jsonObject.toString());
                                        }
                                    } catch (Exception e) {
                                        StoveNotifier.notifyBaseModel(new BaseResult(apiId, requestId, 39203, "Failed to Create Object"));
                                        // When building the result fails, the computed flag is
                                        // still logged as a small hand-built JSON object.
                                        sendOOAPLog(context, "checkRewardPointPurchase", apiId, requestId, 39203, "Failed to Create Object", "queryPurchaseAsync", result.getResponse(), result.getMessage(), inventory == null ? "" : StoveGson.gson.toJson(inventory), "{\"exist_ooap\":" + existOoap + "}");
                                    }
                                }
                            }
                        });
                    }
                }
            });
        } else {
            StoveNotifier.notifyBaseModel(new BaseResult(apiId, requestId, 31109, "Invalid InappBillingKey"));
            sendOOAPLog(context, "checkRewardPointPurchase", apiId, requestId, 31109, "Invalid InappBillingKey", "startSetup", -1, "");
        }
    }
}
