/*
 * Builds an email sign-up screen entirely in code and sends a registration request through
 * RegisterPresenter when the confirm button is pressed. The shared editTextCallback enables the
 * confirm button only while the email, password and confirmation fields all pass their checks, and
 * focus listeners show or hide a guide banner over the title. On a zero return code the response
 * is turned into login info and a character list kept in fields, stored tokens are cleared, and
 * notifyRegister reports the result. It reports either as a JSON string or as a RegisterModel,
 * depending on mTransferModuleUseUI. setLoadType must run before the view is created, because
 * drawLayout picks the back button and title from mLoadType.
 */
package com.fenvozo.stovesdk.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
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
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Response;
import com.google.gson.reflect.TypeToken;
import com.fenvozo.stovesdk.R;
import com.fenvozo.stovesdkcore.FeedBridge;
import com.fenvozo.stovesdkcore.core.StoveNotifier;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.data.StoveFile;
import com.fenvozo.stovesdkcore.data.StoveShare;
import com.fenvozo.stovesdkcore.fragment.StoveCoreFragment;
import com.fenvozo.stovesdkcore.models.AccountInfo;
import com.fenvozo.stovesdkcore.models.BaseResult;
import com.fenvozo.stovesdkcore.models.CharacterInfoList;
import com.fenvozo.stovesdkcore.models.LoginInfo;
import com.fenvozo.stovesdkcore.models.RegisterModel;
import com.fenvozo.stovesdkcore.presenter.RegisterPresenter;
import com.fenvozo.stovesdkcore.utils.StoveGson;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveProgress;
import com.fenvozo.stovesdkcore.utils.StoveToast;
import com.fenvozo.stovesdkcore.utils.StoveUtils;
import com.fenvozo.stovesdkcore.view.ScalableLayout;
import com.fenvozo.stovesdkcore.view.StoveEditText;
import com.fenvozo.stovesdkcore.view.StoveSingleClickListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterFragment extends StoveCoreFragment {
    public static final String TAG = RegisterFragment.class.getSimpleName();

    //변수
    private String requestId = null;
    /**
     * Filled only on a successful response that contains account_info; otherwise it stays null and
     * is passed to notifyRegister as it is.
     */
    private LoginInfo mLoginInfo = null;
    /**
     * Taken from character_info_list in the response, or from the cached Stove list when the key
     * is absent; stays null if reading that array throws JSONException.
     */
    private ArrayList<CharacterInfoList> mCharacterInfoList = null;
    /**
     * LOAD is the default and sends 0 as the sixth request argument, while every other type sends
     * 1; CONNECT and CONNECT_CHARACTER also add a back button, and CONNECT adds a confirmation
     * dialog before notifying.
     */
    private LoadAccountFragment.LoadType mLoadType =  LoadAccountFragment.LoadType.LOAD;
    /**
     * Chooses how results are reported: true sends JSON or a BaseResult through StoveNotifier,
     * false sends a RegisterModel through notifyRegister; true also makes the close button report
     * a canceled result.
     */
    private boolean mTransferModuleUseUI = false;

    //View
    private Context mContext;
    /**
     * Created only for the CONNECT load types; for other types it stays null, so the back branch
     * of the click listener can never match.
     */
    private View vBack;
    private View vClose;
    private StoveEditText mEtEmail;
    private StoveEditText mEtPassword;
    private StoveEditText mEtPasswordConfirm;
    private Button btConfirm;
    private TextView tvGuide;

    private RegisterPresenter mPresenter;
    private ScrollView svOtherGame;
    /**
     * Passed unchanged to requestRegister; if setTermsList was never called, null is passed.
     */
    private ArrayList<Bundle> mTermsList;

    /**
     * Makes the email guide appear only on the first time the email field gains focus in this
     * fragment instance.
     */
    private boolean flagEmail;

    //Callback
    private StoveEditText.StoveEditTextCallback editTextCallback = new StoveEditText.StoveEditTextCallback() {
        @Override
        public void onChecked() {
            // This only hides the guide once both password fields pass; showing it is left to the
            // focus listeners.
            if (mEtPassword != null && mEtPasswordConfirm != null) {
                if (mEtPassword.isChecked() && mEtPasswordConfirm.isChecked()) {
                    tvGuide.setVisibility(View.GONE);
                }
            }

            // The confirm button is enabled only when all three fields pass; otherwise it is
            // dimmed to 0.2 alpha and disabled, matching its state at creation.
            if (btConfirm != null && mEtEmail != null && mEtPassword != null && mEtPasswordConfirm != null) {
                if (mEtEmail.isChecked() && mEtPassword.isChecked() && mEtPasswordConfirm.isChecked()) {
                    StoveUtils.setAlpha(btConfirm, 1.0f);
                    btConfirm.setEnabled(true);
                } else {
                    StoveUtils.setAlpha(btConfirm, 0.2f);
                    btConfirm.setEnabled(false);
                }
            }
        }
    };

    //Listener
    private StoveSingleClickListener onClickListener = new StoveSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            if (v == vBack) {
                ((Activity) mContext).onBackPressed();
            } else if (v == vClose) {
                // In UI mode the caller still receives a canceled result before the screen closes,
                // so closing never leaves the request without an answer.
                if ( mTransferModuleUseUI ) {
                    BaseResult result = new BaseResult(36, requestId, 39003, "Task canceled");
                    StoveNotifier.notifyBaseModel(result);
                }

                finish();
            } else if (v == btConfirm) {
                // The fields' text is read at click time; the sixth argument is 0 for LOAD and 1
                // for any other load type.
                mPresenter.requestRegister(mEtEmail.getText().toString(), mEtPassword.getText().toString(), 1, 1, 0, mLoadType == LoadAccountFragment.LoadType.LOAD ? 0 : 1, mTermsList, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The progress bar is dismissed before any return code is examined, so
                        // every branch below leaves it closed.
                        StoveProgress.destroyProgressBar();


                        JSONObject json = response;
                        final int returnCode = json.optInt("return_code");
                        final String returnMessage = json.optString("return_message");

                        if (returnCode == 0) {
                            //Player Auth로 게스트 생성 후 이메일 회원가입 하는 경우에 게스트의 토큰을 지워야함
                            if(Stove.getRefreshToken().equalsIgnoreCase(StoveFile.getGuestRefreshToken())){
                                StoveFile.removeGuestRefreshToken();
                            }

                            JSONObject accountInfoJson = json.optJSONObject("account_info");

                            // Reset first so a list from an earlier response is never reused if
                            // this response's list cannot be read.
                            mCharacterInfoList = null;
                            if (json.has("character_info_list")) {
                                try {
                                    JSONArray jsonDataArr = json.getJSONArray("character_info_list");
                                    mCharacterInfoList = StoveGson.gson.fromJson(jsonDataArr.toString(), new TypeToken<ArrayList<CharacterInfoList>>() {
                                    }.getType());
                                } catch (JSONException e) {
                                    StoveLogger.w(TAG, e.getMessage(), e);
                                }

                            } else {
                                // When the response has no character_info_list, the cached list
                                // from Stove is used instead.
                                mCharacterInfoList = Stove.getCharacterInfoList();
                            }
                            if (accountInfoJson != null) {
                                AccountInfo accountInfo = StoveGson.gson.fromJson(accountInfoJson.toString(), AccountInfo.class);
                                // expires_in must be a numeric string: optString yields an empty
                                // string when the key is absent, and Long.parseLong throws on it.
                                mLoginInfo = mPresenter.saveLoginInfo(accountInfo,
                                        Long.parseLong(json.optString("expires_in")),
                                        json.optString("access_token"),
                                        json.optString("refresh_token"));

                            }

                            // Guest and online tokens are cleared only after the new login info
                            // has been saved above.
                            StoveShare.removeGuestRefreshToken(getContext());

                            // Token 삭제
                            FeedBridge.getInstance().removeOnlineToken(getContext());

                            // When checkNotice returns true the handler stops here, so
                            // notifyRegister is not called and the fragment is not finished by
                            // this path.
                            if (checkNotice(requestId, response)) {
                                return;
                            }

                            // For CONNECT the dialog cannot be cancelled, and notifyRegister,
                            // which finishes the fragment, runs only after OK is pressed.
                            if (mLoadType == LoadAccountFragment.LoadType.CONNECT) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                builder.setMessage(R.string.stovelink_alert_notice_all_game_link);
                                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        notifyRegister(returnCode, returnMessage);
                                    }
                                });

                                builder.setCancelable(false);
                                builder.show();
                            } else {
                                notifyRegister(returnCode, returnMessage);
                            }

                        } else if (returnCode == 10124) {   // 이메일 중복일 경우
                            // The dialog only informs the user; the fragment and the typed fields
                            // stay, so another address can be entered.
                            responseAleadyExistMember();

                        } else if (returnCode == 10122) {   //계정 차단
                            JSONObject updateInfo = json.optJSONObject("update_info");
                            // Hands the ban to the inherited listener with the update_info object,
                            // which is null when the response lacks that key.
                            listener.onReceive(requestId, "com.palmple.action.BAN", updateInfo);
                        } else {
                            // Any other code shows the server's return_message and leaves the
                            // screen open for another attempt.
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            builder.setMessage(returnMessage);
                            builder.setCancelable(false);
                            builder.setPositiveButton(R.string.settingswitchregular_ui_button_confirm, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });

                            builder.show();
                        }
                    }
                });
            }
        }
    };

    /**
     * Posted 2000 ms after the email guide appears; the password focus listeners remove it so it
     * cannot hide the password guide early.
     */
    private Runnable mDismissGuide = new Runnable() {
        @Override
        public void run() {
            tvGuide.setVisibility(View.GONE);
        }
    };

    //Method - Default
    public void setLoadType(LoadAccountFragment.LoadType loadType) {
        // Read by drawLayout, so a change after onCreateView does not alter the back button or
        // title already drawn.
        mLoadType = loadType;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public void setTermsList(ArrayList<Bundle> arrayList) {
        this.mTermsList = arrayList;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept as the Context for building every view and for the back press; onDestroy clears it.
        mContext = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter is created for the host activity and set to UI mode before any request can
        // be sent.
        mPresenter = new RegisterPresenter(getActivity());
        mPresenter.setUseUI(true);

        if (getActivity().getIntent() != null) {
            if (getActivity().getIntent().getStringExtra("palmple_requestid") != null) {
                requestId = getActivity().getIntent().getStringExtra("palmple_requestid");
                StoveLogger.i(TAG, requestId);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is built in code, so the inflater and container are not used.
        FrameLayout frame = new FrameLayout(mContext);
        layoutInit(frame);
        return frame;
    }

    @Override
    public void onDestroy() {
        // The keyboard is hidden and the presenter destroyed before mContext is cleared, because
        // hideKeyboard takes mContext.
        StoveUtils.hideKeyboard(mContext, mEtEmail);
        mPresenter.destroy();
        mContext = null;
        super.onDestroy();
    }

    //Method - Custom
    private RelativeLayout drawLayout() {
        // The root is clickable so a tap on empty space reaches this listener and closes the
        // keyboard.
        RelativeLayout home = new RelativeLayout(mContext);
        home.setClickable(true);
        home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StoveUtils.hideKeyboard(mContext, v);
            }
        });
        setHomeLayoutSize(home);
        home.setBackgroundColor(Color.WHITE);

        // Children are placed with four numbers on a 660 by 660 grid; for example the close hit
        // area spans 550 to 660 across, the right edge.
        ScalableLayout sl = new ScalableLayout(mContext, 660, 660);

        if (mLoadType == LoadAccountFragment.LoadType.CONNECT || mLoadType == LoadAccountFragment.LoadType.CONNECT_CHARACTER) {
            ImageView ivClose = new ImageView(mContext);
            ivClose.setBackgroundResource(R.drawable.navi_back_def);
            sl.addView(ivClose, 25, 22, 30, 30);

            // A transparent 110 by 75 hit area over the small 30 by 30 back icon makes the target
            // larger than the icon.
            vBack = new View(mContext);
            vBack.setClickable(true);
            sl.addView(vBack, 0, 0, 110, 75);
            vBack.setOnClickListener(onClickListener);
        }

        ImageView ivClose1 = new ImageView(mContext);
        ivClose1.setBackgroundResource(R.drawable.navi_close_def);
        sl.addView(ivClose1, 605, 22, 30, 30);

        vClose = new View(mContext);
        vClose.setClickable(true);
        sl.addView(vClose, 550, 0, 110, 75);
        vClose.setOnClickListener(onClickListener);

        TextView tvTitle = new TextView(mContext);
        // LOAD uses the page title string; every other load type shows the join label.
        if (mLoadType == LoadAccountFragment.LoadType.LOAD) {
            tvTitle.setText(R.string.settingswitchregular_ui_label_pagetitle);
        } else {    // 가입
            tvTitle.setText(R.string.stovelink_ui_button_join);
        }
        tvTitle.setMaxLines(1);
        tvTitle.setSingleLine(true);
        tvTitle.setEllipsize(TextUtils.TruncateAt.END);
        tvTitle.setTextColor(Color.parseColor("#2e2e2e"));
        tvTitle.setGravity(Gravity.CENTER);
        sl.addView(tvTitle, 100, 0, 460, 75);
        sl.setScale_TextSize(tvTitle, 32f);

        View vDevider = new View(mContext);
        vDevider.setBackgroundColor(Color.parseColor("#ec6e19"));
        sl.addView(vDevider, 0, 80, 660, 2);

        //Email
        mEtEmail = new StoveEditText(mContext);
        mEtEmail.setTypeAndCallback(0, editTextCallback);
        mEtEmail.setBackgroundResource(R.drawable.selector_edittext);
        mEtEmail.setGravity(Gravity.CENTER_VERTICAL);
        mEtEmail.setPadding(40, 0, 40, 0);
        mEtEmail.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        mEtEmail.setHint(R.string.settingswitchregular_ui_input_email);
        mEtEmail.setTextColor(Color.parseColor("#2e2e2e"));
        mEtEmail.setSingleLine(true);
        mEtEmail.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        mEtEmail.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // flagEmail is set before the guide is shown, so later focus changes on this field
                // never show the email guide again.
                if (!flagEmail && hasFocus) {
                    flagEmail = true;

                    tvGuide.setText(R.string.settingswitchregular_ui_layer_email);
                    tvGuide.setVisibility(View.VISIBLE);
                    // The email guide hides itself after 2000 ms through mDismissGuide.
                    tvGuide.postDelayed(mDismissGuide, 2000);

                }
            }
        });
        sl.addView(mEtEmail, 50, 120, 560, 100);
        sl.setScale_TextSize(mEtEmail, 31f);

        //Password
        mEtPassword = new StoveEditText(mContext);
        mEtPasswordConfirm = new StoveEditText(mContext);
        // Each password field is given the other field, so the pair is linked both ways.
        mEtPassword.setCallbackAndPassword(3, editTextCallback, mEtPasswordConfirm);
        mEtPassword.setBackgroundResource(R.drawable.selector_edittext);
        mEtPassword.setGravity(Gravity.CENTER_VERTICAL);
        mEtPassword.setPadding(40, 0, 40, 0);
        mEtPassword.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        mEtPassword.setHint(R.string.settingswitchregular_ui_input_password);
        mEtPassword.setTextColor(Color.parseColor("#2e2e2e"));
        mEtPassword.setSingleLine(true);
        mEtPassword.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_URI);
        mEtPassword.setTransformationMethod(new PasswordTransformationMethod());
        mEtPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Runs on both gaining and losing focus; while either password fails, the password
                // guide is shown and any pending auto-hide is cancelled, so it stays until the
                // callback hides it.
                if (mEtPassword.isChecked() && mEtPasswordConfirm.isChecked()) {
                    tvGuide.setVisibility(View.GONE);
                } else {
                    tvGuide.setText(R.string.settingswitchregular_ui_layer_password);
                    tvGuide.setVisibility(View.VISIBLE);
                    tvGuide.removeCallbacks(mDismissGuide);
                }
            }
        });
        sl.addView(mEtPassword, 50, 230, 560, 100);
        sl.setScale_TextSize(mEtPassword, 31f);

        mEtPasswordConfirm.setCallbackAndPassword(2, editTextCallback, mEtPassword);
        mEtPasswordConfirm.setBackgroundResource(R.drawable.selector_edittext);
        mEtPasswordConfirm.setGravity(Gravity.CENTER_VERTICAL);
        mEtPasswordConfirm.setPadding(40, 0, 40, 0);
        mEtPasswordConfirm.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        mEtPasswordConfirm.setHint(R.string.settingswitchregular_ui_input_passwordretype);
        mEtPasswordConfirm.setTextColor(Color.parseColor("#2e2e2e"));
        mEtPasswordConfirm.setSingleLine(true);
        mEtPasswordConfirm.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_URI);
        mEtPasswordConfirm.setTransformationMethod(new PasswordTransformationMethod());
        mEtPasswordConfirm.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Same rule as the password field, so focus on either field keeps the guide
                // consistent.
                if (mEtPassword.isChecked() && mEtPasswordConfirm.isChecked()) {
                    tvGuide.setVisibility(View.GONE);
                } else {
                    tvGuide.setText(R.string.settingswitchregular_ui_layer_password);
                    tvGuide.setVisibility(View.VISIBLE);
                    tvGuide.removeCallbacks(mDismissGuide);
                }
            }
        });
        sl.addView(mEtPasswordConfirm, 50, 340, 560, 100);
        sl.setScale_TextSize(mEtPasswordConfirm, 31f);

        //Confirm
        btConfirm = new Button(mContext);
        btConfirm.setBackgroundResource(R.drawable.selector_common_button);
        btConfirm.setText(R.string.settingswitchregular_ui_button_confirm);
        btConfirm.setGravity(Gravity.CENTER);
        btConfirm.setTextColor(Color.WHITE);
        // Starts dimmed and disabled until editTextCallback sees all three fields pass.
        StoveUtils.setAlpha(btConfirm, 0.2f);
        btConfirm.setEnabled(false);
        btConfirm.setOnClickListener(onClickListener);
        sl.addView(btConfirm, 50, 450, 560, 100);
        sl.setScale_TextSize(btConfirm, 34f);

        // Added after the other views, so it is drawn over the title bar area at the top of the
        // grid.
        tvGuide = new TextView(getActivity());
        tvGuide.setPadding(45, 15, 45, 15);
        tvGuide.setBackgroundResource(R.drawable.layer_popup_bg_b90);
        tvGuide.setTextColor(Color.WHITE);
        tvGuide.setGravity(Gravity.CENTER);
        tvGuide.setVisibility(View.GONE);
        sl.addView(tvGuide, 0, 0, 660, 100);
        sl.setScale_TextSize(tvGuide, 25f);

        home.addView(sl);

        return home;
    }

    /**
     * Wraps the drawn layout in the given frame, which onCreateView returns as the fragment's
     * view.
     */
    private void layoutInit(FrameLayout frame) {
        frame.addView(drawLayout());
    }

    private void responseAleadyExistMember() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.register_alert_error_emailexist);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.settingswitchregular_ui_button_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.show();
    }

    private void notifyRegister(int returnCode, String returnMessage) {
        // In UI mode the model is converted to JSON so ui_num can be dropped; if that conversion
        // fails, a BaseResult with -1 and "Fail" is sent instead.
        if ( mTransferModuleUseUI ) {
            RegisterModel model = new RegisterModel(36, requestId, returnCode, returnMessage, mLoginInfo, mCharacterInfoList);
            try {
                JSONObject resultObj = new JSONObject(StoveGson.gson.toJson(model));
                // ui_num is removed only when it is present with a non-empty value.
                if(!resultObj.optString("ui_num", "").equalsIgnoreCase("")){
                    resultObj.remove("ui_num");
                }

                StoveNotifier.notifyResult(resultObj.toString());
            } catch (JSONException e) {
                StoveLogger.w(TAG, e.getMessage(), e);

                BaseResult failResult = new BaseResult(36, requestId, -1, "Fail");
                StoveNotifier.notifyBaseModel(failResult);
            }
        } else {
            StoveNotifier.notifyRegister(new RegisterModel(requestId, returnCode, returnMessage, mLoginInfo, mCharacterInfoList));
        }

        // The toast is shown on both reporting paths, after the result has been sent.
        StoveToast.showToast(getActivity(), "Success!");

        // finish runs only while the activity exists and is not already finishing.
        if (getActivity() != null && !getActivity().isFinishing()) {
            finish();
        }
    }

    public boolean isShownOtherGameView() {
        // svOtherGame is never assigned in this class, so while it is null the view counts as
        // not shown.
        return svOtherGame != null && svOtherGame.isShown();
    }

    public boolean isTransferModuleUseUI() {
        return mTransferModuleUseUI;
    }

    /**
     * Must be set before the close or confirm button is used, since both read it when clicked.
     */
    public void setTransferModuleUseUI(boolean transferModuleUseUI) {
        mTransferModuleUseUI = transferModuleUseUI;
    }
}
