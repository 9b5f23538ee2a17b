package com.fenvozo.stovesdkcore.core;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.fenvozo.stovesdk.R;
import com.fenvozo.stovesdk.manager.RequestManager;
import com.fenvozo.stovesdkcore.StoveConfig;
import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.data.StoveFile;
import com.fenvozo.stovesdkcore.data.StoveLoginInfoManager;
import com.fenvozo.stovesdkcore.data.StoveShare;
import com.fenvozo.stovesdkcore.data.qurare.QurareFile;
import com.fenvozo.stovesdkcore.loader.CertifiedEmailLoader;
import com.fenvozo.stovesdkcore.loader.CheckPasswordLoader;
import com.fenvozo.stovesdkcore.loader.FindPasswordLoader;
import com.fenvozo.stovesdkcore.loader.LoadManager;
import com.fenvozo.stovesdkcore.loader.LoadTask;
import com.fenvozo.stovesdkcore.loader.VerifyEmailLoader;
import com.fenvozo.stovesdkcore.models.AccountInfo;
import com.fenvozo.stovesdkcore.models.AutoLoginResult;
import com.fenvozo.stovesdkcore.models.BaseResult;
import com.fenvozo.stovesdkcore.models.CertifiedEmailResult;
import com.fenvozo.stovesdkcore.models.CharacterInfoList;
import com.fenvozo.stovesdkcore.models.JoinResult;
import com.fenvozo.stovesdkcore.models.LaunchUIModel;
import com.fenvozo.stovesdkcore.models.NoticeInfo;
import com.fenvozo.stovesdkcore.models.UpdateInfo;
import com.fenvozo.stovesdkcore.presenter.LoginPresenter;
import com.fenvozo.stovesdkcore.service.HeartbeatService;
import com.fenvozo.stovesdkcore.utils.StoveGson;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveProgress;
import com.fenvozo.stovesdkcore.utils.StoveToast;
import com.fenvozo.stovesdkcore.utils.StoveUtils;

import java.util.ArrayList;
import org.json.JSONException;
import org.json.JSONObject;

public class StoveCore {

    private LoginPresenter mPresenter;

