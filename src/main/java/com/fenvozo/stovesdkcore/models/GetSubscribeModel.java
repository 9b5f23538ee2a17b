package com.fenvozo.stovesdkcore.models;

/**
 * Result of api 8882 sent to the observer.
 */
public class GetSubscribeModel extends BaseResult {

    /**
     * The api id is fixed at 8882. Only the status is sent; there is no payload.
     */
    public GetSubscribeModel(String requestId, int returnCode, String returnMessage) {
        super(8882, requestId, returnCode, returnMessage);
    }
}
