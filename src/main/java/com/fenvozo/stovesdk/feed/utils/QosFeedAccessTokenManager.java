/*
 * Obtains a feed access token over QosHttpManager, checks the JSON reply step by step, stamps it
 * with an expiry date, saves it through QosFeedPreference and hands the token or an error string
 * to a listener. One QosHttpManager is created lazily from mContext and shared; each request
 * installs its own callback on it just before sending. requestStoveAndFeed comes first when a
 * Stove token may not exist yet: it polls on the main thread once a second and calls request()
 * once that token is valid. retryCount and retryRunnable carry the polling state between runs.
 */
package com.fenvozo.stovesdk.feed.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.fenvozo.stovesdk.feed.data.FeedAccessTokenContext;
import com.fenvozo.stovesdk.feed.data.FeedAccessTokenResponse;
import com.fenvozo.stovesdk.feed.data.RequestParameter;
import com.fenvozo.stovesdk.feed.network.QosHttpManager;
import com.fenvozo.stovesdkcore.utils.StoveLogger;

public class QosFeedAccessTokenManager {
    protected static final String TAG = QosFeedAccessTokenManager.class.getSimpleName();
    /**
     * Number of failed Stove-token checks RetryRunnable allows before reporting an error.
     */
    protected static final int MAX_RETRY_COUNT = 3;

    Context mContext;
    /**
     * Failed checks in the current poll; reset to 0 both on success and on giving up.
     */
    private int retryCount = 0;

    /**
     * Bound to the main looper, so RetryRunnable runs on the UI thread whichever thread calls
     * requestStoveAndFeed.
     */
    Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Non-null only while a poll is under way; nulling it marks the poll finished.
     */
    private RetryRunnable retryRunnable;

    QosFeedAccessTokenListener accessTokenListener;
    private QosHttpManager qosHttpManager;

    /**
     * Leaves mContext and the listener null, so results are dropped by the send helpers and
     * QosHttpManager is built with a null context.
     */
    public QosFeedAccessTokenManager() {

    }

    public QosFeedAccessTokenManager(Context context,QosFeedAccessTokenListener listener) {
        this.mContext = context;
        accessTokenListener = listener;
    }

    /**
     * Asks for a token straight away without the Stove-token check that requestStoveAndFeed
     * performs first.
     */
    public void request() {
        requestAccessToken();
    }

    /**
     * onError receives either the HTTP layer's own text or one of the fixed validation messages in
     * the callbacks below.
     */
    public interface QosFeedAccessTokenListener {
        void validAccessToken(String accessToken);
        void onError(String errorString);
    }

    private void requestAccessToken() {

        if(qosHttpManager == null) {
            qosHttpManager = new QosHttpManager(mContext);
        }

        // Set before request so this call's reply reaches this callback; it replaces any callback
        // left on the shared manager.
        qosHttpManager.setQosHttpListener(new QosHttpManager.QosHttpListener() {
            @Override
            public void willRequest() {

            }

            @Override
            public void onError(String errorString) {
                sendErrorToListener(accessTokenListener,errorString);
            }

            @Override
            public void didFinishLoading(String response) {
                // Checks run in this order and the first failure ends handling: empty body, no
                // JSON value, nonzero code, no context, empty access token, empty refresh token,
                // negative lifetime.
                if(QosFeedUtils.isEmptyOrNullString(response)) {
                    sendErrorToListener(accessTokenListener, "ERROR - empty response");
                    return;
                }

                StoveLogger.d(TAG,"response received");

                Gson gson = new Gson();
                // Gson gives null when the body holds no JSON value, for example whitespace only,
                // which the check below turns into an error.
                FeedAccessTokenResponse feedAccessTokenResponse = gson.fromJson(response, FeedAccessTokenResponse.class);
                if(feedAccessTokenResponse == null) {
                    sendErrorToListener(accessTokenListener, "ERROR - invalid reposne");
                    return;
                }

                int code = feedAccessTokenResponse.getCode();
                if(code != 0 ) {
                    sendErrorToListener(accessTokenListener, "ERROR - invalid reposne");
                    return;
                }

                FeedAccessTokenContext feedAccessTokenContext = feedAccessTokenResponse.getContext();
                if(feedAccessTokenContext == null) {
                    sendErrorToListener(accessTokenListener, "ERROR - invalid reposne");
                    return;
                }

                String acessToken = feedAccessTokenContext.getAccess_token();
                if(QosFeedUtils.isEmptyOrNullString(acessToken)) {
                    sendErrorToListener(accessTokenListener, "ERROR - empty access token");
                    return;
                }

                String refreshToken = feedAccessTokenContext.getRefresh_token();
                if(QosFeedUtils.isEmptyOrNullString(refreshToken)) {
                    sendErrorToListener(accessTokenListener, "ERROR - empty refresh token");
                    return;
                }

                // The lifetime is handed to afterSeconds as a count of seconds; 0 passes, only
                // negative values fail.
                long expireTimes = feedAccessTokenContext.getExpire_in();
                if(expireTimes < 0 ) {
                    sendErrorToListener(accessTokenListener, "ERROR - negative time");
                    return;
                }

                String dateString = QosFeedUtils.afterSeconds(expireTimes);
                StoveLogger.d(TAG,"exipre : " + dateString);

                // The formatted expiry is set on the context before saving, so the stored token
                // carries its expiry.
                feedAccessTokenContext.setExpireToDateString(dateString);

                // The first fetch saves with setFeedAccessToken, while the refresh path uses
                // updateFeedAccessToken.
                QosFeedPreference.setFeedAccessToken(mContext,feedAccessTokenContext);

                // The listener hears of the token only after it has been saved.
                sendTokenToListener(accessTokenListener,feedAccessTokenContext.getAccess_token());
            }
        });

        qosHttpManager.request("GetOnlineAccessToken", null);
    }


