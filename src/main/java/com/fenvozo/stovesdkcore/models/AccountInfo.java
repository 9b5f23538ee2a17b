/*
 * Holds a member's account data as plain mutable fields with getters and setters and no
 * validation, so every field is null or 0 until it is set. JoinResult carries it as account_info.
 * member_id is reachable through two accessor pairs, getMemberId/setMemberId and
 * getMember_id/setMember_id, which read and write the same field.
 */
package com.fenvozo.stovesdkcore.models;

public class AccountInfo {

    private String member_id;
    private String account_nickname;
    private int account_type;
    private long member_no;
    /**
     * This field is named in camel case, unlike the snake-case fields around it, and its accessors
     * are getNicknameNo/setNicknameNo.
     */
    private long nicknameNo;
    private String country_cd;
    private String email;
    /**
     * The *_yn values are kept as strings exactly as received; nothing here turns them into
     * booleans.
     */
    private String email_verify_yn;
    private String person_verify_yn;
    private String profile_img_url;
    /**
     * Both tokens are held as the strings passed to their setters; this class neither copies nor
     * clears them.
     */
    private String refresh_token;
    private String game_access_token;
    private String pwd_policy_yn;
    private String policy_agreement_yn;
    private String game_first_play_yn;

    private String game_push_yn;

    /**
     * This player_id is separate from JoinResult's own player_id, and setting one does not change
     * the other.
     */
    private String player_id;

    public String getCountry_cd() {
        return country_cd;
    }

    public void setCountry_cd(String country_cd) {
        this.country_cd = country_cd;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getEmail_verify_yn() {
        return email_verify_yn;
    }

    public void setEmail_verify_yn(String email_verify_yn) {
        this.email_verify_yn = email_verify_yn;
    }

    public String getPerson_verify_yn() {
        return person_verify_yn;
    }

    public void setPerson_verify_yn(String person_verify_yn) {
        this.person_verify_yn = person_verify_yn;
    }

    /**
     * account_type is an int and reads 0 if it was never set.
     */
    public int getAccount_type() {
        return account_type;
    }

    public void setAccount_type(int account_type) {
        this.account_type = account_type;
    }

    public long getMember_no() {
        return member_no;
    }

    public void setMember_no(long member_no) {
        this.member_no = member_no;
    }

    public String getAccount_nickname() {
        return account_nickname;
    }

    public void setAccount_nickname(String account_nickname) {
        this.account_nickname = account_nickname;
    }

    /**
     * This is an alias of getMember_id; both return member_id.
     */
    public String getMemberId() {
        return member_id;
    }

    public void setMemberId(String member_id) {
        this.member_id = member_id;
    }

    public String getProfile_img_url() {
        return profile_img_url;
    }

    public void setProfile_img_url(String profile_img_url) {
        this.profile_img_url = profile_img_url;
    }

    public String getRefresh_token() {
        return refresh_token;
    }

    public void setRefresh_token(String refresh_token) {
        this.refresh_token = refresh_token;
    }

    public String getGame_access_token() {
        return game_access_token;
    }

    public void setGame_access_token(String game_access_token) {
        this.game_access_token = game_access_token;
    }
    
    /**
     * Lists seven fields, one per line: account type, member number, member id, nickname, profile
     * image URL, game access token and refresh token. The email, country, *_yn, nicknameNo and
     * player_id fields are left out.
     */
    @Override
	public String toString() {
		return "account_type : " + account_type + "\n" + "member_no : " + member_no + "\n" + "memberId : " + member_id + "\n"
				+ "account_nickname : " + account_nickname + "\n" + "profile_img_url : " + profile_img_url + "\n" + "game_access_token : "
				+ game_access_token + "\n"  + "refresh_token : " + refresh_token;
	}

    public long getNicknameNo() {
        return nicknameNo;
    }

    public void setNicknameNo(long nicknameNo) {
        this.nicknameNo = nicknameNo;
    }

    public String getMember_id() {
        return member_id;
    }

    /**
     * This setter writes the same field as setMemberId, so whichever of the two runs last wins.
     */
    public void setMember_id(String member_id) {
        this.member_id = member_id;
    }

    public String getGame_push_yn() {
        return game_push_yn;
    }

    public void setGame_push_yn(String game_push_yn) {
        this.game_push_yn = game_push_yn;
    }

    public String getPwd_policy_yn() {
        return pwd_policy_yn;
    }

    public void setPwd_policy_yn(String pwd_policy_yn) {
        this.pwd_policy_yn = pwd_policy_yn;
    }

    public String getPolicy_agreement_yn() {
        return policy_agreement_yn;
    }

    public void setPolicy_agreement_yn(String policy_agreement_yn) {
        this.policy_agreement_yn = policy_agreement_yn;
    }

    public String getGame_first_play_yn() {
        return game_first_play_yn;
    }

    public void setGame_first_play_yn(String game_first_play_yn) {
        this.game_first_play_yn = game_first_play_yn;
    }

    public String getPlayer_id() {
        return player_id;
    }

    public void setPlayer_id(String player_id) {
        this.player_id = player_id;
    }
}
