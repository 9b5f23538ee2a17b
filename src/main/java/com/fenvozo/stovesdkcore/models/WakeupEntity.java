package com.fenvozo.stovesdkcore.models;

/**
 * Body of the dormant account wake-up request.
 */
public class WakeupEntity {

    /**
     * Field names are written as the body's keys, so renaming one changes the request.
     */
    private long member_no;
    private String market_game_id;

    public WakeupEntity(long memberNo, String marketGameId) {
        this.member_no = memberNo;
        this.market_game_id = marketGameId;
    }
}
