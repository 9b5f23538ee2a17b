/*
 * Runs as a LoadTask. onTask posts the member number from Stove and the given password to the
 * check-password URL and returns the parsed BaseResult. If anything throws, it reports 39001
 * "Network Error." through loadFail and returns null instead.
 */
package com.fenvozo.stovesdkcore.loader;

import android.content.Context;

import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.models.BaseResult;
import com.fenvozo.stovesdkcore.network.StoveUrlRequest;
import com.fenvozo.stovesdkcore.utils.StoveLogger;

import java.util.HashMap;

/**
 * Checks the signed-in member's current password (return code 0 when it matches).
 */
public class CheckPasswordLoader extends LoadTask<BaseResult> {
    private static final String TAG = "CheckPasswordLoader";
    private Context mContext;
    private String mPassword;

    public CheckPasswordLoader(Context context, String password, OnLoadListener<BaseResult> listener) {
        super(listener);
        mContext = context;
        mPassword = password;
    }

    @Override
    public BaseResult onTask() {
        // Every exception from the request path maps to the same 39001 code, so the cause is not
        // passed on.
        try {
            return checkPassword();
        } catch (Exception e) {
            loadFail(39001, "Network Error.");
            return null;
        }
    }

    private BaseResult checkPassword() {
        StoveLogger.d(TAG, "checkPassword()");
        HashMap<String, Object> body = new HashMap<>();
        // The member number is read when the task runs, not when it is built.
        body.put("member_no", Stove.getMemberNo());
        body.put("password", mPassword);
        return new StoveUrlRequest().requestPost(mContext, StoveURL.STOVE_SERVER_URL_MEMBER_CHECK_PASSWORD, body, BaseResult.class);
    }
}
