package com.fenvozo.stovesdkcore.models;

import java.util.ArrayList;

/**
 * Login result sent as api 18 when the signed-in user was changed from an SDK screen.
 */
public class ChangeUserModel extends LoginModel {

    public ChangeUserModel(String requestId, int returnCode, String returnMessage) {
        // This form carries no login, update or character data.
        super(18, requestId, returnCode, returnMessage, null);
    }

    public ChangeUserModel(String requestId, int returnCode, String returnMessage, LoginInfo loginInfo, UpdateInfo updateInfo, ArrayList<CharacterInfoList> characterInfoList) {
        // Both forms fix the api id at 18.
        super(18, requestId, returnCode, returnMessage, loginInfo, updateInfo, characterInfoList);
    }
}
