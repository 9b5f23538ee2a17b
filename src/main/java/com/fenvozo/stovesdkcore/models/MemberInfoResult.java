package com.fenvozo.stovesdkcore.models;

import com.google.gson.JsonArray;

/**
 * Member search (api 108): the server's account_infos, passed to the game as received.
 */
public class MemberInfoResult extends BaseResult {

    /**
     * The getter returns this same array, so changing it changes this result.
     */
    private JsonArray account_infos;

    public MemberInfoResult(String requestId, int returnCode, String returnMessage, JsonArray accountInfos) {
        super(108, requestId, returnCode, returnMessage);
        this.account_infos = accountInfos;
    }

    public JsonArray getAccount_infos() {
        return account_infos;
    }
}
