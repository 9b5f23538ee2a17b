/*
 * Reports the service push state to the game as api 8; the three-argument constructor leaves
 * is_active false, while the four-argument one stores the given flag.
 */
package com.fenvozo.stovesdkcore.models;

/**
 * Result of get service push (api 8).
 */
public class GetPushModel extends BaseResult {

    private boolean is_active;

    public GetPushModel(String requestId, int returnCode, String returnMessage) {
        super(8, requestId, returnCode, returnMessage);
    }

    public GetPushModel(String requestId, int returnCode, String returnMessage, boolean isActive) {
        super(8, requestId, returnCode, returnMessage);
        this.is_active = isActive;
    }
}
