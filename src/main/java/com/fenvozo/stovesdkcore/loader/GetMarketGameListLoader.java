/*
 * Runs as a LoadTask. onTask sends a GET to the market game list URL and returns the parsed
 * GetMarketGameListResult. If anything throws, it reports 39001 "Network Error." through loadFail
 * and returns null.
 */
package com.fenvozo.stovesdkcore.loader;

import android.content.Context;

import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.models.GetMarketGameListResult;
import com.fenvozo.stovesdkcore.network.StoveUrlRequest;
import com.fenvozo.stovesdkcore.utils.StoveLogger;

/**
 * Loads the cash item list of this game's market (the URL carries the market game id, currency
 * and nation chosen by StoveURL.initUrls).
 */
public class GetMarketGameListLoader extends LoadTask<GetMarketGameListResult> {
    private static final String TAG = "GetMarketGameListLoader";
    private Context mContext;

    public GetMarketGameListLoader(Context context, OnLoadListener<GetMarketGameListResult> listener) {
        super(listener);
        mContext = context;
    }

    @Override
    public GetMarketGameListResult onTask() {
        try {
            return getMarketGameList();
        } catch (Exception e) {
            // Any exception, whatever its cause, becomes the same 39001 failure.
            loadFail(39001, "Network Error.");
            return null;
        }
    }

    private GetMarketGameListResult getMarketGameList() {
        StoveLogger.d(TAG, "getMarketGameList()");
        // The constant is used as it stands, and neither a body nor a member number is added.
        return new StoveUrlRequest().requestGet(mContext, StoveURL.STOVE_SERVER_API_BILLING_MARKET_GAME_LIST, GetMarketGameListResult.class);
    }
}
