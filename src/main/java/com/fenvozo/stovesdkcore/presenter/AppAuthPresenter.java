/*
 * Runs login through a separately installed companion app: it asks the server for a temporary
 * code, hands that code to the app through a custom-scheme view intent, and turns the returned
 * authorization code into a session. requestTempCode posts device and build details plus the
 * signing-key hash, and on success launches the app for a result under REQ_APP_AUTH.
 * onActivityResult either sends the returned authcode to requestAuthcodeLogin, which trades it for
 * a refresh token and completes login through the inherited requestRefreshTokenLogin and
 * processLogin, or sends failure codes to other login paths or a dialog. The target package is
 * static state chosen by setAppPackage, so it has to be set before requestTempCode runs.
 */
package com.fenvozo.stovesdkcore.presenter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.fenvozo.stovesdk.R;
import com.fenvozo.stovesdk.manager.RequestManager;
import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.core.StoveCore;
import com.fenvozo.stovesdkcore.core.StoveNotifier;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.data.StoveShare;
import com.fenvozo.stovesdkcore.models.AutoLoginResult;
import com.fenvozo.stovesdkcore.models.BaseResult;
import com.fenvozo.stovesdkcore.models.online.OnlineSetting;
import com.fenvozo.stovesdkcore.utils.StoveGson;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveProgress;
import com.fenvozo.stovesdkcore.utils.StoveToast;
import com.fenvozo.stovesdkcore.utils.StoveUtils;

import java.net.URLEncoder;
import java.security.MessageDigest;

import org.json.JSONObject;

public class AppAuthPresenter extends SocialLoginPresenter {
    private static final String TAG = "AppAuthPresenter";

    /**
     * The request parameters are appended to this prefix as URL-encoded JSON, so the whole JSON
     * object travels as the value of the authorization query parameter.
     */
    private static final String APP_SCHEME = "mstove://slogin?authorization=";
    /**
     * Request code passed to startActivityForResult; onActivityResult ignores every other request
     * code.
     */
    private static final int REQ_APP_AUTH = 900;
    /**
     * Public static and mutable: setAppPackage overwrites it for every instance, and both the
     * install check and the intent's target package read it.
     */
    public static String APP_PACKAGE = "com.fenvozo.mstove.google";

    /**
     * Supplied through setRequestId; it is echoed in the BaseResult sent by notifyResult and
     * passed to the fallback login calls in onActivityResult.
     */
    private String mRequestId;

    public AppAuthPresenter(Activity context) {
        super(context);
        // The default listener is installed here and set again before each authcode login and
        // fallback login, so a listener swapped in elsewhere does not carry over.
        mListener = mDefaultSocialLoginListener;
    }

    @Override
    public void setRequestId(String requestId) {
        mRequestId = requestId;
    }

