/*
 * Signs a user in through Google, Facebook, Twitter or Naver, then sends the resulting identity to
 * the server login inherited from RegisterPresenter. Each loginBy method stores the request id and
 * the result listener, checks the network, and starts the provider's sign-in UI. The provider then
 * answers through one of several routes: onActivityResult for Google (which also forwards results
 * to the Facebook and Twitter clients), the FacebookCallback methods, the Twitter callback, or the
 * Naver handler and its background task. Each success path fills mUserInfo, passes a bundle to
 * setUserInfo and calls requestLoginBySocial with a provider login type: 9 for Google, 2 for
 * Facebook, 3 for Twitter, 6 for Naver. In login-module mode, failures notify StoveNotifier with
 * an error code and finish the host Activity; otherwise they show a dialog, alert or toast. The
 * host Activity must forward its onActivityResult here, or Google, Facebook and Twitter results
 * never arrive.
 */
package com.fenvozo.stovesdkcore.presenter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.CredentialPickerConfig;
import com.google.android.gms.auth.api.credentials.Credentials;
import com.google.android.gms.auth.api.credentials.HintRequest;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.security.ProviderInstaller;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.nhn.android.naverlogin.OAuthLogin;
import com.nhn.android.naverlogin.OAuthLoginHandler;
import com.nhn.android.naverlogin.data.OAuthLoginState;
import com.fenvozo.stovesdk.R;
import com.fenvozo.stovesdkcore.StoveConfig;
import com.fenvozo.stovesdkcore.core.StoveNotifier;
import com.fenvozo.stovesdkcore.models.AutoLoginResult;
import com.fenvozo.stovesdkcore.models.BaseResult;
import com.fenvozo.stovesdkcore.models.FbAccountInfo;
import com.fenvozo.stovesdkcore.models.LoginModel;
import com.fenvozo.stovesdkcore.models.UserInfo;
import com.fenvozo.stovesdkcore.models.facebook.StoveFacebookAccessTokenManager;
import com.fenvozo.stovesdkcore.models.online.OnlineSetting;
import com.fenvozo.stovesdkcore.utils.StoveGson;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveProgress;
import com.fenvozo.stovesdkcore.utils.StoveToast;
import com.fenvozo.stovesdkcore.utils.StoveUtils;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.DefaultLogger;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterConfig;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uses mContext, mRequestId, isLoginModule, mUseUI, isTransfer, mFbAccList, setUserInfo,
 * requestLogin and processLogin from RegisterPresenter. Facebook LoginManager results reach this
 * class through the onSuccess, onCancel and onError overrides.
 */
public class SocialLoginPresenter extends RegisterPresenter implements FacebookCallback<LoginResult> {
    private static final String TAG = SocialLoginPresenter.class.getSimpleName();

    /**
     * Written only by setLogin; no method in this class reads it.
     */
    protected boolean isLogin = false;
    /**
     * Receives the server's login JSON. Each loginBy method replaces a null argument with
     * mDefaultSocialLoginListener, so it is normally non-null once a login has started.
     */
    protected OnSocialLoginListener mListener = null;
    private OnCredentialListener mCredentialListener = null;
    /**
     * startAuthCrediential checks this before opening the hint picker, and the hint picker result
     * clears it.
     */
    private boolean isShowCrediential = false;
    /**
     * These two codes let onActivityResult tell a Google sign-in result from a hint picker result.
     * Every result is also handed to the Facebook and Twitter clients before these codes are
     * compared.
     */
    private static final int REQ_GOOGLE_LOGIN = 0;
    private static final int REQ_GOOGLE_CREDENTIAL = 1;
    /**
     * Built here with email scope and rebuilt with the same options at each loginByGoogle, before
     * the sign-out that precedes the sign-in intent.
     */
    private GoogleSignInClient mSignInClient;
    /**
     * onActivityResult feeds Facebook results into this manager, which routes them to the callback
     * registered in loginByFacebook.
     */
    private CallbackManager mCmLogin;
    /**
     * Stays null until the first loginByFacebook. After that it is used to log out before a new
     * attempt and again in onError.
     */
    private LoginManager mLmLogin;
    /**
     * Created on each twitterAuthorize call. Once it is non-null, onActivityResult forwards every
     * result to it.
     */
    private TwitterAuthClient mTwitterAuthClient;

    /**
     * Creates the Facebook callback manager and a Google client up front, so onActivityResult can
     * forward results even before any loginBy call.
     */
    public SocialLoginPresenter(Activity context) {
        super(context);
        mCmLogin = CallbackManager.Factory.create();
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build();
        mSignInClient = GoogleSignIn.getClient(context, gso);
    }

