package com.fenvozo.stovesdkcore.models;

/**
 * Result of api 9 sent to the observer.
 */
public class SetPushModel extends BaseResult {

    /**
     * The api id is fixed at 9. Only the status travels; there is no payload.
     */
    public SetPushModel(String requestId, int returnCode, String returnMessage) {
        super(9, requestId, returnCode, returnMessage);
    }
}