    public void requestTempCode() {
        // Without the companion app there is nothing to hand the code to, so no request is sent.
        // In login-module mode the hosting activity is also closed so that the caller is not left
        // on an empty screen.
        if (!StoveUtils.isInstalled(mContext, APP_PACKAGE)) {
            StoveToast.showToast(mContext, "Not installed StoveApp.");
            if (isLoginModule && mContext instanceof Activity) {
                ((Activity) mContext).finish();
            }
            return;
        }

        String packageName = mContext.getPackageName();
        Bundle bundle = new Bundle();
        bundle.putString("device_id", StoveUtils.getDeviceId(mContext));
        bundle.putString("market_game_id", packageName);
        bundle.putString("game_version", StoveUtils.getAppVersion(mContext));
        bundle.putString("key_hash", getHashKey());

        // newStoveRequest can return null, which is checked below before queueing. The key_hash
        // value lets the server compare it with the game's registered signing certificate.
        JsonObjectRequest request = StoveUtils.newStoveRequest(mContext, StoveURL.STOVE_SERVER_API_TEMPCODE, bundle, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                StoveProgress.destroyProgressBar();
                // Only return code 0 leads to launching the app; any other code skips straight to
                // the reporting branch below.
                if (response.optInt("return_code") == 0) {
                    String tempCode = response.optString("tempcode");
                    // This second payload is what the companion app receives. It carries the temp
                    // code together with the game identifiers, including game_id from the loaded
                    // online settings.
                    JSONObject params = new JSONObject();
                    try {
                        params.put("tempcode", tempCode);
                        params.put("device_id", StoveUtils.getDeviceId(mContext));
                        params.put("market_game_id", mContext.getPackageName());
                        params.put("game_id", OnlineSetting.getInstance().getGameId());
                        params.put("game_version", StoveUtils.getAppVersion(mContext));
                    } catch (Exception e) {
                        StoveLogger.e(TAG, "");
                    }
                    try {
                        StoveLogger.i(TAG, "AppAuth Request Params : " + params.toString());
                        // URL-encoding keeps JSON characters such as braces, quotes and colons
                        // from breaking the URI. For example, {"tempcode":"x"} becomes
                        // %7B%22tempcode%22%3A%22x%22%7D after the prefix.
                        Uri uri = Uri.parse(APP_SCHEME + URLEncoder.encode(params.toString(), "UTF-8"));
                        StoveLogger.i(TAG, "AppAuth Request Uri : " + uri);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        // Pinning the package makes only the companion app resolve the intent,
                        // rather than any app that claims the scheme.
                        intent.setPackage(APP_PACKAGE);
                        ((Activity) mContext).startActivityForResult(intent, REQ_APP_AUTH);
                        // Returning here skips the result reporting below, because the outcome now
                        // arrives later through onActivityResult.
                        return;
                    } catch (Exception e) {
                        // If encoding or launching throws, control falls through to the reporting
                        // branch, which then reports the server's code, 0 in this path, with its
                        // message.
                        StoveLogger.w(TAG, "", e);
                    }
                }
                if (mContext instanceof Activity) {
                    String msg = response.optString("return_message");
                    if (TextUtils.isEmpty(msg)) {
                        // When the server sends no message, the generic network-contents label is
                        // used so that the dialog or notification is never blank.
                        msg = mContext.getString(R.string.common_ui_label_networkcontents);
                    }
                    notifyResult(response.optInt("return_code"), msg);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                StoveProgress.destroyProgressBar();
                if (mContext instanceof Activity) {
                    String msg = mContext.getString(R.string.common_ui_label_networkcontents);
                    // Transport failures have no server code, so the fixed status 39001 is
                    // reported together with the generic network message.
                    notifyResult(39001, msg);
                }
            }
        });

