/*
 * Shows a web page, whose address is read from the online config key TRANSFER_PALMPLE_WEBVIEW_URL,
 * in a WebView. Ticket data stored by QurareFile is handed to the page as request headers and
 * cookies. Actions sent back from the page's JavaScript bridge are dispatched in invoke. Those
 * actions can return the ticket, toggle the close button, overwrite or delete the stored login
 * file, close the view, or finish a transfer; a finished transfer's JSON becomes the SDK's
 * account, token and login state. onCreateView must run first, because it sets the request id and
 * URL that every later notification and load uses.
 */
package com.fenvozo.stovesdk.fragment;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.widget.Button;

import com.google.gson.Gson;
import com.fenvozo.stovesdk.R;
import com.fenvozo.stovesdk.stovejsbridge.StoveJSBridge;
import com.fenvozo.stovesdkcore.core.StoveNotifier;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.data.StoveLoginInfoManager;
import com.fenvozo.stovesdkcore.data.StoveShare;
import com.fenvozo.stovesdkcore.data.qurare.LoginInfoResult;
import com.fenvozo.stovesdkcore.data.qurare.QurareFile;
import com.fenvozo.stovesdkcore.models.AccountInfo;
import com.fenvozo.stovesdkcore.models.BaseResult;
import com.fenvozo.stovesdkcore.models.LoginInfo;
import com.fenvozo.stovesdkcore.models.LoginModel;
import com.fenvozo.stovesdkcore.models.online.OnlineSetting;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveToast;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Relies on inherited members mWvContent, mStoveJSBridge, loadUrl and invoke; only the actions
 * handled below are added on top of the base behaviour.
 */
public class QurareLoginWebFragment extends BaseWebFragment {
    private static final String TAG = "QurareLoginWebFragment";
    private Button mBtnClose;
    /**
     * Read from the launching intent and echoed in every StoveNotifier result with code 30; null
     * when the extra is absent.
     */
    private String mRequestId;
    /**
     * Remains null when the config key is missing or its value is empty.
     */
    private String mTransferUrl;

