/*
 * Runs as a load task that posts the game's JSON params, unchanged, as the request text to the
 * member info endpoint and returns the parsed MemberInfoResult. Failures of any kind become code
 * 39001 and a null result.
 */
package com.fenvozo.stovesdkcore.loader;

import android.content.Context;

import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.models.MemberInfoResult;
import com.fenvozo.stovesdkcore.network.StoveUrlRequest;
import com.fenvozo.stovesdkcore.utils.StoveLogger;

import org.json.JSONObject;

/**
 * Searches member info; the game's params ({search_type, values}) are posted as they are.
 */
public class MemberInfoLoader extends LoadTask<MemberInfoResult> {
    private static final String TAG = "MemberInfoLoader";
    private Context mContext;
    private JSONObject mParams;

    public MemberInfoLoader(Context context, JSONObject params, OnLoadListener<MemberInfoResult> listener) {
        super(listener);
        mContext = context;
        mParams = params;
    }

    @Override
    public MemberInfoResult onTask() {
        try {
            return memberInfo();
        } catch (Exception e) {
            loadFail(39001, "Network Error.");
            return null;
        }
    }

    private MemberInfoResult memberInfo() {
        StoveLogger.d(TAG, "memberInfo()");
        // The third argument is null and the body is the params' JSON text; a null params object
        // throws here and is caught as the 39001 failure.
        return new StoveUrlRequest().requestPost(mContext, StoveURL.STOVE_SERVER_API_MEMBER_INFO, null, mParams.toString(), MemberInfoResult.class);
    }
}
