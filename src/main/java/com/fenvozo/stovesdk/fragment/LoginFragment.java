/*
 * Builds a login popup entirely in code, sized to the screen and laid out differently for
 * landscape and portrait, and hands the entered email and password to a LoginPresenter. onCreate
 * makes the presenter, and onCreateView reads the request id and age from the activity intent and
 * then calls layoutInit. layoutInit reads the launch flag, draws the layout for the current
 * orientation and wires one shared click listener to the buttons that layout created. The field
 * callback keeps the login button disabled until both inputs report checked. On a configuration
 * change the container is emptied and layoutInit runs again, so every view field is replaced by a
 * fresh instance.
 */
package com.fenvozo.stovesdk.fragment;

import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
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

import androidx.annotation.Nullable;

import com.fenvozo.stovesdk.R;
import com.fenvozo.stovesdkcore.core.StoveNotifier;
import com.fenvozo.stovesdkcore.fragment.StoveCoreFragment;
import com.fenvozo.stovesdkcore.models.LoginModel;
import com.fenvozo.stovesdkcore.presenter.LoginPresenter;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveProgress;
import com.fenvozo.stovesdkcore.utils.StoveUtils;
import com.fenvozo.stovesdkcore.view.ScalableLayout;
import com.fenvozo.stovesdkcore.view.StoveEditText;
import com.fenvozo.stovesdkcore.view.StoveSingleClickListener;

public class LoginFragment extends StoveCoreFragment {

    /**
     * Tag passed to StoveLogger.
     */
    private final String TAG = "LoginFragment";
    /**
     * Recreated by each draw method; the click listener and the field callback always read
     * whichever instances the latest layoutInit made.
     */
    private StoveEditText etId, etPassword;
    private Button btBack, btConfirm;
    private TextView tvJoin, tvFindPw;
    private LoginPresenter mPresenter;

    /**
     * Prefill values from setIdPasswd, applied to the fields on every layoutInit.
     */
    private String mId;
    private String mPassword;
    /**
     * Read from the activity intent in onCreateView and passed to every login request and to the
     * close notification.
     */
    private String requestId;


    /**
     * Optional age from the intent, forwarded to the presenter or the join fragment only when
     * non-empty.
     */
    private String mAge;
    /**
     * Read from the activity intent extras; when true no back button is drawn and a close button
     * is added instead.
     */
    private boolean isMainLaunch = false;

    /**
     * Created only when isMainLaunch is true; otherwise it stays null and never matches a clicked
     * view in the click listener.
     */
    private ImageButton mBtClose;

    /**
     * 팝업에 높와 너비를 설정 한다
     */
    private void setLayoutSize(RelativeLayout v, boolean bLand) {
        FrameLayout.LayoutParams params = null;

        int width = 0, height = 0;
        DisplayMetrics dm = new DisplayMetrics();
        // Uses the default display's metrics in pixels, so the fragment must be attached to an
        // activity.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

        // Landscape takes 70% of the screen height and doubles it for the width, e.g. a 1080 px
        // high screen gives 1080 - 324 = 756 high and 1512 wide; this 2:1 shape matches the
        // 1100×550 grid of drawLandscapeLayout.
        if (bLand) {
            height = (int) (dm.heightPixels - (double) dm.heightPixels * 0.30);
            width = height * 2;
        } else {
            // Portrait takes 90% of the screen width and 1.3 times that for the height, e.g. 1080
            // px wide gives 972 wide and 1263 high (1263.6 truncated), the same 1:1.3 shape as the
            // 500×650 grid of drawPortraitLayout.
            width = (int) (dm.widthPixels - (double) dm.widthPixels * 0.10);
            height = (int) ((double) width * 1.3);
        }
        // Gravity.CENTER keeps the popup centred in the FrameLayout container it is added to.
        params = new FrameLayout.LayoutParams(width, height, Gravity.CENTER);

        v.setLayoutParams(params);
    }

