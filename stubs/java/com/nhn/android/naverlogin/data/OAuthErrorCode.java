// Stand-in for the Naver login SDK's error code of the last sign-in (the Naver login SDK is not
// served by a Maven registry).
package com.nhn.android.naverlogin.data;

public enum OAuthErrorCode {
    NONE(""),
    /**
     * Only two codes; the SDK's enum has more.
     */
    USER_CANCEL("user_cancel");

    private final String code;

    OAuthErrorCode(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
