/*
 * Runs as a LoadTask. onTask builds the push-state URL from the member number and returns the
 * GetPushResult read by GET. If anything throws, it reports 39001 "Network Error." through
 * loadFail and returns null.
 */
package com.fenvozo.stovesdkcore.loader;

import android.content.Context;

import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.models.GetPushResult;
import com.fenvozo.stovesdkcore.network.StoveUrlRequest;
import com.fenvozo.stovesdkcore.utils.StoveLogger;

/**
 * Reads whether the signed-in member receives this game's service push (is_active).
 */
public class GetPushLoader extends LoadTask<GetPushResult> {
    private static final String TAG = "GetPushLoader";
    private Context mContext;

    public GetPushLoader(Context context, OnLoadListener<GetPushResult> listener) {
        super(listener);
        mContext = context;
    }

    @Override
    public GetPushResult onTask() {
        try {
            return getPush();
        } catch (Exception e) {
            loadFail(39001, "Network Error.");
            return null;
        }
    }

    private GetPushResult getPush() {
        StoveLogger.d(TAG, "getPush()");
        // String.format puts the member number into the URL's placeholder. If the format has no
        // placeholder, the extra argument is ignored and every member gets the same URL.
        String url = String.format(StoveURL.STOVE_SERVER_URL_MEMBER_GET_PUSHSTATE, Stove.getMemberNo());
        return new StoveUrlRequest().requestGet(mContext, url, GetPushResult.class);
    }
}
