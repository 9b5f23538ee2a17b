/*
 * Builds, in code, a screen that sends a verification email to the address typed in the field,
 * which starts out filled with the member id. The send button's state comes from two things: the
 * certified flag and the text-field callback. Pressing send shows a progress bar and starts a
 * VerifyEmailLoader. Its result leads to an alert, a dev toast, or an access-token refresh
 * followed by the same send again. Back goes through the activity's back handling, and close ends
 * the fragment with finish().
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

import com.fenvozo.stovesdk.R;
import com.fenvozo.stovesdkcore.core.StoveCore;
import com.fenvozo.stovesdkcore.core.StoveCoreInterface;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.fragment.StoveCoreFragment;
import com.fenvozo.stovesdkcore.loader.LoadManager;
import com.fenvozo.stovesdkcore.loader.LoadTask;
import com.fenvozo.stovesdkcore.loader.VerifyEmailLoader;
import com.fenvozo.stovesdkcore.models.BaseResult;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveProgress;
import com.fenvozo.stovesdkcore.utils.StoveToast;
import com.fenvozo.stovesdkcore.utils.StoveUtils;
import com.fenvozo.stovesdkcore.view.ScalableLayout;
import com.fenvozo.stovesdkcore.view.StoveEditText;
import com.fenvozo.stovesdkcore.view.StoveSingleClickListener;

public class VerifyEmailFragment extends StoveCoreFragment {
	private final String TAG = "VerifyEmailFragment";

	private Context mContext;

	private StoveEditText etEmail;
	private Button btnSend;

	private View vBack, vClose;

	/**
	 * When true, sendEmail returns at once and the text-field callback keeps the button disabled.
	 * drawLayout reads it only once, so setCertifiedEmail must be called before onCreateView for
	 * the initial button state to reflect it.
	 */
	private boolean isCertifiedEmail = false;

	public void setCertifiedEmail(boolean value) {
		isCertifiedEmail = value;
	}

	/**
	 * Registered on etEmail in drawLayout. The button is set to full opacity and enabled only when
	 * the email is not certified and etEmail reports isChecked(); otherwise it is dimmed to 0.2
	 * and disabled.
	 */
	private StoveEditText.StoveEditTextCallback editTextCallback = new StoveEditText.StoveEditTextCallback() {
		@Override
		public void onChecked() {
			if (isCertifiedEmail) {
				StoveUtils.setAlpha(btnSend, 0.2f);
				btnSend.setEnabled(false);
			} else {
				if (etEmail == null || btnSend == null)
					return;

				if (etEmail.isChecked()) {
					StoveUtils.setAlpha(btnSend, 1.0f);
					btnSend.setEnabled(true);
				} else {
					StoveUtils.setAlpha(btnSend, 0.2f);
					btnSend.setEnabled(false);
				}
			}
		}
	};

	/**
	 * Clicks are matched by identity against vBack, vClose and btnSend, so these fields must hold
	 * the views created in drawLayout for any branch to fire.
	 */
	private StoveSingleClickListener onClickListener = new StoveSingleClickListener() {
		@Override
		public void onSingleClick(View v) {
			if (v == vBack) {
				getActivity().onBackPressed();
			} else if (v == vClose) {
				finish();
			} else if (v == btnSend) {
				sendEmail();
			}
		}
	};

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// Kept because onCreateView and drawLayout build every view with this context; onDestroy
		// clears it.
		mContext = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		StoveLogger.d(TAG, "VerifyEmailFragment onCreate()");

		// The container and inflater go unused; a new FrameLayout holding the coded layout is
		// returned instead.
		FrameLayout layout = new FrameLayout(mContext);
		layoutInit(layout);
		return layout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		// Prefill the email field with the member id
		etEmail.setText(Stove.getMemberId());

		super.onActivityCreated(savedInstanceState);
	}

	private RelativeLayout drawLayout() {
		// Every position passed to scalableLayout.addView is in its 660x660 design units. For
		// example, the title spans x 100 to 560, between the back touch area (0 to 110) and the
		// close touch area (550 to 660).
		RelativeLayout mHomeLayout = new RelativeLayout(mContext);
		setHomeLayoutSize(mHomeLayout);
		mHomeLayout.setBackgroundColor(Color.WHITE);

		ScalableLayout scalableLayout = new ScalableLayout(mContext, 660, 660);

		ImageView ivBack = new ImageView(mContext);
		ivBack.setBackgroundResource(R.drawable.navi_back_def);
		scalableLayout.addView(ivBack, 25, 22, 30, 30);

		// This invisible view covers 110x75 units and is the real back touch target, much larger
		// than the 30x30 arrow icon at (25,22) underneath it.
		vBack = new View(mContext);
		vBack.setClickable(true);
		scalableLayout.addView(vBack, 0, 0, 110, 75);
		vBack.setOnClickListener(onClickListener);

		ImageView ivClose = new ImageView(mContext);
		ivClose.setBackgroundResource(R.drawable.navi_close_def);
		scalableLayout.addView(ivClose, 605, 22, 30, 30);

		// Mirrors the back target on the right edge: 550 + 110 = 660.
		vClose = new View(mContext);
		vClose.setClickable(true);
		scalableLayout.addView(vClose, 550, 0, 110, 75);
		vClose.setOnClickListener(onClickListener);

		TextView tvTitle = new TextView(mContext);
		tvTitle.setText(R.string.accountemail_ui_label_pagetitle);
		tvTitle.setMaxLines(1);
		tvTitle.setSingleLine(true);
		tvTitle.setEllipsize(TextUtils.TruncateAt.END);
		tvTitle.setTextColor(Color.parseColor("#2e2e2e"));
		tvTitle.setGravity(Gravity.CENTER);
		scalableLayout.addView(tvTitle, 100, 0, 460, 75);
		scalableLayout.setScale_TextSize(tvTitle, 32);

		View vDivider = new View(mContext);
		vDivider.setBackgroundColor(Color.parseColor("#ec6e19"));
		// A 2-unit line at y=80, just below the 75-unit-high header row.
		scalableLayout.addView(vDivider, 0, 80, 660, 2);

		ImageView ivMail = new ImageView(mContext);
		ivMail.setBackgroundResource(R.drawable.setting_icon_mail);
		scalableLayout.addView(ivMail, 290, 120, 80, 80);

		TextView tvDesc = new TextView(mContext);
		tvDesc.setText(R.string.accountemail_ui_label_desc);
		tvDesc.setTextColor(Color.parseColor("#ec6e19"));
		tvDesc.setGravity(Gravity.CENTER);
		scalableLayout.addView(tvDesc, 50, 220, 560, 130);
		scalableLayout.setScale_TextSize(tvDesc, 34);

		etEmail = new StoveEditText(mContext, true);
		// Hooks editTextCallback to the field, so the send button's state follows the field's own
		// checks as the user types.
		etEmail.setTypeAndCallback(0, editTextCallback);
		etEmail.setBackgroundResource(R.drawable.selector_edittext);
		etEmail.setGravity(Gravity.CENTER_VERTICAL);
		etEmail.setPadding(40, 0, 40, 0);
		etEmail.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		etEmail.setHint(R.string.findpassword_ui_input_email);
		etEmail.setTextColor(Color.parseColor("#2e2e2e"));
		etEmail.setSingleLine(true);
		etEmail.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		scalableLayout.addView(etEmail, 50, 400, 560, 100);
		scalableLayout.setScale_TextSize(etEmail, 31);

		btnSend = new Button(mContext);
		btnSend.setOnClickListener(onClickListener);
		btnSend.setText(R.string.accountemail_ui_button_send);
		btnSend.setTextColor(Color.WHITE);
		btnSend.setGravity(Gravity.CENTER);
		scalableLayout.addView(btnSend, 50, 510, 560, 100);
		scalableLayout.setScale_TextSize(btnSend, 32);
		// Starts disabled and dimmed; the branch below then sets the final state from the
		// certified flag.
		btnSend.setEnabled(false);
		StoveUtils.setAlpha(btnSend, 0.2f);
		btnSend.setBackgroundResource(R.drawable.selector_common_button);

		// Certified enables the button here; otherwise it stays dimmed until editTextCallback sees
		// a checked field.
		if (isCertifiedEmail) {
			btnSend.setEnabled(true);
			StoveUtils.setAlpha(btnSend, 1.0f);
		} else {
			btnSend.setEnabled(false);
			StoveUtils.setAlpha(btnSend, 0.2f);
		}

		mHomeLayout.addView(scalableLayout);

		return mHomeLayout;
	}

	private void layoutInit(FrameLayout layout) {
		layout.addView(drawLayout());
	}

	private void sendEmail() {
        // Nothing is sent for a certified email, so clicks in that state do nothing.
        if(isCertifiedEmail) return;

        StoveProgress.createProgressBar(getActivity(), false);

        // Sends whatever is in the field. Every success and failure path first removes the
        // progress bar created just above.
        VerifyEmailLoader loader = new VerifyEmailLoader(getActivity(), etEmail.getText().toString(), new LoadTask.OnLoadListener<BaseResult>() {
            @Override
            public void onLoadSuccess(BaseResult result) {
                StoveProgress.destroyProgressBar();

                if(result != null) {
                    // Code 0 shows a non-cancelable notice. Its confirm button leaves the screen
                    // through the activity's back handling.
                    if(result.getReturn_code() == 0) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setCancelable(false);
                        builder.setMessage(R.string.accountemail_alert_notice_emailsend);
                        builder.setPositiveButton(R.string.accountemail_alert_notice_emailsend_button_confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();

                                // Guards the back press, since the activity may have gone or be
                                // finishing while the dialog was open.
                                if(getActivity() != null && !getActivity().isFinishing())
                                getActivity().onBackPressed();
                            }
                        });
                        builder.show();
                    }
                    else if(result.getReturn_code() == 10102) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setCancelable(false);
                        builder.setMessage(R.string.resetpassword_alert_error_emailnotexist);
                        builder.setPositiveButton(R.string.accountemail_alert_notice_emailsend_button_confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.show();
                    }
                    // 90001: refresh the access token, then send the email again
                    else if(result.getReturn_code() == 90001)  {
                        StoveCore.refreshAccessToken(getActivity(), new StoveCoreInterface.OnRefreshAccessTokenCallback() {
                            @Override
                            public void onComplete(int retcode, String retmsg, String accessToken) {
                                // A refresh with code 0 and a non-null token calls sendEmail
                                // again, which repeats the whole request with a new progress bar
                                // and loader. A second 90001 would run this cycle again.
                                if(retcode == 0 && !StoveUtils.isNull(accessToken)) {
                                    sendEmail();
                                }
                                else {
                                    // A failed refresh shows a dev toast with the refresh code and
                                    // then closes the fragment.
                                    StoveToast.showDevToast(getActivity(), "VerifyEmail", retcode, retmsg);
                                    finish();
                                }
                            }
                        });
                    }
                    else if(result.getReturn_code() == 10140) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setCancelable(false);
                        builder.setMessage(R.string.accountemail_alert_error_exist_email);
                        builder.setPositiveButton(R.string.accountemail_alert_notice_emailsend_button_confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.show();
                    }
                    else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setCancelable(false);
                        // Any other code shows the server's return message as is.
                        builder.setMessage(result.getReturn_message());
                        builder.setPositiveButton(R.string.accountemail_alert_notice_emailsend_button_confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.show();
                    }
                }
                else {
                    // A null result is reported as code 39001 with "Network Error"; the fragment
                    // stays open, so the user can press send again.
                    StoveToast.showDevToast(getActivity(), "VerifyEmail", 39001, "Network Error");
                }
            }

            @Override
            public void onLoadFail(int code, String msg) {
                // The loader's own failure code and message are shown; the screen stays open.
                StoveProgress.destroyProgressBar();
                StoveToast.showDevToast(getActivity(), "VerifyEmail", code, msg);
            }
        });
        LoadManager.startLoad(loader);
    }

	@Override
    public void onDestroy() {
        // The keyboard is hidden while etEmail and the activity are still reachable; then the
        // stored activity context is dropped.
        StoveUtils.hideKeyboard(getActivity(), etEmail);
        mContext = null;
        super.onDestroy();
    }
}
