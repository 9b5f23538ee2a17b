/*
 * Runs a repeating background heartbeat that calls the auth heartbeat endpoint and reacts to the
 * server's reply. A Handler-posted Runnable reschedules itself every HEART_BEAT_TIME ms and calls
 * runHeartbeat only while mIsRunning is true. runHeartbeat ignores its first call and then calls
 * heartbeat. heartbeat refreshes the access token when needed, may trigger purchase restore, sends
 * the request with the last measured round trip, and on reply stores server time, token and expiry
 * or opens a notice, ban or update screen. onStartCommand sets the running and restore flags from
 * intent extras, and onDestroy cancels tagged requests and stops the loop.
 */
package com.fenvozo.stovesdkcore.service;

import android.app.Service;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.fenvozo.stovesdk.manager.RequestManager;
import com.fenvozo.stovesdkcore.StoveDefine;
import com.fenvozo.stovesdkcore.StoveLogBridge;
import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.core.StoveCore;
import com.fenvozo.stovesdkcore.core.StoveCoreInterface;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.models.NoticeInfo;
import com.fenvozo.stovesdkcore.models.UpdateInfo;
import com.fenvozo.stovesdkcore.models.online.OnlineSetting;
import com.fenvozo.stovesdkcore.utils.StoveGson;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveToast;
import com.fenvozo.stovesdkcore.utils.StoveUtils;

import org.json.JSONObject;

public class HeartbeatService extends Service {

    private final static String TAG = HeartbeatService.class.getSimpleName();
    /**
     * Read at every reschedule, so a change takes effect from the next postDelayed; 5 * 60 * 1000
     * = 300000 ms.
     */
    public static int HEART_BEAT_TIME = 5 * 60 * 1000;
    /**
     * Wall-clock time of the most recent send, shared by every instance because it is static; a
     * reply measures its round trip from this, so overlapping requests measure from the latest
     * send.
     */
    public static long BEFORE_PING = -1L;
    /**
     * Last accepted round trip in ms, sent as "ping" on the next request; it stays -1 and is left
     * out of the request until a reply arrives in under 10 s.
     */
    public static long NEXT_PING = -1L;

    /**
     * Makes whichever runHeartbeat call comes first do nothing, including the immediate tick
     * posted from onCreate, so the first request waits for a later tick or a restart from
     * onStartCommand.
     */
    private boolean mIsFirst = true;
    /**
     * The loop keeps rescheduling while this is false, so setting it true again resumes beats
     * without reposting the runnable.
     */
    private boolean mIsRunning = true;
    /**
     * A false value skips the purchase restore for one heartbeat only; heartbeat resets it to
     * true.
     */
    private boolean mRestoreBilling = true;


