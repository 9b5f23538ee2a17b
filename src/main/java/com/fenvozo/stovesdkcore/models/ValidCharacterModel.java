/*
 * Reports the set character result to the game as api 7; the short constructor leaves character_no
 * 0 and character_name null, while the long one fills both.
 */
package com.fenvozo.stovesdkcore.models;

/**
 * Result of set character (api 7).
 */
public class ValidCharacterModel extends BaseResult {

    private long character_no;
    private String character_name;

    public ValidCharacterModel(String requestId, int returnCode, String returnMessage) {
        super(7, requestId, returnCode, returnMessage);
    }

    public ValidCharacterModel(String requestId, int returnCode, String returnMessage, long characterNo, String characterName) {
        super(7, requestId, returnCode, returnMessage);
        this.character_no = characterNo;
        this.character_name = characterName;
    }
}
