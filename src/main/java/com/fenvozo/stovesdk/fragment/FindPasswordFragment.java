/*
 * Collects an e-mail address and asks the server to send a reset mail to it. onViewCreated wires
 * back and send through one click listener, lets the field's check callback enable send, and may
 * prefill the address. sendMail calls requestFindPassword and turns the response into a dialog.
 * setPreview must be called before the view is created for the field to be locked.
 */
package com.fenvozo.stovesdk.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.Nullable;

import com.fenvozo.stovesdk.R;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.fragment.StoveCoreFragment;
import com.fenvozo.stovesdkcore.loader.LoadTask;
import com.fenvozo.stovesdkcore.models.BaseResult;
import com.fenvozo.stovesdkcore.utils.StoveProgress;
import com.fenvozo.stovesdkcore.utils.StoveUtils;
import com.fenvozo.stovesdkcore.view.StoveEditText;
import com.fenvozo.stovesdkcore.view.StoveSingleClickListener;

/**
 * Sends a password reset mail to the e-mail typed in. The signed-in account's e-mail is filled in
 * unless the "is_visible_email" argument is false (the account-loading screens, where the
 * signed-in account is the guest). In preview mode (opened over the password change screen) the
 * e-mail is the signed-in account's and cannot be edited.
 */
public class FindPasswordFragment extends StoveCoreFragment {

    /**
     * Read only in onViewCreated.
     */
    private boolean isPreview = false;

    private StoveEditText etEmail;
    private Button btSend;
    private View ibBack;

    public void setPreview(boolean preview) {
        isPreview = preview;
    }

    /**
     * Keeps send enabled only while etEmail reports isChecked. The null checks cover a callback
     * that arrives before both views are found.
     */
    private StoveEditText.StoveEditTextCallback editTextCallback = new StoveEditText.StoveEditTextCallback() {
        @Override
        public void onChecked() {
            if (etEmail != null && btSend != null) {
                btSend.setEnabled(etEmail.isChecked());
            }
        }
    };

    private StoveSingleClickListener clickListener = new StoveSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            // The keyboard is hidden before either action is taken.
            StoveUtils.hideKeyboard(getActivity(), v);
            if (v == ibBack) {
                getActivity().onBackPressed();
            } else if (v == btSend) {
                sendMail();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_find_password, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ibBack = view.findViewById(R.id.ib_back);
        ibBack.setOnClickListener(clickListener);
        btSend = view.findViewById(R.id.bt_send);
        btSend.setOnClickListener(clickListener);

        etEmail = view.findViewById(R.id.et_email);
        etEmail.setTypeAndCallback(0, editTextCallback);
        // The address is prefilled when there are no arguments or the flag is absent or true; only
        // an explicit false leaves the field empty.
        if (getArguments() == null || getArguments().getBoolean("is_visible_email", true)) {
            etEmail.setText(Stove.getMemberId());
        }
        // In preview the field is disabled, so the prefilled address is the one that gets sent.
        etEmail.setEnabled(!isPreview);
    }

    private void sendMail() {
        // Sends the field's current text. Both callbacks first remove the progress bar, then skip
        // their UI when the fragment no longer has an activity.
        requestFindPassword(getActivity(), etEmail.getText().toString(), new LoadTask.OnLoadListener<BaseResult>() {
            @Override
            public void onLoadSuccess(BaseResult result) {
                StoveProgress.destroyProgressBar();
                if (getActivity() == null) {
                    return;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                // The dialog is not cancelable, so the user must press its button. After a
                // successful send, that button leaves the screen through onBackPressed.
                builder.setCancelable(false);
                if (result.getReturn_code() == 0) {
                    builder.setMessage(R.string.findpassword_alert_notice_emailsend);
                    builder.setPositiveButton(R.string.register_ui_button_confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (getActivity() != null && !getActivity().isFinishing()) {
                                getActivity().onBackPressed();
                            }
                        }
                    });
                } else {
                    // Code 10102 shows the local "e-mail not found" text; any other failure shows
                    // the server's return message.
                    if (result.getReturn_code() == 10102) {
                        builder.setMessage(R.string.resetpassword_alert_error_emailnotexist);
                    } else {
                        builder.setMessage(result.getReturn_message());
                    }
                    builder.setPositiveButton(R.string.register_ui_button_confirm, null);
                }
                builder.show();
            }

            @Override
            public void onLoadFail(int code, String message) {
                StoveProgress.destroyProgressBar();
                if (getActivity() != null) {
                    // A load failure shows the same network message whatever its code.
                    StoveUtils.showAlert(getActivity(), "", getString(R.string.common_ui_label_networkcontents));
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        // Hides the keyboard tied to the e-mail field when the fragment is destroyed.
        StoveUtils.hideKeyboard(getActivity(), etEmail);
        super.onDestroy();
    }
}
