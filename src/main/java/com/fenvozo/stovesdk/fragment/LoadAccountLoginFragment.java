/*
 * Shows an account login form inside a fragment, sized for the current orientation, and runs the
 * login request and every outcome the server reports. onCreateView builds a FrameLayout, and
 * layoutInit fills it with either the landscape or the portrait form. Each build creates new
 * widgets and stores them in the shared view fields, and onConfigurationChanged builds them again.
 * Both text fields report to editTextCallback, which decides whether the login button is usable,
 * and clickListener routes taps. requestLogin passes the typed credentials to a LoginPresenter,
 * whose response listener branches on return_code: it completes the login, forwards an action with
 * mRequestId through the inherited listener, or shows an alert.
 */
package com.fenvozo.stovesdk.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.fenvozo.stovesdkcore.StoveConfig;
import com.fenvozo.stovesdkcore.core.StoveNotifier;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.data.StoveFile;
import com.fenvozo.stovesdkcore.data.StoveShare;
import com.fenvozo.stovesdkcore.fragment.StoveCoreFragment;
import com.fenvozo.stovesdkcore.models.AccountInfo;
import com.fenvozo.stovesdkcore.models.LoginInfo;
import com.fenvozo.stovesdkcore.models.LoginModel;
import com.fenvozo.stovesdkcore.presenter.LoginPresenter;
import com.fenvozo.stovesdkcore.service.HeartbeatService;
import com.fenvozo.stovesdkcore.utils.S;
import com.fenvozo.stovesdkcore.utils.StoveGson;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveProgress;
import com.fenvozo.stovesdkcore.utils.StoveToast;
import com.fenvozo.stovesdkcore.utils.StoveUtils;
import com.fenvozo.stovesdkcore.view.ScalableLayout;
import com.fenvozo.stovesdkcore.view.StoveEditText;
import com.fenvozo.stovesdkcore.view.StoveSingleClickListener;

import org.json.JSONObject;

public class LoadAccountLoginFragment extends StoveCoreFragment {
    public static final String TAG = LoadAccountLoginFragment.class.getSimpleName();

    private boolean isFinishing = true;

    /**
     * Optional credentials from the two-argument constructor; layoutInit uses them to prefill the
     * fields each time the form is built.
     */
    private String mId;
    private String mPassword;
    /**
     * Request id read from the host activity's intent in onCreateView; it may stay null, and it is
     * passed with every notification and action this fragment sends.
     */
    private String mRequestId;
    /**
     * Created in onCreate and released in onDestroy, so it lives exactly as long as the fragment
     * instance.
     */
    private LoginPresenter mPresenter;

    private ImageButton mIbBack;
    private ImageButton mIbClose;
    private StoveEditText mEtId;
    private StoveEditText mEtPassword;
    private Button mBtLogin;

    private TextView mTvFindPw;
    private TextView mTvBack;

    /**
     * No-argument constructor for the framework's fragment instantiation; in that case mId and
     * mPassword stay null and the form starts empty.
     */
    public LoadAccountLoginFragment() {
    }

    public LoadAccountLoginFragment(String id, String password) {
        this.mId = id;
        this.mPassword = password;
    }

    public void setCompleteFinishing(boolean isFinish) {
        isFinishing = isFinish;
    }

    /**
     * Sizes the white card from the display metrics and centres it in the FrameLayout. Landscape
     * uses 70% of the screen height and twice that as width, so a 1080-pixel-high screen gives 756
     * by 1512. Portrait uses 90% of the screen width and 1.3 times that as height, so a
     * 1080-pixel-wide screen gives 972 by 1263 after the int cast.
     */
    private void setLayoutSize(RelativeLayout view, boolean isLandscape) {
        final DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        int viewHeight, viewWidth;
        if (isLandscape) {
            viewHeight = (int) ((double) metrics.heightPixels - (metrics.heightPixels * 0.3));
            viewWidth = (int) (viewHeight * 2);
        } else {
            viewWidth = (int) ((double) metrics.widthPixels - (metrics.widthPixels * 0.1));
            viewHeight = (int)(viewWidth * 1.3);
        }
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(viewWidth, viewHeight, Gravity.CENTER);
        view.setLayoutParams(lp);
    }

