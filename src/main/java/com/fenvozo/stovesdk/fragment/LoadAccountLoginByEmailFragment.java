/*
 * Email-and-password login screen that either loads an existing account or links an account for a
 * transfer, depending on the LoadType set before the view is built. The view tree is built in code
 * on a 660 by 660 ScalableLayout, and one shared callback enables the confirm button only while
 * both input fields report valid. Confirming sends the credentials through a RegisterPresenter,
 * which onCreate configures from the fragment arguments. The response listener then branches on
 * return_code to finish a login, start a transfer or character check, or show an account-state
 * dialog. When the screen runs in transfer-module mode, closing or going back publishes a cancel
 * result tagged with the request id read from the activity intent.
 */
package com.fenvozo.stovesdk.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.volley.Response;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.google.gson.reflect.TypeToken;
import com.fenvozo.stovesdk.R;
import com.fenvozo.stovesdkcore.StoveConfig;
import com.fenvozo.stovesdkcore.core.StoveNotifier;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.data.StoveTransfer;
import com.fenvozo.stovesdkcore.fragment.StoveCoreFragment;
import com.fenvozo.stovesdkcore.models.AccountInfo;
import com.fenvozo.stovesdkcore.models.BaseResult;
import com.fenvozo.stovesdkcore.models.CharacterInfoList;
import com.fenvozo.stovesdkcore.presenter.RegisterPresenter;
import com.fenvozo.stovesdkcore.service.HeartbeatService;
import com.fenvozo.stovesdkcore.utils.StoveGson;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveProgress;
import com.fenvozo.stovesdkcore.utils.StoveUtils;
import com.fenvozo.stovesdkcore.view.ScalableLayout;
import com.fenvozo.stovesdkcore.view.StoveEditText;
import com.fenvozo.stovesdkcore.view.StoveSingleClickListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Inherits finish, replaceFragment, checkNotice, notifyLogin, setHomeLayoutSize and the listener
 * used for follow-up actions from StoveCoreFragment, since none of them is declared here.
 */
public class LoadAccountLoginByEmailFragment extends StoveCoreFragment {

    public static final String TAG = "LoadAccountLoginByEmailFragment";

    /**
     * Defaults to LOAD. drawLayout and the response listener both read it, so it must be set
     * before onCreateView to change the title, the bottom link and the success path.
     */
    private LoadAccountFragment.LoadType mLoadType = LoadAccountFragment.LoadType.LOAD;

    /**
     * Changing this after the view exists does not redraw the current layout; only the next
     * rebuild on a configuration change and later login responses see the new value.
     */
    public void setLoadType(LoadAccountFragment.LoadType mLoadType) {
        this.mLoadType = mLoadType;
    }

    private StoveEditText mEtEmail; // 이메일 주소
    private StoveEditText mEtPassword; // 비밀번호

    private TextView mTvJoin;	//회원가입
    private TextView mTvFindPw;	//비밀번호찾기
    private Button mBtLogin;

    private View mVBack;
    private TextView mTvBack;
    private View mVClose;
    private boolean flagEmail;
    private RegisterPresenter mPresenter;

    /**
     * Preset credentials that layoutInit copies into the fields every time it runs, including the
     * rebuild after a configuration change.
     */
    private String mId; 				// 기본으로 설정될 이메일 아이디
    private String mPassword; 			// 기본으로 설정될 로그인 암호

    /**
     * Read from the activity intent in onCreateView and passed to cancel notifications, the
     * presenter, the notice check and the account dialogs.
     */
    private String mRequestId;
    /**
     * Becomes true only when the JSON message argument has stove_transfer set to true. It hides
     * the back control and makes close and back publish a cancel result.
     */
    boolean mTransferModuleUseUI = false;

	/**
	 * Must be called before onCreateView for the values to show; a value that StoveUtils.isNull
	 * accepts leaves its field untouched.
	 */
	public void setIdPasswd(String id, String password) {
		this.mId = id;
		this.mPassword = password;
	}