    /**
     * With no Looper argument this Handler binds to the thread that constructs the service, and
     * the runnable runs there.
     */
    private final Handler mHandler = new Handler();
    private final Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            if (mIsRunning) {
                runHeartbeat();
            } else {
                StoveLogger.d(TAG, "Heartbeat is Not Running.");
            }
            // Removing before posting keeps at most one pending copy of the runnable in the queue.
            mHandler.removeCallbacks(mRunnable);
            mHandler.postDelayed(mRunnable, HEART_BEAT_TIME);
        }
    };

    private final IBinder mBinder = new LocalBinder();

    /**
     * Lets a client in the same process get this service instance directly from the binder
     * returned by onBind.
     */
    public class LocalBinder extends Binder {
        public HeartbeatService getService() {
            return HeartbeatService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        StoveLogger.i(TAG, "onCreate()");
        // Starts the loop at once; this first tick is swallowed by mIsFirst.
        mHandler.post(mRunnable);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Both extras default to true when present in an intent, but with a null intent the log
        // shows false for both.
        StoveLogger.i(TAG, "onStartCommand(), flags : " + flags + ", startId : " + startId + ", restoreBilling : " + (intent != null && intent.getBooleanExtra("EXTRA:restore_billing", true)) + ", isRunning : " + (intent != null && intent.getBooleanExtra("EXTRA:service_running", true)));
        // A null intent leaves both flags unchanged.
        if (intent != null) {
            mRestoreBilling = intent.getBooleanExtra("EXTRA:restore_billing", true);
            boolean isRunning = intent.getBooleanExtra("EXTRA:service_running", true);
            // In the event state only the flag changes. Otherwise a false-to-true switch sends a
            // heartbeat now instead of waiting for the next tick: mIsRunning false plus extra true
            // runs runHeartbeat, then stores true. The single & evaluates both sides but gives the
            // same result as &&.
            if (Stove.getStoveEventState()) {
                mIsRunning = isRunning;
                StoveLogger.d(TAG, "isRunning = " + mIsRunning);
            } else {
                if (!mIsRunning & isRunning) {
                    runHeartbeat();
                }
                mIsRunning = isRunning;
                StoveLogger.d(TAG, "isRunning = " + mIsRunning);
            }
        }

        // START_NOT_STICKY means the system does not recreate the service after killing it unless
        // start intents are pending.
        return START_NOT_STICKY;
    }

    private void runHeartbeat() {
        StoveLogger.d(TAG, "runHeartbeat()");
        if (mIsFirst) {
            mIsFirst = false;
            StoveLogger.d(TAG, "First runHeartbeat() is not running.");
        } else {
            heartbeat();
        }
    }

    private void heartbeat() {

        // With a missing or invalid token no request is sent on this call. A successful refresh
        // calls heartbeat again, and a failed one shows the message and code as a toast and leaves
        // the retry to the next tick.
        if (StoveUtils.isNull(Stove.getAccessToken(getApplicationContext())) || !Stove.isValidAccessToken(getApplicationContext())) {
            StoveCore.refreshAccessToken(getApplicationContext(), new StoveCoreInterface.OnRefreshAccessTokenCallback() {
                @Override
                public void onComplete(int returnCode, String returnMessage, String accessToken) {
                    if (returnCode == 0 && !StoveUtils.isNull(accessToken)) {
                        heartbeat();
                    } else {
                        StoveToast.showToast(getApplicationContext(), returnMessage + " (" + returnCode + ")");
                    }
                }
            });
            return;
        }

        // Restore runs before the ping is timed, so its work is not counted in the measured round
        // trip.
        if (mRestoreBilling) {
            reOrderConfirm();
        } else {
            mRestoreBilling = true;
        }

        BEFORE_PING = System.currentTimeMillis();
        StoveLogger.e(TAG, "@@@@@ BEFORE PING : " + BEFORE_PING);

        Bundle bundle = new Bundle();
        if (NEXT_PING > 0) {
            bundle.putLong("ping", NEXT_PING);
        }
        bundle.putString("game_version", StoveUtils.getAppVersion(getApplicationContext()));
        bundle.putString("market_game_id", OnlineSetting.getInstance().getMarketGameId());
        JsonObjectRequest request = StoveUtils.newStoveRequest(getApplicationContext(), StoveURL.STOVE_SERVER_API_AUTH_HEARTBEAT, bundle, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Example: a send at 1000 and a reply at 1350 store 350. A 12000 ms round trip
                // keeps the previous NEXT_PING.
                long ping = System.currentTimeMillis() - BEFORE_PING;
                if (ping < 10 * 1000) { //Ping Time is over 10 seconds. Ignore this PING.
                    NEXT_PING = ping;
                }
                // Called for every HTTP reply, whatever its return_code.
                StoveLogBridge.getInstance(getApplicationContext()).sendHeartbeat();
                // optInt yields 0 when return_code is absent, so such a reply takes the success
                // branch.
                int returnCode = response.optInt("return_code");
                if (returnCode == 0) {
                    Stove.setServerTime(response.optString("server_timestamp"));
                    Stove.setAccessToken(getApplicationContext(), response.optString("access_token"));
                    Stove.setExpire_time(getApplicationContext(), Stove.getNewExpiresTime());

                    // A notice_info takes precedence and returns, so update_info is not read in
                    // the same reply. Codes 1 and 4 open the notice action and every other code
                    // opens the ban action.
                    JSONObject noticeInfo = response.optJSONObject("notice_info");
                    if (noticeInfo != null) {
                        NoticeInfo bannerNoticeInfo = StoveGson.gson.fromJson(noticeInfo.toString(), NoticeInfo.class);
                        bannerNoticeInfo.setHeartbeat(true);
                        if (bannerNoticeInfo.getNotice_code() == 1 || bannerNoticeInfo.getNotice_code() == 4) {
                            StoveCore.displayPalmpleUI(getApplicationContext(), "HeartBeat", "com.palmple.action.NOTICE", StoveGson.gson.toJson(bannerNoticeInfo));
                        } else {
                            StoveCore.displayPalmpleUI(getApplicationContext(), "HeartBeat", "com.palmple.action.BAN", StoveGson.gson.toJson(bannerNoticeInfo));
                        }
                        return;
                    }

                    JSONObject updateInfo = response.optJSONObject("update_info");
                    if (updateInfo != null) {
                        UpdateInfo updateInfoEntity = StoveGson.gson.fromJson(updateInfo.toString(), UpdateInfo.class);
                        // An optional update is ignored here; any other update code opens the
                        // update screen.
                        if (updateInfoEntity.getUpdate_code() == StoveDefine.STOVE_UPDATE_TYPE_OPTIONAL) {
                            return;
                        }
                        updateInfoEntity.setHeartbeat(true);
                        StoveCore.displayPalmpleUI(getApplicationContext(), "HeartBeat", "com.palmple.action.UPDATE", StoveGson.gson.toJson(updateInfoEntity));
                    }
                } else if (returnCode == 10122) {
                    JSONObject pauseInfo = response.optJSONObject("notice_info");
                    if (pauseInfo != null) {
                        NoticeInfo bannerNoticeInfo = StoveGson.gson.fromJson(pauseInfo.toString(), NoticeInfo.class);
                        bannerNoticeInfo.setHeartbeat(true);
                        StoveCore.displayPalmpleUI(getApplicationContext(), "HeartBeat", "com.palmple.action.BAN", StoveGson.gson.toJson(bannerNoticeInfo));
                    }
                } else if (returnCode == 11236 || returnCode == 90001) {
                    StoveCore.refreshAccessToken(getApplicationContext(), new StoveCoreInterface.OnRefreshAccessTokenCallback() {
                        @Override
                        public void onComplete(int returnCode, String returnMessage, String accessToken) {
                            if (returnCode == 0 && !StoveUtils.isNull(accessToken)) {
                                heartbeat();
                            } else {
                                StoveToast.showToast(getApplicationContext(), returnMessage + " (" + returnCode + ")");
                            }
                        }
                    });
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network errors are only logged; the next tick sends again.
                StoveLogger.w(TAG, "", error);
            }
        });
        // The tag lets onDestroy cancel this request while it is still queued or in flight.
        request.setTag(TAG);
        RequestManager.getInstance(getApplicationContext()).addToRequestQueue(request);
    }

    //구매 복구 컨펌 체크부분.
    private void reOrderConfirm() {
        StoveLogger.i(TAG, "reOrderConfirm()");
        // Requires a present and valid token and a true restore state before restorePurchase is
        // called. Any exception from these calls is logged and swallowed, so the heartbeat request
        // is still sent.
        if (StoveUtils.isNull(Stove.getAccessToken(getApplicationContext())) || !Stove.isValidAccessToken(getApplicationContext())) {
            return;
        }
        try {
            if (!Stove.getRestoreState()) {
                return;
            }
            StoveCore.restorePurchase(getApplicationContext());
        } catch (Exception e) {
            StoveLogger.w(TAG, e.getMessage(), e);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        StoveLogger.i(TAG, "onConfigurationChanged()");
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        StoveLogger.i(TAG, "onTrimMemory()");
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        StoveLogger.i(TAG, "onTaskRemoved()");
    }

    @Override
    public void onLowMemory() {
        StoveLogger.i(TAG, "onLowMemory()");
        super.onLowMemory();
    }

    @Override
    public void onDestroy() {
        // Volley does not deliver replies for cancelled requests, so no response handler from this
        // service runs after destruction.
        RequestManager.getInstance(getApplicationContext()).cancelAllFromRequestQueue(TAG);
        StoveLogger.i(TAG, "onDestroy()");
        // Stops the loop; without this the Handler would keep running the runnable after
        // destruction.
        mHandler.removeCallbacks(mRunnable);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        StoveLogger.i(TAG, "onBind()");
        // Every bind receives the same binder instance.
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        StoveLogger.i(TAG, "onUnbind()");
        return super.onUnbind(intent);
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
        StoveLogger.i(TAG, "onRebind()");
    }

}