    /**
     * Builds the landscape form with the title bar across the top, the logo column on the left and
     * the inputs on the right. The coordinates all stay within the 1100 by 550 size given to the
     * ScalableLayout; for example, the close button at x 990 with width 110 ends exactly at 1100.
     */
    private RelativeLayout drawLandscapeLayout() {
        float y = 0;
        RelativeLayout rlBackground = new RelativeLayout(getActivity());
        setLayoutSize(rlBackground, true);
        rlBackground.setBackgroundColor(Color.WHITE);
        ScalableLayout slBody = new ScalableLayout(getActivity(), 1100, 550);
        mIbBack = new ImageButton(getContext());
        mIbBack.setImageResource(S.getDrawableId(getContext(), "navi_back_def"));
        mIbBack.setBackgroundColor(Color.TRANSPARENT);
        slBody.addView(mIbBack, 0, y, 110, 75);

        mIbClose = new ImageButton(getContext());
        mIbClose.setImageResource(S.getDrawableId(getContext(), "navi_close_def"));
        mIbClose.setBackgroundColor(Color.TRANSPARENT);
        slBody.addView(mIbClose, 990, y, 110, 75);

        TextView tvTitle = new TextView(getContext());
        tvTitle.setText(S.getString(getContext(), "settingguestload_ui_label_pagetitle"));
        tvTitle.setMaxLines(1);
        tvTitle.setSingleLine(true);
        tvTitle.setEllipsize(TextUtils.TruncateAt.END);
        tvTitle.setTextColor(Color.parseColor("#2e2e2e"));
        tvTitle.setGravity(Gravity.CENTER);
        slBody.addView(tvTitle, 0, y, 1100, 75);
        slBody.setScale_TextSize(tvTitle, 32);
        // Running y after the 75-high title row: 80 for the divider, then 82 below it.
        y += 80;
        View vLine = new View(getContext());
        vLine.setBackgroundColor(Color.parseColor("#ec6e19"));
        slBody.addView(vLine, 0, y, 1100, 2);
        y += 2;
        // The logo column on the left is positioned independently of the input column
        int logoY = 170;
        ImageView ivCheck = new ImageView(getActivity());
        ivCheck.setBackgroundResource(S.getDrawableId(getActivity(), "t_login_icon"));
        slBody.addView(ivCheck, 168.5f, logoY, 233, 91);
        logoY += 115;
        TextView tvLoginTitle = new TextView(getActivity());
        tvLoginTitle.setText(S.getStringId(getActivity(), "login_ui_label_main"));
        tvLoginTitle.setTextColor(S.getColor(getActivity(), "C_ec6e19"));
        tvLoginTitle.setGravity(Gravity.CENTER);
        tvLoginTitle.setIncludeFontPadding(false);
        slBody.addView(tvLoginTitle, 50, logoY, 450, 140);
        slBody.setScale_TextSize(tvLoginTitle, 55);

        // Input column starts at y 112. The id icon is offset by 14 so it sits inside the 80-high
        // field spanning 112 to 192.
        y += 30;
        ImageView ivIdIcon = new ImageView(getActivity());
        ivIdIcon.setBackgroundResource(S.getDrawableId(getActivity(), "id_icon"));
        slBody.addView(ivIdIcon, 585, y + 14, 38, 38);

        mEtId = new StoveEditText(getActivity());
        mEtId.setBackgroundResource(0);
        mEtId.setHint(S.getStringId(getActivity(), "login_ui_input_email"));
        mEtId.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        mEtId.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        mEtId.setTextColor(Color.BLACK);
        mEtId.setGravity(Gravity.CENTER_VERTICAL);
        mEtId.setSingleLine(true);
        mEtId.setMaxLines(1);
        mEtId.setIncludeFontPadding(false);
        mEtId.setTypeAndCallback(0, editTextCallback);

        slBody.addView(mEtId, 627, y, 410, 80);
        slBody.setScale_TextSize(mEtId, 32);
        y += 80;

        View vIdBar = new View(getActivity());
        vIdBar.setBackgroundResource(S.getDrawableId(getActivity(), "input_line"));
        slBody.addView(vIdBar, 570, y, 450, 3);

        // Password row: the icon is at y 252 and the field is raised by 14 to 238 so that its 80
        // height aligns with the icon, and its underline lands at 319.
        y += 60;
        ImageView ivPwIcon = new ImageView(getActivity());
        ivPwIcon.setBackgroundResource(S.getDrawableId(getActivity(), "pw_icon"));
        slBody.addView(ivPwIcon, 590, y, 27, 38);

        mEtPassword = new StoveEditText(getActivity());
        mEtPassword.setBackgroundResource(0);
        mEtPassword.setCompoundDrawablePadding(10);
        mEtPassword.setHint(S.getStringId(getActivity(), "login_ui_input_password"));
        mEtPassword.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        mEtPassword.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        PasswordTransformationMethod tpasswd = new PasswordTransformationMethod();
        mEtPassword.setTransformationMethod(tpasswd);
        mEtPassword.setTextColor(Color.BLACK);
        mEtPassword.setTypeAndCallback(1, editTextCallback);
        slBody.addView(mEtPassword, 627, y - 14, 410, 80);
        slBody.setScale_TextSize(mEtPassword, 32);
        View vPwBar = new View(getActivity());
        vPwBar.setBackgroundResource(S.getDrawableId(getActivity(), "input_line"));
        slBody.addView(vPwBar, 570, y + 67, 450, 3);

        y += 80;
        mBtLogin = new Button(getActivity());
        mBtLogin.setText(S.getStringId(getActivity(), "login_ui_button_login"));
        mBtLogin.setTextColor(Color.WHITE);
        mBtLogin.setSingleLine(true);
        mBtLogin.setMaxLines(1);
        mBtLogin.setBackgroundResource(S.getDrawableId(getActivity(), "selector_common_button"));
        slBody.addView(mBtLogin, 550, y, 490, 100);
        slBody.setScale_TextSize(mBtLogin, 37);
        // Starts disabled and faded until editTextCallback sees both fields accepted.
        mBtLogin.setEnabled(false);
        StoveUtils.setAlpha(mBtLogin, 0.2f);
        // Reset-password link at y 442 with height 70, ending at 512 inside the 550-high body.
        y += 110;

        mTvFindPw = new TextView(getActivity());
        mTvFindPw.setText(S.getStringId(getActivity(), "login_ui_button_resetpassword"));
        mTvFindPw.setGravity(Gravity.CENTER);
        mTvFindPw.setTextColor(S.getColorStateList(getActivity(), "selector_text"));
        mTvFindPw.setIncludeFontPadding(false);
        slBody.addView(mTvFindPw, 530, y, 550, 70);
        slBody.setScale_TextSize(mTvFindPw, 32);

        rlBackground.addView(slBody);
        return rlBackground;
    }