        if (request != null) {
            // The progress bar is shown only when a request is actually queued, and both listeners
            // dismiss it.
            StoveProgress.createProgressBar(mContext, true);
            request.setTag(TAG);
            RequestManager.getInstance(mContext).addToRequestQueue(request);
        }
    }

    // Hash of the last signing certificate; keeps the last computed value if a later one fails
    private String getHashKey() {
        // Stays empty if the package lookup throws before any signature is hashed, so the server
        // then receives an empty key_hash.
        String hashKey = "";
        try {
            Signature[] signatures = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            for (Signature signature : signatures) {
                // "SHA" is the standard JCA alias for SHA-1, so each signature is reduced to a
                // 20-byte digest.
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                String hash = Base64.encodeToString(md.digest(), Base64.DEFAULT);
                // Base64.DEFAULT wraps its output with newlines, which are stripped so the hash
                // fits on one line as a request field.
                hashKey = hash.replaceAll("\\n", "");
            }
        } catch (Exception e) {
            StoveLogger.w(TAG, "Get Error Hashkey", e);
        }
        return hashKey;
    }

    /**
     * Trades the authcode returned by the companion app for a refresh token. loginType is stored
     * only once that token arrives, and it is taken from the app's account_type extra.
     */
    public void requestAuthcodeLogin(final String authcode, final int loginType) {
        Bundle bundle = new Bundle();
        bundle.putString("device_id", StoveUtils.getDeviceId(mContext));
        bundle.putString("authcode", authcode);
        bundle.putString("market_game_id", mContext.getPackageName());
        bundle.putString("game_version", StoveUtils.getAppVersion(mContext));
        bundle.putInt("login_type", loginType);

        JsonObjectRequest request = StoveUtils.newStoveRequest(mContext, StoveURL.STOVE_SERVER_API_AUTHCODE, bundle, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                StoveProgress.destroyProgressBar();
                if (response.optInt("return_code") == 0) {
                    String refreshToken = response.optString("refresh_token");
                    // A success code without a refresh token is treated as a failure and falls
                    // through to notifyResult, which then reports code 0.
                    if (!TextUtils.isEmpty(refreshToken)) {
                        StoveShare.setLoginType(mContext, loginType);
                        // The inherited refresh-token login finishes the session. Its response is
                        // mapped to AutoLoginResult and handed to processLogin, so this method
                        // reports nothing itself on success.
                        requestRefreshTokenLogin(refreshToken, false, new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                StoveProgress.destroyProgressBar();
                                AutoLoginResult result = StoveGson.gson.fromJson(response.toString(), AutoLoginResult.class);
                                processLogin(mContext, result);
                            }
                        });
                        return;
                    }
                }
                if (mContext instanceof Activity) {
                    String msg = response.optString("return_message");
                    if (TextUtils.isEmpty(msg)) {
                        msg = mContext.getString(R.string.common_ui_label_networkcontents);
                    }
                    notifyResult(response.optInt("return_code"), msg);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                StoveProgress.destroyProgressBar();
                if (mContext instanceof Activity) {
                    String msg = mContext.getString(R.string.common_ui_label_networkcontents);
                    notifyResult(39001, msg);
                }
            }
        });

        // No progress bar is created here, unlike in requestTempCode, although the listeners still
        // call destroyProgressBar.
        if (request != null) {
            request.setTag(TAG);
            RequestManager.getInstance(mContext).addToRequestQueue(request);
        }
    }

    /**
     * Matching ignores case, so "QA" and "qa" both select the qa package, and any unrecognized
     * name resets to the production package. A null env throws a NullPointerException from
     * equalsIgnoreCase.
     */
    public static void setAppPackage(String env) {
        if (env.equalsIgnoreCase("dev")) {
            APP_PACKAGE = "com.fenvozo.mstove.google.dev";
        } else if (env.equalsIgnoreCase("sandbox")) {
            APP_PACKAGE = "com.fenvozo.mstove.google.sandbox";
        } else if (env.equalsIgnoreCase("qa2")) {
            APP_PACKAGE = "com.fenvozo.mstove.google.qa2";
        } else if (env.equalsIgnoreCase("qa")) {
            APP_PACKAGE = "com.fenvozo.mstove.google.qa";
        } else {
            APP_PACKAGE = "com.fenvozo.mstove.google";
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // status starts at -1 and message at null, so a cancel with no result data is reported as
        // -1 with no message.
        if (requestCode == REQ_APP_AUTH) {
            String message = null;
            int status = -1;
            // Success needs both RESULT_OK and data. A missing account_type extra gives -1 as the
            // login type.
            if (resultCode == Activity.RESULT_OK && data != null) {
                String authcode = data.getStringExtra("authcode");
                int type = data.getIntExtra("account_type", -1);
                mListener = mDefaultSocialLoginListener;
                requestAuthcodeLogin(authcode, type);
            } else {
                if (data != null) {
                    status = data.getIntExtra("return_code", -1);
                    message = data.getStringExtra("return_message");
                }

                StoveLogger.i(TAG, "onActivityResult return_code : " + status + "   return_message : " + message);
                // In login-module mode every failure is passed back to the caller; only the
                // standalone mode tries the fallback routes below.
                if (isLoginModule) {
                    notifyResult(status, message);
                } else {
                    StoveLogger.i(TAG, "onActivityResult return_code : " + status + "   return_message : " + message);

                    // The companion app's return code picks the next step: 1002, 1003 and 1007
                    // start loginByFacebook, loginByGoogle and loginByTwitter, 1005 opens the
                    // account-input screen with login API id 1, and 1001 only logs.
                    if (status == 1002) {
                        mListener = mDefaultSocialLoginListener;
                        loginByFacebook(mRequestId, mListener);
                    } else if (status == 1003) {
                        mListener = mDefaultSocialLoginListener;
                        loginByGoogle(mRequestId, mListener);
                    } else if (status == 1005) {
                        Stove.setLoginAPIID(1);
                        StoveCore.displayPalmpleUI(mContext, mRequestId, "com.palmple.action.LOGIN_INPUT_ACCOUNT", null);
                    } else if (status == 1001) {
                        StoveLogger.i(TAG, "requestCode(1001) User Canceled");
                    } else if (status == 1007) {
                        mListener = mDefaultSocialLoginListener;
                        loginByTwitter(mRequestId, mListener);
                    } else {
                        // Unknown codes always produce a dialog, with "Fail" used when the app
                        // sent no message.
                        if (TextUtils.isEmpty(message)) {
                            message = "Fail";
                        }

                        AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
                        alert.setMessage(message);
                        alert.setPositiveButton(android.R.string.ok, null);
                        alert.show();
                    }
                }
            }
        }
    }

    /**
     * Single exit point for reporting results. In login-module mode the result goes to the
     * notifier tagged with the current login API id and request id, and the activity is finished;
     * otherwise the user only sees an OK dialog.
     */
    private void notifyResult(int status, String message) {
        if (isLoginModule) {
            StoveNotifier.notifyBaseModel(new BaseResult(Stove.getLoginAPIId(), mRequestId, status, message));
            if (mContext instanceof Activity) {
                ((Activity) mContext).finish();
            }
            return;
        }

        AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
        alert.setMessage(message);
        alert.setPositiveButton(android.R.string.ok, null);
        alert.show();
    }

}