    /**
     * Builds the landscape popup: the logo and headline on the left of the 1100×550
     * ScalableLayout, and the inputs, login button and the join and find-password links on the
     * right, with every position and text size given as numbers within that grid.
     */
    private RelativeLayout drawLandscapeLayout() {
        RelativeLayout parentLayout = new RelativeLayout(getActivity());
        setLayoutSize(parentLayout, true);
        parentLayout.setBackgroundResource(R.drawable.popup_box);

        ScalableLayout loginLayout = new ScalableLayout(getActivity(), 1100, 550);
        ImageView imageView = null;
        TextView textView = null;
        View lineView = null;

        // Back is drawn only when not launched as the main screen; in that case the close button
        // added in layoutInit takes its place.
        if (!isMainLaunch) {
            btBack = new Button(getActivity());
            btBack.setBackgroundResource(R.drawable.btn_back);
            loginLayout.addView(btBack, 25, 25, 70, 70);
        }

        imageView = new ImageView(getActivity());
        imageView.setBackgroundResource(R.drawable.stove_login);
        loginLayout.addView(imageView, 140, 150, 280, 70);

        textView = new TextView(getActivity());
        textView.setText(R.string.login_ui_label_main);
        textView.setTextColor(StoveUtils.getColor(getActivity(), R.color.C_ff5000));
        textView.setGravity(Gravity.CENTER);
        textView.setIncludeFontPadding(false);
        loginLayout.addView(textView, 30, 265, 480, 130);
        loginLayout.setScale_TextSize(textView, 50);

        imageView = new ImageView(getActivity());
        imageView.setBackgroundResource(R.drawable.ic_username);
        loginLayout.addView(imageView, 585, 90, 36, 36);

        etId = new StoveEditText(getActivity());
        // Background 0 removes the field's default background; the separate input_line view below
        // draws the underline instead.
        etId.setBackgroundResource(0);
        etId.setHint(R.string.login_ui_input_email);
        etId.setImeOptions(EditorInfo.IME_FLAG_NO_FULLSCREEN);
        etId.setTextColor(Color.BLACK);
        etId.setGravity(Gravity.CENTER_VERTICAL);
        etId.setSingleLine(true);
        etId.setMaxLines(1);
        etId.setIncludeFontPadding(false);
        // Registers the shared callback so this field's checked state can enable or disable the
        // login button; the type number is passed to StoveEditText as is.
        etId.setTypeAndCallback(4, editTextCallback);
        loginLayout.addView(etId, 637, 70, 410, 80);
        loginLayout.setScale_TextSize(etId, 32);

        lineView = new View(getActivity());
        lineView.setBackgroundResource(R.drawable.input_line);
        loginLayout.addView(lineView, 570, 150, 450, 3);

        imageView = new ImageView(getActivity());
        imageView.setBackgroundResource(R.drawable.ic_password);
        loginLayout.addView(imageView, 585, 216, 36, 36);

        etPassword = new StoveEditText(getActivity());
        etPassword.setBackgroundResource(0);
        etPassword.setCompoundDrawablePadding(10);
        etPassword.setHint(R.string.login_ui_input_password);
        etPassword.setTextColor(Color.BLACK);
        etPassword.setTypeAndCallback(1, editTextCallback);

        loginLayout.addView(etPassword, 637, 196, 410, 80);
        loginLayout.setScale_TextSize(etPassword, 32);

        lineView = new View(getActivity());
        lineView.setBackgroundResource(R.drawable.input_line);
        loginLayout.addView(lineView, 570, 277, 450, 3);

        btConfirm = new Button(getActivity());
        btConfirm.setText(R.string.login_ui_button_login);
        btConfirm.setTextColor(Color.WHITE);
        btConfirm.setSingleLine(true);
        btConfirm.setMaxLines(1);

        btConfirm.setBackgroundColor(StoveUtils.getColor(getActivity(), R.color.C_ff4e0f));
        // Starts dimmed and disabled; editTextCallback enables it later, and layoutInit resets the
        // alpha after drawing.
        StoveUtils.setAlpha(btConfirm, 0.2f);
        btConfirm.setEnabled(false);
        loginLayout.addView(btConfirm, 570, 320, 450, 100);
        loginLayout.setScale_TextSize(btConfirm, 37);

        tvJoin = new TextView(getActivity());
        tvJoin.setText(R.string.login_ui_button_join);
        tvJoin.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        tvJoin.setTextColor(StoveUtils.getColor(getActivity(), R.color.C_666666));
        tvJoin.setIncludeFontPadding(false);

        // The join and find-password links sit on either side of the dot at 770.5, each 210.5
        // wide, so join ends at 760.5 and find-password starts at 789.5, leaving 10 units on each
        // side of the 9-wide dot.
        loginLayout.addView(tvJoin, 550, 445, 210.5f, 70);
        loginLayout.setScale_TextSize(tvJoin, 32);

        View dotView = new View(getActivity());
        dotView.setBackgroundResource(R.drawable.btn_dot);
        loginLayout.addView(dotView, 770.5f, 475.5f, 9, 9);

        tvFindPw = new TextView(getActivity());
        tvFindPw.setText(R.string.findpassword_ui_label_title);
        tvFindPw.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        tvFindPw.setTextColor(StoveUtils.getColor(getActivity(), R.color.C_666666));
        tvFindPw.setIncludeFontPadding(false);
        loginLayout.addView(tvFindPw, 789.5f, 445, 210.5f, 70);
        loginLayout.setScale_TextSize(tvFindPw, 32);

        // Only the scalable grid goes inside the sized RelativeLayout, which carries the popup_box
        // background.
        parentLayout.addView(loginLayout);
        return parentLayout;
    }

