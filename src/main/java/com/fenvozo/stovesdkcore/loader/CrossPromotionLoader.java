/*
 * Runs as a LoadTask. onTask posts the market game id from OnlineSetting and the member number
 * from Stove to the cross promotion URL and returns the parsed CrossPromotionResult. If anything
 * throws, it reports 39001 "Network Error." through loadFail and returns null.
 */
package com.fenvozo.stovesdkcore.loader;

import android.content.Context;

import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.models.CrossPromotionResult;
import com.fenvozo.stovesdkcore.models.online.OnlineSetting;
import com.fenvozo.stovesdkcore.network.StoveUrlRequest;
import com.fenvozo.stovesdkcore.utils.StoveLogger;

import java.util.HashMap;

/**
 * Loads the cross promotion (exit popup) data of this game for the signed-in member.
 */
public class CrossPromotionLoader extends LoadTask<CrossPromotionResult> {
    private static final String TAG = "CrossPromotionLoader";
    private Context mContext;

    public CrossPromotionLoader(Context context, OnLoadListener<CrossPromotionResult> listener) {
        super(listener);
        mContext = context;
    }

    @Override
    public CrossPromotionResult onTask() {
        // Any exception, whatever its cause, becomes the same 39001 failure.
        try {
            return crossPromotion();
        } catch (Exception e) {
            loadFail(39001, "Network Error.");
            return null;
        }
    }

    private CrossPromotionResult crossPromotion() {
        StoveLogger.d(TAG, "crossPromotion()");
        HashMap<String, Object> body = new HashMap<>();
        // Both ids are read from their holders at run time, so they must be set before the task
        // runs.
        body.put("market_game_id", OnlineSetting.getInstance().getMarketGameId());
        body.put("member_no", Stove.getMemberNo());
        return new StoveUrlRequest().requestPost(mContext, StoveURL.STOVE_SERVER_URL_MEMBER_CROSS_PROMOTION, body, CrossPromotionResult.class);
    }
}
