/*
 * Holds one character's ids, name, image URL and two long time values. Only the world id and the
 * nickname number can be read back; the other fields have setters alone.
 */
package com.fenvozo.stovesdkcore.models;

/**
 * One character of the member in a game world, as listed in login answers.
 */
public class CharacterInfoList {

    private String game_id;
    private String world_id;
    private String channel_id;
    private long nickname_no;
    private String nickname;
    private String profile_img_url;
    private long reg_dt;
    private long upt_dt;

    public void setGame_id(String game_id) {
        this.game_id = game_id;
    }

    public String getWorld_id() {
        return world_id;
    }

    public void setWorld_id(String world_id) {
        this.world_id = world_id;
    }

    public void setChannel_id(String channel_id) {
        this.channel_id = channel_id;
    }

    /**
     * This and getWorld_id are the only getters, so these two values are all that other code can
     * read from a listed character.
     */
    public long getNickname_no() {
        return nickname_no;
    }

    public void setNickname_no(long nickname_no) {
        this.nickname_no = nickname_no;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setProfile_img_url(String profile_img_url) {
        this.profile_img_url = profile_img_url;
    }

    public void setReg_dt(long reg_dt) {
        this.reg_dt = reg_dt;
    }

    public void setUpt_dt(long upt_dt) {
        this.upt_dt = upt_dt;
    }
}
