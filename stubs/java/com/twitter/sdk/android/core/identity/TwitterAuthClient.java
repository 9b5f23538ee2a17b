// Stand-in for Twitter Kit's TwitterAuthClient (twitter-core is not served by a Maven registry).
// There is no Twitter sign-in page: a run or a test gives the account the user signs in with through
// setSignInAccount(); authorize() then succeeds with that account, and fails as cancelled when none
// is given.
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

public class TwitterAuthClient {

    private static final String TAG = "TwitterAuthClient";

    private static TwitterSession signInAccount;

    /**
     * Sets the account the next sign-ins return; after clearSignInAccount() they fail as cancelled.
     */
    public static synchronized void setSignInAccount(long userId, String userName) {
        signInAccount = new TwitterSession(userId, userName);
    }

    public static synchronized void clearSignInAccount() {
        signInAccount = null;
    }

    /**
     * The callback runs before authorize returns and the activity is unused; Twitter Kit answers
     * after its sign-in screen.
     */
    public void authorize(Activity activity, Callback<TwitterSession> callback) {
        TwitterSession session;
        synchronized (TwitterAuthClient.class) {
            session = signInAccount;
        }
        if (session == null) {
            Log.d(TAG, "authorize: no account given, sign-in cancelled");
            callback.failure(new TwitterException("Authorization failed, request was canceled."));
            return;
        }
        Log.d(TAG, "authorize: signed in as " + session.getUserName());
        TwitterCore.getInstance().getSessionManager().setActiveSession(session);
        callback.success(new Result<>(session));
    }

    /**
     * The sign-in above answers at once, so no activity result is pending.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
