// Stand-in for OneStore's (SK planet, formerly T store) in-app purchase plugin
// com.skplanet.dodo.IapPlugin, which ships with the store's SDK and is served by no registry. It
// has only the calls the SDK makes and answers, on the main thread, with the JSON the SDK reads
// ({"method", "result": {"code", "message", "txid", "receipt", "product": [{"id", "validity",
// "startDate", "endDate", "status": {"code"}}]}}).
//
// It answers unpaid: a payment request ends as cancelled by the user (code 9100), the purchase
// history lists each asked product as not purchased (validity 0, no status code), and cancelling a
// subscription fails (code 9999, this stand-in's own).
// Only a test's (or a run's) own call changes that:
//   willPay(productId, txid, receipt)          the next payment request for productId is paid
//                                              (code 0000 with that txid and receipt); the product
//                                              then shows in the history as valid (validity 1,
//                                              status PH00);
//   setHistory(productId, validity, status)    the history lists productId with that validity and
//                                              status code (PH00: an active subscription); a
//                                              cancel_subscription of a listed product answers 0000
//                                              with the product as listed.
// isPaid(tid, txid, receipt) answers for OneStore's receipt check (the stand-in server asks it when
// confirming an order). reset() forgets everything.
package com.skplanet.dodo;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.skplanet.dodo.helper.PaymentParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class IapPlugin {
    private static final String TAG = "IapPlugin(stand-in)";

    public interface RequestCallback {
        void onResponse(IapResponse response);

        void onError(String reqid, String errcode, String errmsg);
    }

    private static final Map<String, String[]> paidNext = new HashMap<>();     // productId -> {txid, receipt}
    private static final Map<String, JSONObject> history = new HashMap<>();    // productId -> product
    private static final Map<String, String> receipts = new HashMap<>();       // "tid txid" -> receipt of a paid request
    private static int serial = 0;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private IapPlugin() {
    }

    /** mode: "release" or "development"; the stand-in answers the same for both. */
    public static IapPlugin getPlugin(Context context, String mode) {
        return new IapPlugin();
    }

    public static synchronized void willPay(String productId, String txid, String receipt) {
        paidNext.put(productId, new String[]{txid, receipt});
    }

    public static synchronized void setHistory(String productId, int validity, String statusCode) {
        try {
            history.put(productId, new JSONObject().put("id", productId).put("validity", validity)
                    .put("startDate", "").put("endDate", "")
                    .put("status", new JSONObject().put("code", statusCode)));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static synchronized void reset() {
        paidNext.clear();
        history.clear();
        receipts.clear();
    }

    /** Whether a payment request with this tid was answered as paid with this txid and receipt. */
    public static synchronized boolean isPaid(String tid, String txid, String receipt) {
        return receipt != null && receipt.equals(receipts.get(tid + " " + txid));
    }

    /** Returns the request id; the answer comes to the callback. */
    public String sendPaymentRequest(RequestCallback callback, PaymentParams params) {
        String productId = params.getProductId();
        Log.i(TAG, "payment request: app " + params.getAppId() + ", product " + productId + ", tid " + params.getTid());
        JSONObject result;
        synchronized (IapPlugin.class) {
            String[] paid = paidNext.remove(productId);
            if (paid == null) {
                result = result("9100", "User canceled.");
            } else {
                setHistory(productId, 1, "PH00");
                receipts.put(params.getTid() + " " + paid[0], paid[1]);
                result = result("0000", "Success");
                put(result, "txid", paid[0]);
                put(result, "receipt", paid[1]);
            }
        }
        // No payment screen opens here and the answer is posted at once, whereas the store's
        // plugin shows its payment screen before answering.
        return answer(callback, "purchase", result);
    }

    /** Runs a command (request_purchase_history, change_product_properties); the bundle holds req.id. */
    public Bundle sendCommandRequest(String command, RequestCallback callback) {
        JSONObject result;
        String method = "";
        try {
            JSONObject request = new JSONObject(command);
            method = request.getString("method");
            JSONObject param = request.getJSONObject("param");
            JSONArray productIds = param.getJSONArray("product_id");
            JSONArray products = new JSONArray();
            boolean historyRequest = "request_purchase_history".equals(method);
            synchronized (IapPlugin.class) {
                for (int i = 0; i < productIds.length(); i++) {
                    JSONObject product = history.get(productIds.getString(i));
                    if (product != null) {
                        products.put(new JSONObject(product.toString()));
                    } else if (historyRequest) {
                        products.put(new JSONObject().put("id", productIds.getString(i)).put("validity", 0)
                                .put("startDate", "").put("endDate", "").put("status", new JSONObject().put("code", "")));
                    }
                }
            }
            boolean cancel = "change_product_properties".equals(method) && "cancel_subscription".equals(param.optString("action"));
            if (historyRequest || (cancel && products.length() > 0)) {
                result = result("0000", "Success");
                put(result, "product", products);
            } else {
                result = result("9999", "Not purchased product.");
            }
        } catch (JSONException e) {
            result = result("9999", "Invalid command.");
        }
        Bundle bundle = new Bundle();
        bundle.putString("req.id", answer(callback, method, result));
        return bundle;
    }

    public void exit() {
    }

    private String answer(final RequestCallback callback, String method, JSONObject result) {
        final String reqId;
        synchronized (IapPlugin.class) {
            reqId = "standin-req-" + (++serial);
        }
        JSONObject body = new JSONObject();
        put(body, "method", method);
        put(body, "result", result);
        final IapResponse response = new IapResponse(body.toString());
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onResponse(response);
            }
        });
        return reqId;
    }

    private static JSONObject result(String code, String message) {
        JSONObject result = new JSONObject();
        put(result, "code", code);
        put(result, "message", message);
        return result;
    }

    private static void put(JSONObject o, String key, Object value) {
        try {
            o.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
