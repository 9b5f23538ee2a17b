package com.fenvozo.stovesdkcore.models;

import org.json.JSONObject;

/**
 * Result of initialize (api 0). After a server answer it also carries the online config map
 * (config_info) and the game id.
 */
public class InitializeModel extends BaseResult {

    private JSONObject config_info;
    private String game_id;

    /**
     * Use this for results with no server answer: config_info and game_id stay null.
     */
    public InitializeModel(String requestId, int returnCode, String returnMessage) {
        super(0, requestId, returnCode, returnMessage);
    }

    /**
     * The api id is fixed at 0. configInfo is an org.json JSONObject, not a Gson type like those
     * in other models.
     */
    public InitializeModel(String requestId, int returnCode, String returnMessage, JSONObject configInfo, String gameId) {
        super(0, requestId, returnCode, returnMessage);
        this.config_info = configInfo;
        this.game_id = gameId;
    }
}
