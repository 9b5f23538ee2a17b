package com.fenvozo.stovesdkcore.models;

/**
 * Result of api 8881 sent to the observer.
 */
public class CancelSubscribeModel extends BaseResult {

    public CancelSubscribeModel(String requestId, int returnCode, String returnMessage) {
        // Every instance carries api id 8881.
        super(8881, requestId, returnCode, returnMessage);
    }
}
