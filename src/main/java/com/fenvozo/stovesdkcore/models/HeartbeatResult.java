package com.fenvozo.stovesdkcore.models;

/**
 * Server answer to a heartbeat.
 */
public class HeartbeatResult extends BaseResult {

    /**
     * Sets only the api and request ids; this constructor does not set the return code or message.
     */
    public HeartbeatResult(int apiId, String requestId) {
        super(apiId, requestId);
    }
}