    /**
     * Forwards every result to the Facebook and Twitter clients first, then handles the two Google
     * request codes. Any other code is left to those clients.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mCmLogin != null) {
            mCmLogin.onActivityResult(requestCode, resultCode, data);
        }
        if (mTwitterAuthClient != null) {
            mTwitterAuthClient.onActivityResult(requestCode, resultCode, data);
        }

        if (requestCode == REQ_GOOGLE_LOGIN) {
            // Because the test uses OR, a non-null data intent is enough to proceed even when
            // resultCode is not OK. A cancelled sign-in that still carries data therefore reaches
            // the cancellation check below instead of the null-account path.
            if (Activity.RESULT_OK == resultCode || data != null) {
                // The progress bar opens before the task is inspected. The cancel branch closes
                // it, handleSignInResult(null) closes it, and on success the requestLoginBySocial
                // listeners close it.
                StoveProgress.createProgressBar(mContext, true);
                //Google account Information request..
                Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                // Cancellation is recognised either from the task flag or from an ApiException
                // with SIGN_IN_CANCELLED. It is reported as 39003 only in login-module mode;
                // otherwise the progress bar simply closes.
                if (task.isCanceled() || (task.getException() instanceof ApiException
                        && ((ApiException) task.getException()).getStatusCode() == GoogleSignInStatusCodes.SIGN_IN_CANCELLED)) {
                    StoveProgress.destroyProgressBar();
                    if (isLoginModule && mContext instanceof Activity) {
                        StoveNotifier.notifyLogin(new LoginModel(mRequestId, 39003, "Task canceled"));
                        ((Activity) mContext).finish();
                    }
                } else if (task.isSuccessful()) {
                    GoogleSignInAccount account = task.getResult();
                    handleSignInResult(account);
                } else {
                    // Any other task failure is treated like a missing account, which reports -1
                    // in login-module mode.
                    handleSignInResult(null);
                }
            } else {
                handleSignInResult(null);
            }
        } else if (requestCode == REQ_GOOGLE_CREDENTIAL) {
            // The flag is cleared whatever the outcome, so the picker can be requested again after
            // a cancel.
            isShowCrediential = false;
            // User Logged in
            if (data != null && Activity.RESULT_OK == resultCode) {
                // Obtain Credential from Intent
                Credential credential = data.getParcelableExtra("com.google.android.gms.credentials.Credential");
                // credential.getId() contains the emailAddress
                String email = credential.getId();
                // The listener is called only when a non-empty email comes back. A cancelled or
                // non-OK picker result produces no callback.
                if (mCredentialListener != null && !TextUtils.isEmpty(email)) {
                    mCredentialListener.OnResult(email);
                }
            }
        }
    }

    /**
     * Set Login.
     *
     * @param login login
     */
    public void setLogin(boolean login) {
        // Only stores the flag. No other step of the login flows shown here depends on it.
        this.isLogin = login;
    }

    /**
     * 구글 계정정보(email) 확인.
     *
     * @param listener 계정정보(email)
     */
    public void startAuthCrediential(OnCredentialListener listener) {
        // Returns without doing anything while the flag is set, so a second request cannot stack
        // another picker on top.
        if (isShowCrediential) return;
        // Any exception while building the request, obtaining the client or casting mContext to
        // Activity is logged as a warning. The listener is not told.
        try {
            mCredentialListener = listener;

            // Request hint selector
            HintRequest hintRequest =
                    new HintRequest.Builder()
                            .setHintPickerConfig(
                                    new CredentialPickerConfig.Builder()
                                            .setShowCancelButton(true)
                                            .build())
                            .setEmailAddressIdentifierSupported(true)
                            .build();

            // Get intent for showing hint selector
            com.google.android.gms.auth.api.credentials.CredentialsClient mCredentialsApiClient = Credentials.getClient(mContext);
            // The account the user selects comes back through onActivityResult under
            // REQ_GOOGLE_CREDENTIAL as a Credential extra, and its id is passed to the listener as
            // the email.
            PendingIntent intent = mCredentialsApiClient.getHintPickerIntent(hintRequest); // Will display account selector

            // A failure to launch the picker is only logged. The listener is kept but never called
            // for this attempt.
            try {
                ((Activity) mContext).startIntentSenderForResult(intent.getIntentSender(), REQ_GOOGLE_CREDENTIAL, null, 0, 0, 0);
            } catch (IntentSender.SendIntentException e) {
                Log.e(TAG, "Could not start hint picker Intent", e);
            }

        } catch (Exception e) {
            StoveLogger.w(TAG, "Error GMS Auth.Credentials..." , e);
        }
    }

    /**
     * Interface to receive the selected account's email address.
     */
    public interface OnCredentialListener {
        /**
         * Get the selected email address
         */
        void OnResult(String email);
    }

