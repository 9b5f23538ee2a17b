package com.fenvozo.stovesdkcore.models;

/**
 * Server answer to setting the service push state.
 */
public class SetPushResult extends BaseResult {

    /**
     * Sets only the api and request ids; this constructor does not set the return code or message.
     */
    public SetPushResult(int apiId, String requestId) {
        super(apiId, requestId);
    }
}
