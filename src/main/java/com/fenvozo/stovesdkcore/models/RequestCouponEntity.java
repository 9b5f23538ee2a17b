/*
 * Plain holder for a coupon-use request, built with the default constructor and filled through
 * setters; nothing here validates or combines the values.
 */
package com.fenvozo.stovesdkcore.models;

public class RequestCouponEntity {

    private String game_id;      // 게임 ID
    private String coupon_no;    // 쿠폰 번호
    private String client_ipaddr;	//IP
    private String world_no;      // 사용한 쿠폰에 대해 선택한 월드
    /**
     * character_no and game_coupon_id are primitives that read 0 until set, so 0 can't be told
     * apart from a missing value, while the String fields read null instead.
     */
    private long character_no;     // 사용한 쿠폰에 대해 선택한 캐릭터
    private long game_coupon_id; // 쿠폰 ID

    public String getGame_id() { return game_id; }
    public void setGame_id(String game_id) { this.game_id = game_id; }

    public String getCoupon_no() { return coupon_no; }
    public void setCoupon_no(String coupon_no) { this.coupon_no = coupon_no; }

    public String getClient_ipaddr() { return client_ipaddr; }
    public void setClient_ipaddr(String client_ipaddr) { this.client_ipaddr = client_ipaddr; }

    public String getWorld_no() { return world_no; }
    public void setWorld_no(String world_no) { this.world_no = world_no; }

    public long getCharacter_no() { return character_no; }
    public void setCharacter_no(long character_no) { this.character_no = character_no; }

    public long getGame_coupon_id() { return game_coupon_id; }
    public void setGame_coupon_id(long game_coupon_id) { this.game_coupon_id = game_coupon_id; }
}
