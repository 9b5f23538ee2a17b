/*
 * Shows the SDK login screen and sends each user action to an AppAuthPresenter that onCreate sets
 * up for UI-driven login with automatic join. onCreate reads the input-account flag from the
 * fragment arguments and the request id from the host activity's intent. layoutInit uses these
 * values to show either a single app-login button or the account/password form, and to pick which
 * social buttons to show from the stored third-party set. One shared click listener handles every
 * tap by comparing the tapped view against the cached fields, and it passes requestId into each
 * presenter call. The join, password-reset and guest-terms flows replace this fragment inside
 * palmple_container.
 */
package com.fenvozo.stovesdk.fragment;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenvozo.stovesdk.R;
import com.fenvozo.stovesdkcore.fragment.StoveCoreFragment;
import com.fenvozo.stovesdkcore.models.online.OnlineSetting;
import com.fenvozo.stovesdkcore.presenter.AppAuthPresenter;
import com.fenvozo.stovesdkcore.presenter.LoginPresenter;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveProgress;
import com.fenvozo.stovesdkcore.utils.StoveToast;
import com.fenvozo.stovesdkcore.utils.StoveUtils;
import com.fenvozo.stovesdkcore.view.StoveEditText;
import com.fenvozo.stovesdkcore.view.StoveLoginViewUtils;
import com.fenvozo.stovesdkcore.view.StoveSingleClickListener;

import java.util.HashSet;

public class StartFragment extends StoveCoreFragment {
    private final String TAG = "StartFragment";

    private LinearLayout llThridPartLogin;
    private RelativeLayout rlGoogle;
    private RelativeLayout rlFacebook;
    private RelativeLayout rlTwitter;
    private RelativeLayout rlNaver;
    private TextView tvGuest;
    private TextView tvHelp;

    /**
     * Created in onCreate, used by every click, given activity results, and released in onDestroy.
     */
    private AppAuthPresenter loginPresenter;

    private StoveEditText etAccount;
    private StoveEditText etPw;
    private Button btnLogin;
    private Button btnAppLogin;
    private TextView tvJoin;
    private TextView tvFindPw;

    /**
     * Passed unchanged to every presenter login request. onCreate overwrites the empty default
     * with the intent extra.
     */
    private String requestId = "";

    /**
     * When the arguments set this to true, the account/password form is shown even if the app is
     * installed (see isStoveAppLogin).
     */
    private boolean useInputAccount = false;

    private StoveLoginViewUtils stoveLoginViewUtils;

    /**
     * Holds lower-case provider keys checked by applyThirdPartyAuthButton. An empty set leaves
     * every social button hidden.
     */
    private HashSet<String> thirdPartyAuth = new HashSet<>();

    public StartFragment() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        StoveLogger.i(TAG, "onCreate()");

        loginPresenter = new AppAuthPresenter(getActivity());
        // The app-login click sets UI use again and sets the request id before it asks for a temp
        // code.
        loginPresenter.setLogin(true);
        loginPresenter.setUseUI(true); // 로그인창에서는 UI필요함
        loginPresenter.setAutoJoin(true);

        if (getArguments() != null) {
            // If there are no arguments or the key is missing, useInputAccount stays false.
            useInputAccount = getArguments().getBoolean("com.palmple.action.LOGIN_INPUT_ACCOUNT", false);
        }

        if (getActivity().getIntent() != null) {
	        requestId = getActivity().getIntent().getStringExtra("palmple_requestid");
        }

        StoveLogger.i(TAG, "onCreate  *requestId : " + requestId + "    *useInputAccount : " + useInputAccount);

        stoveLoginViewUtils = StoveLoginViewUtils.getInstance(getActivity());
        // Gives the same flag to the shared StoveLoginViewUtils instance.
        stoveLoginViewUtils.setUseInputAccount(useInputAccount);

