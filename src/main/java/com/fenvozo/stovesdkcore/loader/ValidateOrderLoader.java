package com.fenvozo.stovesdkcore.loader;

import android.content.Context;

import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.network.StoveHttpResponse;
import com.fenvozo.stovesdkcore.network.StoveUrlRequest;
import com.fenvozo.stovesdkcore.utils.StoveLogger;

import org.json.JSONArray;

/**
 * Asks the server which of the given orders ([{order_id, member_no, nick_name_no}]) may be
 * restored. The raw reply (HTTP status and body) goes to the listener, which reads the body's
 * context map of order id to boolean.
 */
public class ValidateOrderLoader extends LoadTask<StoveHttpResponse> {
    private static final String TAG = "ValidateOrderLoader";
    private Context mContext;
    private JSONArray mOrders;

    public ValidateOrderLoader(Context context, JSONArray orders, OnLoadListener<StoveHttpResponse> listener) {
        super(listener);
        mContext = context;
        mOrders = orders;
    }

    @Override
    public StoveHttpResponse onTask() {
        try {
            StoveLogger.d(TAG, "validateOrder()");
            // The orders' JSON text is posted as given. A null mOrders throws and ends in the
            // catch.
            StoveHttpResponse response = new StoveUrlRequest().sendJsonPost(mContext, StoveURL.STOVE_SERVER_API_BILLING_VALIDATE_ORDER, mOrders.toString());
            // No valid HTTP reply at all is a network failure, as an exception is.
            if (response == null) {
                loadFail(39001, "Network Error.");
            }
            // A non-null reply is returned whatever its HTTP status, so the listener must check
            // error statuses itself.
            return response;
        } catch (Exception e) {
            loadFail(39001, "Network Error.");
            return null;
        }
    }
}
