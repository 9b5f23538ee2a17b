/*
 * Runs as a LoadTask. onTask posts the market game id to the game access token URL and returns the
 * parsed GameAccessTokenResult. If anything throws, it reports 39001 "Network Error." through
 * loadFail and returns null.
 */
package com.fenvozo.stovesdkcore.loader;

import android.content.Context;

import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.models.GameAccessTokenResult;
import com.fenvozo.stovesdkcore.models.online.OnlineSetting;
import com.fenvozo.stovesdkcore.network.StoveUrlRequest;
import com.fenvozo.stovesdkcore.utils.StoveLogger;

import java.util.HashMap;

/**
 * Gets a game access token for the signed-in member (authorized by the Stove access token).
 */
public class GameAccessTokenLoader extends LoadTask<GameAccessTokenResult> {
    private static final String TAG = "GameAccessTokenLoader";
    private Context mContext;

    public GameAccessTokenLoader(Context context, OnLoadListener<GameAccessTokenResult> listener) {
        super(listener);
        mContext = context;
    }

    @Override
    public GameAccessTokenResult onTask() {
        try {
            return gameAccessToken();
        } catch (Exception e) {
            // Every exception is folded into this one code, so the caller cannot tell its cause.
            loadFail(39001, "Network Error.");
            return null;
        }
    }

    private GameAccessTokenResult gameAccessToken() {
        StoveLogger.d(TAG, "gameAccessToken()");
        HashMap<String, Object> body = new HashMap<>();
        // The body names only the game; no member number is put in it here.
        body.put("market_game_id", OnlineSetting.getInstance().getMarketGameId());
        return new StoveUrlRequest().requestPost(mContext, StoveURL.STOVE_SERVER_API_AUTH_GAMEACCESSTOKEN, body, GameAccessTokenResult.class);
    }
}