    /**
     * Portrait counterpart of drawLandscapeLayout on a 500×650 grid, with the elements stacked
     * vertically and its own input types, padding and password masking.
     */
    private RelativeLayout drawPortraitLayout() {
        RelativeLayout parentLayout = new RelativeLayout(getActivity());
        setLayoutSize(parentLayout, false);
        parentLayout.setBackgroundResource(R.drawable.popup_box);

        ScalableLayout loginLayout = new ScalableLayout(getActivity(), 500, 650);
        ImageView imageView = null;
        TextView textView = null;
        View lineView = null;

        if (!isMainLaunch) {
            btBack = new Button(getActivity());
            btBack.setBackgroundResource(R.drawable.btn_back);
            loginLayout.addView(btBack, 25, 25, 50, 50);
        }

        imageView = new ImageView(getActivity());
        imageView.setBackgroundResource(R.drawable.stove_login);
        loginLayout.addView(imageView, 140, 55, 220, 55);

        textView = new TextView(getActivity());
        textView.setText(R.string.login_ui_label_main);
        textView.setTextColor(StoveUtils.getColor(getActivity(), R.color.C_ff5000));
        textView.setGravity(Gravity.CENTER);
        textView.setIncludeFontPadding(false);
        loginLayout.addView(textView, 0, 140, 500, 100);
        loginLayout.setScale_TextSize(textView, 39);

        imageView = new ImageView(getActivity());
        imageView.setBackgroundResource(R.drawable.ic_username);
        loginLayout.addView(imageView, 60, 277, 36, 36);

        etId = new StoveEditText(getActivity());
        etId.setBackgroundResource(0);
        etId.setCompoundDrawablePadding(10);
        etId.setHint(R.string.login_ui_input_email);
        etId.setImeOptions(EditorInfo.IME_FLAG_NO_FULLSCREEN);
        // The email address variation makes the keyboard offer an email-style layout for the id.
        etId.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        etId.setTextColor(Color.BLACK);
        etId.setPadding(30, 0, 0, 0);
        etId.setTypeAndCallback(4, editTextCallback);
        loginLayout.addView(etId, 100, 255, 325, 75);
        loginLayout.setScale_TextSize(etId, 25);

        lineView = new View(getActivity());
        lineView.setBackgroundResource(R.drawable.input_line);
        loginLayout.addView(lineView, 60, 330, 375, 2);

        imageView = new ImageView(getActivity());
        imageView.setBackgroundResource(R.drawable.ic_password);
        loginLayout.addView(imageView, 60, 370, 36, 36);

        etPassword = new StoveEditText(getActivity());
        etPassword.setBackgroundResource(0);
        etPassword.setCompoundDrawablePadding(10);
        etPassword.setHint(R.string.login_ui_input_password);
        etPassword.setImeOptions(EditorInfo.IME_FLAG_NO_FULLSCREEN);
        etPassword.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        // Masks the typed characters; together with the no-suggestions input type this keeps the
        // keyboard from offering the password as a suggestion.
        etPassword.setTransformationMethod(new PasswordTransformationMethod());
        etPassword.setTextColor(Color.BLACK);
        etPassword.setPadding(30, 0, 0, 0);
        etPassword.setTypeAndCallback(1, editTextCallback);

        // 아래 설정으로 영문 키패드를 고정시킨다.
        etPassword.setPrivateImeOptions("defaultInputmode=english;");
        loginLayout.addView(etPassword, 100, 348, 325, 75);
        loginLayout.setScale_TextSize(etPassword, 25);

        lineView = new View(getActivity());
        lineView.setBackgroundResource(R.drawable.input_line);
        loginLayout.addView(lineView, 60.0f, 420.0f, 375.0f, 2.0f);

        btConfirm = new Button(getActivity());
        btConfirm.setText(R.string.login_ui_button_login);
        btConfirm.setTextColor(Color.WHITE);
        btConfirm.setBackgroundColor(StoveUtils.getColor(getActivity(), R.color.C_ff4e0f));
        StoveUtils.setAlpha(btConfirm, 0.2f);

        btConfirm.setEnabled(false);

        loginLayout.addView(btConfirm, 60, 460, 375, 80);
        loginLayout.setScale_TextSize(btConfirm, 29);

        tvJoin = new TextView(getActivity());
        tvJoin.setText(R.string.login_ui_button_join);
        tvJoin.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        tvJoin.setTextColor(StoveUtils.getColor(getActivity(), R.color.C_666666));
        tvJoin.setIncludeFontPadding(false);

        // Same centring as in landscape: join ends at 215.5, the dot spans 225.5 to 234.5 and
        // find-password starts at 244.5, leaving 10 units on each side of the dot.
        loginLayout.addView(tvJoin, 0, 560, 215.5f, 70);
        loginLayout.setScale_TextSize(tvJoin, 25);

        View dotView = new View(getActivity());
        dotView.setBackgroundResource(R.drawable.btn_dot);
        loginLayout.addView(dotView, 225.5f, 590, 9, 9);

        tvFindPw = new TextView(getActivity());
        tvFindPw.setText(R.string.findpassword_ui_label_title);
        tvFindPw.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        tvFindPw.setTextColor(StoveUtils.getColor(getActivity(), R.color.C_666666));
        tvFindPw.setIncludeFontPadding(false);
        loginLayout.addView(tvFindPw, 244.5f, 560, 235.5f, 70);
        loginLayout.setScale_TextSize(tvFindPw, 25);

        parentLayout.addView(loginLayout);
        return parentLayout;
    }


