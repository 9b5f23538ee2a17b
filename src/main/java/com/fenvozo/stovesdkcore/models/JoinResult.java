/*
 * Bundles account data, an access token with an int expires_in, notice and update info, and a
 * player id on top of BaseResult's api id and result, all behind plain accessors.
 */
package com.fenvozo.stovesdkcore.models;

public class JoinResult extends BaseResult {

    private AccountInfo account_info;
    private String access_token;
    /**
     * expires_in holds whatever number was set; no unit conversion happens here.
     */
    private int expires_in;
    private NoticeInfo notice_info;
    private UpdateInfo update_info;

    /**
     * This player_id is independent of AccountInfo's player_id, and the two are never kept in step
     * here.
     */
    private String player_id;

    /**
     * The nested objects start as null, so getAccount_info, getNotice_info and getUpdate_info can
     * return null.
     */
    public JoinResult(int apiId, String result) {
        super(apiId, result);
    }

    public AccountInfo getAccount_info() {
        return account_info;
    }

    public void setAccount_info(AccountInfo account_info) {
        this.account_info = account_info;
    }

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public int getExpires_in() {
        return expires_in;
    }

    public void setExpires_in(int expires_in) {
        this.expires_in = expires_in;
    }

    public NoticeInfo getNotice_info() {
        return notice_info;
    }

    public void setNotice_info(NoticeInfo notice_info) {
        this.notice_info = notice_info;
    }

    public UpdateInfo getUpdate_info() {
        return update_info;
    }

    public void setUpdate_info(UpdateInfo update_info) {
        this.update_info = update_info;
    }

    public String getPlayer_id() {
        return player_id;
    }

    public void setPlayer_id(String player_id) {
        this.player_id = player_id;
    }
}
