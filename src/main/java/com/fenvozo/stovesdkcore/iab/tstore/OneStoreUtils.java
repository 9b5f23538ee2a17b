/*
 * Wraps two command requests sent through the market's IapPlugin: cancelling a subscription and
 * looking up the purchase history of one product. Both build a JSON command with the make helpers,
 * send it through the plugin, decode the reply into Response and treat result code "0000" as
 * success, reporting a boolean to a listener. cancelRequest first resolves the caller's item id to
 * the market item id through ItemInfoLoader. Once the plugin accepts the cancellation, it posts
 * the product's status to the server's order-subscribe URL and reports that server's return_code.
 * When no plugin is passed in, one is created in release mode for the live launching zone and in
 * development mode otherwise.
 */
package com.fenvozo.stovesdkcore.iab.tstore;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.skplanet.dodo.IapPlugin;
import com.skplanet.dodo.IapResponse;
import com.fenvozo.stovesdk.manager.RequestManager;
import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.loader.ItemInfoLoader;
import com.fenvozo.stovesdkcore.loader.LoadManager;
import com.fenvozo.stovesdkcore.loader.LoadTask;
import com.fenvozo.stovesdkcore.models.SubscribeCancelEntity;
import com.fenvozo.stovesdkcore.models.billing.ItemInfoResult;
import com.fenvozo.stovesdkcore.models.online.OnlineSetting;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class OneStoreUtils {

    /**
     * Receives true with the first product of a successful history reply, or false with null.
     */
    public interface OnHistoryListener {
        void onResponse(boolean isSucceed, Response.Product product);
    }

    /**
     * Receives true when the server answers the status update with return_code 0.
     */
    public interface OnCancelListener {
        void onResponse(boolean isSucceed);
    }

    /**
     * The listener is reached from the loader, plugin or network callbacks. It can also be reached
     * straight after sending, when the plugin returns no request id.
     */
    public static void cancelRequest(IapPlugin iapPlugin, final Context context, final String itemID, final OnCancelListener listener) {
        // Only the market type named here is served. Any other type shows a short toast and does
        // not call the listener. The toast is posted to the main looper so it appears from the UI
        // thread whatever thread the caller is on.
        if (!"SKT_T_STORE".equals(Stove.getMarketType())) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, "Not support market.", Toast.LENGTH_SHORT).show();
                }
            });
            return;
        }

        final IapPlugin fPlugin = iapPlugin != null ? iapPlugin : IapPlugin.getPlugin(context, OnlineSetting.getInstance().getLaunchingZone().equals("live") ? "release" : "development");

        // Item info is loaded first because the cancel command needs the market item id, while the
        // server call below uses the caller's itemID.
        LoadManager.startLoad(new ItemInfoLoader(context, itemID, new LoadTask.OnLoadListener<ItemInfoResult>() {
            @Override
            public void onLoadSuccess(ItemInfoResult model) {
                if (model != null && model.getReturn_code() == 0) {
                    String commandRequest = OneStoreUtils.makeCommandCancelSubscriptionRequest(model.getContext().getMarketItemID());
                    Bundle bundle = fPlugin.sendCommandRequest(commandRequest, new IapPlugin.RequestCallback() {
                        @Override
                        public void onResponse(IapResponse iapResponse) {
                            if (iapResponse != null && iapResponse.getContentLength() > 0) {
                                // Gson maps the reply body, and a null result counts as failure.
                                Response oneStoreResponse = com.fenvozo.stovesdkcore.utils.StoveGson.gson.fromJson(iapResponse.getContentToString(), Response.class);
                                if (oneStoreResponse == null) {
                                    // PARSING
                                    listener.onResponse(false);
                                } else {
                                    if (oneStoreResponse.result.code.equals("0000")) {
                                        // Only the first product is used, and its status code is
                                        // what gets sent to the server.
                                        Response.Product product = oneStoreResponse.result.product.get(0);
                                        if (product != null) {
                                            // The member number is sent as a string, and itemID is
                                            // the caller's id rather than the market one.
                                            SubscribeCancelEntity entity = new SubscribeCancelEntity(OnlineSetting.getInstance().getGameId(), "" + Stove.getAccountInfo().getMember_no(), itemID, Stove.getMarketType(), product.status.code);

                                            JsonObjectRequest jsonObjReq = StoveUtils.newStoveRequest(context, Request.Method.POST, StoveURL.STOVE_SERVER_URL_ORDER_SUBSCRIBE, entity,
                                                    new com.android.volley.Response.Listener<JSONObject>() {
                                                        @Override
                                                        public void onResponse(JSONObject response) {
                                                            // Success requires return_code 0. A missing or
                                                            // non-integer field throws, the exception is
                                                            // swallowed, and the call falls through to false.
                                                            try {
                                                                if (response.getInt("return_code") == 0) {
                                                                    listener.onResponse(true);
                                                                    return;
                                                                }
                                                            } catch (Exception e) {
                                                            }
                                                            listener.onResponse(false);
                                                        }
                                                    }, new com.android.volley.Response.ErrorListener() {
                                                        @Override
                                                        public void onErrorResponse(VolleyError error) {
                                                            StoveLogger.w("", "", error);
                                                            listener.onResponse(false);
                                                        }
                                                    });
                                            RequestManager.getInstance(context).addToRequestQueue(jsonObjReq);
                                            // Returning here means the false below is reached only
                                            // when the reply code is not "0000" or the first
                                            // product is null.
                                            return;
                                        }
                                    }
                                    listener.onResponse(false);
                                }
                            } else {
                                listener.onResponse(false);
                            }
                        }

                        @Override
                        public void onError(String code, String message, String extra) {
                            listener.onResponse(false);
                        }
                    });

                    // sendCommandRequest returns synchronously. A bundle without req.id means the
                    // request was not accepted, so failure is reported at once.
                    if (bundle == null || !bundle.containsKey("req.id")) {
                        listener.onResponse(false);
                    }
                }
            }

            @Override
            public void onLoadFail(int code, String message) {
                // GET ITEM INFO FAIL
                listener.onResponse(false);
            }
        }));
    }

    public static void historyRequest(IapPlugin iapPlugin, Context context, String productID, final OnHistoryListener listener) {
        // Replaces the parameter with a newly created plugin when none is given, using the same
        // mode rule as cancelRequest.
        iapPlugin = iapPlugin != null ? iapPlugin : IapPlugin.getPlugin(context, OnlineSetting.getInstance().getLaunchingZone().equals("live") ? "release" : "development");

        Bundle bundle = iapPlugin.sendCommandRequest(makeCommandHistoryRequest(productID), new IapPlugin.RequestCallback() {
            @Override
            public void onResponse(IapResponse iapResponse) {
                if (iapResponse != null && iapResponse.getContentLength() > 0) {
                    try {
                        Response oneStoreResponse = com.fenvozo.stovesdkcore.utils.StoveGson.gson.fromJson(iapResponse.getContentToString(), Response.class);
                        if (oneStoreResponse == null) {
                            // PARSING
                            listener.onResponse(false, null);
                            return;
                        } else {
                            // A "0000" reply with no products means there is no purchase history,
                            // and it is reported as false like any other code.
                            if (oneStoreResponse.result.code.equals("0000") && oneStoreResponse.result.product.size() > 0) {
                                Response.Product product = oneStoreResponse.result.product.get(0);
                                listener.onResponse(true, product);
                                return;
                            } else {
                                // NOT PURCHASE HISTORY OR OTHER
                                listener.onResponse(false, null);
                                return;
                            }
                        }
                    } catch (Exception e) {
                    }
                    // Reached only when reading or parsing the reply threw.
                    listener.onResponse(false, null);
                } else {
                    listener.onResponse(false, null);
                }
            }

            @Override
            public void onError(String code, String message, String extra) {
                listener.onResponse(false, null);
            }
        });

        // A bundle without req.id means the plugin did not accept the request, so failure is
        // reported immediately.
        if (bundle == null || !bundle.containsKey("req.id")) {
            listener.onResponse(false, null);
        }
    }

    /**
     * Builds {"method":"request_purchase_history","param":{"appid":<market game
     * id>,"product_id":[productID]}} as a string. If building fails, the empty string is returned
     * and becomes the command that is sent.
     */
    public static String makeCommandHistoryRequest(String productID) {
        String command = "";
        try {
            JSONObject object = new JSONObject();
            object.put("method", "request_purchase_history");

            JSONObject param = new JSONObject();
            param.put("appid", OnlineSetting.getInstance().getMarketGameId());

            JSONArray appArray = new JSONArray();
            appArray.put(productID);

            param.put("product_id", appArray);
            object.put("param", param);

            command = object.toString();
        } catch (Exception e) {
        }
        return command;
    }

    /**
     * Has the same shape as makeCommandHistoryRequest but uses the method
     * change_product_properties and adds the param action cancel_subscription. It also returns an
     * empty string on failure.
     */
    public static String makeCommandCancelSubscriptionRequest(String productID) {
        String command = "";
        try {
            JSONObject object = new JSONObject();
            object.put("method", "change_product_properties");

            JSONObject param = new JSONObject();
            param.put("appid", OnlineSetting.getInstance().getMarketGameId());

            JSONArray appArray = new JSONArray();
            appArray.put(productID);

            param.put("product_id", appArray);

            param.put("action", "cancel_subscription");

            object.put("param", param);

            command = object.toString();
        } catch (Exception e) {
        }
        return command;
    }
}
