package com.fenvozo.stovesdkcore.data.qurare;

/**
 * Login info that the legacy-account transfer page hands over (login_info of finishedTransfer),
 * written back to the legacy login file by QurareFile.
 */
public class LoginInfoResult {
    /**
     * Until they are set, login_type and member_no read as 0 and nickname and transfer_token read
     * as null.
     */
    private int login_type;
    private long member_no;
    private String nickname;
    private String transfer_token;

    public int getLogin_type() {
        return login_type;
    }

    public void setLogin_type(int login_type) {
        this.login_type = login_type;
    }

    public long getMember_no() {
        return member_no;
    }

    public void setMember_no(long member_no) {
        this.member_no = member_no;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getTransfer_token() {
        return transfer_token;
    }

    public void setTransfer_token(String transfer_token) {
        this.transfer_token = transfer_token;
    }
}
