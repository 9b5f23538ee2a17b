/*
 * Runs e-mail sign-up. Edits to the e-mail and password fields, and to the agreement check box,
 * call updateConfirm, which enables the confirm button only when every required input is valid.
 * The confirm button calls requestJoin, which sends the join request through the shared
 * SocialLoginPresenter together with the list from getTermsAgreementList. The response then either
 * saves the new login and reports it, offers to sign in when the e-mail is taken, or shows the
 * server's message. The setters must be called before the view is created, because onViewCreated
 * reads isMainLaunch and mTermsInfoList.
 */
package com.fenvozo.stovesdk.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.annotation.Nullable;

import com.android.volley.Response;
import com.fenvozo.stovesdk.R;
import com.fenvozo.stovesdkcore.core.StoveNotifier;
import com.fenvozo.stovesdkcore.fragment.StoveCoreFragment;
import com.fenvozo.stovesdkcore.models.AccountInfo;
import com.fenvozo.stovesdkcore.models.LoginModel;
import com.fenvozo.stovesdkcore.models.new_terms.GetTerms;
import com.fenvozo.stovesdkcore.presenter.SocialLoginPresenter;
import com.fenvozo.stovesdkcore.utils.StoveGson;
import com.fenvozo.stovesdkcore.utils.StoveProgress;
import com.fenvozo.stovesdkcore.utils.StoveUtils;
import com.fenvozo.stovesdkcore.view.StoveEditText;
import com.fenvozo.stovesdkcore.view.StoveSingleClickListener;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * E-mail sign-up (join type 1) with the terms agreed on the terms screen (setBundleList). When the
 * terms screen was skipped (setTermsInfoList) the terms are agreed here with one check box. On
 * success the new member is signed in and the login is reported.
 */
public class JoinFragment extends StoveCoreFragment {

    private SocialLoginPresenter mPresenter;
    /**
     * Read from the host activity's intent in onCreate and passed with every login report; it
     * stays null when that extra is absent.
     */
    private String requestId;
    /**
     * Sent with the join request, and given to the presenter again before the sign-in offered when
     * the e-mail is taken.
     */
    private String mAge;
    private boolean isMainLaunch = false;
    /**
     * When non-null, the agreement check box is shown and must be checked, and each entry becomes
     * one agreement bundle in getTermsAgreementList.
     */
    private ArrayList<GetTerms.Value.TermsInfo> mTermsInfoList;
    /**
     * Agreements already collected elsewhere; when set, they are sent as they are, even if
     * mTermsInfoList is also set.
     */
    private ArrayList<Bundle> mBundleList;

    private StoveEditText etEmail, etPassword, etPasswordConfirm;
    private CheckBox cbAgree;
    private Button btConfirm;
    private View ibBack, ibClose;
    /**
     * Makes sure the credential picker opens at most once for each fragment instance, however
     * often the e-mail field regains focus.
     */
    private boolean isCredentialAsked = false;

    public void setAge(String age) {
        mAge = age;
    }

    public void setIsMainLaunch(boolean mainLaunch) {
        isMainLaunch = mainLaunch;
    }

    public void setTermsInfoList(ArrayList<GetTerms.Value.TermsInfo> termsInfoList) {
        mTermsInfoList = termsInfoList;
    }

    public void setBundleList(ArrayList<Bundle> bundleList) {
        mBundleList = bundleList;
    }

    /**
     * Each field calls back whenever its validity changes, so the confirm button always reflects
     * the current state of all three fields.
     */
    private StoveEditText.StoveEditTextCallback editTextCallback = new StoveEditText.StoveEditTextCallback() {
        @Override
        public void onChecked() {
            updateConfirm();
        }
    };

