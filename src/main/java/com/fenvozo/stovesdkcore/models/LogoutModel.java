package com.fenvozo.stovesdkcore.models;

/**
 * Result of api 2 sent to the observer.
 */
public class LogoutModel extends BaseResult {

    /**
     * The api id is fixed at 2. Only the status travels; there is no payload.
     */
    public LogoutModel(String requestId, int returnCode, String returnMessage) {
        super(2, requestId, returnCode, returnMessage);
    }
}