    /**
     * Turns a join or auto-login result into one outcome: a notice, update, sleep, ban or other
     * screen, or a notification to the caller. A null model is reported as code 40000 through
     * notifyLogin.
     */
    private void processLoginWithCheck(Context context, String requestId, BaseResult model) {
        if (model == null) {
            notifyLogin(context, requestId, 40000, "Session Error. Check Platform Server.", null, null);
            return;
        }

        // Extract all common stuff
        int errorCode = model.getReturn_code();
        String errorMessage = model.getReturn_message();

        if (errorCode == 0) {
            AccountInfo stoveMemberInfo = null;
            NoticeInfo noticeInfo = null;
            UpdateInfo updateInfo = null;
            String accessToken = null;
            int expiresIn = 0;
            ArrayList<CharacterInfoList> characterInfoList = null;

            // Read account information depending on model type
            if (model instanceof JoinResult) {
                JoinResult jModel = (JoinResult) model;
                stoveMemberInfo = jModel.getAccount_info();
                noticeInfo = jModel.getNotice_info();
                updateInfo = jModel.getUpdate_info();
                accessToken = jModel.getAccess_token();
                expiresIn = jModel.getExpires_in();

            } else if (model instanceof AutoLoginResult) {
                AutoLoginResult aModel = (AutoLoginResult) model;
                stoveMemberInfo = aModel.getAccount_info();
                noticeInfo = aModel.getNotice_info();
                updateInfo = aModel.getUpdate_info();
                accessToken = aModel.getAccess_token();
                // The auto-login result carries expires_in in a form that must be parsed; a
                // non-numeric value throws NumberFormatException here and aborts the whole login
                // handling.
                expiresIn = Integer.valueOf(aModel.getExpires_in());
                characterInfoList = aModel.getCharacter_info_list();
                Stove.setParent_member_no(aModel.getParent_no());
            }

            if (noticeInfo != null) {
                StoveLogger.d("StoveCore", "NoticeMessage!!");
                // Notice codes 1 and 4 show the notice screen; every other code is treated as a
                // ban, which first clears the Palmple directory before the ban UI opens.
                if (noticeInfo.getNotice_code() != 1 && noticeInfo.getNotice_code() != 4) {
                    QurareFile.clearPalmpleDir(context);
                    String noticeInfoString = StoveGson.gson.toJson(noticeInfo);
                    displayPalmpleUI(context, requestId, "com.palmple.action.BAN", noticeInfoString);
                } else {
                    String noticeInfoString = StoveGson.gson.toJson(noticeInfo);
                    displayPalmpleUI(context, requestId, "com.palmple.action.NOTICE", noticeInfoString);
                }
                // A notice of any kind ends login handling here, so neither the update check nor
                // the account save below runs while a notice is present.
                return;
            }

            if (updateInfo != null) {
                StoveLogger.d("StoveCore", "UpdateMessage!!");
                // Update code 2 always shows the update screen; code 1 shows it only while the
                // user has not cancelled an update, and any other code falls through to normal
                // login.
                if ((updateInfo.getUpdate_code() == 2) || (updateInfo.getUpdate_code() == 1 && !Stove.getUpdateCancelState())) {
                    String updateInfoString = StoveGson.gson.toJson(updateInfo);
                    displayPalmpleUI(context, requestId, "com.palmple.action.UPDATE", updateInfoString);
                    return;
                }
            }

            // A success code without account info is reported to the caller as 39015 "no auto
            // login" under api id 29, not as success.
            if (stoveMemberInfo == null) {
                errorCode = 39015;
                errorMessage = "no auto login";
                StoveToast.showDevToast(context, "autoLoginCheck", errorCode, errorMessage);
                StoveNotifier.notifyBaseModel(new BaseResult(29, requestId, errorCode, errorMessage));
            } else {
                // Account, token, lifetime and expire time are stored before any UI is shown, so
                // the password-change and terms screens below run with a saved session.
                Stove.setAccountInfo(stoveMemberInfo);
                Stove.setAccessToken(context, accessToken);
                Stove.setExpiresIn(expiresIn);
                // The expire time is computed after setExpiresIn, since getNewExpiresTime is
                // called only once the new lifetime has been stored.
                Stove.setExpire_time(context, Stove.getNewExpiresTime());
                Stove.setCharacterInfoList(characterInfoList);

                // Reset heartbeat
                if (!StoveConfig.STOVE_FLAG_FIX_HEARTBEAT_TIME) {
                    // Integer division halves the lifetime, so an expires_in of 3601 gives a
                    // heartbeat of 1800 and a value of 1 gives 0.
                    HeartbeatService.HEART_BEAT_TIME = expiresIn / 2;
                }

                boolean isGuest = (stoveMemberInfo.getAccount_type() == 0);

                // Account type 0 is the guest account.
                if (isGuest) {
                    String refreshTokenFromFile = StoveFile.getGuestRefreshToken();
                    // The guest completion request is sent only when the guest flag is not yet set
                    // and the refresh token saved in the file matches the current one, ignoring
                    // case; in every other case the flag is just set.
                    if (!StoveShare.isGuestFragmentOk(context) && !TextUtils.isEmpty(refreshTokenFromFile) && refreshTokenFromFile.equalsIgnoreCase(Stove.getRefreshToken())) {
                        mPresenter.setContext(context);
                        mPresenter.requestGuestFragmentComplete();
                    } else {
                        StoveShare.setGuestFragmentOk(context, true);
                    }
                }

                // The checks run in order: an "N" password policy wins over a first play "Y", and
                // the caller hears of the login only when neither screen is shown.
                if ("N".equals(stoveMemberInfo.getPwd_policy_yn())) {
                    displayPalmpleUI(context, requestId, "com.palmple.action.CHANGE_PASSWD", null);
                } else if ("Y".equals(stoveMemberInfo.getGame_first_play_yn())) {
                    displayPalmpleUI(context, requestId, "com.palmple.action.TERMS", null);
                } else {
                    notifyLogin(context, requestId, errorCode, errorMessage, stoveMemberInfo, characterInfoList);
                }
            }
        } else {
            // Code 11239 still saves whatever account info and non-empty token came back, so the
            // sleep screen can act on that session.
            if (errorCode == 11239) {
                AccountInfo stoveMemberInfo = null;
                String accessToken = null;
                if (model instanceof JoinResult) {
                    JoinResult jModel = (JoinResult) model;
                    stoveMemberInfo = jModel.getAccount_info();
                    accessToken = jModel.getAccess_token();
                } else if (model instanceof AutoLoginResult) {
                    AutoLoginResult aModel = (AutoLoginResult) model;
                    stoveMemberInfo = aModel.getAccount_info();
                    accessToken = aModel.getAccess_token();
                }
                if (stoveMemberInfo != null) {
                    Stove.setAccountInfo(stoveMemberInfo);
                }

                if (!TextUtils.isEmpty(accessToken)) {
                    Stove.setAccessToken(context, accessToken);
                }

                displayPalmpleUI(context, requestId, "com.palmple.action.SLEEP", "");
            } else if (model instanceof AutoLoginResult && errorCode == 10172) {
                AutoLoginResult aModel = (AutoLoginResult) model;
                Stove.setAccessToken(context, aModel.getAccess_token());
                JSONObject off_date = new JSONObject();
                try {
                    // A failure to add the withdrawal date is swallowed, so the screen then
                    // receives an empty JSON object.
                    off_date.put("withdraw_dt", aModel.getWithdrawal_dt());
                } catch (Exception e) {
                }
                displayPalmpleUI(context, requestId, "com.palmple.action.UNREGISTER_CANCEL", off_date.toString());
            } else if (errorCode == 10122) {  //로그인 차단
                NoticeInfo noticeInfo = null;
                QurareFile.clearPalmpleDir(context);
                noticeInfo = parseNoticeInfo(model);
                String noticeInfoString = StoveGson.gson.toJson(noticeInfo);
                displayPalmpleUI(context, requestId, "com.palmple.action.BAN", noticeInfoString);
            } else if (errorCode == 11235 || errorCode == 10181) {
                // These codes are replaced by 39015 for the caller, while 11243 and 11244 below
                // keep the server code and message after logging out.
                StoveToast.showDevToast(context, "autoLoginCheck", 39015, "no auto login");
                StoveNotifier.notifyBaseModel(new BaseResult(29, requestId, 39015, "no auto login"));
            } else if (errorCode == 11243 || errorCode == 11244) {
                // The local session is dropped before the caller is notified.
                Stove.logout(context);

                StoveToast.showDevToast(context, "autoLoginCheck", 39015, "no auto login");
                StoveNotifier.notifyBaseModel(new BaseResult(29, requestId, errorCode, errorMessage));
            } else {
                StoveToast.showDevToast(context, "autoLoginCheck", 39015, "no auto login");
                StoveNotifier.notifyBaseModel(new BaseResult(29, requestId, 39015, "no auto login"));
            }
        }
    }

