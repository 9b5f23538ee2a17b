// Stand-in for the Naver login SDK's OAuthLogin (the Naver login SDK is not served by a Maven
// registry). There is no Naver sign-in page: a run or a test gives the account the user signs in
// with through setSignInAccount() (its tokens); startOauthLoginActivity() then succeeds with it, and
// fails as cancelled when none is given. requestApi() makes the real HTTP GET with the access token,
// so the profile comes from whatever server answers the URL.
package com.nhn.android.naverlogin;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.nhn.android.naverlogin.data.OAuthErrorCode;
import com.nhn.android.naverlogin.data.OAuthLoginState;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class OAuthLogin {

    private static final String TAG = "OAuthLogin";
    private static final OAuthLogin instance = new OAuthLogin();

    private static String signInAccessToken;
    private static String signInRefreshToken;

    private boolean showLog;
    private String accessToken;
    private String refreshToken;
    private long expiresAt;
    private String tokenType;
    private OAuthErrorCode lastErrorCode = OAuthErrorCode.NONE;
    private String lastErrorDesc = "";

    public static OAuthLogin getInstance() {
        return instance;
    }

    /**
     * Sets the account (its tokens) the next sign-ins return; null makes them fail as cancelled.
     */
    public static synchronized void setSignInAccount(String accessToken, String refreshToken) {
        signInAccessToken = accessToken;
        signInRefreshToken = refreshToken;
    }

    public void showDevelopersLog(boolean show) {
        showLog = show;
    }

    public void init(Context context, String clientId, String clientSecret, String clientName) {
        if (showLog) {
            Log.d(TAG, "init, client id " + clientId + ", client name " + clientName);
        }
    }

    public synchronized OAuthLoginState getState(Context context) {
        return accessToken == null ? OAuthLoginState.NEED_LOGIN : OAuthLoginState.OK;
    }

    public synchronized void logout(Context context) {
        accessToken = null;
        refreshToken = null;
        expiresAt = 0;
        tokenType = null;
    }

    public void startOauthLoginActivity(Activity activity, OAuthLoginHandler handler) {
        boolean success;
        synchronized (this) {
            synchronized (OAuthLogin.class) {
                accessToken = signInAccessToken;
                refreshToken = signInRefreshToken;
            }
            success = accessToken != null;
            if (success) {
                // A fixed one-hour lifetime from now, in seconds; the SDK takes the expiry from
                // Naver's token reply.
                expiresAt = System.currentTimeMillis() / 1000 + 3600;
                tokenType = "bearer";
                lastErrorCode = OAuthErrorCode.NONE;
                lastErrorDesc = "";
            } else {
                lastErrorCode = OAuthErrorCode.USER_CANCEL;
                lastErrorDesc = "no account given, sign-in cancelled";
            }
        }
        if (showLog) {
            Log.d(TAG, "startOauthLoginActivity, success " + success);
        }
        // The handler runs at once on the caller's thread and no screen opens; the Naver SDK shows
        // its sign-in activity and reports when that finishes.
        handler.run(success);
    }

    public synchronized String getAccessToken(Context context) {
        return accessToken;
    }

    public synchronized String getRefreshToken(Context context) {
        return refreshToken;
    }

    public synchronized long getExpiresAt(Context context) {
        return expiresAt;
    }

    public synchronized String getTokenType(Context context) {
        return tokenType;
    }

    public synchronized OAuthErrorCode getLastErrorCode(Context context) {
        return lastErrorCode;
    }

    public synchronized String getLastErrorDesc(Context context) {
        return lastErrorDesc;
    }

    /**
     * GETs the URL with the access token as a bearer token and returns the reply body (also of an
     * error reply), or "" when no reply came.
     */
    public String requestApi(Context context, String accessToken, String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestProperty("Authorization", "Bearer " + accessToken);
            int code = connection.getResponseCode();
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    body.write(buffer, 0, n);
                }
                in.close();
            }
            return body.toString("UTF-8");
        } catch (Exception e) {
            Log.w(TAG, "requestApi " + url, e);
            return "";
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
