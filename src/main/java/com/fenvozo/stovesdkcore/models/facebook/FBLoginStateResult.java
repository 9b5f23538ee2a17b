/*
 * Result for api id 25: the constructor fixes that id and passes the rest to BaseResult, and the
 * login flag and token are filled in afterwards.
 */
package com.fenvozo.stovesdkcore.models.facebook;

import com.fenvozo.stovesdkcore.models.BaseResult;

/**
 * Facebook login state (api 25): isLogin Y/N and the current access token.
 */
public class FBLoginStateResult extends BaseResult {

    /**
     * Kept as text (Y or N), not as a boolean.
     */
    private String isLogin;
    private String accessToken;

    public FBLoginStateResult(String requestId, int returnCode, String returnMessage) {
        super(25, requestId, returnCode, returnMessage);
    }

    public void setIsLogin(String isLogin) {
        this.isLogin = isLogin;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }
}