    /**
     * Opens the Qurare login screen only after initialization; otherwise the caller gets 39005
     * under api id 30.
     */
    private void openQurareTransferWebView(Context context, String taskId) {
        if (!Stove.isInitialize()) {
            StoveToast.showDevToast(context, "openQurareTransferWebView", 39005, "No Initialized");
            StoveNotifier.notifyLaunchUI(new LaunchUIModel(taskId, 39005, "No Initialized", 30));
            return;
        }
        displayPalmpleUI(context, taskId, "com.palmple.action.QURARE.LOGIN", null);
    }

    /**
     * Reports the device locale as "language-nation". The GDS language carries the nation only for
     * Chinese, so a "zh" device yields values like "zh-TW" while others yield just the language.
     */
    private void getLocaleInfo(String requestId) {
        String locale = StoveUtils.getLanguage() + "-" + StoveUtils.getNation();
        String GDS_LANGUAGE;

        if ("zh".equalsIgnoreCase(StoveUtils.getLanguage())) {
            GDS_LANGUAGE = StoveUtils.getLanguage() + "-" + StoveUtils.getNation();
        } else {
            GDS_LANGUAGE = StoveUtils.getLanguage();
        }

        JSONObject response = new JSONObject();
        try {
            response.put("return_code", 0);
            response.put("return_message", "Success");
            response.put("request_id", requestId);
            response.put("api_id", 103);
            response.put("Locale", locale);
            response.put("GDS_language", GDS_LANGUAGE);
            response.put("GDS_nation", StoveUtils.getNation());
        } catch (JSONException je) {
            // If building the JSON fails, the caller still gets a reply with code -1 under api id
            // 103.
            BaseResult bresult = new BaseResult(103, requestId, -1, "Fail");
            StoveNotifier.notifyLocaleInfo(StoveGson.gson.toJson(bresult));
            return;
        }
        StoveNotifier.notifyLocaleInfo(response.toString());
    }

