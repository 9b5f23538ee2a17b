/*
 * Calls the auto-login API using a refresh token, the app version, the market game id, device
 * info, and the push id and type. A refresh token stored in StoveShare is preferred over the one
 * passed to the constructor. The stored auto-login flag is set to false before the request is
 * sent. The response is mapped by StoveUrlRequest.requestPost into an AutoLoginResult.
 */
package com.fenvozo.stovesdkcore.loader;

import android.content.Context;

import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.data.StoveShare;
import com.fenvozo.stovesdkcore.models.AutoLoginEntity;
import com.fenvozo.stovesdkcore.models.AutoLoginResult;
import com.fenvozo.stovesdkcore.models.online.OnlineSetting;
import com.fenvozo.stovesdkcore.network.StoveUrlRequest;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveUtils;

/**
 * 자동 로그인
 *
 */
public class AutoLoginLoader extends LoadTask<AutoLoginResult> {

    private Context mContext;
    /**
     * Fallback refresh token, used only when StoveShare has none. It stays null with the
     * two-argument constructor.
     */
    private String mRefreshToken;

    private final static String TAG = "AutoLoginLoader";

    /**
     * Instantiates a new auto login loader.
     *
     * @param context  the context
     * @param listener the listener
     */
    public AutoLoginLoader(Context context, OnLoadListener<AutoLoginResult> listener) {
        super(listener);
        mContext = context;
    }

    /**
     * Instantiates a new auto login loaer
     *
     * @param context
     * @param refreshToken
     * @param listener
     */
    public AutoLoginLoader(Context context, String refreshToken, OnLoadListener<AutoLoginResult> listener) {
        super(listener);
        mContext = context;
        mRefreshToken = refreshToken;
    }

    /**
     * Exceptions from building or sending the request become loadFail(39001) and a null result.
     */
    @Override
    public AutoLoginResult onTask() {
        try {
            return autoLogin(mContext);
        } catch (Exception e) {
            loadFail(39001, "Network Error.");
            return null;
        }
    }

    /**
     * 자동 로그인
     *
     * @param context the context
     * @return the auto login result
     */
    private AutoLoginResult autoLogin(Context context) {
        StoveLogger.d(TAG, "autoLogin()");

        AutoLoginEntity entity = new AutoLoginEntity();

        // If neither the stored token nor mRefreshToken is available, refresh_token is never set
        // on the entity.
        String preRefreshToken = StoveShare.getLoginRefreshToken(context);
        if (!StoveUtils.isNull(preRefreshToken)) {

            entity.setRefresh_token(preRefreshToken);
        } else if(null != mRefreshToken) {
            entity.setRefresh_token(mRefreshToken);
        }

        entity.setGame_version(StoveUtils.getAppVersion(context));
        entity.setMarket_game_id(OnlineSetting.getInstance().getMarketGameId());
        entity.setDevice_info(StoveUtils.getDeviceInfo(context));

        //auto_login 값 설정
        StoveShare.setAutoLogin(mContext, false);

        // PushId
        String pushId = StoveShare.getPushId(context);
        // A missing push id or push type is sent as an empty string rather than left unset.
        if (!StoveUtils.isNull(pushId)) {

            entity.setPush_id(pushId);
        } else {
            entity.setPush_id("");
        }

        // PushType
        String pushType = StoveShare.getPushType(context);
        if (!StoveUtils.isNull(pushType)) {

            entity.setPush_type(pushType);
        } else {
            entity.setPush_type("");
        }

        // POSTs the entity to the auto-login endpoint and returns whatever requestPost parses into
        // AutoLoginResult.
        return new StoveUrlRequest().requestPost(mContext, StoveURL.STOVE_SERVER_API_AUTH_AUTO_LOGIN, entity, AutoLoginResult.class);
    }
}
