package com.fenvozo.stovesdkcore.models;

/**
 * Maintenance notice or ban sent with a login or heartbeat answer (notice_code 1 and 4 are
 * notices, other codes bans). isHeartbeat marks one raised by the heartbeat.
 */
public class NoticeInfo {

    /**
     * This is a primitive, so a missing code reads as 0, which is neither 1 nor 4.
     */
    private int notice_code;
    private String notice_title;
    private String notice_message;
    private String notice_url;
    /**
     * isHeartbeat is the only field that can be set after building. The notice fields have getters
     * only.
     */
    private boolean isHeartbeat;

    public int getNotice_code() {
        return notice_code;
    }

    public String getNotice_title() {
        return notice_title;
    }

    public String getNotice_message() {
        return notice_message;
    }

    public String getNotice_url() {
        return notice_url;
    }

    public boolean isHeartbeat() {
        return isHeartbeat;
    }

    public void setHeartbeat(boolean isHeartbeat) {
        this.isHeartbeat = isHeartbeat;
    }
}