        // Loaded once per creation. layoutInit reads it on every rebuild, including the one after
        // a configuration change.
        thirdPartyAuth = StoveUtils.loadThirdPartyAuth(getActivity());

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without being attached. onViewCreated then wires it through
        // layoutInit.
        return inflater.inflate(R.layout.fragment_login, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        layoutInit(view);
    }

    /**
     * 스토브 앱 로그인 조건은 계정 직접 입력이 아니고
     * 스토브 앱이 설치되어있는지로 판단.
     */
    private boolean isStoveAppLogin() {
        // Example: with the app installed and useInputAccount false this returns true; with
        // useInputAccount true it returns false even though the app is installed.
        return !useInputAccount && StoveUtils.isInstalled(getActivity(), AppAuthPresenter.APP_PACKAGE);
    }

    /**
     * Called from onViewCreated and again from onConfigurationChanged with freshly inflated views,
     * so each call reassigns the view fields and listeners for the new views.
     */
    private void layoutInit(View root) {
        // 외부 터치 방지
        root.setClickable(true);
        // Tapping empty space on the screen closes the soft keyboard.
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StoveUtils.hideKeyboard(getActivity(), v);
            }
        });
        // Only one of the two login sections is made visible. Only the views of that section are
        // looked up and given listeners, so the other section's fields are not bound here.
        if (isStoveAppLogin()) {
            root.findViewById(R.id.rlStoveAppLogin).setVisibility(View.VISIBLE);
            root.findViewById(R.id.rlStoveLogin).setVisibility(View.GONE);

            btnAppLogin = root.findViewById(R.id.stove_login_btnAppLogin);
            btnAppLogin.setOnClickListener(clickListener);

        } else {
            root.findViewById(R.id.rlStoveAppLogin).setVisibility(View.GONE);
            root.findViewById(R.id.rlStoveLogin).setVisibility(View.VISIBLE);

            etAccount = root.findViewById(R.id.stove_login_etAccount);
            etPw = root.findViewById(R.id.stove_login_etPassword);
            btnLogin = root.findViewById(R.id.stove_login_btnLogin);
            tvJoin = root.findViewById(R.id.stove_login_tvJoin);
            tvFindPw = root.findViewById(R.id.stove_login_tvFindPw);

            etAccount.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
            etAccount.setTypeAndCallback(4, null);

            etPw.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
            etPw.setTypeAndCallback(1, null);

            btnLogin.setOnClickListener(clickListener);
            tvJoin.setOnClickListener(clickListener);
            tvFindPw.setOnClickListener(clickListener);
        }
        llThridPartLogin = root.findViewById(R.id.llThridPartLogin);
        rlFacebook = root.findViewById(R.id.rlLoginFacebookLayout);
        rlGoogle = root.findViewById(R.id.rlLoginGoogleLayout);
        rlNaver = root.findViewById(R.id.rlLoginNaverLayout);
        rlTwitter = root.findViewById(R.id.rlLoginTwitterLayout);

        tvGuest = root.findViewById(R.id.stove_login_tvGuest);
        // The help text view sits inside the help-link layout, so it takes two lookups to reach
        // it.
        tvHelp = root.findViewById(R.id.stove_login_tvHelpLink).findViewById(R.id.txtHelp);

        rlFacebook.setOnClickListener(clickListener);
        rlGoogle.setOnClickListener(clickListener);
        tvGuest.setOnClickListener(clickListener);
        rlNaver.setOnClickListener(clickListener);
        rlTwitter.setOnClickListener(clickListener);

        String strGuest = getActivity().getResources().getString(R.string.main_ui_button_guestlogin);
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
        stringBuilder.append(strGuest);
        // The underline and colour cover the whole guest label, from 0 to its length.
        stringBuilder.setSpan(new UnderlineSpan(), 0, strGuest.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        stringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#ff5000")), 0, strGuest.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        tvGuest.setText(stringBuilder);

        String help = getActivity().getResources().getString(R.string.login_help);
        String strHelp = getActivity().getResources().getString(R.string.login_help_link);
        SpannableStringBuilder stringBuilder_help = new SpannableStringBuilder();
        stringBuilder_help.append(help);
        // The link covers only the first occurrence of the link text inside the full help
        // sentence. Example: help "Need help? Contact us" with link "Contact us" gives start 11
        // and end 21. If the link text does not occur (-1), the text is shown with no link.
        int start = stringBuilder_help.toString().indexOf(strHelp);
        if (start != -1) {
            int end = start + strHelp.length();
            stringBuilder_help.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View v) {
                    // The URL is read from the online config when the link is tapped, not when the
                    // layout is built.
                    String help_url = OnlineSetting.getInstance().getConfigInfo().get("CUSTOMER_SERVICE");

                    StoveLogger.d(TAG, "help url : " + (StoveUtils.isNull(help_url) ? "null" : help_url));
                    // If isNull reports no URL, the tap does nothing beyond the log line.
                    if (!StoveUtils.isNull(help_url)) {
                        try {
                            Uri uri = Uri.parse(help_url);
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            // Needed because the view is started as a new task from this activity.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            getActivity().startActivity(intent);

                        } catch (ActivityNotFoundException e) {
                            // No installed app can handle the URI, so the error is logged and a
                            // developer toast shows the URL.
                            StoveLogger.e(TAG, e.toString());
                            StoveToast.showDevToast(getContext(), "Help", -1, "Invalid Url : " + help_url);
                        }
                    }
                }
            }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            stringBuilder_help.setSpan(new UnderlineSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            stringBuilder_help.setSpan(new ForegroundColorSpan(Color.parseColor("#333333")), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // Without LinkMovementMethod, the ClickableSpan would never receive taps.
        tvHelp.setMovementMethod(LinkMovementMethod.getInstance());
        tvHelp.setText(stringBuilder_help);

        // Every button is hidden first, so a provider missing from the set stays hidden whatever
        // the layout's default visibility is.
        hideAllThirdPartyAuthButton();
        applyThirdPartyAuthButton();
    }

    private void hideAllThirdPartyAuthButton() {
        // 모든 SNS 로그인 버튼 숨기기
        llThridPartLogin.setVisibility(View.GONE);
        rlGoogle.setVisibility(View.GONE);
        rlFacebook.setVisibility(View.GONE);
        rlTwitter.setVisibility(View.GONE);
        rlNaver.setVisibility(View.GONE);
    }

    /**
     * Shows a button for each known provider key in the set, and shows the container only if at
     * least one button became visible. Example: the set {"naver"} with useInputAccount true shows
     * no button, so the container stays GONE.
     */
    private void applyThirdPartyAuthButton() {
        // Returning early is correct only because hideAllThirdPartyAuthButton has already hidden
        // everything.
        if (thirdPartyAuth.isEmpty()) {
            return;
        }

        boolean isThridPartyAuthExists = false; // SNS 계정연동이 존재하는지 여부. 관련 썸네일을 보이게 하고, 아닌 경우는 가려짐.

        if (thirdPartyAuth.contains("google")) {
            isThridPartyAuthExists = true;
            rlGoogle.setVisibility(View.VISIBLE);
        }

        if (thirdPartyAuth.contains("facebook")) {
            isThridPartyAuthExists = true;
            rlFacebook.setVisibility(View.VISIBLE);
        }

        if (thirdPartyAuth.contains("twitter")) {
            isThridPartyAuthExists = true;
            rlTwitter.setVisibility(View.VISIBLE);
        }

        if (thirdPartyAuth.contains("naver")) {
            if (isStoveAppLogin()) { // 스토브 앱 로그인 환경에서만 네이버 SNS 활성화
                isThridPartyAuthExists = true;
                rlNaver.setVisibility(View.VISIBLE);
            }
        }

        if (isThridPartyAuthExists) {
            llThridPartLogin.setVisibility(View.VISIBLE);
        } else {
            llThridPartLogin.setVisibility(View.GONE);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // 이미 붙어있던 View 삭제 후 다시 구성
        ViewGroup contentView = (ViewGroup) getView();
        // Removes the old children so the re-inflated layout does not stack on top of them.
        contentView.removeAllViewsInLayout();

        // With attachToRoot true, inflate returns contentView itself, so layoutInit rewires the
        // fragment root. Text typed into the old fields is not carried over to the new views.
        layoutInit(LayoutInflater.from(getActivity()).inflate(R.layout.fragment_login, contentView, true));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results of activities started by the presenter's login flows go to the presenter first.
        loginPresenter.onActivityResult(requestCode, resultCode, data);

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        // Removes the progress bar before releasing the presenter that may have shown it.
        StoveProgress.destroyProgressBar();
        loginPresenter.destroy();

        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * The listener must be registered before the request so the callback can reach it. If terms
     * are needed, the terms fragment opens with join type 0. The join link uses the same bundle
     * with join type 1.
     */
    private void requestGuestCheckFragment() {
        loginPresenter.setGuestLoginListener(new LoginPresenter.GuestLoginListener() {
            @Override
            public void onNeedAgreeTerms() {
                Bundle bundle = new Bundle();
                bundle.putInt("uiID", 25);
                bundle.putInt("stove_term_type", 1);
                bundle.putInt("stove_join_type", 0);

                UserAgreeNewFragment fragment = new UserAgreeNewFragment();
                fragment.setArguments(bundle);
                replaceFragment(R.id.palmple_container, fragment, StartFragment.class.getName());
            }
        });

        loginPresenter.requestGuestCheckFragment(requestId, false);
    }

    /**
     * One listener shared by every clickable view. It matches the tapped view by identity against
     * the fields bound in layoutInit, and a field left unbound in the current mode never matches.
     */
    private StoveSingleClickListener clickListener = new StoveSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            StoveUtils.hideKeyboard(getActivity(), v);

            if (v == btnLogin) {
                // If either field is empty, the tap returns without any request or message.
                if (TextUtils.isEmpty(etAccount.getText().toString()) || TextUtils.isEmpty(etPw.getText().toString())) {
                    return;
                }

                loginPresenter.requestLogin(requestId, etAccount.getText().toString(), etPw.getText().toString(), 1);
            } else if (v == btnAppLogin) {

                loginPresenter.setRequestId(requestId);
                loginPresenter.setUseUI(true);
                loginPresenter.requestTempCode();
            } else if (v == tvJoin) {
                Bundle bundle = new Bundle();
                bundle.putInt("uiID", 25);
                bundle.putInt("stove_term_type", 1);
                bundle.putInt("stove_join_type", 1);

                UserAgreeNewFragment fragment = new UserAgreeNewFragment();
                fragment.setArguments(bundle);
                replaceFragment(R.id.palmple_container, fragment, StartFragment.class.getName());
            } else if (v == tvFindPw) {
                replaceFragment(R.id.palmple_container, new FindPasswordFragment(), StartFragment.class.getName());

            } else if (v == tvGuest) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(R.string.guest_login_notice);
                builder.setMessage(R.string.guest_login_warning);
                // The dialog can only be closed with its two buttons, not by back or an outside
                // tap.
                builder.setCancelable(false);

                builder.setPositiveButton(R.string.main_alert_notice_guest_aos_button_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The guest check starts only after the user confirms the warning.
                        requestGuestCheckFragment();
                    }
                }).setNegativeButton(R.string.main_alert_notice_guest_aos_button_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });

                builder.show();
            } else if (v == rlFacebook) {
                loginPresenter.loginByFacebook(requestId, null);

            } else if (v == rlGoogle) {
                loginPresenter.loginByGoogle(requestId, null);

            } else if (v == rlNaver) {

                loginPresenter.loginByNaver(requestId, null);

            } else if (v == rlTwitter) {
                loginPresenter.loginByTwitter(requestId, null);
            }
        }
    };
}
