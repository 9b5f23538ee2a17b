/*
 * Plain mutable record of one purchase: every field has a matching getter and setter with no
 * checks, so unset strings stay null and unset numbers stay 0.
 */
package com.fenvozo.stovesdkcore.models;

/**
 * A purchase kept on the device until the server has confirmed it, so it can be restored.
 */
public class OrderRestoreInfoEntity {

    private String requestId;
    /**
     * orderId and requestId are separate strings; the class never checks that either one is set or
     * that they match anything.
     */
    private String orderId;
    private String itemId;
    private String marketItemId;
    /**
     * marketItemType is a free string, and nothing here ties it to marketItemId.
     */
    private String marketItemType;
    /**
     * nickNameNo through receiverNickNameNo are primitive longs, so 0 stands both for a stored
     * zero and for a value that was never set; a caller cannot tell the two apart.
     */
    private long nickNameNo;
    private long receiverMemberNo;
    private long senderNickNameNo;
    private long receiverNickNameNo;
    private String payload;
    /**
     * No unit is fixed or converted here; the getter returns exactly what setPurchaseTimestamp
     * stored, or 0 if it was never called.
     */
    private long purchaseTimestamp;

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getMarketItemId() {
        return marketItemId;
    }

    public void setMarketItemId(String marketItemId) {
        this.marketItemId = marketItemId;
    }

    public String getMarketItemType() {
        return marketItemType;
    }

    public void setMarketItemType(String marketItemType) {
        this.marketItemType = marketItemType;
    }

    public long getNickNameNo() {
        return nickNameNo;
    }

    public void setNickNameNo(long nickNameNo) {
        this.nickNameNo = nickNameNo;
    }

    public long getReceiverMemberNo() {
        return receiverMemberNo;
    }

    public void setReceiverMemberNo(long receiverMemberNo) {
        this.receiverMemberNo = receiverMemberNo;
    }

    public long getSenderNickNameNo() {
        return senderNickNameNo;
    }

    public void setSenderNickNameNo(long senderNickNameNo) {
        this.senderNickNameNo = senderNickNameNo;
    }

    public long getReceiverNickNameNo() {
        return receiverNickNameNo;
    }

    public void setReceiverNickNameNo(long receiverNickNameNo) {
        this.receiverNickNameNo = receiverNickNameNo;
    }

    public String getPayload() {
        return payload;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }

    public long getPurchaseTimestamp() {
        return purchaseTimestamp;
    }

    public void setPurchaseTimestamp(long purchaseTimestamp) {
        this.purchaseTimestamp = purchaseTimestamp;
    }
}