    /**
     * Login authorization by google.
     *
     * @param requestId request id
     * @param listener  OnSocialLoginListener
     */
    public void loginByGoogle(String requestId, OnSocialLoginListener listener) {

        // The request id and listener are stored before the network check, so a Network Error
        // notification carries this call's request id.
        mRequestId = requestId;
        if (listener == null) {
            mListener = mDefaultSocialLoginListener;
        } else {
            mListener = listener;
        }
        // Offline handling depends on the mode. A standalone UI shows a non-cancelable dialog.
        // Login-module mode notifies 39001 and finishes the Activity. Otherwise the method just
        // returns.
        if (!StoveUtils.isAvailableNetwork(mContext)) {
            if (!isLoginModule && mUseUI) {
                AlertDialog.Builder e = new AlertDialog.Builder(mContext);
                e.setTitle(R.string.common_ui_label_networktitle);
                e.setMessage(R.string.common_ui_label_networkcontents);
                e.setCancelable(false);
                e.setPositiveButton(R.string.register_ui_button_confirm, null);
                e.show();
            } else if (isLoginModule && mContext instanceof Activity) {
                StoveNotifier.notifyLogin(new LoginModel(mRequestId, 39001, "Network Error"));
                ((Activity) mContext).finish();
            }
            return;
        }

        // Missing Play services ends the attempt with a status toast, and in login-module mode the
        // Activity is finished.
        if (!StoveUtils.isGooglePlayServicesAvailable(mContext)) {
            googlePlayServicesError(StoveUtils.getStatusGooglePlayServicesAvailable(mContext));
        } else {

            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build();
            mSignInClient = GoogleSignIn.getClient(mContext, gso);
            // Signing out first keeps the sign-in intent from reusing the previous account.
            // onComplete runs whether or not the sign-out succeeded, so the intent is launched
            // either way.
            mSignInClient.signOut().addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    StoveLogger.d(TAG, "Google SignOut, onComplete()");
                    // With a non-Activity context only a toast appears, and no result is ever
                    // delivered for this request.
                    if (mContext instanceof Activity) {
                        Intent signInIntent = mSignInClient.getSignInIntent();

                        ((Activity) mContext).startActivityForResult(signInIntent, REQ_GOOGLE_LOGIN);
                    } else {
                        StoveToast.showToast(mContext, "No Activity..");
                    }
                }
            });
        }
    }

    /**
     * Login authorization by facebook.
     *
     * @param requestId request id
     * @param listener  OnSocialLoginListener
     */
    public void loginByFacebook(String requestId, OnSocialLoginListener listener) {
        // Any earlier Facebook session is logged out before anything else, so the next login
        // starts without it. On the first call mLmLogin is still null and this step is skipped.
        if (mLmLogin != null) mLmLogin.logOut();

        if (!StoveUtils.isAvailableNetwork(mContext)) {
            if (!isLoginModule && mUseUI) {
                AlertDialog.Builder e = new AlertDialog.Builder(mContext);
                e.setTitle(R.string.common_ui_label_networktitle);
                e.setMessage(R.string.common_ui_label_networkcontents);
                e.setCancelable(false);
                e.setPositiveButton(R.string.register_ui_button_confirm, null);
                e.show();
            } else if (isLoginModule && mContext instanceof Activity) {
                StoveNotifier.notifyLogin(new LoginModel(mRequestId, 39001, "Network Error"));
                ((Activity) mContext).finish();
            }
            return;
        }

        // The Facebook SDK is initialised lazily with the application context on the first login
        // attempt.
        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.sdkInitialize(mContext.getApplicationContext());
        }
        mLmLogin = com.facebook.login.LoginManager.getInstance();
        // Registering this presenter makes onSuccess, onCancel or onError fire once mCmLogin
        // receives the result from onActivityResult.
        mLmLogin.registerCallback(mCmLogin, this);

        // public_profile and email are always requested. Server configuration can only append
        // further permissions.
        List<String> permissions = new ArrayList<>();
        permissions.add("public_profile");
        permissions.add("email");

        try {
            // FACEBOOK_PERMISSIONS holds a URL-encoded JSON array of strings that is appended in
            // order; for example, a decoded ["a","b"] gives four permissions. A JSONException is
            // logged and leaves the base two. A non-string element throws ClassCastException,
            // which the outer catch logs, keeping the elements added before it.
            Map config = OnlineSetting.getInstance().getSettingInfo().getCONFIG_INFO();
            if (null != config.get("FACEBOOK_PERMISSIONS")) {
                String facebook_permissions = URLDecoder.decode((String) config.get("FACEBOOK_PERMISSIONS"));
                try {
                    JSONArray jAr = new JSONArray(facebook_permissions);
                    for (int i = 0; i < jAr.length(); i++) {
                        permissions.add((String) jAr.get(i));
                    }
                } catch (JSONException e) {
                    StoveLogger.w(TAG, "", e);
                }
            }
        } catch (Exception e) {
            StoveLogger.w(TAG, "", e);
        }

        // The request id and listener are stored only when an Activity can host the login. A
        // non-Activity context just gets a toast.
        if (mContext instanceof Activity) {
            mRequestId = requestId;
            if (listener == null) {
                mListener = mDefaultSocialLoginListener;
            } else {
                mListener = listener;
            }

            // The progress bar is not cancelable. It stays up until onCancel, onError, the
            // empty-id branch of onSuccess or a server response closes it.
            StoveProgress.createProgressBar(mContext, false);

            if (mLmLogin != null) {
                mLmLogin.logInWithReadPermissions((Activity) mContext, permissions);
            }
        } else {
            StoveToast.showToast(mContext, "No Activity..");
        }
    }

    /**
     * Login authorization by twitter.
     *
     * @param requestId request id
     * @param listener  OnSocialLoginListener
     */
    public void loginByTwitter(String requestId, OnSocialLoginListener listener) {

        // The request id and listener are stored before the Twitter flow starts, so the callbacks
        // below report against this request.
        mRequestId = requestId;
        if (listener == null) {
            mListener = mDefaultSocialLoginListener;
        } else {
            mListener = listener;
        }

        // Above KITKAT authorize directly, otherwise update the security provider first
        if (Build.VERSION_CODES.KITKAT < Build.VERSION.SDK_INT) {
            twitterAuthorize();
        } else {

            //ProviderInstaller GooglePlayServices update ..
            ProviderInstaller.installIfNeededAsync(mContext, new ProviderInstaller.ProviderInstallListener() {

                @Override
                public void onProviderInstalled() {
                    StoveLogger.i(TAG, "onProviderInstalled");
                    twitterAuthorize();
                }

                @Override
                public void onProviderInstallFailed(int errorCode, Intent recoveryIntent) {
                    //Failed
                    StoveLogger.i(TAG, "onProviderInstallFailed : " + errorCode);
                    StoveToast.showToast(mContext, "Twitter  onProviderInstallFailed!");
                    // A provider install failure always shows a toast. Only login-module mode
                    // notifies -1 and finishes the Activity.
                    if (isLoginModule) {
                        StoveNotifier.notifyLogin(new LoginModel(mRequestId, -1, "Fail"));
                        if (mContext instanceof Activity && isLoginModule) {
                            ((Activity) mContext).finish();
                        }
                    }
                }
            });
        }

    }


    /**
     * Login by twitter.
     */
    private void twitterAuthorize() {

        //Twitter API keys from the manifest meta-data
        String consumerKey = StoveUtils.getMetaData(mContext, "com.fenvozo.twitter.api.key");
        // Both Twitter keys come from manifest meta-data, so they must be declared there for
        // authorisation to succeed.
        String consumerSecret = StoveUtils.getMetaData(mContext, "com.fenvozo.twitter.api.secret.key");

        //Twitter kit Initialize (RE.)
        Twitter.initialize(new TwitterConfig.Builder(mContext)
                .logger(new DefaultLogger(Log.ASSERT))
                .twitterAuthConfig(new TwitterAuthConfig(consumerKey, consumerSecret))
                .debug(StoveConfig.STOVE_FLAG_SHOW_LOG)
                .build());

        //Twitter auth client
        mTwitterAuthClient = new TwitterAuthClient();

        // Clearing the active session makes authorize ask the user again instead of reusing a
        // stored session.
        TwitterCore.getInstance().getSessionManager().clearActiveSession();

        //Twitter를 이용한 Authorize..
        mTwitterAuthClient.authorize((Activity) mContext, new Callback<TwitterSession>() {
            @Override
            public void success(com.twitter.sdk.android.core.Result<TwitterSession> result) {

                TwitterSession session = result.data;
                String msg = "User Id : " + session.getUserId() + "\nScreen Name : " + session.getUserName() + "\nEmail Id : " + result.data;
                StoveLogger.i(TAG, "loginByTwitter : " + "success " + msg);

                // On success the Twitter session is turned into a server login request.
                requestTwitterLoginOnStove(result);
            }

            @Override
            public void failure(TwitterException exception) {
                // Every Twitter failure is reported as 39003 Task canceled in login-module mode.
                // Outside that mode it is only logged.
                StoveLogger.w(TAG, exception.getMessage(), exception);
                //twitter cancel...
                if (isLoginModule) {
                    StoveNotifier.notifyLogin(new LoginModel(mRequestId, 39003, "Task canceled"));
                    if (mContext instanceof Activity && isLoginModule) {
                        ((Activity) mContext).finish();
                    }
                }
            }
        });
    }

    /**
     * Get Twitter Session.
     *
     * @return TwitterSession
     */
    private TwitterSession getTwitterSession() {
        // Reads the active session from the session manager, which twitterAuthorize clears before
        // each authorisation.
        TwitterSession session = TwitterCore.getInstance().getSessionManager().getActiveSession();
        return session;
    }

    /**
     * Twitter go to Stove Authorize.
     *
     * @param result Twitter login result
     */
    private void requestTwitterLoginOnStove(com.twitter.sdk.android.core.Result<TwitterSession> result) {

        TwitterSession session = result.data;
        // The numeric Twitter user id becomes the email field and is sent as both member id and
        // password. For example, user id 12345 is sent as "12345"/"12345" with login type 3.
        String mEmail = String.valueOf(session.getUserId());
        String mUsername = session.getUserName();
        mUserInfo = new UserInfo();
        mUserInfo.setEmail(mEmail);
        mUserInfo.setAccount_id(mUsername);

        Bundle bundle = new Bundle();

        if (!TextUtils.isEmpty(mEmail)) {
            bundle.putString("email", mEmail);
        } else {
            bundle.putString("email", "");
        }

        // Empty strings replace a missing name, so setUserInfo always finds both keys with
        // non-null values.
        if (!TextUtils.isEmpty(mUsername)) {
            bundle.putString("account_id", mUsername);
        } else {
            bundle.putString("account_id", "");
        }
        setUserInfo(bundle);
        // isTransfer is converted to 1 or 0 for the server request.
        requestLoginBySocial(mEmail, mEmail, 3, isTransfer ? 1 : 0, mFbAccList);
    }

    /**
     * Print error message of GooglePlayService.
     *
     * @param resultCode Google play service result
     */
    private void googlePlayServicesError(int resultCode) {
        // Each Play services status gets its own toast. Any unlisted status falls back to the
        // disabled-service message.
        switch (resultCode) {
            case ConnectionResult.SERVICE_MISSING:
                Toast.makeText(mContext, R.string.google_login_service_missing, Toast.LENGTH_SHORT).show();
                break;
            case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
                Toast.makeText(mContext, R.string.google_login_service_version_update_required, Toast.LENGTH_SHORT).show();
                break;
            case ConnectionResult.SERVICE_DISABLED:
                Toast.makeText(mContext, R.string.google_login_service_disabled, Toast.LENGTH_SHORT).show();
                break;
            case ConnectionResult.SERVICE_INVALID:
                Toast.makeText(mContext, R.string.google_login_service_invalid, Toast.LENGTH_SHORT).show();
                break;
            case ConnectionResult.SERVICE_UPDATING:
                Toast.makeText(mContext, R.string.google_login_service_updating, Toast.LENGTH_SHORT).show();
                break;
            default:
                Toast.makeText(mContext, R.string.google_login_service_disabled, Toast.LENGTH_SHORT).show();
                break;
        }
        // In login-module mode the Activity is finished after the toast. This path makes no
        // StoveNotifier call.
        if (isLoginModule && mContext instanceof Activity) {
            ((Activity) mContext).finish();
        }
    }

    /**
     * Graph path onSuccess queries first; it returns the user's business-scoped ids, one per app.
     */
    private final String GRAPH_API_BUSISNESS = "me/ids_for_business";

    // Facebook Related Methods.
    @Override
    public void onSuccess(LoginResult loginResult) {
        // Asking for id and app returns, for each entry, the scoped user id and the app object
        // whose id is stored in FbAccountInfo.
        Bundle parameters = new Bundle();
        parameters.putString("fields", "id, app");
        // The current token is saved in the shared token manager before either Graph request is
        // sent.
        StoveFacebookAccessTokenManager.getInstance().setAccessToken(AccessToken.getCurrentAccessToken());

        // Login runs as two chained requests: the business ids fill mFbAccList, and only a
        // non-empty list leads on to the me request and the server login.
        new GraphRequest(AccessToken.getCurrentAccessToken(), GRAPH_API_BUSISNESS, parameters, HttpMethod.GET, new GraphRequest.Callback() {

            public void onCompleted(GraphResponse response) {
                // The list is cleared or created here, so ids from an earlier attempt are never
                // sent again.
                if (mFbAccList != null) {
                    mFbAccList.clear();
                } else {
                    mFbAccList = new ArrayList<FbAccountInfo>();
                }

                if (response != null) {
                    JSONObject json = response.getJSONObject();
                    if (json != null) {
                        JSONArray accJsonArray = json.optJSONArray("data");
                        if (accJsonArray != null && accJsonArray.length() > 0) {
                            int length = accJsonArray.length();
                            for (int i = 0; i < length; i++) {
                                JSONObject jsonObj = accJsonArray.optJSONObject(i);
                                if (jsonObj != null) {
                                    // An entry without an app object makes optJSONObject return
                                    // null. The resulting exception is logged and only that entry
                                    // is skipped.
                                    try {
                                        FbAccountInfo fbAccount = new FbAccountInfo();
                                        fbAccount.setFbId(jsonObj.optString("id"));
                                        fbAccount.setAppId(jsonObj.optJSONObject("app").optString("id"));
                                        mFbAccList.add(fbAccount);
                                    } catch (Exception e) {
                                        StoveLogger.w(TAG, "Facebook Graph API Business ids Error..." , e);
                                    }
                                }
                            }
                        }
                    }
                }

                // An empty list ends the attempt. In transfer plus login-module mode it notifies a
                // BaseResult of type 36 with 39110. In login-module mode alone it notifies a
                // LoginModel with 39110. Otherwise an alert is shown.
                if (mFbAccList.size() == 0) {
                    StoveProgress.destroyProgressBar();

                    // Facebook Login 성공이나 수신되는 정보가 없음... 에러 처리
                    if (isTransfer && isLoginModule) {
                        StoveNotifier.notifyBaseModel(new BaseResult(36, mRequestId, 39110, "Facebook Login fail"));
                        if (mContext instanceof Activity) {
                            ((Activity) mContext).finish();
                        }
                    } else if (isLoginModule) {
                        if (mContext instanceof Activity) {
                            StoveNotifier.notifyLogin(new LoginModel(mRequestId, 39110, "Facebook Login fail"));
                            ((Activity) mContext).finish();
                        }
                    } else {
                        StoveUtils.showAlert(mContext, "", "Facebook Login fail");
                    }
                } else {
                    // The me request supplies the id, name and email used for the server login.
                    GraphRequest request = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(), new GraphRequest.GraphJSONObjectCallback() {

                        @Override
                        public void onCompleted(JSONObject object, GraphResponse response) {
                            // A null profile object shows an alert, and no server login is
                            // attempted.
                            if (object == null) {
                                StoveLogger.e(TAG, "Facebook Me Info Error...");
                                StoveUtils.showAlert(mContext, R.string.check_account_or_password, R.string.common_ui_label_networkcontents);
                            } else {
                                String mMemberId = object.optString("id");
                                // The Facebook user id is sent as member id and the current access
                                // token string as password, with login type 2.
                                String mPasswd = AccessToken.getCurrentAccessToken().getToken();
                                mUserInfo = new UserInfo();
                                mUserInfo.setEmail(object.optString("email"));
                                mUserInfo.setAccount_id(object.optString("name"));

                                Bundle bundle = new Bundle();

                                // Empty strings stand in for a missing email or name, so the
                                // bundle always carries both keys.
                                if (!TextUtils.isEmpty(object.optString("email"))) {
                                    bundle.putString("email", object.optString("email"));
                                } else {
                                    bundle.putString("email", "");
                                }

                                if (!TextUtils.isEmpty(object.optString("name"))) {
                                    bundle.putString("account_id", object.optString("name"));
                                } else {
                                    bundle.putString("account_id", "");
                                }

                                setUserInfo(bundle);

                                requestLoginBySocial(mMemberId, mPasswd, 2, isTransfer ? 1 : 0, mFbAccList);
                            }
                        }
                    });

                    // Fields for the me request
                    Bundle meParams = new Bundle();
                    // Without these fields the me response would not carry name and email.
                    meParams.putString("fields", "id,name,email");
                    request.setParameters(meParams);
                    // Execute the request
                    request.executeAsync();
                }
            }

        }).executeAsync();

    }

    @Override
    public void onCancel() {
        // The progress bar opened in loginByFacebook closes before any notification is sent.
        StoveProgress.destroyProgressBar();
        StoveToast.showToast(mContext, "Facebook login canceled.");
        // A cancelled transfer notifies a BaseResult of type 36 with 39003. A cancelled plain
        // login in login-module mode notifies a LoginModel with 39003. Outside login-module mode
        // only the toast appears.
        if (isTransfer && isLoginModule) {
            StoveNotifier.notifyBaseModel(new BaseResult(36, mRequestId, 39003, "Task canceled"));
            if (mContext instanceof Activity) {
                ((Activity) mContext).finish();
            }
        } else {
            if (isLoginModule && mContext instanceof Activity) {
                StoveNotifier.notifyLogin(new LoginModel(mRequestId, 39003, "Task canceled"));
                ((Activity) mContext).finish();
            }
        }
    }

    @Override
    public void onError(FacebookException exception) {
        StoveProgress.destroyProgressBar();
        // Logging out whenever a token exists lets the next attempt start without a leftover
        // session.
        if (AccessToken.getCurrentAccessToken() != null) {
            mLmLogin.logOut();
        }
        StoveToast.showToast(mContext, "Facebook UserInfo is Null. Retry facebook login");

        // Any Facebook error is reported as -1 Fail, and only in login-module mode.
        if (isLoginModule && mContext instanceof Activity) {
            StoveNotifier.notifyLogin(new LoginModel(mRequestId, -1, "Fail"));
            ((Activity) mContext).finish();
        }

    }


    /**
     * Login authorization by google.
     *
     * @param data data of "activity result".
     */
    private void handleSignInResult(GoogleSignInAccount data) {
        // A Google account is sent with its email as both member id and password and login type 9.
        // The display name, or an empty string, becomes account_id.
        if (data != null) {
            String mMemberId = data.getEmail();
            String mPasswd = data.getEmail();
            String mUsername = data.getDisplayName() == null ? "" : data.getDisplayName();
            mUserInfo = new UserInfo();
            mUserInfo.setEmail(mPasswd);
            mUserInfo.setAccount_id(mUsername);

            if (mFbAccList == null) {
                mFbAccList = new ArrayList<FbAccountInfo>();
            }

            // The Facebook business id list is emptied so no Facebook ids accompany a Google
            // login.
            mFbAccList.clear();

            Bundle bundle = new Bundle();

            if (!TextUtils.isEmpty(mMemberId)) {
                bundle.putString("email", mMemberId);
            } else {
                bundle.putString("email", "");
            }

            if (!TextUtils.isEmpty(mUsername)) {
                bundle.putString("account_id", mUsername);
            } else {
                bundle.putString("account_id", "");
            }
            setUserInfo(bundle);
            requestLoginBySocial(mMemberId, mPasswd, 9, isTransfer ? 1 : 0, mFbAccList);
        } else {
            // Google Auth를 통해서 수신되는 데이터가 없는 경우.
            StoveProgress.destroyProgressBar();
            // A null account closes the progress bar. Only login-module mode logs it, notifies -1
            // and finishes the Activity.
            if (isLoginModule && mContext instanceof Activity) {
                StoveLogger.e(TAG, "Google Auth Error GoogleSignInAccount is null...");
                StoveNotifier.notifyLogin(new LoginModel(mRequestId, -1, "Fail"));
                ((Activity) mContext).finish();
            }
        }

    }

    /**
     * Profile built by the most recent successful provider callback. Each success path replaces it
     * before the server login is sent.
     */
    protected UserInfo mUserInfo = null;

    /**
     * Fetches the Naver profile with the stored access token. requestApi runs on the worker
     * thread, and the JSON is handled in onPostExecute on the main thread.
     */
    private class RequestNaverMeInfoApiTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(Void... voids) {
            String token = OAuthLogin.getInstance().getAccessToken(mContext);
            return OAuthLogin.getInstance().requestApi(mContext, token, "https://openapi.naver.com/v1/nid/me");
        }

        @Override
        protected void onPostExecute(String content) {
            try {
                JSONObject json = new JSONObject(content);
                StoveLogger.i(TAG, "content : " + json.toString());
                // Only resultcode "00" counts as success. Any other code is reported with the
                // response's message field.
                if (json.optString("resultcode").equals("00")) {
                    JSONObject response = json.getJSONObject("response");
                    String userId = response.optString("id");
                    String name = response.optString("name");
                    String email = response.optString("email");
                    mUserInfo = new UserInfo();
                    mUserInfo.setEmail(email);
                    mUserInfo.setAccount_id(name);
                    // The Facebook business id list is emptied so none are sent with a Naver
                    // login.
                    mFbAccList.clear();

                    Bundle bundle = new Bundle();

                    bundle.putString("email", email);
                    bundle.putString("account_id", name);

                    setUserInfo(bundle);
                    // The Naver user id is sent as both member id and password, with login type 6.
                    requestLoginBySocial(userId, userId, 6, isTransfer ? 1 : 0, mFbAccList);
                } else {

                    // Unlike the other providers, a Naver failure is notified in every mode, and
                    // only login-module mode finishes the Activity.
                    StoveNotifier.notifyLogin(new LoginModel(mRequestId, -1, json.optString("message")));
                    if (isLoginModule && mContext instanceof Activity) {
                        ((Activity) mContext).finish();
                    }
                }
            } catch (JSONException e) {
                StoveLogger.w(TAG, e.getMessage(), e);
                // Unparseable profile content is reported as -1 Fail.
                StoveNotifier.notifyLogin(new LoginModel(mRequestId, -1, "Fail"));
                if (isLoginModule && mContext instanceof Activity) {
                    ((Activity) mContext).finish();
                }
            }

        }

    }

    /**
     * Reads a Naver client setting from manifest meta-data and returns "" if the package cannot be
     * found. A missing key makes getString return null. The two readers that follow work the same
     * way for the other Naver keys.
     */
    private String getNaverClientId() {
        try {
            ApplicationInfo appInfo = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
            return appInfo.metaData.getString("com.fenvozo.naver.ClientId");
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    private String getNaverClientSecret() {
        try {
            ApplicationInfo appInfo = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
            return appInfo.metaData.getString("com.fenvozo.naver.ClientSecret");
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    private String getNaverClientName() {
        try {
            ApplicationInfo appInfo = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
            return appInfo.metaData.getString("com.fenvozo.naver.ClientName");
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * The request id and listener are stored before Naver is initialised and before the network
     * check, so every notification below uses this call's request id.
     */
    public void loginByNaver(String requestId, OnSocialLoginListener listener) {
        mRequestId = requestId;
        if (listener == null) {
            mListener = mDefaultSocialLoginListener;
        } else {
            mListener = listener;
        }

        String oAuthClientId = getNaverClientId();
        String oAuthClientSecret = getNaverClientSecret();
        String oAuthClientName = getNaverClientName();
        OAuthLogin.getInstance().showDevelopersLog(StoveConfig.STOVE_FLAG_SHOW_LOG);
        // OAuthLogin is initialised on each call with the client id, secret and name from the
        // manifest.
        OAuthLogin.getInstance().init(mContext, oAuthClientId, oAuthClientSecret, oAuthClientName);

        // An existing logged-in state is cleared so the Naver login activity runs again instead of
        // reusing tokens.
        if (OAuthLoginState.OK.equals(OAuthLogin.getInstance().getState(mContext))) {
            OAuthLogin.getInstance().logout(mContext);
        }

        // Offline handling matches the other providers: a dialog for a standalone UI, or a 39001
        // notification and finish in login-module mode.
        if (!StoveUtils.isAvailableNetwork(mContext)) {
            if (!isLoginModule && mUseUI) {
                AlertDialog.Builder e = new AlertDialog.Builder(mContext);
                e.setTitle(R.string.common_ui_label_networktitle);
                e.setMessage(R.string.common_ui_label_networkcontents);
                e.setCancelable(false);
                e.setPositiveButton(R.string.register_ui_button_confirm, null);
                e.show();
            } else if (isLoginModule && mContext instanceof Activity) {
                StoveNotifier.notifyLogin(new LoginModel(mRequestId, 39001, "Network Error"));
                ((Activity) mContext).finish();
            }
            return;
        }
        if (mContext instanceof Activity) {
            OAuthLogin.getInstance().startOauthLoginActivity((Activity) mContext, new OAuthLoginHandler() {

                @Override
                public void run(boolean success) {
                    if (success) {
                        String accessToken = OAuthLogin.getInstance().getAccessToken(mContext);
                        String refreshToken = OAuthLogin.getInstance().getRefreshToken(mContext);
                        long expiresAt = OAuthLogin.getInstance().getExpiresAt(mContext);
                        String tokenType = OAuthLogin.getInstance().getTokenType(mContext);

                        // Only whether each token is present is logged, never the token values.
                        StoveLogger.i(TAG, "Naver accessToken received : " + !TextUtils.isEmpty(accessToken));
                        StoveLogger.i(TAG, "Naver refreshToken received : " + !TextUtils.isEmpty(refreshToken));
                        StoveLogger.i(TAG, "Naver expiresAt : " + expiresAt);
                        StoveLogger.i(TAG, "Naver tokenType : " + tokenType);

                        // The profile request runs only after Naver reports success, because it
                        // needs the token just stored.
                        new RequestNaverMeInfoApiTask().execute();

                    } else {
                        String errorCode = OAuthLogin.getInstance().getLastErrorCode(mContext).getCode();
                        String errorDesc = OAuthLogin.getInstance().getLastErrorDesc(mContext);
                        StoveLogger.i(TAG, "errorCode : " + errorCode + "  errorDesc : " + errorDesc);

                        // A user_cancel error code maps to 39003. Every other Naver error maps to
                        // -1 Fail.
                        if (errorCode.equals("user_cancel")) {
                            StoveNotifier.notifyLogin(new LoginModel(mRequestId, 39003, "User canceled"));
                        } else {
                            StoveNotifier.notifyLogin(new LoginModel(mRequestId, -1, "Fail"));
                        }
                        if (isLoginModule && mContext instanceof Activity) {
                            ((Activity) mContext).finish();
                        }
                    }
                }
            });
        } else {
            StoveToast.showToast(mContext, "No Activity..");
        }
    }

    /**
     * Copies the credentials into the inherited fields, clears mRefreshToken so none is sent with
     * a social login, and calls requestLogin with Volley listeners.
     */
    protected void requestLoginBySocial(String mMemberId, String mPasswd, int mLoginType, int isTransfer, List<FbAccountInfo> mFbAccList) {

        this.mMemberId = mMemberId;
        this.mPasswd = mPasswd;
        this.mLoginType = mLoginType;
        this.mFbAccList = mFbAccList;
        mRefreshToken = "";

        requestLogin(mMemberId, mPasswd, mLoginType, isTransfer, this.mFbAccList, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                StoveProgress.destroyProgressBar();
                // A set listener gets the raw JSON; the default listener parses it as
                // AutoLoginResult. Only a null mListener parses it here as LoginResult.
                if (mListener != null) {
                    mListener.OnResult(response);
                } else {
                    processLogin(mContext, StoveGson.gson.fromJson(response.toString(), com.fenvozo.stovesdkcore.models.LoginResult.class));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                StoveProgress.destroyProgressBar();

                // Every Volley error is reported as 39001 Network Error in login-module mode.
                // Otherwise a non-cancelable dialog with a single confirm button is shown.
                if (isLoginModule) {

                    if (mContext instanceof Activity) {
                        StoveNotifier.notifyLogin(new LoginModel(mRequestId, 39001, "Network Error"));
                        ((Activity) mContext).finish();

                    }
                } else {
                    AlertDialog.Builder e = new AlertDialog.Builder(mContext);
                    e.setMessage(R.string.common_ui_label_networkcontents);
                    e.setCancelable(false);
                    e.setPositiveButton(R.string.register_ui_button_confirm, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    e.show();

                }
            }
        });
    }


    /**
     * Only delegates to the base class; this class adds no cleanup of its own.
     */
    @Override
    public void destroy() {
        super.destroy();
    }


    /**
     * Receives the raw server response of a social login.
     */
    public interface OnSocialLoginListener {
        void OnResult(JSONObject json);
    }

    /**
     * Fallback used whenever a loginBy method is given no listener: it closes the progress bar and
     * processes the response as an AutoLoginResult.
     */
    protected OnSocialLoginListener mDefaultSocialLoginListener = new OnSocialLoginListener() {

        @Override
        public void OnResult(JSONObject json) {

            StoveProgress.destroyProgressBar();

            processLogin(mContext, StoveGson.gson.fromJson(json.toString(), AutoLoginResult.class));

        }
    };

}
