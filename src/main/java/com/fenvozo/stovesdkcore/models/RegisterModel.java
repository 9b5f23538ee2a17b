/*
 * Wraps a registration outcome for BaseResult, adding the registered LoginInfo, an optional
 * character list and a ui_num. The constructors differ only in which of these they accept and
 * whether status is passed in. The three without a status argument pass a fixed 4 to BaseResult.
 */
package com.fenvozo.stovesdkcore.models;

import java.util.ArrayList;

public class RegisterModel extends BaseResult {

    private LoginInfo register_info;
    private ArrayList<CharacterInfoList> character_info_list;
    private int ui_num;

    /**
     * Leaves both register_info and character_info_list null; every constructor except the last
     * sets ui_num to 11.
     */
    public RegisterModel(String body, int result_cd, String result_msg) {
        super(4, body, result_cd, result_msg);
        this.ui_num = 11;
        register_info = null;
    }

    public RegisterModel(String body, int result_cd, String result_msg, LoginInfo register_info) {
        super(4, body, result_cd, result_msg);
        this.ui_num = 11;
        this.register_info = register_info;
    }

    public RegisterModel(String body, int result_cd, String result_msg, LoginInfo register_info, ArrayList<CharacterInfoList> character_info_list) {
        super(4, body, result_cd, result_msg);
        this.ui_num = 11;
        this.register_info = register_info;
        this.character_info_list = character_info_list;
    }

    public RegisterModel(int status, String body, int result_cd, String result_msg, LoginInfo register_info) {
        super(status, body, result_cd, result_msg);
        this.register_info = register_info;
        this.ui_num = 11;
    }

    public RegisterModel(int status, String body, int result_cd, String result_msg, LoginInfo register_info, ArrayList<CharacterInfoList> character_info_list) {
        super(status, body, result_cd, result_msg);
        this.register_info = register_info;
        this.ui_num = 11;
        this.character_info_list = character_info_list;
    }

    /**
     * This is the only constructor that takes ui_num, which sits just before result_cd. Both are
     * int, so swapping the two arguments still compiles and silently stores each value in the
     * other's place.
     */
    public RegisterModel(int status, String body, int ui_num, int result_cd, String result_msg, LoginInfo register_info, ArrayList<CharacterInfoList> character_info_list) {
        super(status, body, result_cd, result_msg);
        this.register_info = register_info;
        this.ui_num = ui_num;
        this.character_info_list = character_info_list;
    }


    public LoginInfo getRegister_info() {
        return register_info;
    }

    public void setRegister_info(LoginInfo register_info) {
        this.register_info = register_info;
    }

    public int getUi_num() {
        return ui_num;
    }

    /**
     * Overrides the 11 set by the constructors.
     */
    public void setUi_num(int ui_num) {
        this.ui_num = ui_num;
    }
}
