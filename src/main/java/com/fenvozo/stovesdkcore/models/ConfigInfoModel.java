package com.fenvozo.stovesdkcore.models;

/**
 * Result of api 6 sent to the observer.
 */
public class ConfigInfoModel extends BaseResult {

    public ConfigInfoModel(String requestId, int returnCode, String returnMessage) {
        // Every instance carries api id 6.
        super(6, requestId, returnCode, returnMessage);
    }
}
