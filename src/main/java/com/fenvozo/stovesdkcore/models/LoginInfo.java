/*
 * Holds a member's login details with plain getters and setters. The six-argument constructor
 * fills the core identity fields and the game access token. The p_* fields, email, verification
 * flags and country code are set only through setters. The no-argument constructor leaves every
 * string null and every number 0.
 */
package com.fenvozo.stovesdkcore.models;

public class LoginInfo {

    private int account_type;
    private long member_no;
    private String nickname;
    private String member_id;
    private String profile_img_url;
    private String game_access_token;

    /**
     * p_member_no is a String, while member_no is a long, so the two cannot be compared without
     * conversion.
     */
    private String p_member_no;
    private String p_member_id;
    private String p_nickname;
    private String email;
    private String email_verify_yn;
    private String person_verify_yn;
    private String country_cd;

    /**
     * The argument order is account type, member number, nickname, member id, profile image URL
     * and game access token. The last two are both strings, so swapping them would not be caught
     * by the compiler.
     */
    public LoginInfo(int account_type, long member_no, String nickname, String member_id, String profile_img_url, String game_access_token) {
        this.account_type = account_type;
        this.member_no = member_no;
        this.nickname = nickname;
        this.member_id = member_id;
        this.profile_img_url = profile_img_url;
        this.game_access_token = game_access_token;
    }

    public LoginInfo() {
    }

    /**
     * Accessors for the constructor fields use camel case (getAccountType, getMemberNo,
     * getProfileImgUrl), except getGame_access_token, which keeps the snake-case field name.
     */
    public int getAccountType() {
        return account_type;
    }

    public void setAccountType(int account_type) {
        this.account_type = account_type;
    }

    public long getMemberNo() {
        return member_no;
    }

    public void setMemberNo(long member_no) {
        this.member_no = member_no;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    /**
     * Only getMemberId/setMemberId reach member_id here; there is no getMember_id alias as there
     * is in AccountInfo.
     */
    public String getMemberId() {
        return member_id;
    }

    public void setMemberId(String member_id) {
        this.member_id = member_id;
    }

    public String getProfileImgUrl() {
        return profile_img_url;
    }

    public void setProfileImgUrl(String profile_img_url) {
        this.profile_img_url = profile_img_url;
    }

    public String getGame_access_token() {
        return game_access_token;
    }

    public void setGame_access_token(String game_access_token) {
        this.game_access_token = game_access_token;
    }

    public String getP_member_no() {
        return p_member_no;
    }

    public void setP_member_no(String p_member_no) {
        this.p_member_no = p_member_no;
    }

    public String getP_member_id() {
        return p_member_id;
    }

    public void setP_member_id(String p_member_id) {
        this.p_member_id = p_member_id;
    }

    public String getP_nickname() {
        return p_nickname;
    }

    public void setP_nickname(String p_nickname) {
        this.p_nickname = p_nickname;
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

    public String getCountry_cd() {
        return country_cd;
    }

    public void setCountry_cd(String country_cd) {
        this.country_cd = country_cd;
    }
}
