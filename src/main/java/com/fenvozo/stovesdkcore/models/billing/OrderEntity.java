/*
 * Holds the fields of one order request, filled one by one through setters; it has no getters, so
 * the values leave the object only as a whole. A field whose setter is never called keeps the Java
 * default: 0 for the numbers and null for the strings.
 */
package com.fenvozo.stovesdkcore.models.billing;

/**
 * Body of an order request.
 */
public class OrderEntity {

    private String market_item_id;
    private long member_no;
    private String nation;
    private String price;
    private String payload;
    private long nickname_no;
    private long receive_member_no;
    private long receive_nickname_no;
    /**
     * Stays 0 when setTradeType is never called, and this class checks no range for it.
     */
    private int trade_type;
    private String product_info;

    public void setMarket_item_id(String market_item_id) {
        this.market_item_id = market_item_id;
    }

    public void setMember_no(long member_no) {
        this.member_no = member_no;
    }

    public void setNation(String nation) {
        this.nation = nation;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }

    public void setNickname_no(long nickname_no) {
        this.nickname_no = nickname_no;
    }

    public void setReceiveMemberNo(long receive_member_no) {
        this.receive_member_no = receive_member_no;
    }

    public void setReceiveNicknameNo(long receive_nickname_no) {
        this.receive_nickname_no = receive_nickname_no;
    }

    public void setTradeType(int trade_type) {
        this.trade_type = trade_type;
    }

    public void setProduct_info(String product_info) {
        this.product_info = product_info;
    }
}