    /**
     * Builds the whole screen in the 660 by 660 design space of ScalableLayout. Each addView call
     * gives a child its place and size; for example, the close hit area starts at 550 and spans
     * 110, so it ends on the right edge at 660.
     */
    private RelativeLayout drawLayout() {
        RelativeLayout am = new RelativeLayout(getContext());
        // Taps that land on empty space hit this root, which hides the soft keyboard.
        am.setClickable(true);
        am.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StoveUtils.hideKeyboard(getContext(), v);
            }
        });
        setHomeLayoutSize(am);
        am.setBackgroundColor(Color.WHITE);

        ScalableLayout slCharTemp = new ScalableLayout(getContext(), 660, 660);

        // In transfer-module mode no back arrow or back hit area is added, so mVBack stays null.
        if(!mTransferModuleUseUI) {
            ImageView ivBack = new ImageView(getContext());
            ivBack.setBackgroundResource(R.drawable.navi_back_def);
            slCharTemp.addView(ivBack, 25, 22, 30, 30);

            // The invisible hit area covers 110 by 75, much more than the 30 by 30 arrow icon, so
            // a tap anywhere in the top-left corner counts as back.
            mVBack = new View(getContext());
            mVBack.setClickable(true);
            slCharTemp.addView(mVBack, 0, 0, 110, 75);
            mVBack.setOnClickListener(clickListener);
        }

        ImageView ivClose = new ImageView(getContext());
        ivClose.setBackgroundResource(R.drawable.navi_close_def);
        slCharTemp.addView(ivClose, 605, 22, 30, 30);

        mVClose = new View(getContext());
        mVClose.setClickable(true);
        slCharTemp.addView(mVClose, 550, 0, 110, 75);
        mVClose.setOnClickListener(clickListener);

        TextView tvTitle = new TextView(getContext());
        // Any load type not listed here leaves the title empty.
        switch (mLoadType) {
            case CONNECT:
                tvTitle.setText(R.string.setting_ui_button_stovelink);
                break;
            case LOAD:
                tvTitle.setText(R.string.setting_ui_button_stoveload);
                break;
            case CONNECT_CHARACTER:
                tvTitle.setText(R.string.setting_ui_button_character_link);
                break;
            default:
                break;
        }

        tvTitle.setMaxLines(1);
        tvTitle.setSingleLine(true);
        tvTitle.setEllipsize(TextUtils.TruncateAt.END);
        tvTitle.setTextColor(Color.parseColor("#2e2e2e"));
        tvTitle.setGravity(Gravity.CENTER);
        slCharTemp.addView(tvTitle, 100, 0, 460, 75);
        slCharTemp.setScale_TextSize(tvTitle, 32f);

        View vLine = new View(getContext());
        vLine.setBackgroundColor(Color.parseColor("#ec6e19"));
        slCharTemp.addView(vLine, 0, 80, 660, 2);

        TextView tvInfo = new TextView(getContext());
        // LOAD gets the load wording, and both connect types share the link wording.
        if (mLoadType==LoadAccountFragment.LoadType.LOAD) {
            tvInfo.setText(R.string.stoveload_ui_label_input_info);
        } else {
            tvInfo.setText(R.string.stovelink_ui_label_input_info);
        }
        tvInfo.setTextColor(StoveUtils.getColorStateList(getActivity(), R.color.selector_text));
        tvInfo.setGravity(Gravity.CENTER);
        slCharTemp.addView(tvInfo, 50, 120, 560, 100);
        slCharTemp.setScale_TextSize(tvInfo, 27f);

        mEtEmail = new StoveEditText(getContext());
        // Registering the shared callback means any change in this field re-evaluates whether the
        // confirm button is enabled.
        mEtEmail.setTypeAndCallback(4, editTextCallback);
        mEtEmail.setBackgroundResource(R.drawable.selector_edittext);
        mEtEmail.setGravity(Gravity.CENTER_VERTICAL);
        mEtEmail.setPadding(40, 0, 40, 0);
        mEtEmail.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        mEtEmail.setHint(R.string.settingswitchregular_ui_input_email);
        mEtEmail.setTextColor(Color.parseColor("#2e2e2e"));
        mEtEmail.setSingleLine(true);
        mEtEmail.setInputType(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        mEtEmail.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!flagEmail && hasFocus) {
                    flagEmail = true;
                }
            }
        });
        slCharTemp.addView(mEtEmail, 50, 230, 560, 100);
        slCharTemp.setScale_TextSize(mEtEmail, 31f);

        mEtPassword = new StoveEditText(getContext());
        mEtPassword.setTypeAndCallback(1, editTextCallback);
        mEtPassword.setBackgroundResource(R.drawable.selector_edittext);
        mEtPassword.setGravity(Gravity.CENTER_VERTICAL);
        mEtPassword.setPadding(40, 0, 40, 0);
        mEtPassword.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        mEtPassword.setHint(R.string.settingswitchregular_ui_input_password);
        mEtPassword.setTextColor(Color.parseColor("#2e2e2e"));
        mEtPassword.setSingleLine(true);
        // Suggestions are disabled and the transformation method below masks the typed characters.
        mEtPassword.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
                | InputType.TYPE_TEXT_VARIATION_URI);
        mEtPassword.setTransformationMethod(new PasswordTransformationMethod());
        mEtPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
            }
        });
        slCharTemp.addView(mEtPassword, 50, 340, 560, 100);
        slCharTemp.setScale_TextSize(mEtPassword, 31f);

        // The button starts disabled and faded to 0.2 alpha until editTextCallback sees both
        // fields valid.
        mBtLogin = new Button(getContext());
        mBtLogin.setBackgroundResource(R.drawable.selector_common_button);
        mBtLogin.setText(R.string.settingswitchregular_ui_button_confirm);
        mBtLogin.setGravity(Gravity.CENTER);
        mBtLogin.setTextColor(Color.WHITE);
        StoveUtils.setAlpha(mBtLogin, 0.2f);
        mBtLogin.setEnabled(false);
        mBtLogin.setOnClickListener(clickListener);

        slCharTemp.addView(mBtLogin, 50, 450, 560, 100);
        slCharTemp.setScale_TextSize(mBtLogin, 34f);

        // At most one bottom link is created: reset-password for LOAD, or join for either connect
        // type. The other field stays null, which is why layoutInit checks both for null.
        if (mLoadType==LoadAccountFragment.LoadType.LOAD) {
            mTvFindPw = new TextView(getActivity());
            mTvFindPw.setText(R.string.login_ui_button_resetpassword);
            mTvFindPw.setGravity(Gravity.CENTER);
            mTvFindPw.setTextColor(StoveUtils.getColorStateList(getActivity(), R.color.selector_text));
            mTvFindPw.setIncludeFontPadding(false);
            slCharTemp.addView(mTvFindPw, 240, 570, 200, 70);
            slCharTemp.setScale_TextSize(mTvFindPw, 32f);
        } else if (mLoadType==LoadAccountFragment.LoadType.CONNECT || mLoadType==LoadAccountFragment.LoadType.CONNECT_CHARACTER) {
            mTvJoin = new TextView(getActivity());
            mTvJoin.setText(R.string.stovelink_ui_button_join);
            mTvJoin.setGravity(Gravity.CENTER);
            mTvJoin.setTextColor(StoveUtils.getColorStateList(getActivity(), R.color.selector_text));
            mTvJoin.setIncludeFontPadding(false);
            mTvJoin.setPaintFlags(mTvJoin.getPaintFlags()|Paint.UNDERLINE_TEXT_FLAG);
            slCharTemp.addView(mTvJoin, 250, 570, 150, 70);
            slCharTemp.setScale_TextSize(mTvJoin, 32f);
        }


        am.addView(slCharTemp);

        return am;
    }

    /**
     * Adds a freshly drawn layout, wires the listeners and restores the preset credentials.
     * Because this also runs after a configuration change, text typed before a rebuild is replaced
     * by the presets or left empty.
     */
    private void layoutInit(FrameLayout mainFL) {
        mainFL.setClickable(true);
        mainFL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StoveUtils.hideKeyboard(getActivity(), v);
            }
        });
        mainFL.addView(drawLayout());
        mBtLogin.setOnClickListener(clickListener);
        if (mTvFindPw != null) {
            mTvFindPw.setOnClickListener(clickListener);
        }
        if (mTvJoin != null) {
            mTvJoin.setOnClickListener(clickListener);
        }

        if (!StoveUtils.isNull(mId)) {
            mEtEmail.setText(mId);
        }

        if (!StoveUtils.isNull(mPassword)) {
            mEtPassword.setText(mPassword);
        }
    }

    /**
     * Both fields call this. The button is enabled at full opacity only when both report
     * isChecked; otherwise it is disabled and faded back to 0.2.
     */
    private StoveEditText.StoveEditTextCallback editTextCallback = new StoveEditText.StoveEditTextCallback() {
        @Override
        public void onChecked() {
            if (mEtEmail.isChecked() && mEtPassword.isChecked()) {
                mBtLogin.setEnabled(true);
                StoveUtils.setAlpha(mBtLogin, 1.0f);
            } else {
                mBtLogin.setEnabled(false);
                StoveUtils.setAlpha(mBtLogin, 0.2f);
            }
        }
    };

    /**
     * One single-click listener is shared by every control. The first chain handles content
     * controls, and the second, independent chain handles the back and close hit areas.
     */
    private StoveSingleClickListener clickListener = new StoveSingleClickListener() {
        @Override
        public void onSingleClick(View v) {

            if (v == mBtLogin) {
                requestLogin();

            } else if (v == mTvBack) {
                getActivity().onBackPressed();

            } else if (v == mTvJoin) {
                // Opens the agreement screen for a new join and passes the current transfer-module
                // flag and load type, so the join flow runs in the same mode.
                Bundle bundle = new Bundle();
                bundle.putInt("uiID", 22);
                bundle.putInt("stove_term_type", 1);
                bundle.putInt("stove_join_type", 1);
                bundle.putBoolean("stove_transfer", true);
                bundle.putBoolean("stove_module_ui_transfer", mTransferModuleUseUI);

                Fragment fragment = new UserAgreeNewFragment();
                fragment.setArguments(bundle);
                ((UserAgreeNewFragment) fragment).setLoadType(mLoadType);
                replaceFragment(R.id.palmple_container, fragment, LoadAccountLoginByEmailFragment.class.getName());

            } else if (v==mTvFindPw) {
                // Opens password recovery with the is_visible_email flag set to false.
                Bundle bundle = new Bundle();
                bundle.putBoolean("is_visible_email", false);

                Fragment fragment = new FindPasswordFragment();
                fragment.setArguments(bundle);
                replaceFragment(R.id.palmple_container, fragment, LoadAccountLoginByEmailFragment.class.getName());
            }

            if (v == mVBack) {
                getActivity().onBackPressed();
            } else if (v == mVClose) {
                // In transfer-module mode, a cancel result with code 39003 and the current request
                // id is published before the fragment closes; otherwise the fragment just closes.
                if(mTransferModuleUseUI) {
                    BaseResult model = new BaseResult(36, mRequestId, 39003, "Task canceled");
                    StoveNotifier.notifyBaseModel(model);
                }

                finish();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The presenter is created first because both argument branches below configure it.
        mPresenter = new RegisterPresenter(getActivity());
        mPresenter.setUseUI(true);

        if (getArguments() != null) {
            // A JSON message argument wins over the plain boolean. Its stove_transfer flag drives
            // four settings at once. A load_type of CONNECT_CHARACTER is passed only to the
            // presenter; mLoadType is left unchanged.
            if (getArguments().containsKey("palmple_message")) {
                String info = getArguments().getString("palmple_message");
                try {
                    JSONObject obj = new JSONObject(info);
                    mTransferModuleUseUI = obj.optBoolean("stove_transfer", false);
                    mPresenter.setTransfer(mTransferModuleUseUI);
                    mPresenter.setLoginModule(mTransferModuleUseUI);
                    mPresenter.setTransferModuleUseUI(mTransferModuleUseUI);

                    String load_type = obj.optString("load_type");
                    if (LoadAccountFragment.LoadType.CONNECT_CHARACTER.name().equals(load_type)) {
                        mPresenter.setLoadType(LoadAccountFragment.LoadType.CONNECT_CHARACTER);
                    }
                } catch (JSONException e) {
                    // If the message is not valid JSON, the JSONObject constructor throws before
                    // any flag is set, so every setting keeps its default and only a warning is
                    // logged.
                    StoveLogger.w(TAG, e.getMessage(), e);
                }
            } else {
                // Without a message, only the presenter's transfer flag is set, defaulting to
                // false, and mTransferModuleUseUI stays false.
                boolean isTransfer = getArguments().getBoolean("stove_transfer", false);
                mPresenter.setTransfer(isTransfer);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The request id is read each time the view is created, before layoutInit, so the views
        // and callbacks built afterwards see the current value.
        if (getActivity().getIntent() != null) {
            mRequestId = getActivity().getIntent().getStringExtra("palmple_requestid");
            StoveLogger.i(TAG, mRequestId);
        }

        FrameLayout mainFL = new FrameLayout(getActivity());
        layoutInit(mainFL);

        return mainFL;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rebuilds the children inside the existing root instead of recreating the fragment. The
        // presenter, request id and flags survive, but the view fields point to new instances.
        populateViewForOrientation((FrameLayout) getView());
    }

    private void populateViewForOrientation(FrameLayout mainFL) {
        // The old children are removed before layoutInit adds a new layout, so only one copy of
        // the screen is ever inside the root.
        mainFL.removeAllViewsInLayout();
        layoutInit(mainFL);
    }

    @Override
    public void onDestroy() {
        // Releases the presenter, hides the keyboard through the email field and removes any
        // progress bar before the base class tears down.
        mPresenter.destroy();
        StoveUtils.hideKeyboard(getActivity(), mEtEmail);
        StoveProgress.destroyProgressBar();
        super.onDestroy();
    }

    public void onBackPressed() {
        // Acts only in transfer-module mode, publishing the same cancel result as the close button
        // and then closing; in any other mode this method does nothing.
        if(mTransferModuleUseUI) {
            BaseResult model = new BaseResult(36, mRequestId, 39003, "Task canceled");
            StoveNotifier.notifyBaseModel(model);
            finish();
        }
    }

    /**
     * 이메일 로그인
     */
    private void requestLogin() {
        // Reads the current field text on each call, so a retry started from the dormant or
        // withdrawn account dialogs resends whatever is in the fields at that moment.
        String id = mEtEmail.getText().toString(); 	//이메일 아이디
        String pass = mEtPassword.getText().toString(); 	//로그인 암호

        //Validation Check
        if (TextUtils.isEmpty(id)
                || TextUtils.isEmpty(pass)) {
            // If either field is empty, the method returns without sending anything or showing a
            // message.
            return;
        }

        // The numeric mode sent to the presenter is 0 for LOAD and 1 for either connect type.
        int loadType = 0;
        if( mLoadType==LoadAccountFragment.LoadType.CONNECT || mLoadType==LoadAccountFragment.LoadType.CONNECT_CHARACTER ) {
            loadType = 1;
        }

        // Every return code from the server arrives in this listener, which decides the next step
        // by return_code.
        mPresenter.requestLogin(id, pass, 1, loadType, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                // The progress bar is removed before any branching, so it disappears whatever the
                // outcome.
                StoveProgress.destroyProgressBar();

                // optInt yields 0 when return_code is missing, and that value takes the success
                // branch below.
                int returnCode = response.optInt("return_code");
                String message = response.optString("return_message");

                // account stays null when account_info is absent. Most branches below check it for
                // null, but saveTransferInfo receives it as is.
                JSONObject obj = response.optJSONObject("account_info");
                AccountInfo account = null;
                if (obj != null) {
                    account = StoveGson.gson.fromJson(obj.toString(), AccountInfo.class);
                }

                String accessToken = response.optString("access_token");

                ArrayList<CharacterInfoList> characterInfoList = null;
                // The character list is stored before return_code is checked, so it is saved even
                // when the response is an error. Connect types write it to the transfer singleton
                // and LOAD writes it to Stove. A JSON error is logged and the list stays null.
                if (response.has("character_info_list")) {
                    try {
                        JSONArray array = response.getJSONArray("character_info_list");
                        characterInfoList = StoveGson.gson.fromJson(array.toString(), new TypeToken<ArrayList<CharacterInfoList>>() {
                        }.getType());
                        if (mLoadType==LoadAccountFragment.LoadType.CONNECT || mLoadType==LoadAccountFragment.LoadType.CONNECT_CHARACTER) {
                            StoveTransfer.getInstance().setCharacterInfoList(characterInfoList);
                        } else {
                            Stove.setCharacterInfoList(characterInfoList);
                        }
                    } catch (JSONException e) {
                        StoveLogger.w(TAG, e.getMessage(), e);
                    }
                }

                if (returnCode == 0) {
                    if (mLoadType==LoadAccountFragment.LoadType.LOAD) {
                        if (account != null) {
                            // Login info is saved only when an account was parsed. Long.parseLong
                            // throws NumberFormatException if expires_in is absent, because
                            // optString then returns an empty string.
                            mPresenter.saveLoginInfo(account,
                                    characterInfoList,
                                    Long.parseLong(response.optString("expires_in")),
                                    response.optString("access_token"),
                                    response.optString("refresh_token"));
                        }
                        // When checkNotice returns true, nothing further runs here for this
                        // response.
                        if (checkNotice(mRequestId, response)) {

                        } else {

                            // Unless a fixed interval is configured, the heartbeat interval
                            // becomes half of expires_in, rounded. For example, 3600 gives 1800,
                            // and 3601 gives 1800.5, which Math.round turns into 1801.
                            if(!StoveConfig.STOVE_FLAG_FIX_HEARTBEAT_TIME) {
                                HeartbeatService.HEART_BEAT_TIME = Math.round(Long.parseLong(response.optString("expires_in"))/2.0f);
                                StoveLogger.i(TAG, "HEART_BEAT_TIME is changed -> " + HeartbeatService.HEART_BEAT_TIME);
                            }

                            // The order of these checks matters. A password policy of "N" sends
                            // the change-password action first; otherwise a first play of "Y"
                            // sends the terms action with a LOAD bundle. Only when neither
                            // applies, including when account is null, is a successful login
                            // reported.
                            if (account!=null && "N".equals(account.getPwd_policy_yn())) {
                                listener.onReceive(mRequestId, "com.palmple.action.CHANGE_PASSWD", null);
                            } else if (account!=null && "Y".equals(account.getGame_first_play_yn())) {
                                Bundle bundle = new Bundle();
                                bundle.putString("load_type", LoadAccountFragment.LoadType.LOAD.name());
                                listener.onReceive(mRequestId, "com.palmple.action.TERMS", bundle);
                            } else {
                                notifyLogin(getContext(), true, "", returnCode, message, account);
                            }
                        }
                    } else if (mLoadType==LoadAccountFragment.LoadType.CONNECT) {
                        // Both connect types record the request id and save the transfer info in
                        // the same way; only the final check they start is different.
                        mPresenter.setRequestId(mRequestId);
                        mPresenter.saveTransferInfo(account, characterInfoList, accessToken, Long.parseLong(response.optString("expires_in")));
                        mPresenter.requestTransferCheck();
                    } else if (mLoadType==LoadAccountFragment.LoadType.CONNECT_CHARACTER) {
                        mPresenter.setRequestId(mRequestId);
                        mPresenter.saveTransferInfo(account, characterInfoList, accessToken, Long.parseLong(response.optString("expires_in")));
                        mPresenter.requestCharacterOverwriteCheck();
                    }

                } else if (returnCode == 11239) { // 휴면계정
                    // 로그인 휴면계정 해제 요청 전처리
                    final long memberNo = account != null ? account.getMember_no() : -1;
                    // memberNo is -1 when there is no account_info. On wake-up code 0, the whole
                    // login is resent. Other codes show their message, unless the code is 39003,
                    // the same code used for the cancel result, or the message is empty.
                    StoveUtils.showSleepAccountAlert(getActivity(), memberNo, accessToken, false, mRequestId, new StoveUtils.OnSleepAccountListener() {
                        @Override
                        public void onAwake(int code, String message) {
                            if (code == 0) {
                                // 성공
                                requestLogin();
                            } else if (code != 39003 &&
                                    !TextUtils.isEmpty(message)) {
                                StoveUtils.showAlert(getActivity(), "", message);
                            }
                        }
                    });
                } else if (returnCode == 10172) { // 해지계정
                    // 로그인 해지계정 복원 요청 전처리
                    final long memberNo = account != null ? account.getMember_no() : -1;
                    // The withdrawal date is passed to the dialog unchanged and is an empty string
                    // when absent.
                    final String withdrawal_dt = response.optString("withdrawal_dt");
                    StoveUtils.showUnregisterAccountAlert(getActivity(), memberNo, accessToken, mRequestId, withdrawal_dt, new StoveUtils.OnUnregistAccountListener() {

                        @Override
                        public void onUnregistCancel(int code, String message) {
                            // Code 0 resends the login. Any other code shows the returned message,
                            // even when it is empty.
                            if (code == 0) {
                                // 성공
                                requestLogin();
                            } else {
                                StoveUtils.showAlert(getActivity(), "", message);
                            }
                        }

                        @Override
                        public void onUnregistManualLogin() {
                            // 수동로그인 상태로
                            if (!FacebookSdk.isInitialized()) {
                                // The manual-login choice initializes the Facebook SDK if needed
                                // and logs out any Facebook session. No login retry follows.
                                FacebookSdk.sdkInitialize(getActivity());
                            }

                                // facebook logout
                                LoginManager loginManager = LoginManager.getInstance();
                                if (loginManager != null) {
                                    loginManager.logOut();
                                }
                        }
                    });

                } else if (returnCode == 10102) {
                    // Code 10102 shows a fixed localized text instead of the server message. The
                    // dialog cannot be cancelled and closes only on confirm.
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage(R.string.check_account_or_password);
                    builder.setCancelable(false);
                    builder.setPositiveButton(R.string.register_ui_button_confirm, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.show();

                } else if (returnCode == 10122) { // 징계
                    // Code 10122 picks its alert text by mode: the load wording for LOAD and the
                    // link wording for both connect types.
                    if (mLoadType==LoadAccountFragment.LoadType.LOAD) {
                        StoveUtils.showAlert(getActivity(), "", R.string.stoveload_alert_error_punish, null);
                    } else {
                        StoveUtils.showAlert(getActivity(), "", R.string.stovelink_alert_error_punish, null);
                    }
                } else {
                    // Any other code shows the server's return_message in a dialog that cannot be
                    // cancelled and is dismissed only by the confirm button.
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage(message);
                    builder.setCancelable(false);
                    builder.setPositiveButton(R.string.register_ui_button_confirm, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                }
            }
        }, null);
    }
}