    /**
     * Exchanges the saved access and refresh tokens for new ones, with the same checks as
     * requestAccessToken, but reports to the listener passed in rather than the field.
     */
    private void requestRefresh(String serviceReceptionistId, final QosFeedAccessTokenListener listener) {
        if(qosHttpManager == null) {
            qosHttpManager = new QosHttpManager(mContext);
        }
        qosHttpManager.setQosHttpListener(new QosHttpManager.QosHttpListener() {
            @Override
            public void willRequest() {

            }

            @Override
            public void onError(String errorString) {
                sendErrorToListener(listener,errorString);
            }

            @Override
            public void didFinishLoading(String response) {
                if(QosFeedUtils.isEmptyOrNullString(response)) {
                    sendErrorToListener(listener,"ERROR - empty response");
                    return;
                }

                StoveLogger.d(TAG,"response received");

                Gson gson = new Gson();
                FeedAccessTokenResponse feedAccessTokenResponse = gson.fromJson(response, FeedAccessTokenResponse.class);
                if(feedAccessTokenResponse == null) {
                    sendErrorToListener(listener,"ERROR - invalid reposne");
                    return;
                }

                int code = feedAccessTokenResponse.getCode();
                if(code != 0 ) {
                    sendErrorToListener(listener,"ERROR - invalid reposne");
                    return;
                }

                FeedAccessTokenContext feedAccessTokenContext = feedAccessTokenResponse.getContext();
                if(feedAccessTokenContext == null) {
                    sendErrorToListener(listener,"ERROR - invalid reposne");
                    return;
                }

                String refreshToken = feedAccessTokenContext.getRefresh_token();
                if(QosFeedUtils.isEmptyOrNullString(refreshToken)) {
                    sendErrorToListener(listener,"ERROR - empty refresh token");
                    return;
                }

                long expireTimes = feedAccessTokenContext.getExpire_in();
                if(expireTimes < 0 ) {
                    sendErrorToListener(listener,"ERROR - negative time");
                    return;
                }

                String dateString = QosFeedUtils.afterSeconds(expireTimes);
                StoveLogger.d(TAG,"exipre : " + dateString);

                feedAccessTokenContext.setExpireToDateString(dateString);

                QosFeedPreference.updateFeedAccessToken(mContext,feedAccessTokenContext);
                sendTokenToListener(listener,feedAccessTokenContext.getAccess_token());
            }
        });

        // Read when the request is built, so it carries whatever the last successful save stored.
        String accessToken = QosFeedPreference.getFeedAccessToken(mContext);
        String refreshToken = QosFeedPreference.getFeedRefreshToken(mContext);

        qosHttpManager.request("GetReOnlineAccessToken", RequestParameter.getRefreshAccessToken(accessToken,refreshToken));

    }

    /**
     * With a null listener the result is dropped silently; the error helper below follows the same
     * rule.
     */
    private void sendTokenToListener(QosFeedAccessTokenListener listener,String validAccessToken) {
        if(listener!= null) {
            listener.validAccessToken(validAccessToken);
        }
    }
    private void sendErrorToListener(QosFeedAccessTokenListener listener,String errorString) {
        if(listener!= null) {
            listener.onError(errorString);
        }
    }

    /**
     * A pending RetryRunnable is reused, so calling again while polling posts the same instance;
     * the first check runs on a later main-looper turn.
     */
    public void requestStoveAndFeed() {
        if(retryRunnable == null) {
            retryRunnable = new RetryRunnable();
        }
        handler.post(retryRunnable);
    }

    // Waits for a valid Stove access token, polling once a second up to MAX_RETRY_COUNT times
    private class RetryRunnable implements Runnable {
        @Override
        public void run() {
            // A run still queued after polling finished finds the field null and does nothing.
            if(retryRunnable == null ) {
                return;
            }

            // Clears other queued posts of this runnable, so repeated requestStoveAndFeed calls
            // collapse into one pending check.
            handler.removeCallbacks(retryRunnable);

            // After MAX_RETRY_COUNT failed checks polling stops: retryCount and retryRunnable are
            // reset and the listener gets an error, so a later requestStoveAndFeed polls again.
            if(retryCount < MAX_RETRY_COUNT) {
                // Trace with no token: runs at 0s, 1s and 2s fail and raise retryCount to 3, and
                // the run at 3s takes the else branch and reports the error.
                if(QosFeedUtils.isValidStoveAccessToken(mContext) ) {
                    retryCount = 0;
                    // Cleared before request() so a later requestStoveAndFeed starts a fresh poll
                    // and any stray queued run stops at the null check.
                    retryRunnable = null;
                    StoveLogger.d(TAG,"valid access token");
                    request();
                } else {
                    retryCount++;
                    StoveLogger.d(TAG,"retry: " + String.valueOf(retryCount));

                    // Reposts the same instance; the removeCallbacks at the top keeps just one
                    // copy queued.
                    handler.postDelayed(retryRunnable,1000);

                }
            } else {
                retryCount = 0;
                retryRunnable = null;
                sendErrorToListener(accessTokenListener, "ERROR - invalid stove access token");
            }
        }
    }
}
