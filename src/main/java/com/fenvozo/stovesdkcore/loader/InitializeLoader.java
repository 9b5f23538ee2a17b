/*
 * Calls the initialize API with the market game id, app version, device info, push id and type,
 * and the stored referrer info. It POSTs this entity through StoveUrlRequest.requestPost and
 * returns the parsed InitializeResult. Any exception is logged and reported through
 * loadFail(39001).
 */
package com.fenvozo.stovesdkcore.loader;

import android.content.Context;

import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.data.StoveShare;
import com.fenvozo.stovesdkcore.models.InitializeEntity;
import com.fenvozo.stovesdkcore.models.InitializeResult;
import com.fenvozo.stovesdkcore.models.online.OnlineSetting;
import com.fenvozo.stovesdkcore.network.StoveUrlRequest;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveUtils;

/**
 * Initialize api 호출
 *
 */
public class InitializeLoader extends LoadTask<InitializeResult> {

    private Context mContext;
    private final static String TAG = "InitializeLoader";

    /**
     * Instantiates a new initialize loader.
     *
     * @param context  the context
     * @param listener the listener
     */
    public InitializeLoader(Context context, OnLoadListener<InitializeResult> listener) {
        super(listener);
        mContext = context;
    }

    /**
     * Every exception from building or posting the entity lands here, giving a null result after
     * loadFail.
     */
    @Override
    public InitializeResult onTask() {
        try {
            return initialize();
        } catch (Exception e){
            StoveLogger.e(TAG, "InitializeLoader Exception");
            loadFail(39001, "Network Error.");
            return null;
        }
    }


    /**
     * Initialize api 호출
     *
     * @return the initialize result
     */
    private InitializeResult initialize() {
        StoveLogger.d(TAG, "initialize()");

        InitializeEntity entity = new InitializeEntity();
        // The market game id comes from the OnlineSetting singleton, so that singleton must be
        // ready before this task runs.
        entity.setMarket_game_id(OnlineSetting.getInstance().getMarketGameId());
        entity.setGame_version(StoveUtils.getAppVersion(mContext));
        entity.setDevice_info(StoveUtils.getDeviceInfo(mContext));

        // PushId
        String pushId = StoveShare.getPushId(mContext);
        StoveLogger.i(TAG, "pushId : " + pushId);
        // A missing push id or type is sent as an empty string so the field is always present.
        if (!StoveUtils.isNull(pushId)) {

            entity.setPush_id(pushId);
        } else {
            entity.setPush_id("");
        }

        // PushType
        String pushType = StoveShare.getPushType(mContext);
        if (!StoveUtils.isNull(pushType)) {

            entity.setPush_type(pushType);
        } else {
            entity.setPush_type("");
        }

        //setting referrer info
        entity.setReferrer(StoveShare.getReferrerInfo(mContext));

        // The referrer set just above is passed as StoveShare returns it, with no null check,
        // unlike the push fields.
        return new StoveUrlRequest().requestPost(mContext, StoveURL.STOVE_SERVER_API_AUTH_INITIALIZE, entity, InitializeResult.class);
    }

}
