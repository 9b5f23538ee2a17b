package com.fenvozo.stovesdkcore.models;

/**
 * Body of the heartbeat request; ping is left out (0) when there is none to send.
 */
public class HeartbeatEntity {

    /**
     * This is a primitive, so it is never null: with no ping to send it holds 0.
     */
    private long ping;
    /**
     * Stays null until setGame_version is called.
     */
    private String game_version;

    public void setPing(long ping) {
        this.ping = ping;
    }

    public void setGame_version(String game_version) {
        this.game_version = game_version;
    }
}
