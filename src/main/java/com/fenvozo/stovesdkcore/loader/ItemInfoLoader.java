/*
 * Runs as a load task. It builds one GET URL from the item id and currency held since
 * construction, sends it through StoveUrlRequest and returns the parsed ItemInfoResult. Any
 * exception on the way is reported as failure code 39001, and the task returns null.
 */
package com.fenvozo.stovesdkcore.loader;

import android.content.Context;

import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.models.billing.ItemInfoResult;
import com.fenvozo.stovesdkcore.network.StoveUrlRequest;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveUtils;

/**
 * Loads the server's info for one SDK item id (market item id, price, subscription flag, item
 * type) in the given currency, or in the device locale's currency.
 */
public class ItemInfoLoader extends LoadTask<ItemInfoResult> {
    private static final String TAG = "ItemInfoLoader";
    private Context mContext;
    private String mItemId;
    private String mCurrency;

    public ItemInfoLoader(Context context, String itemId, OnLoadListener<ItemInfoResult> listener) {
        // The currency comes from StoveUtils once, when the loader is built, not when the task
        // later runs.
        this(context, itemId, StoveUtils.getCurrency(), listener);
    }

    public ItemInfoLoader(Context context, String itemId, String currency, OnLoadListener<ItemInfoResult> listener) {
        super(listener);
        mContext = context;
        mItemId = itemId;
        mCurrency = currency;
    }

    @Override
    public ItemInfoResult onTask() {
        try {
            return getItemInfo();
        } catch (Exception e) {
            // Every exception is reported the same way, so a URL-formatting or parsing error also
            // surfaces as "Network Error." with code 39001.
            loadFail(39001, "Network Error.");
            return null;
        }
    }

    private ItemInfoResult getItemInfo() {
        StoveLogger.d(TAG, "getItemInfo()");
        String url = String.format(StoveURL.STOVE_SERVER_API_BILLING_ITEM, mItemId, mCurrency);
        return new StoveUrlRequest().requestGet(mContext, url, ItemInfoResult.class);
    }
}
