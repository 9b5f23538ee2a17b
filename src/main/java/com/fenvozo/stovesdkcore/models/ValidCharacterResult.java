/*
 * Exposes the world id, character name and character number through getters only; the constructor
 * fills none of them, so they read null or 0 unless set another way.
 */
package com.fenvozo.stovesdkcore.models;

/**
 * Server answer to validating the played character.
 */
public class ValidCharacterResult extends BaseResult {

    private String world_id;
    private String character_name;
    private long character_no;

    public ValidCharacterResult(int apiId, String requestId) {
        super(apiId, requestId);
    }

    public String getWorld_id() {
        return world_id;
    }

    public String getCharacter_name() {
        return character_name;
    }

    public long getCharacter_no() {
        return character_no;
    }
}
