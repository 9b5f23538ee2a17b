// Stand-in for the Naver login SDK's OAuthLoginState (the Naver login SDK is not served by a Maven
// registry): whether a Naver session is held.
package com.nhn.android.naverlogin.data;

public enum OAuthLoginState {
    NEED_LOGIN,
    /**
     * The SDK's state also has NEED_INIT and NEED_REFRESH_TOKEN.
     */
    OK
}