    /**
     * Builds the portrait form in a 500 by 650 ScalableLayout, stacking everything in one column.
     * The running y goes 0, 60 for the divider, 100 for the logo, 185 for the heading and 315 for
     * the id icon.
     */
    private RelativeLayout drawPortraitLayout() {
        int y = 0;
        RelativeLayout rlBackground = new RelativeLayout(getActivity());
        setLayoutSize(rlBackground, false);
        rlBackground.setBackgroundColor(Color.WHITE);
        ScalableLayout slBody = new ScalableLayout(getActivity(), 500, 650);

        mIbBack = new ImageButton(getContext());
        mIbBack.setImageResource(S.getDrawableId(getContext(), "navi_back_def"));
        mIbBack.setBackgroundColor(Color.TRANSPARENT);
        slBody.addView(mIbBack, 0, y, 90, 60);

        mIbClose = new ImageButton(getContext());
        mIbClose.setImageResource(S.getDrawableId(getContext(), "navi_close_def"));
        mIbClose.setBackgroundColor(Color.TRANSPARENT);
        slBody.addView(mIbClose, 410, y, 90, 60);

        TextView tvTitle = new TextView(getContext());
        tvTitle.setText(S.getString(getContext(), "settingguestload_ui_label_pagetitle"));
        tvTitle.setMaxLines(1);
        tvTitle.setSingleLine(true);
        tvTitle.setEllipsize(TextUtils.TruncateAt.END);
        tvTitle.setTextColor(Color.parseColor("#2e2e2e"));
        tvTitle.setGravity(Gravity.CENTER);
        slBody.addView(tvTitle, 100, y, 300, 55);
        slBody.setScale_TextSize(tvTitle, 23);

        y += 60;
        View vLine = new View(getContext());
        vLine.setBackgroundColor(Color.parseColor("#ec6e19"));
        slBody.addView(vLine, 0, y, 660, 2);
        y += 40;
        ImageView ivCheck = new ImageView(getActivity());
        ivCheck.setBackgroundResource(S.getDrawableId(getActivity(), "t_login_icon"));
        slBody.addView(ivCheck, 150, y, 203, 61);

        y += 85;
        TextView tvTitleLogin = new TextView(getActivity());
        tvTitleLogin.setText(S.getStringId(getActivity(), "login_ui_label_main"));
        tvTitleLogin.setTextColor(S.getColor(getActivity(), "C_ec6e19"));
        tvTitleLogin.setGravity(Gravity.CENTER);
        tvTitleLogin.setIncludeFontPadding(false);
        slBody.addView(tvTitleLogin, 0, y, 500, 100);
        slBody.setScale_TextSize(tvTitleLogin, 39);

        y += 130;
        ImageView ivIdIcon = new ImageView(getActivity());
        ivIdIcon.setBackgroundResource(S.getDrawableId(getActivity(), "id_icon"));
        slBody.addView(ivIdIcon, 70, y, 25, 25);

        mEtId = new StoveEditText(getActivity());
        mEtId.setBackgroundResource(0);
        mEtId.setCompoundDrawablePadding(10);
        mEtId.setHint(S.getStringId(getActivity(), "login_ui_input_email"));
        mEtId.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        mEtId.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        mEtId.setTextColor(Color.BLACK);
        mEtId.setPadding(20, 0, 0, 0);
        mEtId.setTypeAndCallback(0, editTextCallback);

        // The id field uses a fixed y of 290 instead of the running y (315 here), so its 75-high
        // box (290 to 365) contains the icon and ends on the underline placed at 365.
        slBody.addView(mEtId, 100, 290, 325, 75);
        slBody.setScale_TextSize(mEtId, 25);
        y += 50;

        View vIdBar = new View(getActivity());
        vIdBar.setBackgroundResource(S.getDrawableId(getActivity(), "input_line"));
        slBody.addView(vIdBar, 60, y, 375, 2);

        // Running y is now 405 for the password icon; the password field again uses a fixed y,
        // 383, spanning 383 to 458 around the icon, with its underline at 455.
        y += 40;
        ImageView ivPwIcon = new ImageView(getActivity());
        ivPwIcon.setBackgroundResource(S.getDrawableId(getActivity(), "pw_icon"));
        slBody.addView(ivPwIcon, 73, y, 18, 28);

        mEtPassword = new StoveEditText(getActivity());
        mEtPassword.setBackgroundResource(0);
        mEtPassword.setCompoundDrawablePadding(10);
        mEtPassword.setHint(S.getStringId(getActivity(), "login_ui_input_password"));
        mEtPassword.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        mEtPassword.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        PasswordTransformationMethod tpasswd = new PasswordTransformationMethod();
        mEtPassword.setTransformationMethod(tpasswd);
        mEtPassword.setTextColor(Color.BLACK);
        mEtPassword.setPadding(20, 0, 0, 0);
        mEtPassword.setTypeAndCallback(1, editTextCallback);

        slBody.addView(mEtPassword, 100, 383, 325, 75);
        slBody.setScale_TextSize(mEtPassword, 25);

        y += 50;
        View vPwBar = new View(getActivity());
        vPwBar.setBackgroundResource(S.getDrawableId(getActivity(), "input_line"));
        slBody.addView(vPwBar, 60, y, 375, 1.5f);

        // Button at y 485 to 565, then the reset-password link from 565 to 635 within the 650-high
        // body.
        y += 30;
        mBtLogin = new Button(getActivity());
        // This layout labels the button with the platform's OK string, while the landscape layout
        // uses the login string resource.
        mBtLogin.setText(android.R.string.ok);
        mBtLogin.setTextColor(Color.WHITE);
        mBtLogin.setBackgroundResource(S.getDrawableId(getActivity(), "selector_common_button"));
        slBody.addView(mBtLogin, 40, y, 410, 80);
        slBody.setScale_TextSize(mBtLogin, 29);
        mBtLogin.setEnabled(false);
        StoveUtils.setAlpha(mBtLogin, 0.2f);
        y += 80;

        mTvFindPw = new TextView(getActivity());
        mTvFindPw.setText(S.getStringId(getActivity(), "login_ui_button_resetpassword"));
        mTvFindPw.setGravity(Gravity.CENTER);
        mTvFindPw.setTextColor(S.getColorStateList(getActivity(), "selector_text"));
        mTvFindPw.setIncludeFontPadding(false);
        slBody.addView(mTvFindPw, 0, y, 500, 70);
        slBody.setScale_TextSize(mTvFindPw, 25);

        rlBackground.addView(slBody);
        return rlBackground;
    }

