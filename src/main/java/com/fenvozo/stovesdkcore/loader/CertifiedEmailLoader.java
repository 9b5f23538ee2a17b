/*
 * Queries whether the current member's email is certified with a GET built from a base URL plus
 * Stove.getMemberNo(). A "version" of "3" in the params selects the alternate endpoint. Any
 * exception becomes loadFail(39001).
 */
package com.fenvozo.stovesdkcore.loader;

import android.content.Context;

import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.models.CertifiedEmailResult;
import com.fenvozo.stovesdkcore.network.StoveUrlRequest;
import com.fenvozo.stovesdkcore.utils.StoveLogger;

import org.json.JSONObject;

/**
 * 이메일 인증
 */
public class CertifiedEmailLoader extends LoadTask<CertifiedEmailResult> {

    private Context context;
    /**
     * Optional. A null value, or one without version "3", selects the default endpoint.
     */
    private JSONObject params;
    private final static String TAG = "CertifiedEmailLoader";

    /**
     * Instantiates a new certified email loader.
     *
     * @param context  the context
     * @param params   the request params
     * @param listener the listener
     */
    public CertifiedEmailLoader(Context context, JSONObject params, OnLoadListener<CertifiedEmailResult> listener) {
        super(listener);
        this.context = context;
        this.params = params;
    }

    /**
     * Exceptions from requestGet or URL building are turned into loadFail(39001) and a null
     * result.
     */
    @Override
    public CertifiedEmailResult onTask() {
        try {
            return certifiedEmail();
        } catch (Exception e) {
            loadFail(39001, "Network Error.");
            return null;
        }
    }

    /**
     * 이메일 인증 여부 확인
     *
     * @return the certified email result
     */
    private CertifiedEmailResult certifiedEmail() {
        StoveLogger.d(TAG, "certifiedEmail()");

        CertifiedEmailResult result;

        // optString returns "" for a missing key and the text form of numbers, so {"version":3}
        // and {"version":"3"} both pick the TR URL, while {} does not.
        if (params != null && params.optString("version").equals("3")) {
            // The member number is appended directly to the base URL with no separator added here.
            result = new StoveUrlRequest().requestGet(context, StoveURL.STOVE_SERVER_URL_TR_MEMBER_CERTIFIED_EMAIL + Stove.getMemberNo(), CertifiedEmailResult.class);
        } else {
            result = new StoveUrlRequest().requestGet(context, StoveURL.STOVE_SERVER_URL_MEMBER_CERTIFIED_EMAIL + Stove.getMemberNo(), CertifiedEmailResult.class);
        }

        return result;
    }
}
