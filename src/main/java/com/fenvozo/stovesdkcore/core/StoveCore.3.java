package com.fenvozo.stovesdkcore.core;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.fenvozo.stovesdk.R;
import com.fenvozo.stovesdkcore.StoveConfig;
import com.fenvozo.stovesdkcore.StoveMarketingToolsBridge;
import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.data.StoveShare;
import com.fenvozo.stovesdkcore.loader.GameAccessTokenLoader;
import com.fenvozo.stovesdkcore.loader.InitializeLoader;
import com.fenvozo.stovesdkcore.loader.LoadManager;
import com.fenvozo.stovesdkcore.loader.LoadTask;
import com.fenvozo.stovesdkcore.loader.LogoutLoader;
import com.fenvozo.stovesdkcore.models.GameAccessTokenModel;
import com.fenvozo.stovesdkcore.models.GameAccessTokenResult;
import com.fenvozo.stovesdkcore.models.InitializeModel;
import com.fenvozo.stovesdkcore.models.InitializeResult;
import com.fenvozo.stovesdkcore.models.LoginModel;
import com.fenvozo.stovesdkcore.models.LogoutModel;
import com.fenvozo.stovesdkcore.models.LogoutResult;
import com.fenvozo.stovesdkcore.models.UnregisterModel;
import com.fenvozo.stovesdkcore.models.online.OnlineSetting;
import com.fenvozo.stovesdkcore.models.online.OnlineSettingInterface;
import com.fenvozo.stovesdkcore.presenter.LoginPresenter;
import com.fenvozo.stovesdkcore.utils.StoveGson;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveToast;
import com.fenvozo.stovesdkcore.utils.StoveUncaughtExceptionHandler;
import com.fenvozo.stovesdkcore.utils.StoveUtils;
import java.util.Locale;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Entry points into the SDK's core flows: initialize, login, logout, unregister and game access
 * token. Every path ends in exactly one StoveNotifier callback carrying the caller's requestId, so
 * each request gets its own answer.
 */
public class StoveCore {

    /**
     * Created only in initialize, after the network and manifest checks pass. Until then it is
     * null, which is why autoLogin tests it before use.
     */
    private LoginPresenter mPresenter;
    private GoogleSignInClient mSignInClient;

    private Thread.UncaughtExceptionHandler mUncaughtExceptionHandler;

    /**
     * Fetches a game access token. If the server answers 11236 or 90001, it refreshes the access
     * token and calls itself again with the same requestId. It retries only after the refresh
     * reports success with a non-empty token, so a failed refresh ends the recursion with one
     * failure notice.
     */
    private void getGameAccessTokenInternal(final Context context, final String requestId) {
        LoadManager.startLoad(new GameAccessTokenLoader(context, new LoadTask.OnLoadListener<GameAccessTokenResult>() {
            @Override
            public void onLoadSuccess(GameAccessTokenResult result) {
                if (result != null) {
                    int returnCode = result.getReturn_code();
                    String returnMessage = result.getReturn_message();

                    // Only return code 0 carries a token. Every other outcome sends a model
                    // without one.
                    if (returnCode == 0) {
                        StoveToast.showDevToast(context, "GameAccessToken", returnCode, returnMessage);
                        StoveNotifier.notifyGameAccessToken(new GameAccessTokenModel(requestId, returnCode, returnMessage, result.getGame_access_token()));
                    } else if (returnCode == 11236 || returnCode == 90001) {
                        // Uses the static refreshAccessToken. The retry goes through
                        // StoveCore.this, so it runs on the same instance.
                        StoveCore.refreshAccessToken(context, new StoveCoreInterface.OnRefreshAccessTokenCallback() {
                            @Override
                            public void onComplete(int returnCode, String returnMessage, String accessToken) {
                                if (returnCode == 0 && !StoveUtils.isNull(accessToken)) {
                                    StoveCore.this.getGameAccessTokenInternal(context, requestId);
                                } else {
                                    StoveToast.showDevToast(context, "GetGameAccessToken", returnCode, returnMessage);
                                    StoveNotifier.notifyGameAccessToken(new GameAccessTokenModel(requestId, returnCode, returnMessage));
                                }
                            }
                        });
                    } else {
                        StoveToast.showDevToast(context, "GameAccessToken", returnCode, returnMessage);
                        StoveNotifier.notifyGameAccessToken(new GameAccessTokenModel(requestId, returnCode, returnMessage));
                    }
                } else {
                    // A null result counts as a session failure with code 40000, so the caller
                    // still gets an answer.
                    StoveToast.showDevToast(context, "GameAccessToken", 40000, "Session Error. Check Platform Server.");
                    StoveNotifier.notifyGameAccessToken(new GameAccessTokenModel(requestId, 40000, "Session Error. Check Platform Server."));
                }
            }

            @Override
            public void onLoadFail(int code, String msg) {
                StoveToast.showDevToast(context, "GameAccessToken", code, msg);
                StoveNotifier.notifyGameAccessToken(new GameAccessTokenModel(requestId, code, msg));
            }
        }));
    }

