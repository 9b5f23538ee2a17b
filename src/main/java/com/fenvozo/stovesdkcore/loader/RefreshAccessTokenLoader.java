/*
 * Requests a new access token by posting a refresh token, the market game ID and the device info
 * to the auth refresh endpoint, and returns the parsed RefreshAccessTokenResult. Any exception
 * becomes error 39001 through loadFail.
 */
package com.fenvozo.stovesdkcore.loader;

import android.content.Context;

import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.data.StoveShare;
import com.fenvozo.stovesdkcore.models.RefreshAccessTokenEntity;
import com.fenvozo.stovesdkcore.models.RefreshAccessTokenResult;
import com.fenvozo.stovesdkcore.models.online.OnlineSetting;
import com.fenvozo.stovesdkcore.network.StoveUrlRequest;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveUtils;

public class RefreshAccessTokenLoader extends LoadTask<RefreshAccessTokenResult> {
    private static final String TAG = "RefreshAccessTokenLoader";
    private Context mContext;
    private String mRefreshToken;

    /**
     * @param context
     *            application context
     * @param result
     *            OnLoadListener listener
     */
    public RefreshAccessTokenLoader(Context context, OnLoadListener<RefreshAccessTokenResult> result) {
        super(result);

        this.mContext = context;
    }
    
    /**
     * The refreshToken given here serves only as a fallback when no login refresh token is stored.
     */
    public RefreshAccessTokenLoader(Context context, String refreshToken,  OnLoadListener<RefreshAccessTokenResult> result) {
        super(result);

        this.mContext = context;
        this.mRefreshToken = refreshToken;
    }
    
    public RefreshAccessTokenResult onTask() {
        try {
            
            return refreshAccessToken();

        } catch (Exception e) {
            // Network Error
            loadFail(39001, "Network Error.");
            return null;
        }
    }

    private RefreshAccessTokenResult refreshAccessToken() {
        StoveLogger.d(TAG, "refreshAccessToken()");
        RefreshAccessTokenEntity requestEntity = new RefreshAccessTokenEntity();
        
        // The stored login refresh token wins; mRefreshToken is used only when the stored one is
        // empty per StoveUtils.isNull, and if both are missing the request is sent with no refresh
        // token set.
        String refreshToken = StoveShare.getLoginRefreshToken(mContext);
        
        if (!StoveUtils.isNull(refreshToken)) {
            requestEntity.setRefresh_token(refreshToken);    
        } else {
            if (mRefreshToken != null) {
                requestEntity.setRefresh_token(mRefreshToken);
            }
        }
        
        // The market game ID is read from the shared OnlineSetting when the task runs, not when it
        // is constructed.
        String marketGameId = OnlineSetting.getInstance().getMarketGameId();
        requestEntity.setMarket_game_id(marketGameId);
        
        requestEntity.setDevice_info(StoveUtils.getDeviceInfo(mContext));
        
        StoveUrlRequest request = new StoveUrlRequest();

        // Nothing from the response is saved here; the parsed result goes straight to the
        // listener.
        return request.requestPost(mContext, StoveURL.STOVE_SERVER_API_AUTH_REFRESH_ACCESSTOKEN, requestEntity, RefreshAccessTokenResult.class);
    }
}
