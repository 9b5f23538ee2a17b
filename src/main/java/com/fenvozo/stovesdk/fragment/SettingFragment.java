/*
 * Builds the SDK settings screen and handles its buttons and push switches. layoutInit binds every
 * view, hides all optional rows and then shows only those allowed by the account type, guest mode
 * and OnlineSetting flags; every row shares one click listener. When game push is on, the current
 * agreements are fetched first and the switches are set silently from the reply; only then is the
 * checked-change listener attached, so the initial state never triggers a POST. Each toggle POSTs
 * the new choice, and the server's reply, not the toggle, sets the final switch state.
 * onConfigurationChanged reinflates the layout into the existing root and repeats the same setup
 * and fetch.
 */
package com.fenvozo.stovesdk.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.fenvozo.stovesdk.R;
import com.fenvozo.stovesdk.manager.RequestManager;
import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.core.StoveCore;
import com.fenvozo.stovesdkcore.core.StoveCoreInterface;
import com.fenvozo.stovesdkcore.core.StoveNotifier;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.fragment.StoveCoreFragment;
import com.fenvozo.stovesdkcore.loader.CertifiedEmailLoader;
import com.fenvozo.stovesdkcore.loader.LoadManager;
import com.fenvozo.stovesdkcore.loader.LoadTask;
import com.fenvozo.stovesdkcore.models.CertifiedEmailResult;
import com.fenvozo.stovesdkcore.models.new_terms.GetPushAgree;
import com.fenvozo.stovesdkcore.models.online.OnlineSetting;
import com.fenvozo.stovesdkcore.utils.StoveGson;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveProgress;
import com.fenvozo.stovesdkcore.utils.StoveToast;
import com.fenvozo.stovesdkcore.utils.StoveUtils;
import com.fenvozo.stovesdkcore.view.StoveSingleClickListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

/**
 * 설정 Fragment
 */
public class SettingFragment extends StoveCoreFragment {

    /**
     * Used as the log tag and as the Volley request tag; requestResource tags its request with it
     * so onDestroy can cancel it.
     */
    private final String TAG = SettingFragment.class.getSimpleName();

    /**
     * Set in onAttach and cleared in onDestroy; used for the game version label, the locale check
     * in showTermAgreeAlert and the resource request.
     */
    private Context mContext;
    /**
     * Built in onCreateView from a resource pattern; showTermAgreeAlert formats the current date
     * with it.
     */
    private SimpleDateFormat mDateFormat;

    /**
     * Row containers bound in layoutInit; hideAllView sets each of them to GONE before layoutInit
     * shows the rows this account may use.
     */
    private LinearLayout mLlAccountManagerView;
    private LinearLayout mLlConnectChracter;
    private LinearLayout mLlConnectAccount;
    private LinearLayout mLlAccountManagement;
    private LinearLayout mLlLoadAccount;
    private LinearLayout mLlPushManagerView;    // 푸시 수신설정(Category)
    private RelativeLayout mRlPushAgree;        // 푸시 수신동의
    private RelativeLayout mRlNightPushAgree;   // 야간 푸시 수신동의
    private LinearLayout mLlTermsOfUse;
    private LinearLayout mLlLogout;
    private LinearLayout mLlUnreigster;
    private LinearLayout mLlWithDraw;

    /**
     * The click listener compares the clicked view by identity with these fields, so they must be
     * rebound every time the layout is inflated.
     */
    private ImageButton ibClose;
    private ImageButton ibBack;

    /**
     * Each switch stays null unless its row is shown; setCheckedWithoutListener,
     * setCheckedPushNight and setPushClickListener check for null before using it.
     */
    private Switch mSwPushAgree;
    private Switch mSwNightPushAgree;
    /**
     * Stops showTermAgreeAlert from stacking a second notice; it returns to false only when the
     * notice's confirm button is pressed, and that dialog is not cancelable.
     */
    private boolean mIsAlertShowing = false;

    /**
     * SettingFragment CompoundButton Listener
     */
    private CompoundButton.OnCheckedChangeListener mPushCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        // Both switches share this listener, and which switch fired picks the push type. The POST
        // reply carries both agreements, so both switches are reset from it, while the notice
        // describes the new value of the switch that moved.
        @Override
        public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
            // 버튼이 일치하는지 판단.
            final boolean isNightPush = buttonView == mSwNightPushAgree ? true : false;
            // Example: turning the night switch on sends push_type NIGHTPUSH with agree_yn Y;
            // turning the general switch off sends PUSH with N.
            String pushType = isNightPush ? "NIGHTPUSH" : "PUSH";

