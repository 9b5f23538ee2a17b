/*
 * Exposes the new access token, its int expires_in and the account info through getters only; the
 * constructor sets none of them, so they read null or 0 unless filled another way.
 */
package com.fenvozo.stovesdkcore.models;

/**
 * Server answer to refreshing the access token.
 */
public class RefreshAccessTokenResult extends BaseResult {

    private String access_token;
    private int expires_in;
    private AccountInfo account_info;

    public RefreshAccessTokenResult(int apiId, String requestId) {
        super(apiId, requestId);
    }

    public String getAccess_token() {
        return access_token;
    }

    public int getExpires_in() {
        return expires_in;
    }

    public AccountInfo getAccount_info() {
        return account_info;
    }
}