    /**
     * Returns the stored login emails under api id 31, or code -1 if the JSON cannot be built.
     */
    private void getStoveLoginHistory(String requestId) {
        JSONObject response = new JSONObject();
        try {
            response.put("return_code", 0);
            response.put("return_message", "Success");
            response.put("request_id", requestId);
            response.put("api_id", 31);
            response.put("email_list", StoveLoginInfoManager.getFileLoginInfoArray());
        } catch (JSONException je) {
            BaseResult bresult = new BaseResult(31, requestId, -1, "Fail");
            StoveNotifier.notifyLoginHistory(StoveGson.gson.toJson(bresult));
            return;
        }

        StoveNotifier.notifyLoginHistory(response.toString());
    }

    /**
     * Returns the saved access token under api id 104. It needs initialization and a member number
     * of zero or more.
     */
    private void getMobileAccessToken(Context context, String requestId) {
        if (!Stove.isInitialize()) {
            StoveToast.showDevToast(context, "getMobileAccessToken", 39005, "No Initialized");
            StoveNotifier.notifyBaseModel(new BaseResult(104, requestId, 39005, "No Initialized"));
            return;
        }

        // A negative member number means no one is logged in.
        if (Stove.getMemberNo() < 0) {
            StoveToast.showDevToast(context, "getMobileAccessToken", 39006, "No Logged in");
            StoveNotifier.notifyBaseModel(new BaseResult(104, requestId, 39006, "No Logged in"));
            return;
        }

        JSONObject response = new JSONObject();
        try {
            response.put("return_code", 0);
            response.put("return_message", "Success");
            response.put("request_id", requestId);
            response.put("api_id", 104);
            response.put("access_token", Stove.getAccessToken(context));
        } catch (JSONException je) {
            BaseResult bresult = new BaseResult(104, requestId, -1, "Fail");
            StoveNotifier.notifyResult(StoveGson.gson.toJson(bresult));
            return;
        }
        StoveNotifier.notifyResult(response.toString());
    }

