/*
 * Posts a heartbeat request and returns the parsed result: onTask calls heartbeat, which builds an
 * entity carrying the app version and, when positive, HeartbeatService.NEXT_PING, then posts it to
 * the heartbeat endpoint.
 */
package com.fenvozo.stovesdkcore.loader;

import android.content.Context;

import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.models.HeartbeatEntity;
import com.fenvozo.stovesdkcore.models.HeartbeatResult;
import com.fenvozo.stovesdkcore.network.StoveUrlRequest;
import com.fenvozo.stovesdkcore.service.HeartbeatService;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveUtils;

public class HeartbeatLoader extends LoadTask<HeartbeatResult> {
    private static final String TAG = "HeartbeatLoader";
    private Context mContext;

    public HeartbeatLoader(Context context, LoadTask.OnLoadListener<HeartbeatResult> listener) {
        super(listener);
        this.mContext = context;
    }

    @Override
    public HeartbeatResult onTask() {
        HeartbeatResult data = null;
        try {
            data = this.heartbeat();
        } catch (Exception e) {
            // Any exception from building or sending the request is reported with code 39001, and
            // data stays null, so null is returned.
            loadFail(39001, "Network Error.");
        }
        return data;
    }

    private HeartbeatResult heartbeat() {
        StoveLogger.d(TAG, "heartbeat()");
        HeartbeatResult data;

        HeartbeatEntity reqData = new HeartbeatEntity();

        // The ping is set only when NEXT_PING is above zero; at zero or below, the entity keeps
        // its default ping.
        if (HeartbeatService.NEXT_PING > 0) {
            reqData.setPing(HeartbeatService.NEXT_PING);
            StoveLogger.e(TAG, "@@@@@ SEND PING : " + HeartbeatService.NEXT_PING);
        }
        reqData.setGame_version(StoveUtils.getAppVersion(mContext));
        // 요청
        data = new StoveUrlRequest().requestPost(this.mContext, StoveURL.STOVE_SERVER_API_AUTH_HEARTBEAT, reqData, HeartbeatResult.class);

        return data;
    }


}
