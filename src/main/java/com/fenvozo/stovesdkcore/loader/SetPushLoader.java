/*
 * Runs as a load task that sends a PUT with an empty map body to a member push-state URL and
 * returns the parsed SetPushResult. Any exception becomes code 39001 and a null result.
 */
package com.fenvozo.stovesdkcore.loader;

import android.content.Context;

import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.models.SetPushResult;
import com.fenvozo.stovesdkcore.network.StoveUrlRequest;
import com.fenvozo.stovesdkcore.utils.StoveLogger;

import java.util.HashMap;

/**
 * Turns this game's service push on (active 1) or off (active 0) for the signed-in member.
 */
public class SetPushLoader extends LoadTask<SetPushResult> {
    private static final String TAG = "SetPushLoader";
    private Context mContext;
    private boolean mIsActive;

    public SetPushLoader(Context context, boolean isActive, OnLoadListener<SetPushResult> listener) {
        super(listener);
        mContext = context;
        mIsActive = isActive;
    }

    @Override
    public SetPushResult onTask() {
        try {
            return setPush();
        } catch (Exception e) {
            loadFail(39001, "Network Error.");
            return null;
        }
    }

    private SetPushResult setPush() {
        StoveLogger.d(TAG, "setPush()");
        // The flag is appended to the formatted URL as a single digit: for member 123 with
        // isActive true, the result is the template filled with 123, followed by "1".
        String url = String.format(StoveURL.STOVE_SERVER_URL_MEMBER_SET_PUSHSTATE, Stove.getMemberNo()) + (mIsActive ? 1 : 0);
        return new StoveUrlRequest().requestPut(mContext, url, new HashMap<String, Object>(), SetPushResult.class, true);
    }
}