    /**
     * Shared by both fields, which register with types 0 (id) and 1 (password). On every check it
     * reads both fields' isChecked state, so the button is enabled and opaque only while both
     * pass, and disabled at 0.2 alpha otherwise.
     */
    private StoveEditText.StoveEditTextCallback editTextCallback = new StoveEditText.StoveEditTextCallback() {
        @Override
        public void onChecked() {
            if (mEtId.isChecked() && mEtPassword.isChecked()) {
                mBtLogin.setEnabled(true);
                StoveUtils.setAlpha(mBtLogin, 1.0f);
            } else {
                mBtLogin.setEnabled(false);
                StoveUtils.setAlpha(mBtLogin, 0.2f);
            }
        }
    };
    /**
     * Handles taps for the login button, reset-password link and navigation buttons. The view
     * fields are reassigned on every rebuild, so the comparisons always match the widgets
     * currently on screen.
     */
    private StoveSingleClickListener clickListener = new StoveSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            if (v == mBtLogin) {
                requestLogin();
            } else if (v == mTvBack) {
                getActivity().onBackPressed();
            } else if (v == mTvFindPw) {
                // Opens FindPasswordFragment in the container looked up by name, passing
                // is_visible_email as false.
                Bundle extras = new Bundle();
                extras.putBoolean("is_visible_email", false);
                Fragment fragment = new FindPasswordFragment();
                fragment.setArguments(extras);
                replaceFragment(S.getIdsId(getActivity(), "palmple_container"), fragment, LoadAccountLoginFragment.class.getName());
            }

