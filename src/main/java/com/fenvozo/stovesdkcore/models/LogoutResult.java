package com.fenvozo.stovesdkcore.models;

/**
 * Server answer to logout.
 */
public class LogoutResult extends BaseResult {

    /**
     * Sets only the api and request ids; this constructor does not set the return code or message.
     */
    public LogoutResult(int apiId, String requestId) {
        super(apiId, requestId);
    }
}