    /**
     * Runs whenever either field reports a check; the login button is enabled only while both
     * fields pass and is disabled as soon as one fails.
     */
    private StoveEditText.StoveEditTextCallback editTextCallback = new StoveEditText.StoveEditTextCallback() {
        @Override
        public void onChecked() {
            if (etId.isChecked() && etPassword.isChecked()) {
                btConfirm.setEnabled(true);
            } else {
                btConfirm.setEnabled(false);
            }
        }
    };

    /**
     * One listener for every button, matched by reference against the current fields, so it relies
     * on layoutInit having reassigned them to the views of the latest layout.
     */
    private StoveSingleClickListener clickListener = new StoveSingleClickListener() {
        public void onSingleClick(View v) {
            if (v == btConfirm) {
                // The age goes to the presenter before the request, and only when present.
                if (!TextUtils.isEmpty(mAge)) {
                    mPresenter.setmAge(mAge);
                }
                // Sends the raw field text together with the request id from the intent; the final
                // 1 is passed through unchanged.
                mPresenter.requestLogin(requestId, etId.getText().toString(), etPassword.getText().toString(), 1);
            } else if (v == tvJoin) {
                // Arguments for the agreement screen; the numbers are read by
                // UserAgreeNewFragment, not here.
                Bundle bn = new Bundle();
                bn.putInt("uiID", 25);
                bn.putInt("stove_join_type", 1);
                bn.putInt("stove_term_type", 1);

                UserAgreeNewFragment uaf = new UserAgreeNewFragment();
                uaf.setArguments(bn);

                if (!TextUtils.isEmpty(mAge)) {
                    uaf.setAge(mAge);
                }
                // Swaps the join screen into the activity's container, passing this class name as
                // the tag argument of replaceFragment.
                replaceFragment(R.id.palmple_container, uaf, LoginFragment.class.getName());

            } else if (v == btBack) {
                // Back defers to the activity's own back handling.
                getActivity().onBackPressed();
            } else if (v == tvFindPw) {
                replaceFragment(R.id.palmple_container, new FindPasswordFragment(), LoginFragment.class.getName());
            } else if (v == mBtClose) {
                // Reports the request as cancelled to the login listener with the request id
                // before closing the activity, so the caller gets a result instead of a silent
                // close.
                StoveNotifier.notifyLogin(new LoginModel(requestId, 39003, "Task canceled"));
                getActivity().finish();
            }
        }
    };

