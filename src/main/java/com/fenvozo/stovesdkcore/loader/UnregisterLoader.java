/*
 * Runs as a load task that posts the member number, the market game id and the caller's unregister
 * type to the unregister endpoint and returns the parsed UnregisterResult. Any exception becomes
 * code 39001 and a null result.
 */
package com.fenvozo.stovesdkcore.loader;

import android.content.Context;

import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.models.UnregisterResult;
import com.fenvozo.stovesdkcore.models.online.OnlineSetting;
import com.fenvozo.stovesdkcore.network.StoveUrlRequest;
import com.fenvozo.stovesdkcore.utils.StoveLogger;

import java.util.HashMap;

/**
 * Unregisters the signed-in member from this game.
 */
public class UnregisterLoader extends LoadTask<UnregisterResult> {
    private static final String TAG = "UnregisterLoader";
    private Context mContext;
    /**
     * Sent as given in unregister_type; this loader does no range check on it.
     */
    private int mUnregisterType;

    public UnregisterLoader(Context context, int unregisterType, OnLoadListener<UnregisterResult> listener) {
        super(listener);
        mContext = context;
        mUnregisterType = unregisterType;
    }

    @Override
    public UnregisterResult onTask() {
        try {
            return unregister();
        } catch (Exception e) {
            loadFail(39001, "Network Error.");
            return null;
        }
    }

    private UnregisterResult unregister() {
        StoveLogger.d(TAG, "unregister()");
        HashMap<String, Object> body = new HashMap<>();
        // The member number and market game id are read when the task runs, not when the loader is
        // built, so they reflect the session at that moment.
        body.put("member_no", Stove.getMemberNo());
        body.put("market_game_id", OnlineSetting.getInstance().getMarketGameId());
        body.put("unregister_type", mUnregisterType);
        return new StoveUrlRequest().requestPost(mContext, StoveURL.STOVE_SERVER_URL_MEMBER_UNREGISTER, body, UnregisterResult.class);
    }
}