            // A separate if-chain from the one above; it checks the navigation buttons after the
            // first chain has run.
            if (v == mIbBack) {
                getActivity().onBackPressed();
            } else if (v == mIbClose) {
                finish();
            }
        }
    };

    /**
     * Makes the root clickable so that a tap outside the inputs hides the soft keyboard. It then
     * adds the orientation-specific form, and only after that attaches listeners, because drawing
     * replaces the widget fields. Runs on creation and on every rotation.
     */
    private void layoutInit(FrameLayout v) {
        v.setClickable(true);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StoveUtils.hideKeyboard(getActivity(), v);
            }
        });

        if (isNowLandscape()) {
            v.addView(drawLandscapeLayout());
        } else {
            v.addView(drawPortraitLayout());
        }

        mBtLogin.setOnClickListener(clickListener);
        mTvFindPw.setOnClickListener(clickListener);
        mIbBack.setOnClickListener(clickListener);
        mIbClose.setOnClickListener(clickListener);

        // Restores only the constructor credentials. After a rebuild, any text typed into the old
        // widgets is replaced by these values, or left empty when they are null.
        if (!StoveUtils.isNull(mId)) mEtId.setText(mId);
        if (!StoveUtils.isNull(mPassword)) mEtPassword.setText(mPassword);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter takes the activity, so it must be created after the fragment is attached,
        // as onCreate guarantees.
        mPresenter = new LoginPresenter(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reads the request id every time a view is created; when the intent lacks the extra,
        // mRequestId becomes null.
        if (getActivity().getIntent() != null) {
            mRequestId = getActivity().getIntent().getStringExtra("palmple_requestid");
            StoveLogger.i(TAG, mRequestId);
        }

        FrameLayout fl = new FrameLayout(getActivity());
        layoutInit(fl);
        return fl;
    }

    /**
     * The platform calls this only when the host activity handles configuration changes itself.
     * The fragment then keeps its state and just rebuilds its widgets for the new orientation.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Relies on getView() being the FrameLayout returned by onCreateView.
        populateViewForOrientation((FrameLayout) getView());
    }

    /**
     * Drops the old form without requesting a layout pass; adding the new form in layoutInit
     * triggers the layout.
     */
    private void populateViewForOrientation(FrameLayout viewGroup) {
        viewGroup.removeAllViewsInLayout();
        layoutInit(viewGroup);
    }

    @Override
    public void onDestroy() {
        mPresenter.destroy();
        // Uses the id field's window to dismiss any keyboard still open, and removes any progress
        // bar left showing by a pending request.
        StoveUtils.hideKeyboard(getActivity(), mEtId);
        StoveProgress.destroyProgressBar();
        super.onDestroy();
    }

    /**
     * Reads both fields and sends a request only when neither is empty; otherwise it does nothing.
     * The sleep and unregistered-account alerts call it again, which re-reads the fields and
     * retries with the same credentials.
     */
    private void requestLogin() {
        String id = mEtId.getText().toString();
        String passwd = mEtPassword.getText().toString();

        if (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(passwd)) {
            // The literal 1 and null are presenter arguments passed as given. The error listener
            // is null, so only parsed responses reach this code.
            mPresenter.requestLogin(id, passwd, 1, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // Removes the progress bar before branching, so every outcome leaves it
                    // hidden.
                    StoveProgress.destroyProgressBar();

                    // optInt returns 0 when return_code is absent, so such a response is handled
                    // as a success.
                    final int _return_code = response.optInt("return_code");
                    String _return_message = response.optString("return_message");
                    JSONObject _json_account_info = response.optJSONObject("account_info");
                    AccountInfo _account_info = null;

                    if (_json_account_info != null) {
                        _account_info = StoveGson.gson.fromJson(_json_account_info.toString(), AccountInfo.class);
                    }

                    String _access_token = response.optString("access_token");
                    if (_return_code == 0) { // success
                        if (_account_info != null) {
                            // Persists the session whenever account_info is present, before any
                            // notice, policy or terms check. expires_in must be a decimal string,
                            // because optString yields an empty string when it is absent and
                            // Long.parseLong would throw.
                            mPresenter.saveLoginInfo(_account_info, Long.parseLong(response.optString("expires_in")), response.optString("access_token"), response.optString("refresh_token"));
                        }

                        // The login flow continues only when checkNotice returns false and account
                        // info was parsed.
                        if (!checkNotice(mRequestId, response) && _account_info != null) {
                            if (!StoveConfig.STOVE_FLAG_HEARTBEAT_TEST)
                                HeartbeatService.HEART_BEAT_TIME = Math.round(Long.parseLong(response.optString("expires_in")) / 2);

                            if ("N".equals(_account_info.getPwd_policy_yn())) { // password no longer meets the policy and must be changed first
                                listener.onReceive(mRequestId, "com.palmple.action.CHANGE_PASSWD", null);
                            } else {
                                // First play goes to the terms action instead of completing the
                                // login here.
                                if ("Y".equals(_account_info.getGame_first_play_yn())) {
                                    listener.onReceive(mRequestId, "com.palmple.action.TERMS", null);
                                } else {
                                    StoveShare.setLoginRefreshToken(getActivity(), _account_info.getRefresh_token());
                                    LoginInfo loginInfo = new LoginInfo();
                                    loginInfo.setAccountType(_account_info.getAccount_type());
                                    // Account type 1 is added to the recent-login list and type 0
                                    // stores a guest refresh token. Any other type does neither
                                    // but still completes the login.
                                    if (_account_info.getAccount_type() == 1) {
                                        StoveFile.addRecentLoginInfo(_account_info);
                                    } else if (_account_info.getAccount_type() == 0) {
                                        StoveFile.setGuestRefreshToken(_account_info.getRefresh_token());
                                    }

                                    final String memberId = _account_info.getMemberId();
                                    // Substitutes an empty string, so LoginInfo never receives a
                                    // null member id.
                                    if (TextUtils.isEmpty(memberId)) {
                                        loginInfo.setMemberId("");
                                    } else {
                                        loginInfo.setMemberId(_account_info.getMemberId());
                                    }
                                    loginInfo.setMemberNo(_account_info.getMember_no());
                                    loginInfo.setNickname(_account_info.getAccount_nickname());
                                    loginInfo.setProfileImgUrl(_account_info.getProfile_img_url());
                                    loginInfo.setGame_access_token(_account_info.getGame_access_token());

                                    StoveToast.showDevToast(getActivity(), "Login", _return_code, _return_message);
                                    // Reports the completed login with the request id, return code
                                    // and message.
                                    StoveNotifier.notifyLogin(new LoginModel(mRequestId, _return_code, _return_message, loginInfo));

                                    // Pops every back-stack entry, one popBackStack per entry. The
                                    // pops are asynchronous, so executePendingTransactions applies
                                    // them right away and unwinds the login screens before this
                                    // callback returns.
                                    FragmentManager fm = getActivity().getSupportFragmentManager();
                                    int backStackCount = fm.getBackStackEntryCount();
                                    if (backStackCount > 0) {
                                        for (int i = 0; i < backStackCount; i++)
                                            fm.getBackStackEntryAt(i);
                                        for (int i = 0; i < backStackCount; i++)
                                            fm.popBackStack();
                                        fm.executePendingTransactions();
                                    }
                                }
                            }
                        }
                    } else {
                        if (_return_code == 11239) { // Sleep Account
                            // Stores the account info and the access token, the latter only when
                            // present, before showing the alert. A successful wake-up then retries
                            // the same login through requestLogin.
                            if (_account_info != null)
                                Stove.setAccountInfo(_account_info);

                            if (!TextUtils.isEmpty(_access_token))
                                Stove.setAccessToken(getContext(), _access_token);

                            StoveUtils.showSleepAccountAlert(getActivity(), false, mRequestId, new StoveUtils.OnSleepAccountListener() {
                                @Override
                                public void onAwake(boolean isAwake) {
                                    if (isAwake) {
                                        requestLogin();
                                    }
                                }
                            });
                        } else if (_return_code == 10172) { // Unregistered Account
                            // The access token is stored even when empty. The withdrawal date from
                            // the response is shown in the alert, and cancelling the withdrawal
                            // retries the login.
                            Stove.setAccessToken(getActivity(), _access_token);
                            String withdrawal_dt = response.optString("withdrawal_dt");
                            StoveUtils.showUnregisterAccountAlert(getActivity(), mRequestId, withdrawal_dt, new StoveUtils.OnUnregistAccountListener() {
                                @Override
                                public void onUnregistCancel(boolean isCancel) {
                                    if (isCancel) requestLogin();
                                }

                                @Override
                                public void onUnregistManualLogin() {
                                    // Initialises the Facebook SDK if needed, then logs out of its
                                    // LoginManager.
                                    if (!FacebookSdk.isInitialized()) FacebookSdk.sdkInitialize(getActivity());
                                    LoginManager login = LoginManager.getInstance();
                                    if (login != null) {
                                        login.logOut();
                                    }
                                }

                                @Override
                                public void onUnregistCancelByUser() {

                                }
                            });
                        } else if (_return_code == 10102) { // Login info mismatch
                            // Shows a fixed local message instead of the server's text; the dialog
                            // cannot be cancelled and only dismisses itself.
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            builder.setMessage(S.getString(getActivity(), "login_alert_error_mismatch_logininfo"));
                            builder.setCancelable(false);
                            builder.setPositiveButton(S.getStringId(getActivity(), "register_ui_button_confirm"), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            });
                            builder.show();
                        } else if (_return_code == 10122) { // Ban
                            // notice_info may be null when absent, since optJSONObject returns
                            // null; it is forwarded as given with the ban action.
                            JSONObject _notice_info = response.optJSONObject("notice_info");
                            listener.onReceive(mRequestId, "com.palmple.action.BAN", _notice_info);
                        } else {
                            // Any other code shows the server's return_message in a non-cancelable
                            // dialog that only dismisses itself.
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            builder.setMessage(_return_message);
                            builder.setCancelable(false);
                            builder.setPositiveButton(S.getStringId(getActivity(), "register_ui_button_confirm"), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            });
                            builder.show();
                        }
                    }
                }
            }, null);
        }
    }
}
