package com.fenvozo.stovesdkcore.loader;

import android.content.Context;
import android.text.TextUtils;

import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.data.StoveOnlineAccessTokenShare;
import com.fenvozo.stovesdkcore.models.OnlineAccessTokenResponse;
import com.fenvozo.stovesdkcore.models.online.OnlineSetting;
import com.fenvozo.stovesdkcore.network.StoveUrlRequest;
import com.fenvozo.stovesdkcore.utils.StoveLogger;

import java.util.HashMap;

/**
 * Issues an online access token pair for the signed-in member from the mobile access token and
 * stores it in StoveOnlineAccessTokenShare when the issue succeeds.
 */
public class IssueOnlineAccessTokenLoader extends LoadTask<OnlineAccessTokenResponse> {
    private static final String TAG = "IssueOnlineAccessTokenLoader";
    private Context mContext;

    public IssueOnlineAccessTokenLoader(Context context, OnLoadListener<OnlineAccessTokenResponse> listener) {
        super(listener);
        mContext = context;
    }

    @Override
    public OnlineAccessTokenResponse onTask() {
        try {
            return issueOnlineAccessToken();
        } catch (Exception e) {
            loadFail(39001, "Network Error.");
            return null;
        }
    }

    private OnlineAccessTokenResponse issueOnlineAccessToken() {
        StoveLogger.d(TAG, "issueOnlineAccessToken()");

        // A non-empty COMMUNITY_API_ONLINE_ACCESSTOKEN_URL in the config overrides the built-in
        // URL, as for the refresh.
        String reqUrl;
        HashMap<String, String> configInfo = OnlineSetting.getInstance().getConfigInfo();
        // A null config, a missing key or an empty value all fall back to the built-in URL.
        if (configInfo != null && !TextUtils.isEmpty(configInfo.get("COMMUNITY_API_ONLINE_ACCESSTOKEN_URL"))) {
            reqUrl = configInfo.get("COMMUNITY_API_ONLINE_ACCESSTOKEN_URL");
        } else {
            // Only the built-in URL carries the member number. An override URL is used exactly as
            // configured.
            reqUrl = String.format(StoveURL.STOVE_SERVER_ISSUE_ONLINE_ACCESSTOKEN_URL, Stove.getMemberNo());
        }

        HashMap<String, String> headers = new HashMap<>();
        // The game id is sent as a header, not in the body.
        headers.put("gameno", OnlineSetting.getInstance().getGameId());

        HashMap<String, String> body = new HashMap<>();
        body.put("mobile_access_token", Stove.getAccessToken(mContext));

        OnlineAccessTokenResponse result = new StoveUrlRequest().requestPost(mContext, reqUrl, headers, body, OnlineAccessTokenResponse.class);

        // A null response throws here and is reported as 39001 by onTask.
        if (result.getReturn_code() == 0) {
            // Any other return code is still handed back to the caller, but the stored token is
            // left as it was.
            StoveOnlineAccessTokenShare.setOnlineAccessToken(mContext, result);
        }
        return result;
    }
}