    private StoveSingleClickListener clickListener = new StoveSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            // The keyboard is hidden before every action, including the one that finishes the
            // activity.
            StoveUtils.hideKeyboard(getActivity(), v);
            if (v == btConfirm) {
                requestJoin();
            } else if (v == ibBack) {
                getActivity().onBackPressed();
            } else if (v == ibClose) {
                // Closing reports a cancel (code 39003) to the game before the activity finishes;
                // the back button returns to the previous screen without reporting anything.
                StoveNotifier.notifyLogin(new LoginModel(requestId, 39003, "Task canceled"));
                getActivity().finish();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPresenter = new SocialLoginPresenter(getActivity());
        mPresenter.setUseUI(true);
        if (getActivity().getIntent() != null) {
            requestId = getActivity().getIntent().getStringExtra("palmple_requestid");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_join, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ibBack = view.findViewById(R.id.ib_back);
        ibBack.setOnClickListener(clickListener);
        // With isMainLaunch set, only the close button is offered, so the user can leave this
        // screen only by cancelling.
        ibBack.setVisibility(isMainLaunch ? View.GONE : View.VISIBLE);
        ibClose = view.findViewById(R.id.ib_close);
        ibClose.setOnClickListener(clickListener);
        btConfirm = view.findViewById(R.id.bt_confirm);
        btConfirm.setOnClickListener(clickListener);

        etEmail = view.findViewById(R.id.et_email);
        etEmail.setTypeAndCallback(0, editTextCallback);
        etPassword = view.findViewById(R.id.et_password);
        etPasswordConfirm = view.findViewById(R.id.et_password_confirm);
        // Each password field is given the other one and the same callback, so a change in either
        // field rechecks the confirm button.
        etPassword.setCallbackAndPassword(3, editTextCallback, etPasswordConfirm);
        etPasswordConfirm.setCallbackAndPassword(2, editTextCallback, etPassword);

        // The terms screen was skipped, so the terms are agreed here.
        cbAgree = view.findViewById(R.id.cb_agree);
        // Hidden when no terms list was set, and updateConfirm then ignores the check box.
        cbAgree.setVisibility(mTermsInfoList != null ? View.VISIBLE : View.GONE);
        cbAgree.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                updateConfirm();
            }
        });

        // Offers the Google accounts' e-mail addresses the first time the e-mail field is entered.
        if (getArguments() != null && getArguments().getBoolean("enable_auth_credentials")) {
            etEmail.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus && !isCredentialAsked) {
                        isCredentialAsked = true;
                        mPresenter.startAuthCrediential(new SocialLoginPresenter.OnCredentialListener() {
                            @Override
                            public void OnResult(String email) {
                                etEmail.setText(email);
                            }
                        });
                    }
                }
            });
        }
    }

    private void updateConfirm() {
        // Validity callbacks can fire while onViewCreated is still running; cbAgree is assigned
        // after the field callbacks are registered, so an early call would otherwise dereference
        // null.
        if (btConfirm == null || etEmail == null || etPassword == null || etPasswordConfirm == null || cbAgree == null) {
            return;
        }
        // For example, with three valid fields, a terms list set and the box unchecked, the button
        // stays disabled; with mTermsInfoList null, the box does not matter.
        btConfirm.setEnabled(etEmail.isChecked() && etPassword.isChecked() && etPasswordConfirm.isChecked()
                && (mTermsInfoList == null || cbAgree.isChecked()));
    }

    private ArrayList<Bundle> getTermsAgreementList() {
        // Returns the ready-made list when one exists; when neither list was set, it returns null
        // and the request goes out without agreements.
        if (mBundleList != null || mTermsInfoList == null) {
            return mBundleList;
        }
        ArrayList<Bundle> list = new ArrayList<>();
        for (GetTerms.Value.TermsInfo item : mTermsInfoList) {
            Bundle bundle = new Bundle();
            bundle.putString("terms_type_id", item.getTerms_type_id());
            bundle.putString("view_country_cd", item.getView_country_cd());
            bundle.putInt("version", item.getVersion());
            bundle.putInt("terms_contents_seq_no", item.getTerms_contents_seq_no());
            // Every term is marked agreed, because the confirm button can only be pressed once the
            // single check box covering all terms is checked.
            bundle.putString("agree_yn", "Y");
            list.add(bundle);
        }
        return list;
    }

    private void requestJoin() {
        final String email = etEmail.getText().toString();
        final String password = etPassword.getText().toString();

        // The e-mail is passed in three argument positions, and the terms list may be null (see
        // getTermsAgreementList).
        mPresenter.requestJoin(email, password, 1, email, email, mAge, 0, "N", getTermsAgreementList(), null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The progress indicator is cleared first, whichever branch follows.
                        StoveProgress.destroyProgressBar();
                        int returnCode = response.optInt("return_code");
                        String returnMessage = response.optString("return_message");

                        if (returnCode == 0) {
                            AccountInfo accountInfo = null;
                            JSONObject accountInfoJson = response.optJSONObject("account_info");
                            // Login info is saved only when the response carries account_info;
                            // otherwise the login is still reported, with a null AccountInfo.
                            if (accountInfoJson != null) {
                                accountInfo = StoveGson.gson.fromJson(accountInfoJson.toString(), AccountInfo.class);
                                mPresenter.saveLoginInfo(accountInfo, Long.parseLong(response.optString("expires_in")),
                                        response.optString("access_token"), response.optString("refresh_token"));
                            }
                            // A notice or update after joining is shown before the login is reported.
                            if (!checkNotice(requestId, response)) {
                                // When checkNotice returns true, the login is not reported from
                                // here.
                                notifyLogin(getActivity(), requestId, returnCode, returnMessage, accountInfo);
                            }
                        } else if (returnCode == 10124) {
                            // The e-mail is taken: the user may sign in with it instead.
                            new AlertDialog.Builder(getActivity())
                                    .setMessage(R.string.register_alert_error_emailexist)
                                    .setCancelable(false)
                                    .setPositiveButton(R.string.register_alert_error_emailexist_button_login, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // The age is handed to the presenter before the
                                            // sign-in, because this path skips the join request
                                            // that carried it.
                                            mPresenter.setmAge(mAge);
                                            // Signs in with the same e-mail and password the user
                                            // just typed.
                                            mPresenter.requestLogin(requestId, email, password, 1);
                                        }
                                    })
                                    .setNegativeButton(R.string.register_alert_error_emailexist_button_anotheremail, null)
                                    .show();
                        } else {
                            // Any other non-zero code shows the server's return_message and leaves
                            // the form as it is, so the user can try again.
                            new AlertDialog.Builder(getActivity())
                                    .setMessage(returnMessage)
                                    .setCancelable(false)
                                    .setPositiveButton(R.string.register_ui_button_confirm, null)
                                    .show();
                        }
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Brings back the e-mail picked in the Google account hint picker.
        mPresenter.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        // The keyboard is hidden before the presenter is destroyed and before the fragment is torn
        // down.
        StoveUtils.hideKeyboard(getActivity(), etEmail);
        mPresenter.destroy();
        super.onDestroy();
    }
}
