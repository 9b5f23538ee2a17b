/*
 * Extends the mycard Response type with the identifiers and purchase details of an order being
 * confirmed. These cover market order and token ids, member and nickname numbers from two sources,
 * the system order id, the source code, and the raw purchase data with signature and price. It
 * only stores values: setters fill it and getters read it back, with no checks between fields.
 */
package com.fenvozo.stovesdkcore.models.billing;

import com.fenvozo.stovesdkcore.iab.mycard.Response;

public class ConfirmOrderEntity extends Response {
    private String market_order_id;       // 마켓이 부여한 매출 번호.
    private String market_token_id;   // 마켓 ID => (android: google ID, iOS: apple ID, O1: O1
    /**
     * The four number fields start at -1 rather than 0, so a reading of -1 means no setter has
     * supplied the value, or -1 was set explicitly.
     */
    private long member_no = -1;                    // (token) member_no
    private long nickname_no = -1;                  // (token) nickname_no
    private long r_member_no = -1;                  // (byPass) parameter member_no, 개발사에서 관리되는 회원 번호
    private long r_nickname_no = -1;                // (byPass) parameter nickname_no, 개발사에서 관리되는 닉네임 번호
    private String order_id;                // STOVE 시스템이 부여한 주문번호
    private String from_code;  // 해당 매출이 어떤 마켓을 거쳤는지에 대한 코드

    /**
     * These four fields match OrderInfoEntity's by name and type, including the -1 price default,
     * so moving them between the two classes is a one-to-one copy.
     */
    private String purchaseInfo;
    private String signature;
    private String priceCurrencyCode;
    /**
     * Starts at -1 like the ids above, so an unset price reads -1 instead of 0.
     */
    private double priceAmountMicros = -1;

    public String getOrder_id() { return order_id; }
    public void setOrder_id(String order_id) { this.order_id = order_id; }
    public String getMarket_order_id() { return market_order_id; }
    public void setMarket_order_id(String market_order_id) { this.market_order_id = market_order_id; }
    public String getMarket_token_id() { return market_token_id; }
    public void setMarket_token_id(String market_token_id) { this.market_token_id = market_token_id; }
    public long getMember_no() { return member_no; }
    public void setMember_no(long member_no) { this.member_no = member_no; }
    public long getNickname_no() { return nickname_no; }
    public void setNickname_no(long nickname_no) { this.nickname_no = nickname_no; }
    public long getR_member_no() { return r_member_no; }
    public void setR_member_no(long r_member_no) { this.r_member_no = r_member_no; }
    public long getR_nickname_no() { return r_nickname_no; }
    public void setR_nickname_no(long r_nickname_no) { this.r_nickname_no = r_nickname_no; }
    public void setFrom_code(String from_code) { this.from_code = from_code; }
    public String getFrom_code() { return from_code; }

    public String getPurchaseInfo() { return purchaseInfo; }
    public void setPurchaseInfo(String purchaseInfo) { this.purchaseInfo = purchaseInfo; }
    public String getSignature() { return signature; }
    public void setSignature(String signature) { this.signature = signature; }
    public String getPriceCurrencyCode() { return priceCurrencyCode; }
    public void setPriceCurrencyCode(String priceCurrencyCode) { this.priceCurrencyCode = priceCurrencyCode; }
    public double getPriceAmountMicros() { return priceAmountMicros; }
    public void setPriceAmountMicros(double priceAmountMicros) { this.priceAmountMicros = priceAmountMicros; }
}
