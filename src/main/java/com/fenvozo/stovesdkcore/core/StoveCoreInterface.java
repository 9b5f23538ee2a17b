package com.fenvozo.stovesdkcore.core;

/**
 * Callback types shared between StoveCore and the SDK's screens.
 */
public interface StoveCoreInterface {

    /**
     * Result of an access token refresh: code 0 with the new access token, or the error code and
     * message with no token.
     */
    interface OnRefreshAccessTokenCallback {
        /**
         * Only returnCode 0 carries a token; check it before using accessToken.
         */
        void onComplete(int returnCode, String returnMessage, String accessToken);
    }

    /**
     * Receiver of session events (event_id results such as a remote logout) for the screen that
     * is showing, and of requests to close that screen.
     */
    interface StoveEventListener {
        void notifyStoveEventAction(int returnCode, String returnMessage, boolean fromHeartbeat);

        void closeView();
    }
}
