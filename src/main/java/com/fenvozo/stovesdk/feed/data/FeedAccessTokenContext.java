/*
 * Holds an issued token pair and its expiry. The accessors only read or assign; nothing here
 * refreshes tokens or checks expiry.
 */
package com.fenvozo.stovesdk.feed.data;

/**
 * Token pair issued by the feed / community API; expire_in is in seconds.
 */
public class FeedAccessTokenContext {

    private String access_token;
    private String refresh_token;
    /**
     * Reads 0 until set.
     */
    private long expire_in;
    /**
     * Set separately from expire_in; this class never derives one from the other.
     */
    private String expire_to_date_string;

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public String getRefresh_token() {
        return refresh_token;
    }

    public void setRefresh_token(String refresh_token) {
        this.refresh_token = refresh_token;
    }

    public long getExpire_in() {
        return expire_in;
    }

    public void setExpire_in(long expire_in) {
        this.expire_in = expire_in;
    }

    public String getExpireToDateString() {
        return expire_to_date_string;
    }

    public void setExpireToDateString(String expire_to_date_string) {
        this.expire_to_date_string = expire_to_date_string;
    }
}
