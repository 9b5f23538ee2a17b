package com.fenvozo.stovesdkcore.models;

/**
 * Result of api 3 sent to the observer.
 */
public class UnregisterModel extends BaseResult {

    /**
     * The api id is fixed at 3. Only the status travels; there is no payload.
     */
    public UnregisterModel(String requestId, int returnCode, String returnMessage) {
        super(3, requestId, returnCode, returnMessage);
    }
}
