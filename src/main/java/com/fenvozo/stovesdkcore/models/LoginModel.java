/*
 * Wraps a LoginInfo, an optional UpdateInfo, an optional list of CharacterInfoList entries and a
 * player id on top of BaseResult's api id, result, code and message. The constructors form two
 * families: one takes the api id explicitly, and the other takes it from Stove.getLoginAPIId() at
 * construction time. Within each family, the longer forms add update info and then the character
 * list, and anything not passed stays null.
 */
package com.fenvozo.stovesdkcore.models;

import com.fenvozo.stovesdkcore.data.Stove;

import java.util.ArrayList;

public class LoginModel extends BaseResult {

    /**
     * Any field the chosen constructor does not set stays null, and player_id is set only through
     * setPlayer_id.
     */
    private LoginInfo login_info = null;
    private UpdateInfo update_info = null;
    private ArrayList<CharacterInfoList> character_info_list = null;

    private String player_id;

    public LoginModel(int apiId, String result, int code, String message, LoginInfo login_info) {
        super(apiId, result, code, message);
        this.login_info = login_info;
    }
    
    public LoginModel(int apiId, String result, int code, String message, LoginInfo login_info, UpdateInfo update_info) {
        super(apiId, result, code, message);
        this.login_info = login_info;
        this.update_info = update_info;
    }

    public LoginModel(int apiId, String result, int code, String message, LoginInfo login_info, UpdateInfo update_info, ArrayList<CharacterInfoList> character_info_list) {
        super(apiId, result, code, message);
        this.login_info = login_info;
        this.update_info = update_info;
        this.character_info_list = character_info_list;
    }

    /**
     * The api id is read from Stove as this object is built, and the value at that moment is what
     * BaseResult receives.
     */
    public LoginModel(String result, int code, String message) {
        super(Stove.getLoginAPIId(), result, code, message);
    }

    public LoginModel(String result, int code, String message, LoginInfo login_info) {
        super(Stove.getLoginAPIId(), result, code, message);
        this.login_info = login_info;
    }
    
    public LoginModel(String result, int code, String message, LoginInfo login_info, UpdateInfo update_info) {
        super(Stove.getLoginAPIId(), result, code, message);
        this.login_info = login_info;
        this.update_info = update_info;
    }

    public LoginModel(String result, int code, String message, LoginInfo login_info, UpdateInfo update_info, ArrayList<CharacterInfoList> character_info_list) {
        super(Stove.getLoginAPIId(), result, code, message);
        this.login_info = login_info;
        this.update_info = update_info;
        this.character_info_list = character_info_list;
    }

    public LoginInfo getLoginInfo() {
        return login_info;
    }

    public void setLoginInfo(LoginInfo login_info) {
        this.login_info = login_info;
    }

    public String getPlayer_id() {
        return player_id;
    }

    public void setPlayer_id(String player_id) {
        this.player_id = player_id;
    }
}
