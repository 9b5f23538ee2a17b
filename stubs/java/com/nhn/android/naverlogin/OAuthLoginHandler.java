// Stand-in for the Naver login SDK's OAuthLoginHandler (the Naver login SDK is not served by a Maven
// registry): told whether the sign-in succeeded.
package com.nhn.android.naverlogin;

public abstract class OAuthLoginHandler {

    public abstract void run(boolean success);
}
