/*
 * Runs a two-step password change screen whose views are all built in code. The first panel sends
 * the current password through CheckPasswordLoader. On return code 0, displayConfirmPassword swaps
 * in a second panel where the new password is typed twice. Confirming there sends a PUT with the
 * member number, the new password and, when the checkbox is ticked, logout_type ALL. Both calls
 * react to return code 90001 by refreshing the access token and rerunning themselves. Every exit
 * through the activity's back handling first sets the shared isBack flag, and onDestroy nulls the
 * view fields that the callbacks guard against.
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
import android.widget.TextView;
import android.widget.ToggleButton;

import com.android.volley.NetworkResponse;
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
import com.fenvozo.stovesdkcore.data.StoveLoginInfoManager;
import com.fenvozo.stovesdkcore.fragment.StoveCoreFragment;
import com.fenvozo.stovesdkcore.loader.CheckPasswordLoader;
import com.fenvozo.stovesdkcore.loader.LoadManager;
import com.fenvozo.stovesdkcore.loader.LoadTask;
import com.fenvozo.stovesdkcore.models.BaseResult;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveProgress;
import com.fenvozo.stovesdkcore.utils.StoveToast;
import com.fenvozo.stovesdkcore.utils.StoveUtils;
import com.fenvozo.stovesdkcore.view.ScalableLayout;
import com.fenvozo.stovesdkcore.view.StoveEditText;
import com.fenvozo.stovesdkcore.view.StoveSingleClickListener;

import org.json.JSONObject;

public class ResetPasswordFragment extends StoveCoreFragment {
	
	/**
	 * Log tag passed to every StoveLogger call in this class.
	 */
	private final String TAG = "ResetPasswordFragment";
	/**
	 * Set in onAttach and cleared in onDestroy; the layout builders and both network calls use it,
	 * so they only work between those two callbacks.
	 */
	private Context mContext;
	
	/**
	 * Empty clickable Views laid over the navigation icons; onClickListener tells them apart by
	 * reference.
	 */
	private View vBack;
	private View vClose;

	/**
	 * btBeforeConfirm belongs to step one and btConfirm to step two; both start disabled, and the
	 * edit-text callbacks turn them on.
	 */
	private Button btBeforeConfirm;
	private Button btConfirm;
	private TextView btFindPassword;
	private StoveEditText etBeforePassword;
	private StoveEditText etAfterPassword;
	private StoveEditText etAfterPasswordConfirm;
	/**
	 * Its checked state decides whether resetPassword sends logout_type ALL, and also which
	 * success test applies to the reply.
	 */
	private ToggleButton checkBoxAfterConfirm;
	
	private TextView tvTitle;
	
	/**
	 * The two step panels; the display methods keep exactly one of them visible, and the back
	 * handling checks which one is shown.
	 */
	private ScalableLayout slBeforePassword;
	private ScalableLayout slConfirmPassword;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The Activity is kept as the Context for the views that onCreateView builds.
		mContext = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		StoveLogger.d(TAG, "ResetPasswordFragment onCreate()");

		// A bare FrameLayout is the root; layoutInit puts the whole RelativeLayout from drawLayout
		// inside it.
		FrameLayout frameLayout = new FrameLayout(mContext);
		layoutInit(frameLayout);
		
		return frameLayout;
	}
	
	/**
	 * Builds the top bar with back, close, title and an orange divider, then stacks both step
	 * panels under the same RelativeLayout.
	 */
	private RelativeLayout drawLayout() {
		RelativeLayout rvRelayout = new RelativeLayout(mContext);
		setHomeLayoutSize(rvRelayout);
		rvRelayout.setBackgroundColor(Color.WHITE);
		
		ScalableLayout slBottomNavi = new ScalableLayout(mContext, 660, 82);
		
		ImageView ivBack = new ImageView(mContext);
		ivBack.setBackgroundResource(R.drawable.navi_back_def);
		slBottomNavi.addView(ivBack, 25, 22, 30, 30);
		
		vBack = new View(mContext);
		vBack.setClickable(true);
		// The hit area (110 by 75) is much larger than the 30 by 30 arrow image under it, so taps
		// near the icon still count as back.
		slBottomNavi.addView(vBack, 0, 0, 110, 75);
		vBack.setOnClickListener(onClickListener);
		
		
		ImageView ivClose = new ImageView(mContext);
		ivClose.setBackgroundResource(R.drawable.navi_close_def);
		slBottomNavi.addView(ivClose, 605, 22, 30, 30);
		
		vClose = new View(mContext);
		vClose.setClickable(true);
		// Same idea as vBack: a wide invisible hit area over the close icon at the right edge.
		slBottomNavi.addView(vClose, 550, 0, 110, 75);
		vClose.setOnClickListener(onClickListener);
		
		tvTitle = new TextView(mContext);
		tvTitle.setText(R.string.accountpassword_ui_label_pagetitle);
		tvTitle.setMaxLines(1);
		tvTitle.setSingleLine(true);
		tvTitle.setEllipsize(TextUtils.TruncateAt.END);
		tvTitle.setTextColor(Color.parseColor("#2e2e2e"));
		tvTitle.setGravity(Gravity.CENTER);
		slBottomNavi.addView(tvTitle, 100, 0, 460, 75);
		// Text size goes through the ScalableLayout so it scales with the layout rather than being
		// fixed.
		slBottomNavi.setScale_TextSize(tvTitle, 32);
		
		View vNaviDivider = new View(mContext);
		vNaviDivider.setBackgroundColor(Color.parseColor("#ec6e19"));
		slBottomNavi.addView(vNaviDivider, 0, 80, 660, 2);
			
		
		// Both panels must be drawn before the addView calls below, because slBeforePassword and
		// slConfirmPassword are only assigned inside these methods.
		drawBeforePassword();
		drawConfirmPassword();
		
		rvRelayout.addView(slBottomNavi);
		rvRelayout.addView(slBeforePassword);
		rvRelayout.addView(slConfirmPassword);
		
		return rvRelayout;
	}
	
	/**
	 * Step one: a caution icon, a description, the masked current-password field, a confirm button
	 * and a link that opens FindPasswordFragment.
	 */
	private void drawBeforePassword() {
		slBeforePassword = new ScalableLayout(mContext, 660, 660);
		
		ImageView ivCaution = new ImageView(mContext);
		ivCaution.setBackgroundResource(R.drawable.icon_11);
		slBeforePassword.addView(ivCaution, 290, 140, 80, 80);
		
		TextView tvCautionDesc = new TextView(mContext);
		tvCautionDesc.setText(R.string.accountpassword_ui_label_desc);
		tvCautionDesc.setTextColor(Color.parseColor("#2e2e2e"));
		tvCautionDesc.setGravity(Gravity.CENTER);
		slBeforePassword.addView(tvCautionDesc, 50, 240, 560, 50);
		slBeforePassword.setScale_TextSize(tvCautionDesc, 30);
		
		etBeforePassword = new StoveEditText(mContext);
		// beforePasswordCallback is registered here; it is what later enables btBeforeConfirm.
		etBeforePassword.setTypeAndCallback(1, beforePasswordCallback);
		etBeforePassword.setBackgroundResource(R.drawable.selector_edittext);
		etBeforePassword.setGravity(Gravity.CENTER_VERTICAL);
		etBeforePassword.setPadding(40, 0, 40, 0);
		etBeforePassword.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		etBeforePassword.setHint(R.string.passwordreset_ui_input_password);
		etBeforePassword.setTextColor(Color.parseColor("#2e2e2e"));
		etBeforePassword.setSingleLine(true);
		etBeforePassword.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_URI);
		// PasswordTransformationMethod masks the typed characters on screen.
		etBeforePassword.setTransformationMethod(new PasswordTransformationMethod());
		slBeforePassword.addView(etBeforePassword, 50, 310, 560, 90);
		slBeforePassword.setScale_TextSize(etBeforePassword, 33);
		
		btBeforeConfirm = new Button(mContext);
		btBeforeConfirm.setBackgroundResource(R.drawable.selector_common_button);
		btBeforeConfirm.setText(R.string.accountpassword_ui_button_confirm);
		btBeforeConfirm.setGravity(Gravity.CENTER);
		btBeforeConfirm.setTextColor(Color.WHITE);
		// Alpha 0.2 plus setEnabled(false) is the disabled look; the callbacks switch between
		// 0.2/false and 1.0/true together.
		StoveUtils.setAlpha(btBeforeConfirm, 0.2f);
		btBeforeConfirm.setEnabled(false);
		btBeforeConfirm.setOnClickListener(onClickListener);
		slBeforePassword.addView(btBeforeConfirm, 50, 410, 560, 100);
		slBeforePassword.setScale_TextSize(btBeforeConfirm, 35);
		
		btFindPassword = new TextView(mContext);
		btFindPassword.setClickable(true);
		btFindPassword.setText(R.string.accountpassword_ui_button_passwordreset);
		btFindPassword.setGravity(Gravity.CENTER);
		// The link text color comes from a selector state list, so it changes with press state.
		btFindPassword.setTextColor(StoveUtils.getColorStateList(getActivity(), R.color.selector_text));
		btFindPassword.setIncludeFontPadding(false);
		btFindPassword.setOnClickListener(onClickListener);
		slBeforePassword.addView(btFindPassword, 50, 550, 560, 70);
		slBeforePassword.setScale_TextSize(btFindPassword, 35);
	}
	
	/**
	 * Step two starts GONE; only displayConfirmPassword makes it visible after the current
	 * password checks out.
	 */
	private void drawConfirmPassword() {
		slConfirmPassword = new ScalableLayout(mContext, 660, 660);
		slConfirmPassword.setVisibility(View.GONE);
		
		TextView tvCautionDesc = new TextView(mContext);
		tvCautionDesc.setText(R.string.passwordreset_ui_label_desc);
		tvCautionDesc.setTextColor(Color.parseColor("#222222"));
		tvCautionDesc.setGravity(Gravity.CENTER);
		slConfirmPassword.addView(tvCautionDesc, 50, 100, 560, 100);
		slConfirmPassword.setScale_TextSize(tvCautionDesc, 28);
		
		// The confirm field is created first so etAfterPassword can receive it as its partner at
		// setup; each field is later given the other.
		etAfterPasswordConfirm = new StoveEditText(mContext);
		
		etAfterPassword = new StoveEditText(mContext);
		// Both new-password fields share afterPasswordCallback, so an edit in either one
		// re-evaluates btConfirm.
		etAfterPassword.setCallbackAndPassword(3, afterPasswordCallback, etAfterPasswordConfirm);
		etAfterPassword.setBackgroundResource(R.drawable.selector_edittext);
		etAfterPassword.setGravity(Gravity.CENTER_VERTICAL);
		etAfterPassword.setPadding(40, 0, 40, 0);
		etAfterPassword.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		etAfterPassword.setHint(R.string.passwordreset_ui_input_password);
		etAfterPassword.setHintTextColor(Color.parseColor("#c3bfc1"));
		etAfterPassword.setTextColor(Color.parseColor("#2e2e2e"));
		etAfterPassword.setSingleLine(true);
		etAfterPassword.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_URI);
		etAfterPassword.setTransformationMethod(new PasswordTransformationMethod());
		slConfirmPassword.addView(etAfterPassword, 50, 220, 560, 90);
		slConfirmPassword.setScale_TextSize(etAfterPassword, 26);
		
		// The confirm field is wired back to etAfterPassword, which completes the pairing started
		// above.
		etAfterPasswordConfirm.setCallbackAndPassword(2, afterPasswordCallback, etAfterPassword);
		etAfterPasswordConfirm.setBackgroundResource(R.drawable.selector_edittext);
		etAfterPasswordConfirm.setGravity(Gravity.CENTER_VERTICAL);
		etAfterPasswordConfirm.setPadding(40, 0, 40, 0);
		etAfterPasswordConfirm.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		etAfterPasswordConfirm.setHint(R.string.passwordreset_ui_input_passwordretype);
		etAfterPasswordConfirm.setHintTextColor(Color.parseColor("#c3bfc1"));
		etAfterPasswordConfirm.setTextColor(Color.parseColor("#2e2e2e"));
		etAfterPasswordConfirm.setSingleLine(true);
		etAfterPasswordConfirm.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_URI);
		etAfterPasswordConfirm.setTransformationMethod(new PasswordTransformationMethod());
		slConfirmPassword.addView(etAfterPasswordConfirm, 50, 320, 560, 90);
		slConfirmPassword.setScale_TextSize(etAfterPasswordConfirm, 26);
		
		checkBoxAfterConfirm = new ToggleButton(mContext);
		checkBoxAfterConfirm.setBackgroundResource(R.drawable.selector_checkbox);
		// Ticked by default, so unless the user unticks it the request carries logout_type ALL.
		checkBoxAfterConfirm.setChecked(true);
		slConfirmPassword.addView(checkBoxAfterConfirm, 50, 435, 30, 30);
		
		TextView tvCheckBoxTitle = new TextView(mContext);
		tvCheckBoxTitle.setText(R.string.password_change_check_title);
		tvCheckBoxTitle.setTextColor(Color.parseColor("#888888"));
		tvCheckBoxTitle.setLines(2);
		tvCheckBoxTitle.setGravity(Gravity.LEFT);
		slConfirmPassword.addView(tvCheckBoxTitle, 100, 430, 510, 80);
		slConfirmPassword.setScale_TextSize(tvCheckBoxTitle, 26);
		
		btConfirm = new Button(mContext);
		btConfirm.setBackgroundResource(R.drawable.selector_common_button);
		btConfirm.setText(R.string.passwordreset_ui_button_confirm);
		btConfirm.setGravity(Gravity.CENTER);
		btConfirm.setTextColor(Color.WHITE);
		StoveUtils.setAlpha(btConfirm, 0.2f);
		// btConfirm stays disabled until afterPasswordCallback sees both fields report isChecked.
		btConfirm.setEnabled(false);
		btConfirm.setOnClickListener(onClickListener);
		slConfirmPassword.addView(btConfirm, 50, 510, 560, 100);
		slConfirmPassword.setScale_TextSize(btConfirm, 35);
	}
	
	/**
	 * Mirrors the current-password field's isChecked state onto btBeforeConfirm's enabled state
	 * and alpha.
	 */
	private StoveEditText.StoveEditTextCallback beforePasswordCallback = new StoveEditText.StoveEditTextCallback() {
		@Override
		public void onChecked() {
			// Returns early once onDestroy has nulled the field, because the callback object
			// outlives the views.
			if (etBeforePassword == null) {
				return;
			}
			
			if (btBeforeConfirm != null) {
				if (etBeforePassword.isChecked()) {
					StoveUtils.setAlpha(btBeforeConfirm, 1.0f);
					btBeforeConfirm.setEnabled(true);
				} else {
					StoveUtils.setAlpha(btBeforeConfirm, 0.2f);
					btBeforeConfirm.setEnabled(false);
				}
			}			
		}
	};
	
	/**
	 * Enables btConfirm only when both new-password fields report isChecked. For example, a valid
	 * first field with the retype still failing leaves the button at alpha 0.2 and disabled.
	 */
	private StoveEditText.StoveEditTextCallback afterPasswordCallback = new StoveEditText.StoveEditTextCallback() {
		@Override
		public void onChecked() {
			if (etAfterPassword == null) {
				return;
			}
			
			if (btConfirm != null) {
				if (etAfterPassword.isChecked() && etAfterPasswordConfirm.isChecked()) {
					StoveUtils.setAlpha(btConfirm, 1.0f);
					btConfirm.setEnabled(true);
				} else {
					StoveUtils.setAlpha(btConfirm, 0.2f);
					btConfirm.setEnabled(false);
				}
			}
		}
	};
	
	/**
	 * Adds the drawn layout to the root frame; it is called once from onCreateView.
	 */
	private void layoutInit(FrameLayout frameLayout) {
		frameLayout.addView(drawLayout());
	}
	
	/**
	 * True whenever this fragment is about to leave through the activity's back handling and false
	 * while the user stays; read back through isBack().
	 */
	private boolean isBack = false;

	public void setBack(boolean isBack) {
		this.isBack = isBack;
	}

	public boolean isBack() {
		return isBack;
	}
	
	/**
	 * Asks the user to confirm leaving. The positive button sets isBack and forwards to the
	 * activity's onBackPressed; the negative button clears isBack and only dismisses the dialog.
	 */
	public void onBackPressed() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
		alertDialogBuilder.setMessage(R.string.passwordreset_alert_notice_backkey);
		// Not cancelable, so the dialog can only close through one of its two buttons and isBack
		// is always set either way.
		alertDialogBuilder.setCancelable(false);
		alertDialogBuilder.setPositiveButton(R.string.passwordreset_alert_notice_backkey_button_out, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				isBack = true;
				// isBack is set before the activity call, so anything that reads it during that
				// call already sees true.
				getActivity().onBackPressed();
			}
		}).setNegativeButton(R.string.passwordreset_alert_notice_backkey_button_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				isBack = false;
				dialog.dismiss();
			}
		});
		alertDialogBuilder.show();
	}

	/**
	 * One shared listener for every clickable view; it dispatches by comparing v to the stored
	 * fields, which are null after onDestroy.
	 */
	private StoveSingleClickListener onClickListener = new StoveSingleClickListener() {
		@Override
		public void onSingleClick(View v) {
			if (v == vBack) {
				// 현재 어떤 화면이 있는지 검색후 닫기
				if (slBeforePassword.isShown()) {
					// 현재 입력 단계
					isBack = true;
					getActivity().onBackPressed();
				} else {
					// 변경 확인 단계 (닫는 다이어로그 보여줌)
					isBack = false;
					// This dialog repeats onBackPressed's, including setting isBack to true only
					// on the positive button.
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
					alertDialogBuilder.setMessage(R.string.passwordreset_alert_notice_backkey);
					alertDialogBuilder.setCancelable(false);
					alertDialogBuilder.setPositiveButton(R.string.passwordreset_alert_notice_backkey_button_out, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							isBack = true;
							getActivity().onBackPressed();
						}
					}).setNegativeButton(R.string.passwordreset_alert_notice_backkey_button_cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							isBack = false;
							dialog.dismiss();
						}
					});
					alertDialogBuilder.show();
					
				}
			} else if (v == vClose) {
				// close
				finish();
			} else if (v == btBeforeConfirm) {
				// confirm 
				checkPassword();
			} else if (v == btConfirm) {
				// confirm
				resetPassword();
			} else if (v == btFindPassword) {
				// Opens FindPasswordFragment in preview mode inside palmple_container, passing
				// this class's name to addFragment.
				FindPasswordFragment fragment = new FindPasswordFragment();
				fragment.setPreview(true);
				addFragment(R.id.palmple_container, fragment, ResetPasswordFragment.class.getName());
			} 
		}
	};
	
	// SET PASSWORD
	private void resetPassword() {
		// The progress bar shown here is removed at the start of both the success and the error
		// listener.
		StoveProgress.createProgressBar(mContext, true);
		try {
			JSONObject paramsObj = new JSONObject();
			// The member number comes from the Stove session, and the password is whatever
			// etAfterPassword holds when the request is built.
			paramsObj.put("member_no", Stove.getMemberNo());
			paramsObj.put("password", etAfterPassword.getText().toString());
			// When the box is unticked the logout_type key is left out entirely rather than sent
			// with another value.
			if (checkBoxAfterConfirm.isChecked()) {
				paramsObj.put("logout_type", "ALL");
			}
				
			Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					StoveProgress.destroyProgressBar();
					// A null response counts as a network failure: a dev toast with code 39001 and
					// then the generic failure dialog.
					if (response == null) {
						StoveToast.showDevToast(mContext, "resetPassword", 39001, "Network Error");
						showResetPasswordFailDialog();
						return;
					}
					
					// The code and message are read once here and captured as finals by the dialog
					// listener below.
					final int returnCode = StoveUtils.getResultCode(response);
					final String returnMsg = StoveUtils.getResultMessage(response);
					
					if (returnCode == 0) {
						
						// optJSONObject yields null when "value" is absent or is not an object;
						// the branches below treat null as a missing value.
						final JSONObject valueObject = response.optJSONObject("value");
						
						// 최근 로긴시 사용했던 계정 정보 삭제
						StoveLoginInfoManager.removeRecentLoginInfo(getActivity(), Stove.getAccountInfo(), true);
						
						// The success dialog appears when the user chose not to log out
						// everywhere, or when a value object came back and
						// isResponseValueMissing finds no token missing. In every other case the
						// generic failure dialog is shown, even though the return code was 0.
						if (!checkBoxAfterConfirm.isChecked() || (valueObject != null && !StoveUtils.isResponseValueMissing(getActivity(), valueObject))) {
							// Success dialog; its single button either reports the token and
							// finishes, or steps back when no value object arrived.
							AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
							alertDialogBuilder.setMessage(R.string.passwordreset_alert_notice_changepassword);
							alertDialogBuilder.setCancelable(false);
							alertDialogBuilder.setPositiveButton(R.string.passwordreset_alert_notice_changepassword_button_confirm, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									if (valueObject != null) {
										// optString returns an empty string when the token key is
										// absent, so the callback can carry an empty token.
										String game_access_token = valueObject.optString("game_access_token");
										
										JSONObject callbackObject = new JSONObject();
										try {
											callbackObject.put("return_code", returnCode);
											callbackObject.put("return_message", returnMsg);
											// Event id 1001 tags this notification for whoever
											// listens on StoveNotifier, together with the server's
											// code and message.
											callbackObject.put("event_id", 1001);
											callbackObject.put("game_access_token", game_access_token);
											
											StoveNotifier.notifyResult(callbackObject.toString());
										} catch (Exception e) {
											StoveLogger.w(TAG, "", e);
										}
										
										// finish() runs only while the fragment is still attached
										// to an activity.
										if (getActivity() != null) {
											finish();
										}
									} else {
										dialog.dismiss();
										// With no value object, this dialog behaves like a
										// confirmed back press: it dismisses, sets isBack and
										// hands off to the activity.
										isBack = true;
										getActivity().onBackPressed();
									}
								}
							});
							// The dialog is only shown when an activity is still attached.
							if (getActivity() != null) {
								alertDialogBuilder.show();
							}
						} else {
							showResetPasswordFailDialog();
						}
					} else if (returnCode == 90001) {
						// 90001 leads to a token refresh. If the refresh returns 0 with a non-null
						// token, resetPassword runs again and rebuilds the body from the current
						// fields; any other outcome shows a dev toast and finishes.
						StoveCore.refreshAccessToken(getActivity(), new StoveCoreInterface.OnRefreshAccessTokenCallback() {
							@Override
							public void onComplete(int resultCode, String message, String gameAccessToken) {
								if (resultCode == 0 && !StoveUtils.isNull(gameAccessToken))
									resetPassword();
								else {
									StoveToast.showDevToast(getActivity(), "ResetPassword", resultCode, message);
									finish();
								}
							}
						});
					} else {
						// Any other code shows the server's own message in a dialog whose only
						// button dismisses it; the user stays on step two.
						AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
						alertDialogBuilder.setMessage(returnMsg);
						alertDialogBuilder.setCancelable(false);
						alertDialogBuilder.setPositiveButton(R.string.passwordreset_alert_notice_changepassword_button_confirm, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						alertDialogBuilder.show();
					}
				}
			};
			
			// A transport error only hides the progress bar and logs the HTTP status when one
			// exists; no dialog is shown.
			Response.ErrorListener errorListener = new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					StoveProgress.destroyProgressBar();
					
					NetworkResponse networkResponse = error.networkResponse;
					if (networkResponse != null) {
						StoveLogger.e(TAG, "Set Nickname : " + String.valueOf(networkResponse.statusCode) + " " + error.toString());
					}
				}
			};
			// PUT to the member set-password URL, built through StoveUtils and queued on the
			// RequestManager instance.
			JsonObjectRequest request = StoveUtils.newStoveRequest(mContext, Request.Method.PUT, StoveURL.STOVE_SERVER_URL_MEMBER_SET_PASSWORD, paramsObj, listener, errorListener);
			RequestManager.getInstance(mContext).addToRequestQueue(request);
		} catch (Exception e) {
			
		}
		
	}

	/**
	 * Generic failure alert: the network text from resources plus a fixed code, for example
	 * "...\n[Code :39200]".
	 */
	private void showResetPasswordFailDialog() {
		// Returns early when the fragment is detached, because both the string lookup and the
		// builder need the activity.
		if (getActivity() == null)
			return;
		String networkContents = getActivity().getString(R.string.common_ui_label_networkcontents);
		String networkKeyword = String.valueOf(39200);
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
		alertDialogBuilder.setMessage(networkContents + "\n[Code :" +  networkKeyword + "]");
		alertDialogBuilder.setCancelable(false);
		// A null positive listener still has a working button, since the dialog dismisses itself
		// when it is pressed.
		alertDialogBuilder.setPositiveButton(R.string.common_ui_button_punishconfirm, null);
		if (getActivity() != null)
			alertDialogBuilder.show();
	}
	
	/**
	 * Sends the current password for checking. Code 0 moves to step two, 10101 shows the mismatch
	 * alert, 90001 refreshes the token and retries, and any other code shows the server message
	 * plus a dev toast.
	 */
	private void checkPassword() {
		StoveProgress.createProgressBar(mContext, true);
		CheckPasswordLoader request = new CheckPasswordLoader(getActivity(), etBeforePassword.getText().toString(), new LoadTask.OnLoadListener<BaseResult>() {
			@Override
			public void onLoadSuccess(BaseResult httpResult) {
				StoveProgress.destroyProgressBar();
				// A null result only gives a dev toast with code 39001; unlike resetPassword, no
				// dialog follows.
				if (httpResult == null) {
					StoveToast.showDevToast(mContext, "CheckPassword", 39001, "Network Error");
					return;
				}
				if (httpResult.getReturn_code() == 0) {
	            	// This is the only place in the class that switches to the new-password step.
	            	displayConfirmPassword();
				} else if (httpResult.getReturn_code() == 10101) {
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
					alertDialogBuilder.setMessage(R.string.passwordreset_alert_error_passwordmismatch);
					alertDialogBuilder.setCancelable(false);
					alertDialogBuilder.setPositiveButton(R.string.passwordreset_alert_error_passwordmismatch_button_confirm, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					alertDialogBuilder.show();
				} else if (httpResult.getReturn_code() == 90001) {
					// Same refresh-and-retry rule as resetPassword: the retry re-reads
					// etBeforePassword, and a failed refresh finishes the fragment.
					StoveCore.refreshAccessToken(getActivity(), new StoveCoreInterface.OnRefreshAccessTokenCallback() {
						@Override
						public void onComplete(int resultCode, String message, String gameAccessToken) {
							if (resultCode == 0 && !StoveUtils.isNull(gameAccessToken))
								checkPassword();
							else {
								StoveToast.showDevToast(getActivity(), "CheckPassword", resultCode, message);
								finish();
							}
						}
					});
				} else {
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
					alertDialogBuilder.setMessage(httpResult.getReturn_message());
					alertDialogBuilder.setCancelable(false);
					alertDialogBuilder.setPositiveButton(R.string.passwordreset_alert_error_passwordmismatch_button_confirm, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					alertDialogBuilder.show();
					// The dev toast fires right after the dialog and carries the raw code and
					// message.
					StoveToast.showDevToast(getActivity(), "CheckPassword", httpResult.getReturn_code(), httpResult.getReturn_message());
				}
			}

			@Override
			public void onLoadFail(int resultCode, String message) {
				// A loader failure clears the progress bar and gives only a dev toast, so the user
				// stays on step one.
				StoveProgress.destroyProgressBar();
				StoveToast.showDevToast(getActivity(), "CheckPassword", resultCode, message);
			}
		});
		// The request built above only runs once LoadManager starts it.
		LoadManager.startLoad(request);
	}
	
	/**
	 * Changes the title and swaps the panels; it is public, so callers outside this class can also
	 * move to step two.
	 */
	public void displayConfirmPassword() {
		tvTitle.setText(R.string.passwordreset_ui_label_pagetitle);
		
		slBeforePassword.setVisibility(View.GONE);
		slConfirmPassword.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Reverse of displayConfirmPassword: it restores the step-one title and panel.
	 */
	public void displayBeforePassword() {
		tvTitle.setText(R.string.accountpassword_ui_label_pagetitle);
		
		slBeforePassword.setVisibility(View.VISIBLE);
		slConfirmPassword.setVisibility(View.GONE);
	}

	/**
	 * isShown is also false when the view is not attached to a window, so this returns false both
	 * then and on step one.
	 */
	public boolean isConfirmView() {
		return slConfirmPassword.isShown();
	}
	
	@Override
	public void onDestroy() {
		// The keyboard is hidden first, while etBeforePassword and the activity are still
		// available; it must come before the field is nulled below.
		StoveUtils.hideKeyboard(getActivity(), etBeforePassword);
		StoveProgress.destroyProgressBar();
		// Nulling these fields makes the null checks in the edit-text callbacks return early if
		// they fire after destruction.
		mContext = null;
		vBack = null;
		vClose = null;
		slBeforePassword = null;
		slConfirmPassword = null;
		btBeforeConfirm = null;
		btConfirm = null;
		btFindPassword = null;
		tvTitle = null;
		etAfterPassword = null;
		etAfterPasswordConfirm = null;
		etBeforePassword = null;
		super.onDestroy();
	}
	
}