    /**
     * Must be called before onCreateView to prefill the first layout; values set later show only
     * on the next redraw.
     */
    public void setIdPasswd(String id, String pass) {
        mId = id;
        mPassword = pass;
    }

    private void layoutInit(FrameLayout contenteLayout) {
        // Reads isMainLaunch first because the draw methods below decide from it whether to create
        // the back button.
        Bundle b = getActivity().getIntent().getExtras();
        if(b != null) {
            isMainLaunch = b.getBoolean("isMainLaunch", false);
        }
        // Tapping any empty part of the container hides the soft keyboard.
        contenteLayout.setClickable(true);
        contenteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StoveUtils.hideKeyboard(getActivity(), v);
            }
        });

        // isNowLandscape comes from StoveCoreFragment; exactly one layout is drawn, and it
        // reassigns all the view fields.
        if (isNowLandscape()) {
            contenteLayout.addView(drawLandscapeLayout());
        } else {
            contenteLayout.addView(drawPortraitLayout());
        }

        tvJoin.setOnClickListener(clickListener);
        btConfirm.setOnClickListener(clickListener);

        // btBack is null when no layout has drawn it, as on a main launch, hence the check.
        if (btBack != null) {
            btBack.setOnClickListener(clickListener);
        }
        tvFindPw.setOnClickListener(clickListener);

        // Only stored values are restored; text typed into the previous fields is not copied over
        // on a redraw.
        if (!StoveUtils.isNull(mId)) {
            etId.setText(mId);
        }
        if (!StoveUtils.isNull(mPassword)) {
            etPassword.setText(mPassword);
        }

        // The close button is added directly to the full-screen container at the top right, not
        // into the scaled popup, and is recreated on each redraw because the container was emptied
        // first.
        if(isMainLaunch) {
            FrameLayout.LayoutParams closeParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            closeParams.gravity = Gravity.RIGHT | Gravity.TOP;
            closeParams.rightMargin = getResources().getDimensionPixelSize(R.dimen.dimen_close_margin);
            mBtClose = new ImageButton(getActivity());
            mBtClose.setImageResource(R.drawable.btn_close);
            mBtClose.setLayoutParams(closeParams);
            mBtClose.setBackgroundColor(Color.TRANSPARENT);
            mBtClose.setOnClickListener(clickListener);
            contenteLayout.addView(mBtClose, closeParams);
        }
        // Restores full opacity for the login button after both layouts set it to 0.2; the enabled
        // state is still left to editTextCallback.
        StoveUtils.setAlpha(btConfirm, 1.0f);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // One presenter for the fragment's lifetime, set to UI mode; layout redraws reuse it.
        mPresenter = new LoginPresenter(getActivity());
        mPresenter.setUseUI(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The request id and age must be read before layoutInit, since the click listener uses
        // them for every request.
        if (getActivity().getIntent() != null) {
            requestId = getActivity().getIntent().getStringExtra("palmple_requestid");
            StoveLogger.i(TAG, requestId);

            // A missing age extra leaves mAge as it was.
            if (getActivity().getIntent().getStringExtra("age") != null) {
                mAge = getActivity().getIntent().getStringExtra("age");
            }
        }

        // This FrameLayout is what onConfigurationChanged later casts getView back to.
        FrameLayout contenteLayout = new FrameLayout(getActivity());
        layoutInit(contenteLayout);

        return contenteLayout;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Android calls this only when the activity handles configuration changes itself; the
        // fragment then redraws for the new orientation instead of being recreated.
        populateViewForOrientation((FrameLayout) this.getView());
    }

    private void populateViewForOrientation(FrameLayout contenteLayout) {
        // Removes every child, including the close button, so layoutInit can add fresh views
        // without duplicates.
        contenteLayout.removeAllViewsInLayout();
        layoutInit(contenteLayout);
    }

    @Override
    public void onDestroy() {
        // Hides the keyboard through etId from the latest layout and dismisses any progress bar
        // before the fragment goes away.
        StoveUtils.hideKeyboard(getActivity(), etId);
        StoveProgress.destroyProgressBar();
        super.onDestroy();
    }

}
