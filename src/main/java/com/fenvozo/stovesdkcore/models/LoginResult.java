/*
 * Carries the outcome of a login. The constructor hands status and body to BaseResult, and the
 * remaining fields are filled afterwards through setters: tokens, expiry, account, notice and
 * update details, character list, parent number and player id. Until a setter runs, object fields
 * read null and expires_in and parent_no read 0, so callers can't tell an unset number from a real
 * zero.
 */
package com.fenvozo.stovesdkcore.models;

import java.util.ArrayList;

public class LoginResult extends BaseResult {

    /**
     * The getter returns this same list, not a copy, so changes a caller makes to it show up in
     * this result.
     */
    private ArrayList<CharacterInfoList> character_info_list;
    private String access_token;
    private int expires_in;
    private AccountInfo account_info;
    private NoticeInfo notice_info;
    private UpdateInfo update_info;
    private String refresh_token;
    private String withdrawal_dt;
    private long parent_no;
    private String player_id;

    /**
     * Only status and body are taken here; nothing else is derived from body in this class.
     */
    public LoginResult(int status, String body) {
        super(status, body);
    }


    public ArrayList<CharacterInfoList> getCharacter_info_list() { return character_info_list; }

    public void setCharacter_info_list(ArrayList<CharacterInfoList> character_info_list) { this.character_info_list = character_info_list; }

    public String getAccess_token() { return access_token; }

    public void setAccess_token(String access_token) {  this.access_token = access_token; }

    public int getExpires_in() {   return expires_in; }

    public void setExpires_in(int expires_in) { this.expires_in = expires_in; }

    public AccountInfo getAccount_info() { return account_info; }

    public void setAccount_info(AccountInfo account_info) { this.account_info = account_info; }

    public NoticeInfo getNotice_info() { return notice_info; }

    public void setNotice_info(NoticeInfo notice_info) { this.notice_info = notice_info; }

    public UpdateInfo getUpdate_info() { return update_info; }

    public void setUpdate_info(UpdateInfo update_info) { this.update_info = update_info; }

    public String getRefresh_token() { return refresh_token; }

    public void setRefresh_token(String refresh_token) { this.refresh_token = refresh_token; }

    public String getWithdrawal_dt() { return withdrawal_dt; }

    public void setWithdrawal_dt(String withdrawal_dt) { this.withdrawal_dt = withdrawal_dt; }

    public long getParent_no() { return parent_no; }

    public void setParent_no(long parent_no) { this.parent_no = parent_no; }

    public String getPlayer_id() { return player_id; }

    public void setPlayer_id(String player_id) { this.player_id = player_id; }

}