            callApiSetPushAgree(pushType, isChecked, new OnPushInfoListener() {
                @Override
                public void onPushInfo(int returnCode, String returnMessage,
                                       boolean isPushAgree, boolean isNightPushAgree) {
                    // On success the switches follow the server's agreement list, which may differ
                    // from the toggle; the notice still uses isChecked, the value the user chose.
                    if (returnCode == 0) { // 성공.
                        setCheckedPushNight(isPushAgree, isNightPushAgree);
                        showTermAgreeAlert(isChecked, isNightPush);
                    } else if(returnCode == 10197) {
						// Only return code 10197 shows the server's message, and
						// showPushErrorAlert also clears the night switch; any other non-zero code
						// changes nothing on screen.
						showPushErrorAlert(returnMessage);
					}
                }
            });
        }
    };

    /**
     * 클릭 이벤트 리스너.
     */
    private StoveSingleClickListener onClickListener = new StoveSingleClickListener() {
        // Single dispatcher for every clickable row; the views are matched by identity against the
        // fields bound in layoutInit.
        @Override
        public void onSingleClick(View v) {
            if (v == ibClose) { // 닫기 버튼.
                finish();
            } else if (v == ibBack) { // 뒤로가기 버튼.
                // Uses the activity's back handling, while the close button instead calls finish.
                getActivity().onBackPressed();
            } else if (v == mLlConnectChracter) { // 캐릭터연동 버튼.
                // The three LoadAccountFragment branches differ only in LoadType; each replaces
                // this fragment in palmple_container and adds the transaction to the back stack
                // under this class's name, so back returns here.
                LoadAccountFragment fragment = new LoadAccountFragment();
                fragment.setLoadType(LoadAccountFragment.LoadType.CONNECT_CHARACTER);
                getFragmentManager().beginTransaction()
                        .replace(R.id.palmple_container, fragment, LoadAccountFragment.class.getName())
                        .addToBackStack(SettingFragment.class.getName()).commit();
            } else if (v == mLlConnectAccount) { // 계정연동 버튼.
                LoadAccountFragment fragment = new LoadAccountFragment();
                fragment.setLoadType(LoadAccountFragment.LoadType.CONNECT);
                getFragmentManager().beginTransaction()
                        .replace(R.id.palmple_container, fragment, LoadAccountFragment.class.getName())
                        .addToBackStack(SettingFragment.class.getName()).commit();
            } else if (v == mLlLoadAccount) { // 스토브로드 버튼.
                // Loading an account asks first; only the positive button opens
                // LoadAccountFragment with LOAD, and the negative button just closes the dialog.
                final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(R.string.setting_stoveload_alert_notice_gamelost);
                builder.setPositiveButton(R.string.setting_stoveload_alert_notice_gamelost_button_load, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        LoadAccountFragment fragment = new LoadAccountFragment();
                        fragment.setLoadType(LoadAccountFragment.LoadType.LOAD);
                        getFragmentManager().beginTransaction()
                                .replace(R.id.palmple_container, fragment, LoadAccountFragment.class.getName())
                                .addToBackStack(SettingFragment.class.getName()).commit();
                    }
                });
                builder.setNegativeButton(R.string.setting_stoveload_alert_notice_gamelost_button_back, null);
                builder.show();
            } else if (v == mLlAccountManagement) { // 계정 관리 버튼.
                // Shows a progress indicator that each loader callback destroys before doing
                // anything else.
                StoveProgress.createProgressBar(getActivity(), false);
                CertifiedEmailLoader certifiedEmailLoader = new CertifiedEmailLoader(getActivity(), null, new LoadTask.OnLoadListener<CertifiedEmailResult>() {
                    @Override
                    public void onLoadSuccess(CertifiedEmailResult certifiedEmailResult) {
                        StoveProgress.destroyProgressBar();
                        // 이메일 인증상태 확인 API
                        if (getActivity() == null) {
                            return;
                        }

                        // The activity check above drops the result if the fragment was detached
                        // meanwhile; a null result is reported as a server error toast.
                        if (certifiedEmailResult != null) {
                            // Return code 0 opens AccountFragment with certification state, email,
                            // expiry and date validity as arguments.
                            if (certifiedEmailResult.getReturn_code() == 0) {
                                AccountFragment fragment = new AccountFragment();
                                Bundle bundle = new Bundle();
                                bundle.putBoolean("is_activated", certifiedEmailResult.isCertified_email());
                                bundle.putString("email", certifiedEmailResult.getEmail());
                                bundle.putLong("expires_in", certifiedEmailResult.getExpires_in());
                                bundle.putBoolean("valid_date", certifiedEmailResult.isValid_date());
                                fragment.setArguments(bundle);
                                replaceFragment(R.id.palmple_container, fragment, SettingFragment.class.getName());
                            } else if (certifiedEmailResult.getReturn_code() == 90001 || certifiedEmailResult.getReturn_code() == 11236) { // 만료된 액세스토큰 재발급 처리 or 로그인 필요
                                // After a successful refresh with a non-empty token, performClick
                                // runs this branch again, so the email lookup repeats with the new
                                // token; a failed refresh shows its message and code as a toast.
                                StoveCore.refreshAccessToken(getActivity(), new StoveCoreInterface.OnRefreshAccessTokenCallback() {
                                    @Override
                                    public void onComplete(int returnCode, String returnMessage, String accessToken) {
                                        if (returnCode == 0 && !StoveUtils.isNull(accessToken)) {
                                            mLlAccountManagement.performClick();
                                        } else {
                                            StoveToast.showToast(getActivity(), returnMessage + " (" + returnCode + ")");
                                        }
                                    }
                                });
                            } else {
                                StoveToast.showToast(getActivity(), certifiedEmailResult.getReturn_message());
                            }
                        } else {
                            StoveToast.showToast(getActivity(), "Error. Certified Email Server API");
                        }
                    }

                    @Override
                    public void onLoadFail(int returnCode, String returnMessage) {
                        // Load failures are only logged; the user gets no toast.
                        StoveProgress.destroyProgressBar();
                        StoveLogger.e(TAG, "returnCode : " + returnCode + " returnMessage : " + returnMessage);
                    }
                });
                LoadManager.startLoad(certifiedEmailLoader);
            } else if (v == mLlTermsOfUse) { // 이용약관 버튼.
                replaceFragment(R.id.palmple_container, new TermsInSettingFragment(), SettingFragment.class.getName());
            } else if (v == mLlLogout) { // 로그아웃 버튼.
                // Logout needs confirmation: the positive button calls requestLogout with
                // "logout", the negative button only dismisses.
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(R.string.setting_alert_notice_logout);
                builder.setCancelable(true);
                builder.setPositiveButton(R.string.setting_alert_notice_logout_button_confirm,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                requestLogout(getActivity(), "logout");
                            }
                        })
                        .setNegativeButton(R.string.setting_alert_notice_logout_button_cancel,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                builder.show();
            } else if (v == mLlUnreigster) { // 탈퇴 버튼.
                // Unregister first fetches its confirmation text from the server; the dialog and
                // requestUnregister are driven from requestResource's reply.
                requestResource();
            } else if (v == mLlWithDraw) { // 스토브 회원탈퇴 버튼
                // Notifies close and logs out with the heartbeat before opening the member
                // unregister page through ACTION_VIEW, then finishes the host activity.
                StoveNotifier.notifyClose();
                Stove.logoutWithHeartBeat(getContext());
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(StoveURL.ONLINE_MEMBER_UNREGIST_URL));
                startActivity(intent);
                getActivity().finish();
            }
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Held as the Context for later calls until onDestroy clears it.
        mContext = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        StoveLogger.d(TAG, "SettingFragment onCreate()");

        // SimpleDateFormat built from a pattern string alone uses the default locale.
        mDateFormat = new SimpleDateFormat(getString(R.string.useragree_date_format)); // 푸시 동의 알림에 표시할 날짜 형식.

        View view = inflater.inflate(R.layout.fragment_setting, container, false);
        // layoutInit must run before the push fetch, because the fetch callback reads the switch
        // fields it binds.
        layoutInit(view);

        // Both switches are set and the listener attached inside the callback, so even a failed
        // fetch (code -1, both flags false) leaves the switches off with the listener attached.
        if (OnlineSetting.getInstance().isGamePush()) {
            callApiGetPushAgree(new OnPushInfoListener() {
                @Override
                public void onPushInfo(int returnCode, String returnMessage,
                                       boolean isPushAgree, boolean isNightPushAgree) {
                    // 푸시 API 완료 후 처리 및 화면 구성.
                    setCheckedPushNight(isPushAgree, isNightPushAgree);
                    setPushClickListener();
                }
            });
        }

        return view;
    }

    /**
     * 기본설정구성
     *
     * @param view
     */
    private void layoutInit(View view) {
        // Every lookup goes through the view passed in, so this works for a fresh inflate and for
        // the root reused in onConfigurationChanged.
        ibBack = (ImageButton) view.findViewById(R.id.btn_back);
        ibBack.setOnClickListener(onClickListener);

        ibClose = (ImageButton) view.findViewById(R.id.btn_close);
        ibClose.setOnClickListener(onClickListener);

        TextView tvMembershipNum = (TextView) view.findViewById(R.id.tv_usernum);
        // The member number is appended after the localized label and a space.
        tvMembershipNum.setText(getString(R.string.setting_ui_label_memberno) + " " + Stove.getMemberNo());

        mLlAccountManagerView = (LinearLayout) view.findViewById(R.id.ll_account_manager_view);
        mLlConnectChracter = (LinearLayout) view.findViewById(R.id.ll_connect_character);
        mLlConnectAccount = (LinearLayout) view.findViewById(R.id.ll_connect_account);
        mLlAccountManagement = (LinearLayout) view.findViewById(R.id.ll_account_manager);
        mLlLoadAccount = (LinearLayout) view.findViewById(R.id.ll_load_account);

        mLlPushManagerView = (LinearLayout) view.findViewById(R.id.ll_push_manager);
        mRlPushAgree = (RelativeLayout) view.findViewById(R.id.rl_push_agree);
        mRlNightPushAgree = (RelativeLayout) view.findViewById(R.id.rl_night_push_agree);

        mLlLogout = (LinearLayout) view.findViewById(R.id.ll_logout);
        mLlUnreigster = (LinearLayout) view.findViewById(R.id.ll_unreigster);
        mLlWithDraw = (LinearLayout) view.findViewById(R.id.ll_withDraw);
        // Every optional row starts GONE; the blocks below show only the rows this account
        // qualifies for.
        hideAllView();

        // Account type 0 gets either the character transfer row or the account connect row, never
        // both.
        if (Stove.getAccountType() == 0) { // 계정 연동 메뉴 노출 대상 계정
            mLlAccountManagerView.setVisibility(View.VISIBLE);

            // Only the exact string "1" under TRANSFER_CHARACTER enables character transfer; a
            // null map, missing key or any other value falls to account connect.
            HashMap<String, String> configInfo = OnlineSetting.getInstance().getConfigInfo();
            // 캐릭터 연동 허용 시.
            if (configInfo != null && configInfo.containsKey("TRANSFER_CHARACTER") && "1".equals(configInfo.get("TRANSFER_CHARACTER"))) {
                mLlConnectChracter.setVisibility(View.VISIBLE);

                TextView tvLink = (TextView) view.findViewById(R.id.tv_connect_character);
                tvLink.setText(getString(R.string.setting_ui_button_character_link));
                mLlConnectChracter.setOnClickListener(onClickListener);
            } else { // 계정 연동 허용 시.
                mLlConnectAccount.setVisibility(View.VISIBLE);

                TextView tvLink = (TextView) view.findViewById(R.id.tv_connect_account);
                tvLink.setText(getString(R.string.setting_ui_button_stovelink));
                mLlConnectAccount.setOnClickListener(onClickListener);
            }
        } else if (Stove.getAccountType() == 1 || Stove.getAccountType() == 10) { // 계정 관리 메뉴 노출 대상 계정
            // Account types 1 and 10 get the account management row instead; any other type gets
            // none of these rows from this chain.
            mLlAccountManagerView.setVisibility(View.VISIBLE);
            mLlAccountManagement.setVisibility(View.VISIBLE);

            TextView tvAccountManagement = (TextView) view.findViewById(R.id.tv_account_manager);
            tvAccountManagement.setText(getString(R.string.setting_ui_button_account));
            mLlAccountManagement.setOnClickListener(onClickListener);
        }

        // Guest mode shows the account section and the load row regardless of the account type
        // chain above.
        if (Stove.isGuestStartMode()) { // 게스트 로그인인 경우.
            mLlAccountManagerView.setVisibility(View.VISIBLE);

            mLlLoadAccount.setVisibility(View.VISIBLE);

            TextView tvLoad = (TextView) view.findViewById(R.id.tv_load_account);
            tvLoad.setText(getString(R.string.setting_ui_button_stoveload));
            mLlLoadAccount.setOnClickListener(onClickListener);
        }

        // 푸시 수신설정.
        if (OnlineSetting.getInstance().isGamePush()) {
            // The section header follows the same flag as the general switch row below.
            mLlPushManagerView.setVisibility(View.VISIBLE);
        }

        if (OnlineSetting.getInstance().isGamePush()) {
            // 푸시 수신동의
            mRlPushAgree.setVisibility(View.VISIBLE);

            TextView tvPushAgree = (TextView) view.findViewById(R.id.tv_push_agree);
            tvPushAgree.setText(getString(R.string.settinagree_ui_button_gamepush));
            mSwPushAgree = (Switch) view.findViewById(R.id.sw_push_agree);
            // 초기 작업 시 click listener 동작하지 않게 하기 위해 listener 잠시 제거.
            mSwPushAgree.setOnCheckedChangeListener(null);
        }

        // The night switch needs both game push and night push. If it stays null,
        // setCheckedPushNight sets only the general push switch from the server.
        if (OnlineSetting.getInstance().isGamePush() && OnlineSetting.getInstance().isNightPush()) {
            // 야간 푸시 수신동의
            mRlNightPushAgree.setVisibility(View.VISIBLE);

            TextView tvNightPushAgree = (TextView) view.findViewById(R.id.tv_night_push_agree);
            tvNightPushAgree.setText(getString(R.string.settinagree_ui_button_nightpush));
            // Bound only when both flags are on; otherwise mSwNightPushAgree keeps whatever it
            // held before, null on first creation.
            mSwNightPushAgree = (Switch) view.findViewById(R.id.sw_night_push_agree);
            // 초기 작업 시 click listener 동작하지 않게 하기 위해 listener 잠시 제거.
            mSwNightPushAgree.setOnClickListener(null);
        }

        mLlTermsOfUse = (LinearLayout) view.findViewById(R.id.ll_terms_of_use);
        TextView tvTermsOfUse = (TextView) view.findViewById(R.id.tv_terms_of_use);
        tvTermsOfUse.setText(getString(R.string.setting_ui_button_accessterms));
        // The terms row is always shown and wired, unlike the optional rows.
        mLlTermsOfUse.setOnClickListener(onClickListener);

        if (OnlineSetting.getInstance().isShowLogout() && !Stove.isGuestStartMode() /*게스트 로그인은 로그아웃 버튼 비활성화*/) {
            mLlLogout.setVisibility(View.VISIBLE);

            TextView tvLogout = (TextView) view.findViewById(R.id.tv_logout);
            tvLogout.setText(getString(R.string.setting_ui_button_logout));
            mLlLogout.setOnClickListener(onClickListener);
        }

        // Both the unregister row and the member withdraw row need their online flag and an
        // account type other than 0, the type that gets the connect rows above.
        if (OnlineSetting.getInstance().isShowUnregister() && Stove.getAccountType() != 0) {
            mLlUnreigster.setVisibility(View.VISIBLE);

            TextView tvUnreigster = (TextView) view.findViewById(R.id.tv_unreigster);
            tvUnreigster.setText(getString(R.string.setting_ui_button_dropout));
            mLlUnreigster.setOnClickListener(onClickListener);
        }

        if (OnlineSetting.getInstance().isShowWithDraw() && Stove.getAccountType() != 0) {
            mLlWithDraw.setVisibility(View.VISIBLE);

            TextView tvUnreigster = (TextView) view.findViewById(R.id.tv_withDraw);
            tvUnreigster.setText(getString(R.string.setting_ui_button_unregister));
            mLlWithDraw.setOnClickListener(onClickListener);
        }


        // The SDK version label is a fixed version string after the localized label.
        TextView tvSdkVersion = (TextView) view.findViewById(R.id.tv_sdk_version);
        tvSdkVersion.setText(
                getString(R.string.setting_ui_label_sdkversion) + " 1.9.12.0");

        TextView tvGameVersion = (TextView) view.findViewById(R.id.tv_game_version);
        // The game version comes from StoveUtils.getAppVersion with the context saved in onAttach.
        tvGameVersion.setText(
                getString(R.string.setting_ui_label_gameversion) + " " + StoveUtils.getAppVersion(
                        mContext));

    }

    /**
     * 스토브 센터 SettingFragment의 모든 View GONE 처리.
     */
    private void hideAllView() {
        // Precondition: layoutInit has already bound every row listed here, or setVisibility would
        // throw a NullPointerException; the switches themselves are not touched.
        mLlAccountManagerView.setVisibility(View.GONE);

        mLlConnectChracter.setVisibility(View.GONE);
        mLlConnectAccount.setVisibility(View.GONE);
        mLlAccountManagement.setVisibility(View.GONE);
        mLlLoadAccount.setVisibility(View.GONE);

        mLlPushManagerView.setVisibility(View.GONE);
        mRlPushAgree.setVisibility(View.GONE);
        mRlNightPushAgree.setVisibility(View.GONE);

        mLlLogout.setVisibility(View.GONE);
        mLlUnreigster.setVisibility(View.GONE);
        mLlWithDraw.setVisibility(View.GONE);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // On an orientation change the old children are removed and the layout is reinflated into
        // the same root, which rebinds every field and refetches push agreement, so the switches
        // are reset from the server rather than keeping their on-screen state.
        super.onConfigurationChanged(newConfig);
        // 화면 방향 전환시 분기 처리
        ViewGroup root = (ViewGroup) getView();
        root.removeAllViewsInLayout();
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // Inflating with attach set to true returns the root itself, so layoutInit searches the
        // root that now holds the new views.
        View view = inflater.inflate(R.layout.fragment_setting, root, true);
        layoutInit(view);

        if (OnlineSetting.getInstance().isGamePush()) {
            callApiGetPushAgree(new OnPushInfoListener() {
                @Override
                public void onPushInfo(int returnCode, String returnMessage,
                                       boolean isPushAgree, boolean isNightPushAgree) {
                    // 푸시 API 완료 후 처리 및 화면 구성.
                    setCheckedPushNight(isPushAgree, isNightPushAgree);
                    setPushClickListener();
                }
            });
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * 리스너 호출 없이 스위치 상태 변경
     *
     * @param threeWaySwitch
     * @param checked
     */
    private void setCheckedWithoutListener(Switch threeWaySwitch, boolean checked) {
        // Sets a switch silently: the listener is removed, the state set and
        // mPushCheckedChangeListener attached again, so no POST is sent. It always ends with the
        // listener attached, even on a switch that had none before.
        if (threeWaySwitch == null) {
            return;
        }

        threeWaySwitch.setOnCheckedChangeListener(null);
        threeWaySwitch.setChecked(checked);
        threeWaySwitch.setOnCheckedChangeListener(mPushCheckedChangeListener);
    }

    private void setCheckedPushNight(boolean isPushAgree, boolean isNightPushAgree) {
        // The general push switch must exist. If only it exists, only it is set.
        if (mSwPushAgree == null) {
            return;
        }

        // The general switch is set first because the night switch's enabled state below reads its
        // checked value.
        setCheckedWithoutListener(mSwPushAgree, isPushAgree);
        setCheckedWithoutListener(mSwNightPushAgree, isNightPushAgree);
        if (mSwNightPushAgree != null) {
            // The night switch stays enabled while either switch is on and is disabled only when
            // both are off. Example: push off and night on keeps it enabled, so night push can
            // still be turned off.
            mSwNightPushAgree.setEnabled(mSwPushAgree.isChecked() || mSwNightPushAgree.isChecked());
        }
    }

    /**
     * Called once the first fetch has returned, so the silent initial set never reaches the
     * listener.
     */
    private void setPushClickListener() {
        if (mSwPushAgree != null) {
            mSwPushAgree.setOnCheckedChangeListener(mPushCheckedChangeListener);
        }

        if (mSwNightPushAgree != null) {
            mSwNightPushAgree.setOnCheckedChangeListener(mPushCheckedChangeListener);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        mContext = null;

        // TAG로 등록된 요청의 작업 취소.
        RequestManager.getInstance(getContext()).cancelAllFromRequestQueue(TAG);

        super.onDestroy();
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////////////
    // 푸시 수신설정 기능 부분.
    ///////////////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////////////

    private interface OnPushInfoListener {
        /**
         * Carries a push GET or POST result: return code, with -1 for an unparsable reply or a
         * failed GET, and both agreement flags, which stay false unless the reply proves
         * agreement.
         */
        void onPushInfo(int returnCode, String returnMessage, boolean isPushAgree, boolean isNightPushAgree);
    }

    /**
     * 푸시 수신 동의 정보 가져오기
     *
     * @param listener {@link OnPushInfoListener}
     */
    private void callApiGetPushAgree(final OnPushInfoListener listener) {
        String url;
        // The token goes in the authorization header only when non-empty. Accept-Language is the
        // lowercase language, a hyphen and the country, for example ko-KR, or en- when the locale
        // has no country.
        HashMap<String, String> headers = new HashMap<>();

        String accessToken = Stove.getAccessToken(getContext());
        if (!TextUtils.isEmpty(accessToken)) {
            headers.put("authorization", accessToken);
        }

        Locale currentLocale = Locale.getDefault();
        if (currentLocale != null) {
            headers.put("Accept-Language", currentLocale.getLanguage().toLowerCase() + "-" + currentLocale.getCountry());
        }

        // 액세스 토큰이 로그에 남지 않도록 헤더 이름만 기록.
        StoveLogger.d(TAG, "callApiGetPushAgree(), headers : " + headers.keySet());

        // An empty JSON object is passed as the body of this GET.
        JSONObject params = new JSONObject();

        StoveLogger.d(TAG, "callApiGetPushAgree(), body : " + params);

        url = StoveURL.STOVE_SERVER_URL_MEMBER_PUSHINFO_NEW;

        StoveLogger.d(TAG, "callApiGetPushAgree(), url : " + url);

        StoveProgress.createProgressBar(getActivity(), true);

        Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject json) {
                StoveProgress.destroyProgressBar();

                StoveLogger.d(TAG, "callApiGetPushAgree(), response : " + (json == null ? "null" : json.toString()));

                // A null reply is parsed from an empty string, for which Gson returns null, so the
                // else branch reports -1 and Fail.
                GetPushAgree getPushAgree = StoveGson.gson.fromJson(json == null ? "" : json.toString(), GetPushAgree.class);
                if (getPushAgree != null) {
                    int responseCode = getPushAgree.getResponse_code();
                    String responseMessage = getPushAgree.getResponse_message();

                    StoveLogger.d(TAG, "callApiGetPushAgree(), getPushAgree.getResponse_code() : " + responseCode
                            + ", getPushAgree.getResponse_message() : " + responseMessage);

                    // responseCode 성공 && value값이 null이 아닐 때
                    boolean isPushAgree = false;
                    boolean isNightPushAgree = false;
                    // Both flags stay false unless the code is 0 and a value exists. Every entry
                    // is tested against the user's service id; a later matching entry overrides an
                    // earlier one, and only the exact string Y counts as agreement.
                    if (responseCode == 0 && getPushAgree.getValue() != null) {
                        String userServiceId = getPushAgree.getValue().getService_id();
                        ArrayList<GetPushAgree.Value.TermsAgreement> termsInfoList = getPushAgree.getValue()
                                .getPush_terms_agreement_list();

                        if (termsInfoList != null) {
                            for (GetPushAgree.Value.TermsAgreement termsInfo : termsInfoList) {
                                if (hasTermsType(termsInfo, userServiceId, "PUSH")) {
                                    isPushAgree = "Y".equals(termsInfo.getAgree_yn());
                                }

                                if (hasTermsType(termsInfo, userServiceId, "NIGHTPUSH")) {
                                    isNightPushAgree = "Y".equals(termsInfo.getAgree_yn());
                                }
                            }
                        }
                    }

                    listener.onPushInfo(responseCode, responseMessage, isPushAgree, isNightPushAgree);
                } else {
                    listener.onPushInfo(-1, "Fail", false, false);
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                StoveProgress.destroyProgressBar();

                // The listener is told -1 before the dialog, so the switches are still set off and
                // the listener attached even when the fetch fails; the dialog is skipped if the
                // fragment has been detached.
                listener.onPushInfo(-1, "Fail", false, false);

                StoveLogger.w(TAG, "", volleyError);

                if (getActivity() == null) {
                    return;
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(R.string.common_ui_label_pagetitle);
                builder.setMessage(R.string.profilesetting_ui_alert_error_networkerror);
                builder.setCancelable(true);
                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                builder.show();
            }
        };

        JsonObjectRequest request = StoveUtils.newStoveRequest(getContext(), "", Request.Method.GET, url,
                headers, params, responseListener, errorListener);
        RequestManager.getInstance(getContext()).addToRequestQueue(request);
    }

    /**
     * 이용약관 유무 확인.
     *
     * @param terms
     * @param serviceId
     * @param type
     * @return
     */
    private boolean hasTermsType(GetPushAgree.Value.TermsAgreement terms, String serviceId,
                                 String type) {
        // A term matches when its type id starts with the service id and contains a pipe followed
        // by the type, compared case-insensitively; null terms, an empty service id, type or type
        // id never match.
        if (terms == null || TextUtils.isEmpty(serviceId) || TextUtils.isEmpty(type)) {
            return false;
        }

        String termstypeId = terms.getTerms_type_id();

        if (TextUtils.isEmpty(termstypeId)) {
            return false;
        }

        // Example: service id svc and type id SVC|NIGHTPUSH match NIGHTPUSH but not PUSH, because
        // the pipe is followed by N, not P.
        return (termstypeId.toUpperCase().startsWith(serviceId.toUpperCase()) ? (termstypeId.toUpperCase()
                .contains("|" + type.toUpperCase()) ? true : false) : false);
    }

    /**
     * 푸시 수신 동의 요청
     *
     * @param pushType PUSH(일반 푸시), NIGHTPUSH(야간 푸시)
     * @param isAgree  true(수신동의), false(수신거부)
     * @param listener {@link OnPushInfoListener}
     */
    private void callApiSetPushAgree(final String pushType, final boolean isAgree, final OnPushInfoListener listener) {
        String url;
        HashMap<String, String> headers = new HashMap<>();

        String accessToken = Stove.getAccessToken(getContext());
        if (!TextUtils.isEmpty(accessToken)) {
            headers.put("authorization", accessToken);
        }

        // Unlike the GET, this request declares a JSON content type for its body.
        headers.put("Content-Type", "application/json");

        Locale currentLocale = Locale.getDefault();
        if (currentLocale != null) {
            headers.put("Accept-Language", currentLocale.getLanguage().toLowerCase() + "-" + currentLocale.getCountry());
        }

        // 액세스 토큰이 로그에 남지 않도록 헤더 이름만 기록.
        StoveLogger.d(TAG, "callApiSetPushAgree(), headers : " + headers.keySet());

        // The body holds push_type and agree_yn; if a put fails, the error is logged and the
        // request is still sent with whatever was added.
        JSONObject params = new JSONObject();
        try {
            params.put("push_type", pushType);       // PUSH, NIGHTPUSH
            params.put("agree_yn", isAgree ? "Y" : "N"); // Y or N
        } catch (Exception e) {
            StoveLogger.w(TAG, "callApiSetPushAgree(), Can't create params body.", e);
        }

        StoveLogger.d(TAG, "callApiSetPushAgree(), body : " + params);

        url = StoveURL.STOVE_SERVER_URL_MEMBER_PUSHINFO_NEW;

        StoveLogger.d(TAG, "callApiSetPushAgree(), url : " + url);

        StoveProgress.createProgressBar(getActivity(), true);

        Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject json) {
                StoveProgress.destroyProgressBar();

                StoveLogger.d(TAG, "callApiSetPushAgree(), response : " + (json == null ? "null" : json.toString()));

                // The reply is parsed with the same GetPushAgree model and matching rules as the
                // GET, so the callback gets the stored state of both agreements, not only the one
                // just changed.
                GetPushAgree getPushAgree = StoveGson.gson.fromJson(json == null ? "" : json.toString(), GetPushAgree.class);
                if (getPushAgree != null) {
                    int responseCode = getPushAgree.getResponse_code();
                    String responseMessage = getPushAgree.getResponse_message();

                    StoveLogger.d(TAG, "callApiSetPushAgree(), getPushAgree.getResponse_code() : " + responseCode
                            + ", getPushAgree.getResponse_message() : " + responseMessage);

                    boolean isPushAgree = false;
                    boolean isNightPushAgree = false;
                    if (responseCode == 0 && getPushAgree.getValue() != null) {
                        String userServiceId = getPushAgree.getValue().getService_id();
                        ArrayList<GetPushAgree.Value.TermsAgreement> termsInfoList =
                                getPushAgree.getValue().getPush_terms_agreement_list();

                        if (termsInfoList != null) {
                            for (GetPushAgree.Value.TermsAgreement termsInfo : termsInfoList) {
                                if (hasTermsType(termsInfo, userServiceId, "PUSH")) {
                                    isPushAgree = "Y".equals(termsInfo.getAgree_yn());
                                }

                                if (hasTermsType(termsInfo, userServiceId, "NIGHTPUSH")) {
                                    isNightPushAgree = "Y".equals(termsInfo.getAgree_yn());
                                }
                            }
                        }
                    }

                    listener.onPushInfo(responseCode, responseMessage, isPushAgree, isNightPushAgree);
                } else {
                    listener.onPushInfo(-1, "Fail", false, false);
                }
            }
        };

        // On failure a network error dialog is shown, but the OnPushInfoListener is not called, so
        // the switches are not reset from the server.
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                StoveProgress.destroyProgressBar();

                StoveLogger.w(TAG, "", volleyError);

                if (getActivity() == null) {
                    return;
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(R.string.common_ui_label_pagetitle);
                builder.setMessage(R.string.profilesetting_ui_alert_error_networkerror);
                builder.setCancelable(true);
                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                builder.show();
            }
        };

        JsonObjectRequest request = StoveUtils.newStoveRequest(getContext(), "", Request.Method.POST, url,
                headers, params, responseListener, errorListener);
        RequestManager.getInstance(getContext()).addToRequestQueue(request);
    }

    /**
     * 야간수신 동의 팝업 노출.
     *
     * @param isAgree      동의, 미동의 여부.
     * @param isNightAgree 야간수신 동의, 미동의 여부.
     */
    private void showTermAgreeAlert(boolean isAgree, boolean isNightAgree) {
        // Returns at once while a notice is open; that toggle's notice is dropped, not queued.
        if (mIsAlertShowing) {
            return;
        }

        // 한국어가 아니면 미노출.
        if (!"ko".equals(StoveUtils.getCurrentLocale(mContext).getLanguage())) {
            return;
        }

        // Today's date in mDateFormat is passed as the format argument of whichever message is
        // chosen.
        String agreeDate = mDateFormat.format(new Date());

        String message ="";
        // isAgree is the new switch value and isNightAgree says which switch moved, so the four
        // cases pick general on, general off, night on or night off. Example: turning the night
        // switch off gives false and true, the night-off text.
        if (isAgree && !isNightAgree) {
            // 푸시 수신동의 alert 문구
            message = getString(R.string.useragree_alert_push_pushagree_on, agreeDate);
        } else if (!isAgree && !isNightAgree) {
            // 푸시 수신거부 alert 문구
            message = getString(R.string.useragree_alert_push_pushagree_off, agreeDate);
        } else if (isAgree && isNightAgree) {
            // 야간 푸시 수신 동의 alert 문구
            message = getString(R.string.useragree_alert_push_nightpushagree_on, agreeDate);
        } else if (!isAgree && isNightAgree) {
            // 야간 푸시 수신 거부 alert 문구
            message = getString(R.string.useragree_alert_push_nightpushagree_off, agreeDate);
        } else {
            message = getString(R.string.useragree_alert_push_pushagree_on, agreeDate);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.register_ui_button_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
				mIsAlertShowing=false;
                dialog.dismiss();
            }
        });
        // Set just before showing and cleared only by the confirm button, since the dialog cannot
        // be cancelled.
        mIsAlertShowing=true;
        builder.show();
    }

	private void showPushErrorAlert(String returnMessage) {
		// Clears the night switch silently before showing the server's message and again when OK
		// is pressed; the general switch is left as it is. Dismissing with back skips only the
		// second clear.
		setCheckedWithoutListener(mSwNightPushAgree, false);

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.common_ui_label_pagetitle);
		builder.setMessage(returnMessage);
		builder.setCancelable(true);
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				setCheckedWithoutListener(mSwNightPushAgree, false);
			}
		});
		builder.show();
	}

    /**
     * 탈퇴
     */
    private void requestResource() {
        // Fetches a server-side text by the key DIALOG_MSG_WITHDRAW_GAME to use as the unregister
        // confirmation.
        String url = StoveURL.STOVE_SERVER_URL_SDKWEB_RESOURCE;

        Bundle extras = new Bundle();
        extras.putString("key", "DIALOG_MSG_WITHDRAW_GAME");

        StoveProgress.createProgressBar(getActivity(), false);

        Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                StoveProgress.destroyProgressBar();

                // A missing or empty value falls back to the bundled confirmation string, since
                // optString returns an empty string for a missing key.
                String value = response.optString("value");
                String message = TextUtils.isEmpty(value)
                        ? getString(R.string.setting_alert_notice_dropoutsecond) : value;
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(message);
                builder.setCancelable(true);
                builder.setPositiveButton(R.string.setting_alert_notice_dropoutsecond_button_confirm, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the confirm button starts the unregister, passing "unregister" to
                        // requestUnregister; cancel just dismisses.
                        requestUnregister(getActivity(), "unregister");
                    }
                })
                        .setNegativeButton(R.string.setting_alert_notice_dropoutsecond_button_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                StoveProgress.destroyProgressBar();

                StoveLogger.w(TAG, "Request Resource Error", error);

                if (getActivity() == null) {
                    return;
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(R.string.common_ui_label_pagetitle);
                builder.setMessage(R.string.profilesetting_ui_alert_error_networkerror);
                builder.setCancelable(true);
                builder.setPositiveButton(android.R.string.ok, null);
                builder.show();
            }
        };

        JsonObjectRequest request = StoveUtils.newStoveRequest(mContext, url, extras, responseListener,
                errorListener);
        // Tagged with TAG so onDestroy cancels it if it is still queued.
        request.setTag(TAG);
        RequestManager.getInstance(mContext).addToRequestQueue(request);
    }
}
