/*
 * Runs as a LoadTask. onTask posts the email and the market game id to the find-password URL and
 * returns the parsed BaseResult. If anything throws, it reports 39001 "Network Error." through
 * loadFail and returns null.
 */
package com.fenvozo.stovesdkcore.loader;

import android.content.Context;

import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.models.BaseResult;
import com.fenvozo.stovesdkcore.models.online.OnlineSetting;
import com.fenvozo.stovesdkcore.network.StoveUrlRequest;
import com.fenvozo.stovesdkcore.utils.StoveLogger;

import java.util.HashMap;

/**
 * Asks the server to send a password reset mail to the given address.
 */
public class FindPasswordLoader extends LoadTask<BaseResult> {
    private static final String TAG = "FindPasswordLoader";
    private Context mContext;
    private String mEmail;

    public FindPasswordLoader(Context context, String email, OnLoadListener<BaseResult> listener) {
        super(listener);
        mContext = context;
        mEmail = email;
    }

    @Override
    public BaseResult onTask() {
        // Any exception, whatever its cause, becomes the same 39001 failure and a null result.
        try {
            return findPassword();
        } catch (Exception e) {
            loadFail(39001, "Network Error.");
            return null;
        }
    }

    private BaseResult findPassword() {
        StoveLogger.d(TAG, "findPassword()");
        HashMap<String, Object> body = new HashMap<>();
        // No member number is sent, so the request depends only on the address and the game.
        body.put("email", mEmail);
        body.put("market_game_id", OnlineSetting.getInstance().getMarketGameId());
        return new StoveUrlRequest().requestPost(mContext, StoveURL.STOVE_SERVER_API_AUTH_FIND_PASSWORD, body, BaseResult.class);
    }
}
