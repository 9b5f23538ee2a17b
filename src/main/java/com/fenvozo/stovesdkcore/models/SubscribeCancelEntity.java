package com.fenvozo.stovesdkcore.models;

/**
 * Body telling the server that a store subscription was cancelled, with the store's status code.
 */
public class SubscribeCancelEntity {

    private String game_id;
    /**
     * The member number is a String here, while UnregisterCancelEntity holds it as a long.
     */
    private String member_no;
    private String item_id;
    private String market_type;
    /**
     * Holds the store's status code exactly as passed in.
     */
    private String status_code;

    public SubscribeCancelEntity(String gameId, String memberNo, String itemId, String marketType, String statusCode) {
        this.game_id = gameId;
        this.member_no = memberNo;
        this.item_id = itemId;
        this.market_type = marketType;
        this.status_code = statusCode;
    }
}
