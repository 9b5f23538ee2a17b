package com.fenvozo.stovesdkcore.models;

/**
 * App update request sent with a login or heartbeat answer (update_code 2 forced, 1 optional).
 * isHeartbeat marks one raised by the heartbeat.
 */
public class UpdateInfo {

    /**
     * This is a primitive, so a missing code reads 0, which is neither forced nor optional.
     */
    private int update_code;
    private String update_version;
    private String update_url;
    /**
     * Only this flag can be set after building. The update fields have getters only.
     */
    private boolean isHeartbeat;

    public int getUpdate_code() {
        return update_code;
    }

    public String getUpdate_version() {
        return update_version;
    }

    public String getUpdate_url() {
        return update_url;
    }

    public boolean isHeartbeat() {
        return isHeartbeat;
    }

    public void setHeartbeat(boolean isHeartbeat) {
        this.isHeartbeat = isHeartbeat;
    }
}
