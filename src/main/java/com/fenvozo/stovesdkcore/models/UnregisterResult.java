/*
 * Adds no fields; it only forwards the api id and request id to BaseResult.
 */
package com.fenvozo.stovesdkcore.models;

/**
 * Server answer to unregister.
 */
public class UnregisterResult extends BaseResult {

    public UnregisterResult(int apiId, String requestId) {
        super(apiId, requestId);
    }
}
