/*
 * Refreshes the online access token by posting the refresh token, with the game number, to a
 * refresh URL. When the server returns code 0, the response is saved through
 * StoveOnlineAccessTokenShare before it is handed to the listener. The URL comes from the online
 * config when set there, and from StoveURL otherwise. Exceptions, including any thrown while
 * reading the result, become error 39001 through loadFail.
 */
package com.fenvozo.stovesdkcore.loader;

import android.content.Context;
import android.text.TextUtils;

import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.data.StoveOnlineAccessTokenShare;
import com.fenvozo.stovesdkcore.models.OnlineAccessTokenResponse;
import com.fenvozo.stovesdkcore.models.online.OnlineSetting;
import com.fenvozo.stovesdkcore.network.StoveUrlRequest;
import com.fenvozo.stovesdkcore.utils.StoveLogger;

import java.util.HashMap;

/**
 * 온라인 AccessToken을 리프레쉬 함
 */
public class RefreshOnlineAccessTokenLoader extends LoadTask<OnlineAccessTokenResponse> {
    private static final String TAG = "RefreshOnlineAccessTokenLoader";
    private Context mContext;
    private String mRefreshToken; // RefreshToken값

    /**
     * @param context
     *            application context
     * @param result
     *            OnLoadListener listener
     */
    public RefreshOnlineAccessTokenLoader(Context context, OnLoadListener<OnlineAccessTokenResponse> result) {
        super(result);

        this.mContext = context;
    }

    public RefreshOnlineAccessTokenLoader(Context context, String refreshToken, OnLoadListener<OnlineAccessTokenResponse> result) {
        super(result);

        this.mContext = context;
        this.mRefreshToken = refreshToken;
    }

    public OnlineAccessTokenResponse onTask() {
        try {

            return refreshOnlineAccessToken();

        } catch (Exception e) {
            // Network Error
            loadFail(39001, "Network Error.");
            return null;
        }
    }

    /**
     * 서버로부터 온라인 AccessToken정보를 요청함.
     */
    private OnlineAccessTokenResponse refreshOnlineAccessToken() {
        StoveLogger.d(TAG, "refreshOnlineAccessToken()");

        OnlineAccessTokenResponse result = null;

        // URL 값이 설정 정보에 있으면 해당 URL로 요청함.
        String reqUrl;
        // The config URL is used only when the config map exists, contains the key and holds a
        // non-empty value; otherwise the built-in default applies.
        if (OnlineSetting.getInstance().getConfigInfo() != null && OnlineSetting.getInstance().getConfigInfo().containsKey("COMMUNITY_API_REONLINE_ACCESSTOKEN_URL") &&
                (!TextUtils.isEmpty(OnlineSetting.getInstance().getConfigInfo().get("COMMUNITY_API_REONLINE_ACCESSTOKEN_URL")))) {
            reqUrl = OnlineSetting.getInstance().getConfigInfo().get("COMMUNITY_API_REONLINE_ACCESSTOKEN_URL");
        } else {
            reqUrl = StoveURL.REFRESH_ONLINE_ACCESSTOKEN_URL;
        }

        HashMap<String, String> mParam = null;
        HashMap<String, String> mPostParam = new HashMap<String, String>();

        String gameno = OnlineSetting.getInstance().getGameId();

        // 요청하기 위한 변수 설정
        mParam = new HashMap<String, String>();
        // gameno travels in mParam, which requestPost receives apart from the post parameters in
        // mPostParam.
        mParam.put("gameno", gameno);

        // The stored online refresh token takes priority over the constructor value; if both are
        // empty, no refresh_token is posted.
        if(!TextUtils.isEmpty(StoveOnlineAccessTokenShare.getOnlineRefreshToken(mContext))) {
            mPostParam.put("refresh_token", StoveOnlineAccessTokenShare.getOnlineRefreshToken(mContext));
        }else if(!TextUtils.isEmpty(mRefreshToken)){
            mPostParam.put("refresh_token", mRefreshToken);
        }

        StoveUrlRequest request = new StoveUrlRequest();
        result = request.requestPost(mContext, reqUrl, mParam, mPostParam, OnlineAccessTokenResponse.class);

        // If requestPost returns null, this call throws and onTask reports 39001; a non-zero
        // return_code reaches the listener without anything being saved.
        if(result.getReturn_code() == 0 ){
            StoveOnlineAccessTokenShare.setOnlineAccessToken(mContext,result);
        }

        return result;
    }
}
