/*
 * Runs as a load task that posts an address and the market game id to a verify-email URL. The URL
 * is built with the signed-in member number, and the task returns the parsed BaseResult. Any
 * exception becomes code 39001 and a null result.
 */
package com.fenvozo.stovesdkcore.loader;

import android.content.Context;

import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.models.BaseResult;
import com.fenvozo.stovesdkcore.models.online.OnlineSetting;
import com.fenvozo.stovesdkcore.network.StoveUrlRequest;
import com.fenvozo.stovesdkcore.utils.StoveLogger;

import java.util.HashMap;

/**
 * Asks the server to send a verification mail for the signed-in member to the given address.
 */
public class VerifyEmailLoader extends LoadTask<BaseResult> {
    private static final String TAG = "VerifyEmailLoader";
    private Context mContext;
    /**
     * Sent as given; this class does no format check on the address.
     */
    private String mEmail;

    public VerifyEmailLoader(Context context, String email, OnLoadListener<BaseResult> listener) {
        super(listener);
        mContext = context;
        mEmail = email;
    }

    @Override
    public BaseResult onTask() {
        try {
            return verifyEmail();
        } catch (Exception e) {
            loadFail(39001, "Network Error.");
            return null;
        }
    }

    private BaseResult verifyEmail() {
        StoveLogger.d(TAG, "verifyEmail()");
        // The member number is read when the task runs, so a task started before sign-in puts
        // whatever getMemberNo then returns into the path.
        String url = String.format(StoveURL.STOVE_SERVER_API_AUTH_VERIFY_EMAIL, Stove.getMemberNo());
        HashMap<String, Object> body = new HashMap<>();
        body.put("email", mEmail);
        body.put("market_game_id", OnlineSetting.getInstance().getMarketGameId());
        return new StoveUrlRequest().requestPost(mContext, url, body, BaseResult.class);
    }
}