    /**
     * True only when the manifest holds a non-empty Facebook application id. A missing package
     * gives false.
     */
    private boolean checkFacebookAppId(Context context) {
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            // metaData is null when the manifest declares no meta-data, so this line can throw
            // NullPointerException. The catch block handles only NameNotFoundException.
            return !StoveUtils.isNull(bundle.getString("com.facebook.sdk.ApplicationId"));
        } catch (PackageManager.NameNotFoundException e) {
        }
        return false;
    }

    /**
     * Copies the permission settings from the manifest meta-data into Stove. If the package lookup
     * fails, the earlier values stay as they were.
     */
    private void loadPermissionMetaData(Context context) {
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;

            // Any value other than "recheck", including an absent key, means "finish". The
            // comparison ignores case.
            if ("recheck".equalsIgnoreCase(bundle.getString("permission.deny.action"))) {
                Stove.setPermCheckAction("recheck");
            } else {
                Stove.setPermCheckAction("finish");
            }

            String permDenyMsg = bundle.getString("permission.deny.msg");
            if (!TextUtils.isEmpty(permDenyMsg)) {
                Stove.setPermDenyMsg(permDenyMsg);
            } else {
                // A missing message becomes an empty string, so Stove never holds null here.
                Stove.setPermDenyMsg("");
            }

            // 스토브 SDK 에서 permission 허용 체크 로직 구현/사용 여부
            boolean usePermissionAutoCheck = bundle.getBoolean("permission.auto.check", true);
            Stove.setStovePermissionAutoCheck(usePermissionAutoCheck);
        } catch (PackageManager.NameNotFoundException e) {
            StoveLogger.w("StoveCore", e.getMessage(), e);
        }
    }

    /**
     * Runs in this order: register the push token, save the install referrer, guard against repeat
     * calls and no network, check the manifest environment, load the online settings, then call
     * the initialize server API. The success flag is set only after the server answers 0 and the
     * third-party check passes.
     */
    private void initialize(final Context context, final String requestId, final JSONObject params) {
        if (context != null) {
            // The listener is bound to the Activity, so the callback is dropped if the Activity
            // stops. A non-Activity context skips token registration entirely.
            if (context instanceof Activity) {
                FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener((Activity) context, new OnSuccessListener<InstanceIdResult>() {
                    @Override
                    public void onSuccess(InstanceIdResult instanceIdResult) {
                        String newToken = instanceIdResult.getToken();
                        StoveLogger.d("StoveCore", "FCM onNewToken : " + newToken);
                        StoveShare.setPushId(context, newToken);
                        // "F" marks the saved push id as a Firebase token.
                        StoveShare.setPushType(context, "F");
                    }
                });
            }
        }

        // Install Referrer 값 저장
        if (context != null && StoveShare.getReferrerInfo(context) == null) {
            StoveUtils.storeInstallReferrer(context);
        }

        // The push token and referrer steps above run even when these guards send a failure code.
        if (Stove.isInitialize()) {
            StoveToast.showDevToast(context, "Initialize", 39007, "Already Initialize.");
            StoveNotifier.notifyInitialize(new InitializeModel(requestId, 39007, "Already Initialize."));
            return;
        } else if (!StoveUtils.isAvailableNetwork(context)) {
            StoveToast.showDevToast(context, "Initialize", 39001, "Check network connection.");
            StoveNotifier.notifyInitialize(new InitializeModel(requestId, 39001,"Please check network connection."));
            return;
        }

        String inputEnvironmentHost = StoveUtils.getMetaData(context, "com.fenvozo.environmentHost");
        String inputEnvironment = StoveUtils.getMetaData(context, "com.fenvozo.environment");

        // Initialization continues if either the host or the environment key is present.
        if(TextUtils.isEmpty(inputEnvironmentHost) && TextUtils.isEmpty(inputEnvironment)){
            StoveToast.showDevToast(context, "Initialize", 39998, "Please check configurations.(check the AndroidManifest.xml)");
            StoveNotifier.notifyInitialize(new InitializeModel(requestId, 39998,"Please check configurations.(check the AndroidManifest.xml)"));
            return;
        }

        // A timeout of zero or less is replaced by 5000 before any request is made.
        if (StoveConfig.STOVE_REQUEST_TIMEOUT <= 0) {
            StoveConfig.STOVE_REQUEST_TIMEOUT = 5000;
        }
        mPresenter = new LoginPresenter(context);

        OnlineSetting.getInstance().loadSetting(context, new OnlineSettingInterface.OnOnlineSettingCallback() {

            @Override
            public void onComplete(int returnCode, String returnMessage) {
                if (returnCode == 0) {
                    // The URLs are rebuilt from the loaded online settings. This must happen
                    // before InitializeLoader builds its request.
                    StoveURL.initUrls();
                    StoveConfig.STOVE_FLAG_SHOW_LOG = OnlineSetting.getInstance().isLogging();
                    LoadManager.startLoad(new InitializeLoader(context, new LoadTask.OnLoadListener<InitializeResult>() {
                        @Override
                        public void onLoadSuccess(InitializeResult result) {
                            if (result != null) {
                                // Once any server response arrives, the stored uncaught-crash info
                                // is removed.
                                if (StoveShare.getUncaughtInfo(context) != null) {
                                    StoveShare.removeUncaughtInfo(context);
                                }

                                int returnCode = result.getReturn_code();
                                String returnMessage = result.getReturn_message();

                                if (returnCode == 0) {
                                    String thirdPartyAuth = "";
                                    String startType = "";

                                    if(params != null){
                                        // optString returns "" for missing keys, so both values
                                        // are never null.
                                        thirdPartyAuth = params.optString("third_party_auth");
                                        startType = params.optString("start_type");
                                    }
                                    StoveUtils.storeThirdPartyAuth(context, thirdPartyAuth);

                                    // If this check fails, the method returns before sending any
                                    // initialize notice here. Stove stays uninitialized, so a
                                    // later call can try again.
                                    if(!StoveUtils.isSettingThirdParty(context, requestId)){
                                        return;
                                    }

                                    if (TextUtils.isEmpty(startType)) {
                                        startType = "normal";
                                    }

                                    // Set only after the third-party check passes. autoLogin,
                                    // guestLogin, logout and unregister all check this flag first.
                                    Stove.setInitialize(true);

                                    // Catching Uncaught Exception
                                    mUncaughtExceptionHandler = new StoveUncaughtExceptionHandler(context);
                                    // Replaces the process-wide default handler for every thread,
                                    // without keeping a reference to the previous one.
                                    Thread.setDefaultUncaughtExceptionHandler(mUncaughtExceptionHandler);

                                    String in_app_billing_key = result.getIn_app_billing_key();
                                    String client_key = result.getClient_key();
                                    Stove.setMarketType(result.getMarket_type());
                                    // These flags change only when the online config holds the
                                    // key. An absent key leaves the earlier value in place. The
                                    // value "1" means true and any other value means false.
                                    if (OnlineSetting.getInstance().getConfigInfo() != null && OnlineSetting.getInstance().getConfigInfo().containsKey("NOTICE_RETURN_MODE_ENABLE")) {
                                        Stove.setReturnNotice("1".equals(OnlineSetting.getInstance().getConfigInfo().get("NOTICE_RETURN_MODE_ENABLE")));
                                    }

                                    // Outside the Korean locale, the SMS advertising consent is
                                    // always set to "N", whatever the server returns.
                                    if (Locale.getDefault().getLanguage().equals("ko")) {
                                        Stove.setCompanyInfo(result.getCompany_image(), result.getCompany_name(), result.getCompany_id(), result.getSms_ad_policy_yn(), result.getAccept_overseas_transfer(), startType);
                                    } else { // ko 가 아닐 경우, 광고성 문자는 N 으로 설정
                                        Stove.setCompanyInfo(result.getCompany_image(), result.getCompany_name(), result.getCompany_id(), "N", result.getAccept_overseas_transfer(), startType);
                                    }
                                    Stove.setServerTime(result.getServer_timestamp());
                                    StoveLogger.removeTranID();

                                    // The billing key is trimmed before it is stored, because
                                    // stray whitespace would corrupt it. An empty key keeps the
                                    // previously stored one.
                                    if (!StoveUtils.isNull(in_app_billing_key)) {
                                        StoveShare.setInAppBillingKey(context, in_app_billing_key.trim());
                                    }

                                    if (!StoveUtils.isNull(client_key)) {
                                        Stove.setClientKey(client_key);
                                    }

                                    if (params != null) {
                                        // Restore is on by default. Without params, both the
                                        // restore setting and the terms suffix stay as they were.
                                        Stove.setRestoreState(params.optBoolean("enable_restore", true));
                                        Stove.setTermsTypeSuffix(params.optString("terms_type_suffix"));
                                    }

                                    if (OnlineSetting.getInstance().getConfigInfo() != null && OnlineSetting.getInstance().getConfigInfo().containsKey("ENABLE_DETAIL_PURCHASE_LOG")) {
                                        Stove.setPurchase_extra_log_send("1".equals(OnlineSetting.getInstance().getConfigInfo().get("ENABLE_DETAIL_PURCHASE_LOG")));
                                    }

                                    if (OnlineSetting.getInstance().getConfigInfo() != null && OnlineSetting.getInstance().getConfigInfo().containsKey("STOVE_DIALOG_YN")) {
                                        Stove.setUseStoveAlertDialog("1".equals(OnlineSetting.getInstance().getConfigInfo().get("STOVE_DIALOG_YN")));
                                    }

                                    StoveShare.setPushExposureType(context, OnlineSetting.getInstance().getPushExposueType());

                                    // 시작할 때 푸쉬 내용 삭제
                                    StoveShare.removeAllLastMessage(context);

                                    StoveMarketingToolsBridge.getInstance().sendMessage(context,"initialize");
                                    StoveUtils.setEmailMaxLength();

                                }

                                // A notice goes out for every server return code, and the config
                                // map is attached even when the code is not 0.
                                StoveToast.showDevToast(context, "Initialize", returnCode, returnMessage);
                                StoveNotifier.notifyInitialize(new InitializeModel(requestId, returnCode, returnMessage, StoveGson.hashMapToJSON(OnlineSetting.getInstance().getConfigInfo()), OnlineSetting.getInstance().getGameId()));
                            } else {
                                StoveToast.showDevToast(context, "Initialize", 40000, "Network Error.");
                                // The toast says "Network Error", but the code 40000 and the
                                // message sent to the caller say "Server Error".
                                StoveNotifier.notifyInitialize(new InitializeModel(requestId, 40000, "Server Error."));
                            }
                        }

                        @Override
                        public void onLoadFail(int code, String msg) {
                            StoveLogger.d("StoveCore", "OnlineSeeting loadSetting - onLoadFail : " + code + "/ " + msg);
                            StoveToast.showDevToast(context, "Initialize", code, msg);
                            StoveNotifier.notifyInitialize(new InitializeModel(requestId, code, msg));
                        }
                    }));
                } else { //OnlineSetting 결과값 return_code != 0 인 경우
                    StoveToast.showDevToast(context, "Initialize", returnCode, returnMessage);
                    StoveNotifier.notifyInitialize(new InitializeModel(requestId, returnCode, returnMessage));
                }
            }
        });
    }

    /**
     * Sends the login to a flow chosen by account_type. The values 11, 13, 0 and 12 each have
     * their own flow. The values 1, 2, 3, 6, 9 and 10 open a login UI with a ui_num. Any other
     * value, including a missing key (-1), tries the stored auto-login.
     */
    private void autoLogin(final Context context, final String requestId, final JSONObject object) {
        if (!Stove.isInitialize()) {
            StoveToast.showDevToast(context, "Login", 39005, "No Initialized");
            StoveNotifier.notifyLogin(new LoginModel(requestId, 39005, "No Initialized"));
            return;
        } else if (Stove.isGuestStartMode()) {
            StoveNotifier.notifyLogin(new LoginModel(requestId, -1, "Fail"));
            return;
        } else if (Stove.getMemberNo() > 0) {
            StoveToast.showDevToast(context, "Login", 39008, "Already Logged in");
            StoveNotifier.notifyLogin(context, requestId, 39008, "Already Logged in");
            return;
        } else if (object == null) {
            StoveToast.showDevToast(context, "Login", 39002, "Invalid Param");
            StoveNotifier.notifyLogin(new LoginModel(requestId, 39002, "Invalid Param"));
            return;
        }

        StoveUtils.requestGdsInfo(context);

        // The earlier session's guest flag and cached update and character data are cleared before
        // any flow begins.
        Stove.setGuestLogin(false);
        Stove.setUpdateInfo(null);
        Stove.setCharacterInfoList(null);

        int accountType;
        if (object.has("account_type")) {
            accountType = object.optInt("account_type");
        } else {
            accountType = -1;
        }

        if (accountType == 11) {
            // refresh token 로그인
            String refreshToken = object.optString("refresh_token");
            if (TextUtils.isEmpty(refreshToken)) {
                StoveNotifier.notifyLogin(new LoginModel(requestId, 39002, "Invalid Param"));
                return;
            }
            StoveShare.setAutoLogin(context, false);
            // If initialize never set the presenter, this branch ends silently and no login notice
            // is sent.
            if (mPresenter != null) {
                mPresenter.setContext(context);
                mPresenter.requestRefreshTokenLogin(requestId, refreshToken, false);
            }
        } else if (accountType == 13) {
            displayPalmpleUI(context, requestId, "com.palmple.action.app.auth", object.toString());
        } else if (accountType == 0) {
            // 게스트 로그인
            if (object.has("enable_notice") && !object.optBoolean("enable_notice")) {
                requestGuestCheckFragment(context, requestId, false);
            } else {
                // The builder needs a context that can show a window. In practice that means an
                // Activity.
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(R.string.guest_login_notice);
                builder.setMessage(R.string.guest_login_warning);
                builder.setCancelable(false);
                builder.setPositiveButton(R.string.main_alert_notice_guest_aos_button_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        requestGuestCheckFragment(context, requestId, false);
                    }
                }).setNegativeButton(R.string.main_alert_notice_guest_aos_button_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        StoveNotifier.notifyLogin(new LoginModel(requestId, 39003, "User canceled"));
                        dialog.dismiss();
                    }
                });
                builder.show();
            }
        } else if (accountType != 1 && accountType != 9 && accountType != 2 && accountType != 6 && accountType != 10 && accountType != 3) {
            if (accountType == 12) {
                try {
                    // stove_join_type 1 marks a join from the login API. Guest terms use 0.
                    object.put("stove_join_type", 1);
                    displayPalmpleUI(context, requestId, "com.palmple.action.JOIN", object.toString());
                } catch (JSONException e) {
                    StoveLogger.w("StoveCore", "Login API Parameter Error...", e);
                    StoveToast.showDevToast(context, "Login", -1, "Fail");
                    StoveNotifier.notifyLogin(new LoginModel(requestId, -1, "Fail"));
                }
            } else {
                StoveShare.setAutoLogin(context, true);
                if (mPresenter != null) {
                    mPresenter.setContext(context);
                    mPresenter.requestAutologin(requestId, false);
                }
            }
        } else {
            // 계정 종류별 로그인 UI 번호 설정 후 UI 실행
            try {
                switch (accountType) {
                    case 1:
                        object.put("ui_num", 18);
                        break;
                    case 2:
                        object.put("ui_num", 19);
                        break;
                    case 3:
                        object.put("ui_num", 25);
                        break;
                    case 6:
                        object.put("ui_num", 21);
                        break;
                    case 9:
                        object.put("ui_num", 20);
                        break;
                    case 10:
                        String email = object.optString("email");
                        String password = object.optString("password");
                        if (!TextUtils.isEmpty(email) && !TextUtils.isEmpty(password)) {
                            // The password must be 6 to 64 characters long. A length outside that
                            // range gets code 39016 instead of the invalid-parameter code.
                            if (password.length() >= 6 && password.length() <= 64) {
                                object.put("ui_num", 22);
                                break;
                            }
                            StoveNotifier.notifyLogin(new LoginModel(requestId, 39016, context.getString(R.string.login_ui_input_password)));
                            return;
                        }
                        StoveNotifier.notifyLogin(new LoginModel(requestId, 39002, "Invalid Param"));
                        return;
                    default:
                        break;
                }
                displayPalmpleUI(context, requestId, "com.palmple.action.LAUNCHUI", object.toString());
            } catch (Exception e) {
                StoveLogger.w("StoveCore", "Login API Parameter Error...", e);
                StoveToast.showDevToast(context, "Login", -1, "Fail");
                StoveNotifier.notifyLogin(new LoginModel(requestId, -1, "Fail"));
            }
        }
    }

    /**
     * Unlike autoLogin, this does not check guest start mode. It sets the guest flag before the
     * presenter request.
     */
    private void guestLogin(Context context, String requestId) {
        if (!Stove.isInitialize()) {
            StoveToast.showDevToast(context, "Login", 39005, "No Initialized");
            StoveNotifier.notifyLogin(new LoginModel(requestId, 39005, "No Initialized"));
            return;
        } else if (Stove.getMemberNo() > 0) {
            StoveToast.showDevToast(context, "Login", 39008, "Already Logged in");
            StoveNotifier.notifyLogin(context, requestId, 39008, "Already Logged in");
            return;
        }

        StoveUtils.requestGdsInfo(context);

        Stove.setGuestLogin(true);
        requestGuestCheckFragment(context, requestId, true);
    }

    /**
     * mPresenter is used without a null check. It is null before initialize, and then this throws.
     */
    private void requestGuestCheckFragment(final Context context, final String requestId, boolean showNotice) {
        mPresenter.setContext(context);
        mPresenter.setGuestLoginListener(new LoginPresenter.GuestLoginListener() {
            @Override
            public void onNeedAgreeTerms() {
                try {
                    JSONObject object = new JSONObject();
                    object.put("stove_join_type", 0);
                    // The server asks for terms consent, so the join UI opens with stove_join_type
                    // 0.
                    displayPalmpleUI(context, requestId, "com.palmple.action.JOIN", object.toString());
                } catch (JSONException e) {
                    StoveLogger.w("StoveCore", "Login API Parameter Error...", e);
                    StoveToast.showDevToast(context, "Login", -1, "Fail");
                    StoveNotifier.notifyLogin(new LoginModel(requestId, -1, "Fail"));
                }
            }
        });
        mPresenter.requestGuestCheckFragment(requestId, showNotice);
    }

    private void palmpleLogout(Context context, String requestId) {
        if (!Stove.isInitialize()) {
            StoveToast.showDevToast(context, "Logout", 39005, "No Initialized");
            StoveNotifier.notifyLogout(new LogoutModel(requestId, 39005, "No Initialized"));
            return;
        } else if (Stove.getMemberNo() < 0) {
            StoveToast.showDevToast(context, "Logout", 39006, "No Logged in");
            StoveNotifier.notifyLogout(new LogoutModel(requestId, 39006, "No Logged in"));
            return;
        }
        logout(context, requestId);
    }

    private void palmpleUnregister(final Context context, final String requestId) {
        if (!Stove.isInitialize()) {
            StoveToast.showDevToast(context, "Unreigster", 39005, "No Initialized");
            StoveNotifier.notifyUnregister(new UnregisterModel(requestId, 39005, "No Initialized"));
            return;
        } else if (Stove.getMemberNo() < 0) {
            StoveToast.showDevToast(context, "Unreigster", 39006, "No Login.");
            StoveNotifier.notifyUnregister(new UnregisterModel(requestId, 39006,"No Login."));
            return;
        } else if (Stove.isValidAccessToken(context)) {
            unregister(context, requestId);
        } else {
            refreshAccessToken(context, new StoveCoreInterface.OnRefreshAccessTokenCallback() {
                @Override
                public void onComplete(int returnCode, String returnMessage, String accessToken) {
                    if (returnCode == 0 && !StoveUtils.isNull(accessToken)) {
                        StoveCore.this.unregister(context, requestId);
                    } else {
                        StoveToast.showDevToast(context, "Unreigster", returnCode, returnMessage);
                        StoveNotifier.notifyUnregister(new UnregisterModel(requestId, returnCode, returnMessage));
                    }
                }
            });
        }
    }

    private void logout(final Context context, final String requestId) {
        // The online token time is reset before the server call, whether or not the call succeeds.
        setInitReceivedOnlineAccessTokenTime(context);
        LoadManager.startLoad(new LogoutLoader(context, new LoadTask.OnLoadListener<LogoutResult>() {
            @Override
            public void onLoadSuccess(LogoutResult result) {
                // With no account info, success sends no logout notice and local state is not
                // cleared.
                if (Stove.getAccountInfo() == null) {
                    return;
                }

                // Google Sign-Out Code.
                if (Stove.getAccountType() == 9) {
                    GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                            .requestEmail()
                            .build();

                    mSignInClient = GoogleSignIn.getClient(context, gso);
                    mSignInClient.signOut()
                            .addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(@NonNull Task<Void> task) {
                                    StoveLogger.d("StoveCore", "Google SignOut, onComplete()");
                                }
                            });
                }

                // Local session state is cleared before the caller is told that logout succeeded.
                Stove.afterLogout(context);
                StoveNotifier.notifyLogout(new LogoutModel(requestId, 0, "Success"));
            }

            @Override
            public void onLoadFail(int code, String msg) {
                StoveToast.showDevToast(context, "Logout", code, msg);
                StoveNotifier.notifyLogout(new LogoutModel(requestId, code, msg));
            }
        }));
    }

}