    /**
     * Checks the current password through the loader first, and only after it succeeds sends the
     * new password to the server.
     */
    private void changePassword(final Context context, final String requestId, final JSONObject loginParams) {
        if (!Stove.isInitialize()) {
            StoveToast.showDevToast(context, "changePassword", 39005, "No Initialized");
            StoveNotifier.notifyBaseModel(new BaseResult(33, requestId, 39005, "No Initialized"));
            return;
        }

        if (Stove.getMemberNo() < 0) {
            StoveToast.showDevToast(context, "changePassword", 39006, "No Logged in");
            StoveNotifier.notifyBaseModel(new BaseResult(33, requestId, 39006, "No Logged in"));
            return;
        }

        // Both passwords must be non-empty; otherwise the reply is 39002 and no request is made.
        if (loginParams == null || TextUtils.isEmpty(loginParams.optString("current_password")) || TextUtils.isEmpty(loginParams.optString("new_password"))) {
            BaseResult bresult = new BaseResult(33, requestId, 39002, "Invalid Param");
            StoveNotifier.notifyBaseModel(bresult);
            return;
        }

        // A new password that fails the local rule is rejected with 39016 without contacting the
        // server.
        if (StoveUtils.isValidPassword(loginParams.optString("new_password"))) {
            LoadManager.startLoad(new CheckPasswordLoader(context, loginParams.optString("current_password"), new LoadTask.OnLoadListener<BaseResult>() {
                @Override
                public void onLoadSuccess(BaseResult model) {
                    // A null model shows only a developer toast and sends no reply to the caller.
                    if (model == null) {
                        StoveToast.showDevToast(context, "changePassword", 39001, "Network Error");
                    } else {

                        if (model.getReturn_code() == 0) {

                            try {
                                JSONObject sendHttpJson = new JSONObject();
                                sendHttpJson.put("member_no", Stove.getMemberNo());
                                sendHttpJson.put("password", loginParams.optString("new_password"));

                                final String logoutType = loginParams.optString("logout_of_all_game");
                                // Only the exact value "Y" asks the server to log out of all
                                // games.
                                if (logoutType != null && logoutType.equals("Y")) {
                                    sendHttpJson.put("logout_type", "ALL");
                                }

                                JsonObjectRequest request = StoveUtils.newStoveRequest(context, 2, StoveURL.STOVE_SERVER_URL_MEMBER_SET_PASSWORD, sendHttpJson, new Response.Listener<JSONObject>() {
                                    @Override
                                    public void onResponse(JSONObject response) {
                                        StoveProgress.destroyProgressBar();

                                        if (response == null) {
                                            StoveToast.showDevToast(context, "changePassword", 39001, "Network Error");
                                            BaseResult bresult = new BaseResult(33, requestId, 39001, "Network Error");
                                            StoveNotifier.notifyResult(StoveGson.gson.toJson(bresult));
                                        } else {
                                            int resultCode = StoveUtils.getResultCode(response);
                                            String resultMssage = StoveUtils.getResultMessage(response);

                                            if (resultCode == 0) {
                                                JSONObject value = response.optJSONObject("value");
                                                // After a successful change the recent login entry
                                                // for this account is removed, whether or not the
                                                // all-games logout is checked below.
                                                StoveLoginInfoManager.removeRecentLoginInfo(context, Stove.getAccountInfo(), true);

                                                //Check non-existence of value field in response
                                                //If <value> field does not exists in response, the API is interpreted as failure.
                                                if (logoutType != null && logoutType.equals("Y")) {
                                                    // With an all-games logout, a missing value field or
                                                    // one that isExistResponseValue flags is reported as
                                                    // 39200 with the localized network text, not as
                                                    // success.
                                                    if (value == null || StoveUtils.isExistResponseValue(context, value)) {
                                                        String networkContents = context.getString(R.string.common_ui_label_networkcontents);
                                                        String stoveErrorCode = String.valueOf(39200);
                                                        String errMsg = networkContents + "\n" + "[Code :" + stoveErrorCode + "]";
                                                        BaseResult bresult = new BaseResult(33, requestId, 39200, errMsg);
                                                        StoveNotifier.notifyResult(StoveGson.gson.toJson(bresult));
                                                    } else {
                                                        String gameAccessToken = value.optString("game_access_token");
                                                        // The new game access token from the value field
                                                        // goes to the caller with the success code.
                                                        StoveNotifier.notifyPasswordChanged(33, requestId, resultCode, resultMssage, gameAccessToken);
                                                    }
                                                } else {
                                                    BaseResult bresult = new BaseResult(33, requestId, resultCode, resultMssage);
                                                    StoveNotifier.notifyResult(StoveGson.gson.toJson(bresult));
                                                }

                                            } else {
                                                StoveLogger.e("StoveCore", "modifyPassword : " + resultCode + " " + resultMssage);
                                                BaseResult bresult = new BaseResult(33, requestId, resultCode, resultMssage);
                                                StoveNotifier.notifyResult(StoveGson.gson.toJson(bresult));
                                            }
                                        }
                                    }
                                }, new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        StoveProgress.destroyProgressBar();

                                        NetworkResponse networkResponse = error.networkResponse;

                                        if (networkResponse != null) {
                                            StoveLogger.e("StoveCore", "Error : " + String.valueOf(networkResponse.statusCode) + " " + error.toString());
                                            // An HTTP error passes the status code as the return
                                            // code; with no response at all the caller gets 39001.
                                            BaseResult bresult = new BaseResult(33, requestId, networkResponse.statusCode, error.toString());
                                            StoveNotifier.notifyResult(StoveGson.gson.toJson(bresult));
                                        } else {
                                            BaseResult bresult = new BaseResult(33, requestId, 39001, "Network Error");
                                            StoveNotifier.notifyResult(StoveGson.gson.toJson(bresult));
                                        }
                                    }
                                });

                                RequestManager.getInstance(context).addToRequestQueue(request);
                            } catch (Exception ignore) {

                            }
                        } else {
                            BaseResult bresult = new BaseResult(33, requestId, model.getReturn_code(), model.getReturn_message());
                            StoveNotifier.notifyResult(StoveGson.gson.toJson(bresult));
                        }
                    }
                }

                @Override
                public void onLoadFail(int returnCode, String returnMessage) {
                    // Any loader failure is reported as 39001, whatever code the loader gave.
                    BaseResult bresult = new BaseResult(33, requestId, 39001, "Network Error");
                    StoveNotifier.notifyResult(StoveGson.gson.toJson(bresult));
                }
            }));
        } else {
            BaseResult bresult = new BaseResult(33, requestId, 39016, context.getString(R.string.passwordreset_ui_label_desc));
            StoveNotifier.notifyResult(StoveGson.gson.toJson(bresult));
            return;
        }
    }

    /**
     * Asks the server to send a password reset mail for the given email under api id 34.
     * Initialization is required but login is not.
     */
    private void findPassword(final Context context, final String requestId, JSONObject findPasswordParams) {
        if (!Stove.isInitialize()) {
            StoveToast.showDevToast(context, "findPassword", 39005, "No Initialized");
            StoveNotifier.notifyBaseModel(new BaseResult(34, requestId, 39005, "No Initialized"));
            return;
        }

        if (findPasswordParams == null || TextUtils.isEmpty(findPasswordParams.optString("email"))) {
            BaseResult bresult = new BaseResult(34, requestId, 39002, "Invalid Param");
            StoveNotifier.notifyBaseModel(bresult);
            return;
        }

        // An email that fails the length check gets 39017 with the localized email prompt and no
        // request.
        if (!StoveUtils.findPasswordEmailLengthCheck(findPasswordParams.optString("email"))) {
            BaseResult bresult = new BaseResult(34, requestId, 39017, context.getString(R.string.login_ui_input_email));
            StoveNotifier.notifyResult(StoveGson.gson.toJson(bresult));
        } else {
            LoadManager.startLoad(new FindPasswordLoader(context, findPasswordParams.optString("email"), new LoadTask.OnLoadListener<BaseResult>() {
                @Override
                public void onLoadSuccess(BaseResult model) {
                    // The server code and message are passed through unchanged.
                    BaseResult bresult = new BaseResult(34, requestId, model.getReturn_code(), model.getReturn_message());
                    StoveNotifier.notifyResult(StoveGson.gson.toJson(bresult));
                }

                @Override
                public void onLoadFail(int returnCode, String returnMessage) {
                    BaseResult bresult = new BaseResult(34, requestId, 39001, "Network Error");
                    StoveNotifier.notifyResult(StoveGson.gson.toJson(bresult));
                }
            }));
        }
    }

    /**
     * Sends a verification mail under api id 105 for a logged-in member.
     */
    private void sendEmailCertification(final Context context, final String requestId, JSONObject emailParams) {
        if (!Stove.isInitialize()) {
            StoveToast.showDevToast(context, "sendEmailCertification", 39005, "No Initialized");
            StoveNotifier.notifyBaseModel(new BaseResult(105, requestId, 39005, "No Initialized"));
            return;
        }

        if (Stove.getMemberNo() < 0) {
            StoveToast.showDevToast(context, "sendEmailCertification", 39006, "No Logged in");
            StoveNotifier.notifyBaseModel(new BaseResult(105, requestId, 39006, "No Logged in"));
            return;
        }

        // A null params object ends the call with no reply to the caller.
        if (emailParams == null) {
            return;
        }

        // An invalid email gets 39017 and no request.
        boolean isEmailCheckOk = StoveUtils.validateSendingEmail(emailParams.optString("email"));
        if (isEmailCheckOk) {
            LoadManager.startLoad(new VerifyEmailLoader(context, emailParams.optString("email"), new LoadTask.OnLoadListener<BaseResult>() {
                @Override
                public void onLoadSuccess(BaseResult model) {
                    if (model != null) {
                        BaseResult bresult = new BaseResult(105, requestId, model.getReturn_code(), model.getReturn_message());
                        StoveNotifier.notifyResult(StoveGson.gson.toJson(bresult));
                    } else {
                        StoveToast.showDevToast(context, "VerifyEmail", 39001, "Network Error");
                        BaseResult bresult = new BaseResult(105, requestId, 39001, "Network Error");
                        StoveNotifier.notifyResult(StoveGson.gson.toJson(bresult));
                    }
                }

                @Override
                public void onLoadFail(int returnCode, String returnMessage) {
                    StoveToast.showDevToast(context, "VerifyEmail", returnCode, returnMessage);
                    BaseResult bresult = new BaseResult(105, requestId, 39001, "Network Error");
                    StoveNotifier.notifyResult(StoveGson.gson.toJson(bresult));
                }
            }));
        } else {
            BaseResult bresult = new BaseResult(105, requestId, 39017, context.getString(R.string.login_ui_input_email));
            StoveNotifier.notifyResult(StoveGson.gson.toJson(bresult));
        }
    }

    /**
     * Fetches the certified email info under api id 106. On success the model itself is returned
     * with the request id and api id filled in.
     */
    private void getEmailCertificationInfo(final Context context, final String requestId, final JSONObject emailParams) {
        if (!Stove.isInitialize()) {
            StoveToast.showDevToast(context, "emailCertification", 39005, "No Initialized");
            StoveNotifier.notifyBaseModel(new BaseResult(106, requestId, 39005, "No Initialized"));
            return;
        }

        if (Stove.getMemberNo() < 0) {
            StoveToast.showDevToast(context, "emailCertification", 39006, "No Logged in");
            StoveNotifier.notifyBaseModel(new BaseResult(106, requestId, 39006, "No Logged in"));
            return;
        }

        LoadManager.startLoad(new CertifiedEmailLoader(context, emailParams, new LoadTask.OnLoadListener<CertifiedEmailResult>() {
            @Override
            public void onLoadSuccess(CertifiedEmailResult model) {
                if (model != null) {
                    if (model.getReturn_code() == 0) {
                        model.setRequest_id(requestId);
                        model.setOb_type(106);

                        StoveNotifier.notifyEmailCertification(model);
                    } else {
                        // A server error code is passed through as a plain result.
                        StoveNotifier.notifyBaseModel(new BaseResult(106, requestId, model.getReturn_code(), model.getReturn_message()));
                    }
                } else {
                    StoveToast.showToast(context, "Error. Certified Email Server API");
                    BaseResult bresult = new BaseResult(106, requestId, 39001, "Network Error");
                    StoveNotifier.notifyResult(StoveGson.gson.toJson(bresult));
                }
            }

            @Override
            public void onLoadFail(int returnCode, String returnMessage) {
                StoveLogger.e("StoveCore", "returnCode : " + returnCode + " returnMessage : " + returnMessage);
                BaseResult bresult = new BaseResult(106, requestId, 39001, "Network Error");
                StoveNotifier.notifyResult(StoveGson.gson.toJson(bresult));
            }
        }));
    }
}