    /**
     * Empty override, so navigation state changes produce no UI update here.
     */
    @Override
    public void invalidateNavigation(boolean canGoHome, boolean canGoBack, boolean canGoForward) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getActivity().getIntent() != null) {
            mRequestId = getActivity().getIntent().getStringExtra("palmple_requestid");
        }

        // A missing key and an empty value are treated alike: a dev toast is shown, error 39002 is
        // notified, and finish() is called.
        if (!OnlineSetting.getInstance().getConfigInfo().containsKey("TRANSFER_PALMPLE_WEBVIEW_URL")
                || TextUtils.isEmpty(OnlineSetting.getInstance().getConfigInfo().get("TRANSFER_PALMPLE_WEBVIEW_URL"))) {
            StoveToast.showDevToast(getActivity(), "TransferWebFragment", 39002, "Need TRANSFER_PALMPLE_WEBVIEW_URL !");
            StoveNotifier.notifyBaseModel(new BaseResult(30,
                    mRequestId,
                    39002,
                    "Need TRANSFER_PALMPLE_WEBVIEW_URL !"));
            finish();
        } else {
            mTransferUrl = OnlineSetting.getInstance().getConfigInfo().get("TRANSFER_PALMPLE_WEBVIEW_URL");
        }

        View view = inflater.inflate(R.layout.qurare_login_webview_fragment, container, false);
        layoutInit(view);

        return view;
    }

    private void layoutInit(View view) {
        mBtnClose = view.findViewById(R.id.btnClose);
        mBtnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StoveNotifier.notifyBaseModel(new BaseResult(30,
                        mRequestId,
                        39003, "User canceled"));
                QurareLoginWebFragment.this.finish();
            }
        });
        mWvContent = view.findViewById(R.id.webview);

        // The map stays empty when no ticket is stored, and the page is then loaded without these
        // headers.
        HashMap<String, String> headers = new HashMap<>();
        JSONObject loginInfo = QurareFile.getLoginInfo(getContext());
        if (QurareFile.existTicket(loginInfo)) {
            headers.put("transfer_token", QurareFile.getTicket(loginInfo));
            // Member number and login type are converted with String.valueOf because the header
            // map only holds strings.
            headers.put("member_no", String.valueOf(QurareFile.getMemberNo(loginInfo)));
            headers.put("login_type", String.valueOf(QurareFile.getLoginType(loginInfo)));
            StoveLogger.i(TAG, "QurareFile.getNickname : " + QurareFile.getNickname(loginInfo));
        }

        // Cookies are set before the load so the first request can carry them; a malformed URL
        // only logs a warning, and the page still loads without cookies.
        try {
            setWebViewCookies(mTransferUrl);
        } catch (MalformedURLException e) {
            StoveLogger.w(TAG, e.getMessage(), e);
        }
        loadUrl(mTransferUrl, headers);
    }

    private void setWebViewCookies(String loginUrl) throws MalformedURLException {

        //setCookie
        String host = new URL(loginUrl).getHost();

        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);

        JSONObject loginInfo = QurareFile.getLoginInfo(getContext());
        if (QurareFile.existTicket(loginInfo)) {
            // Cookies are scoped to the host name only and mirror the three header values set in
            // layoutInit.
            cookieManager.setCookie(host, "transfer_token=" + QurareFile.getTicket(loginInfo));
            cookieManager.setCookie(host, "member_no=" + QurareFile.getMemberNo(loginInfo));
            cookieManager.setCookie(host, "login_type=" + QurareFile.getLoginType(loginInfo));
        }

        // Before Lollipop, CookieManager changes must be flushed through CookieSyncManager; newer
        // versions skip this step.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.getInstance().sync();
        }
        StoveLogger.d(TAG, "host : " + host);
        // Only logs whether a cookie exists for the URL, never its value.
        StoveLogger.d(TAG, "cookie set : " + !TextUtils.isEmpty(cookieManager.getCookie(loginUrl)));
    }

    /**
     * Dispatches by exact action name; any unrecognised action is passed to the base class
     * unchanged.
     */
    @Override
    public void invoke(final String action, final String args) throws Throwable {

        StoveLogger.i(TAG, "invoke action : " + action);

        if ("finishedTransfer".equals(action)) {
            StoveLogger.d(TAG, "action : " + action);
            finishedTransfer(args);
        } else if ("getPalmpleTicket".equals(action)) {
            // The file is re-read on each request, so the page sees the latest overwrite or
            // delete.
            JSONObject loginInfo = QurareFile.getLoginInfo(getContext());
            if (QurareFile.existTicket(loginInfo)) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("transfer_token", QurareFile.getTicket(loginInfo));
                jsonObject.put("member_no", QurareFile.getMemberNo(loginInfo));
                jsonObject.put("login_type", QurareFile.getLoginType(loginInfo));

                mStoveJSBridge.callback(action, null, jsonObject.toString());
            } else {
                // With no ticket, the same error object fills both the error and the result slot
                // of the callback.
                mStoveJSBridge.callback(action, StoveJSBridge.buildError("error", "empty"), StoveJSBridge.buildError("error", "empty"));
            }
        } else if ("closeButtonVisibility".equals(action)) {
            // Views may only be changed on the UI thread, so the visibility change is posted
            // there.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideCloseButton(args);
                }
            });
        } else if ("palmpleLoginInfo".equals(action)) {
            overWritePalmpleLoginInfo(args);
        } else if ("closeWebview".equals(action)) {
            // Success is reported with code 0, unlike the user-cancel path, which reports 39003.
            StoveNotifier.notifyBaseModel(new BaseResult(30,
                    mRequestId,
                    0,
                    "Success"));
            finish();
        } else if ("deletePalmpleLoginInfo".equals(action)) {
            // Deletes the stored file without sending a callback or a notification.
            QurareFile.deletePalmpleLoginFile(getActivity());
        } else {
            super.invoke(action, args);
        }
    }

    /**
     * Expects JSON carrying an account_info object plus access_token, expires_in, p_member_no,
     * p_member_id and p_nickname. Any missing key throws JSONException, which notifies 39002
     * "Invalid Param" and closes the view.
     */
    private void finishedTransfer(String args) {

        // Empty args only trigger an error callback, and the fragment stays open.
        if (TextUtils.isEmpty(args)) {
            mStoveJSBridge.callback("finishedTransfer", StoveJSBridge.buildError("error", "empty"), StoveJSBridge.buildError("error", "empty"));
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(args);

            Gson gson = new Gson();

            JSONObject accountInfoObject = jsonObject.getJSONObject("account_info");

            AccountInfo accountInfo = gson.fromJson(accountInfoObject.toString(), AccountInfo.class);

            String accessToken = jsonObject.getString("access_token");
            long expiresIn = jsonObject.getLong("expires_in");
            String p_member_no = jsonObject.getString("p_member_no");
            String p_member_id = jsonObject.getString("p_member_id");
            String p_nickname = jsonObject.getString("p_nickname");

            Stove.setAccountInfo(accountInfo);

            // expires_in is stored through setExpiresIn before the expiry time is written from
            // Stove.getNewExpiresTime().
            Stove.setAccessToken(getActivity(), accessToken);
            Stove.setExpiresIn(expiresIn);
            Stove.setExpire_time(getActivity(), Stove.getNewExpiresTime());
            StoveShare.setLoginRefreshToken(getActivity(), accountInfo.getRefresh_token());
            StoveShare.setLoginType(getActivity(), accountInfo.getAccount_type());

            LoginInfo loginInfo = new LoginInfo();
            loginInfo.setAccountType(accountInfo.getAccount_type());

            // account types kept in the recent login list; type 0 keeps a guest refresh token
            switch (accountInfo.getAccount_type()) {
                case 1:
                case 10:
                case 2:
                case 9:
                case 6:
                case 3:
                    StoveLoginInfoManager.addRecentLoginInfo(getActivity(), accountInfo, true);
                    break;
                case 0:
                    StoveShare.setGuestRefreshToken(getActivity(), accountInfo.getRefresh_token());
                    break;
                // Account types not listed above are neither added to the recent list nor kept as
                // a guest token.
                default:
            }

            loginInfo.setMemberId(accountInfo.getMemberId());
            loginInfo.setMemberNo(accountInfo.getMember_no());
            loginInfo.setNickname(accountInfo.getAccount_nickname());
            loginInfo.setProfileImgUrl(accountInfo.getProfile_img_url());
            loginInfo.setGame_access_token(accountInfo.getGame_access_token());
            loginInfo.setP_member_no(p_member_no);
            loginInfo.setP_member_id(p_member_id);
            loginInfo.setP_nickname(p_nickname);
            loginInfo.setCountry_cd(accountInfo.getCountry_cd());

            StoveLogger.i(TAG, "jsonObject.getString(\"p_member_no\") : " + jsonObject.getString("p_member_no"));
            StoveLogger.i(TAG, "accountInfo.getMember_id : " + accountInfo.getMember_id());
            StoveLogger.i(TAG, "accountInfo.getRefresh_token present : " + !TextUtils.isEmpty(accountInfo.getRefresh_token()));

            StoveToast.showDevToast(getActivity(), "Transfer & Login", 0, "Success");

            // The caller receives a success LoginModel built from account_info plus the three p_
            // fields from the top-level JSON.
            StoveNotifier.notifyLogin(new LoginModel(30,
                    mRequestId,
                    0,
                    "Success",
                    loginInfo));

            // The stored ticket file is deleted only when a ticket is present, after the login has
            // been reported.
            if (QurareFile.existTicket(QurareFile.getLoginInfo(getContext())))
                QurareFile.deletePalmpleLoginFile(getActivity());

            finish();
        } catch (JSONException e) {
            StoveLogger.w(TAG, e.getMessage(), e);
            StoveNotifier.notifyBaseModel(new BaseResult(30,
                    mRequestId, 39002, "Invalid Param"));
            finish();
        }
    }

    /**
     * For example, {"visible":false} hides the button, while {} or unparsable args leave it
     * visible, because optBoolean defaults to true and the catch restores VISIBLE.
     */
    private void hideCloseButton(String args) {
        try {
            JSONObject jsonObject = new JSONObject(args);
            boolean closeButton = jsonObject.optBoolean("visible", true);

            if (!closeButton)
                mBtnClose.setVisibility(View.GONE);
            else
                mBtnClose.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.getStackTrace();
            mBtnClose.setVisibility(View.VISIBLE);
        }
    }

    private void overWritePalmpleLoginInfo(String args) {
        try {
            JSONObject jsonObject = new JSONObject(args);

            // Only transfer_yn equal to "N", in either case, leads to an overwrite; a missing key
            // yields "" and the call is ignored.
            String transfer_yn = jsonObject.optString("transfer_yn", "").toString();

            if (transfer_yn.equalsIgnoreCase("N")) {

                // getJSONObject throws when login_info is absent, so that case ends in the logged
                // warning below.
                JSONObject loginInfoObject = jsonObject.getJSONObject("login_info");

                if (loginInfoObject != null) {

                    Gson gson = new Gson();

                    LoginInfoResult loginInfoResult = gson.fromJson(loginInfoObject.toString(),
                            LoginInfoResult.class);

                    // An empty transfer_token is replaced with a fixed non-empty value, so the
                    // file written next holds a token that existTicket checks can find.
                    if (TextUtils.isEmpty(loginInfoResult.getTransfer_token()))
                        loginInfoResult.setTransfer_token("1111111111");

                    QurareFile.overwriteLoginInfo(getActivity(), loginInfoResult);
                }

            }
        } catch (JSONException e) {
            StoveLogger.w(TAG, e.getMessage(), e);
        }
    }
}
