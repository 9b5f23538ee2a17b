/*
 * Collects the initialize request values through setters only; nothing in this class reads them
 * back, and any field left unset stays null.
 */
package com.fenvozo.stovesdkcore.models;

/**
 * Body of the initialize request (also what web pages get for getDeviceInfo).
 */
public class InitializeEntity {

    private String market_game_id;
    private String game_version;
    /**
     * Holds the DeviceInfo by reference, so later changes made to that same object also show up
     * here.
     */
    private DeviceInfo device_info;
    private String push_id;
    private String push_type;
    private String referrer;

    public void setMarket_game_id(String market_game_id) {
        this.market_game_id = market_game_id;
    }

    public void setGame_version(String game_version) {
        this.game_version = game_version;
    }

    public void setDevice_info(DeviceInfo device_info) {
        this.device_info = device_info;
    }

    public void setPush_id(String push_id) {
        this.push_id = push_id;
    }

    public void setPush_type(String push_type) {
        this.push_type = push_type;
    }

    public void setReferrer(String referrer) {
        this.referrer = referrer;
    }
}
