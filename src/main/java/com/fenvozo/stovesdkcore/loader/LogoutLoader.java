/*
 * Runs as a load task that posts the stored refresh token and the market game id to the logout
 * endpoint and returns the parsed LogoutResult. Any exception becomes failure code 39001 with a
 * null result.
 */
package com.fenvozo.stovesdkcore.loader;

import android.content.Context;

import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.data.StoveShare;
import com.fenvozo.stovesdkcore.models.LogoutResult;
import com.fenvozo.stovesdkcore.models.online.OnlineSetting;
import com.fenvozo.stovesdkcore.network.StoveUrlRequest;
import com.fenvozo.stovesdkcore.utils.StoveLogger;

import java.util.HashMap;

/**
 * Ends the signed-in session on the server (the stored refresh token is revoked).
 */
public class LogoutLoader extends LoadTask<LogoutResult> {
    private static final String TAG = "LogoutLoader";
    private Context mContext;

    public LogoutLoader(Context context, OnLoadListener<LogoutResult> listener) {
        super(listener);
        mContext = context;
    }

    @Override
    public LogoutResult onTask() {
        try {
            return logout();
        } catch (Exception e) {
            loadFail(39001, "Network Error.");
            return null;
        }
    }

    private LogoutResult logout() {
        StoveLogger.d(TAG, "logout()");
        HashMap<String, Object> body = new HashMap<>();
        // The token is read from StoveShare when the task runs, not when the loader is built, so
        // it must still be stored at that moment.
        body.put("refresh_token", StoveShare.getLoginRefreshToken(mContext));
        body.put("market_game_id", OnlineSetting.getInstance().getMarketGameId());
        return new StoveUrlRequest().requestPost(mContext, StoveURL.STOVE_SERVER_API_AUTH_LOGOUT, body, LogoutResult.class);
    }
}
