/*
 * Shows a login popup over the current activity and sends the typed e-mail and password to a
 * LoginPresenter. The whole view tree is built in code by one of two orientation-specific methods,
 * on a fixed design grid. layoutInit runs that builder, wires the click listeners and fills in any
 * credentials passed earlier through setIdWithPasswd. A rotation throws the views away and runs
 * layoutInit again, so text typed into the fields is not kept; only mId and mPassword are
 * re-applied. The login button is enabled only while editTextCallback sees both fields reporting
 * checked.
 */
package com.fenvozo.stovesdk.fragment;

import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvozo.stovesdk.R;
import com.fenvozo.stovesdkcore.core.StoveNotifier;
import com.fenvozo.stovesdkcore.fragment.StoveCoreFragment;
import com.fenvozo.stovesdkcore.presenter.LoginPresenter;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveProgress;
import com.fenvozo.stovesdkcore.utils.StoveUtils;
import com.fenvozo.stovesdkcore.view.ScalableLayout;
import com.fenvozo.stovesdkcore.view.StoveEditText;
import com.fenvozo.stovesdkcore.view.StoveEditText.StoveEditTextCallback;
import com.fenvozo.stovesdkcore.view.StoveSingleClickListener;

public class StoveLoginFragment extends StoveCoreFragment {
	public static final String TAG = "StoveLoginFragment";
	private StoveEditText mEtId, mEtPassword;
	private Button mBtLogin;
	private TextView mTvNewGame, mTvFindPw;
	/**
	 * mRequestId comes from the activity intent in onCreateView; mId and mPassword are optional
	 * prefill values applied on every layout build.
	 */
	private String mRequestId, mId, mPassword;
	private LoginPresenter mPresenter;
	
	/**
	 * Call this before the view is created so that layoutInit can prefill the fields; a later call
	 * takes effect only at the next rebuild.
	 */
	public void setIdWithPasswd(String id, String passwd) {
		mId = id;
		mPassword = passwd;
	}
	
	/**
	 * Landscape example with heightPixels 1080: width = 1080 - 324 = 756 and height = 1512.
	 * Because the params take (height, width), the popup ends up 1512 wide and 756 tall, a 2:1
	 * shape like the 1100x550 grid below. Portrait with widthPixels 1080: height = 972 and width =
	 * (int)(972 * 1.3) = 1263, so the popup is 972 by 1263, the 1:1.3 shape of the 500x650 grid.
	 */
	private void setLayoutSize(RelativeLayout layout, boolean isLandscape) {
		DisplayMetrics metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int height, width;
		if (isLandscape) {
			width = (int) (metrics.heightPixels - (metrics.heightPixels * 0.3));
			height = width * 2;
		} else {
			height = (int) (metrics.widthPixels - (metrics.widthPixels * 0.1));
			width = (int) (height * 1.3);
		}
		layout.setLayoutParams(new FrameLayout.LayoutParams(height, width, Gravity.CENTER));
	}
	
	/**
	 * Builds the landscape tree on a 1100x550 ScalableLayout grid and assigns mEtId, mEtPassword,
	 * mBtLogin, mTvNewGame and mTvFindPw, which layoutInit then wires up.
	 */
	private RelativeLayout drawLandscapeLayout() {
		RelativeLayout rlMain = new RelativeLayout(getActivity());
		setLayoutSize(rlMain, true);
		rlMain.setBackgroundResource(R.drawable.popup_box);
		ScalableLayout slOuter = new ScalableLayout(getActivity(), 1100, 550);
				
		//타이틀
		TextView tvTitle = new TextView(getContext());
		tvTitle.setText(R.string.devicelogin_ui_label_pagetitle);
		tvTitle.setMaxLines(1);
		tvTitle.setSingleLine(true);
		tvTitle.setEllipsize(TruncateAt.END);
		tvTitle.setTextColor(Color.parseColor("#2e2e2e"));
		tvTitle.setGravity(Gravity.CENTER);
		slOuter.addView(tvTitle, 0, 5, 1100, 60);
		slOuter.setScale_TextSize(tvTitle, 32);
		View viewLine = new View(getContext());
		viewLine.setBackgroundColor(Color.parseColor("#ec6e19"));
		slOuter.addView(viewLine, 0, 70, 1100, 2);
		
		//가운데
		TextView tvMiddleman = new TextView(getActivity());
		tvMiddleman.setText(R.string.devicelogin_ui_label_noticemain);
		tvMiddleman.setGravity(Gravity.CENTER_HORIZONTAL);
		// The x value is 550 - 250 = 300, so this 500-unit-wide box sits midway across the
		// 1100-unit grid.
		slOuter.addView(tvMiddleman, (1100 * 0.5f) - 250, 82, 500, 80);
		slOuter.setScale_TextSize(tvMiddleman, 25);
		
		ImageView ivLogin = new ImageView(getActivity());
		ivLogin.setBackgroundResource(R.drawable.t_login_icon);
		slOuter.addView(ivLogin, 168.5f, 232, 233, 91);
		
		TextView tvInform = new TextView(getActivity());
		tvInform.setText(R.string.devicelogin_ui_label_noticesub);
		tvInform.setTextColor(StoveUtils.getColor(getActivity(), R.color.C_ec6e19));
		tvInform.setGravity(Gravity.CENTER);
		tvInform.setIncludeFontPadding(false);
		slOuter.addView(tvInform, 50, 328.5f, 450, 140);
		slOuter.setScale_TextSize(tvInform, 55);
		
		ImageView ivId = new ImageView(getActivity());
		ivId.setBackgroundResource(R.drawable.id_icon);
		slOuter.addView(ivId, 585, 165, 38, 38);
		
		mEtId = new StoveEditText(getActivity());
		mEtId.setBackgroundResource(0);
		mEtId.setHint(R.string.login_ui_input_email);
		mEtId.setImeOptions(268435456);
		mEtId.setInputType(33);
		mEtId.setTextColor(Color.BLACK);
		mEtId.setGravity(Gravity.CENTER_VERTICAL);
		mEtId.setSingleLine(true);
		mEtId.setMaxLines(1);
		mEtId.setIncludeFontPadding(false);
		mEtId.setTypeAndCallback(4, editTextCallback);
		slOuter.addView(mEtId, 627, 150, 410, 80);
		slOuter.setScale_TextSize(mEtId, 30);
		
		View viewLine2 = new View(getActivity());
		viewLine2.setBackgroundResource(R.drawable.input_line);
		slOuter.addView(viewLine2, 570, 225, 450, 3);
		
		ImageView ivPw = new ImageView(getActivity());
		ivPw.setBackgroundResource(R.drawable.pw_icon);
		slOuter.addView(ivPw, 590, 265, 27, 38);
				
		mEtPassword = new StoveEditText(getActivity());
		mEtPassword.setBackgroundResource(0);
		mEtPassword.setCompoundDrawablePadding(10);
		mEtPassword.setHint(R.string.login_ui_input_password);
		mEtPassword.setImeOptions(268435456);
		mEtPassword.setInputType(524288);
		mEtPassword.setTransformationMethod(new PasswordTransformationMethod());
		mEtPassword.setTextColor(Color.BLACK);
		mEtPassword.setTypeAndCallback(1, editTextCallback);
		slOuter.addView(mEtPassword, 627, 251, 410, 80);
		slOuter.setScale_TextSize(mEtPassword, 30);
		
		View viewLine3 = new View(getActivity());
		viewLine3.setBackgroundResource(R.drawable.input_line);
		slOuter.addView(viewLine3, 570, 322, 450, 3);
		
		mBtLogin = new Button(getActivity());
		mBtLogin.setText(android.R.string.ok);
		mBtLogin.setTextColor(Color.WHITE);
		mBtLogin.setSingleLine(true);
		mBtLogin.setMaxLines(1);
		mBtLogin.setBackgroundResource(R.drawable.selector_common_button);
		slOuter.addView(mBtLogin, 550, 350, 490, 100);
		slOuter.setScale_TextSize(mBtLogin, 37);
		// The button starts disabled and dimmed to alpha 0.2; only editTextCallback turns it back
		// on.
		mBtLogin.setEnabled(false);
		StoveUtils.setAlpha(mBtLogin, 0.2f);
		
		String newGame = getString(R.string.devicelogin_ui_button_newgame);
		// Underline tags are added only when the resource string has none, so the text is never
		// wrapped twice.
		if (!newGame.contains("<u>")) {
			newGame = "<u>" + newGame + "</u>";
		}

		mTvNewGame = new TextView(getActivity());
		// The one-argument Html.fromHtml is deprecated from API 24, so newer devices pass
		// FROM_HTML_MODE_LEGACY instead.
		if(Build.VERSION.SDK_INT>=24){
			mTvNewGame.setText(Html.fromHtml(newGame,Html.FROM_HTML_MODE_LEGACY));
		}else{
			mTvNewGame.setText(Html.fromHtml(newGame));
		}
		mTvNewGame.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		mTvNewGame.setTextColor(StoveUtils.getColorStateList(getActivity(), R.color.selector_text));
		mTvNewGame.setIncludeFontPadding(false);
		slOuter.addView(mTvNewGame, 530, 455, 250, 70);
		slOuter.setScale_TextSize(mTvNewGame, 30);
		
		View viewLine7 = new View(getActivity());
		viewLine7.setBackgroundResource(R.drawable.gray_line);
		slOuter.addView(viewLine7, 803, 475.5f, 3, 32);
		
		mTvFindPw = new TextView(getActivity());
		mTvFindPw.setText(R.string.login_ui_button_resetpassword);
		mTvFindPw.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		mTvFindPw.setTextColor(StoveUtils.getColorStateList(getActivity(), R.color.selector_text));
		mTvFindPw.setIncludeFontPadding(false);
		slOuter.addView(mTvFindPw, 830, 455, 250, 70);
		slOuter.setScale_TextSize(mTvFindPw, 30);
		
		rlMain.addView(slOuter);
		return rlMain;
	}
	
	/**
	 * Same widgets as the landscape builder, laid out on a 500x650 grid with smaller text sizes
	 * and left padding inside the input fields.
	 */
	private RelativeLayout drawPortraitLayout() {
		RelativeLayout rlMain = new RelativeLayout(getActivity());
		setLayoutSize(rlMain, false);
		rlMain.setBackgroundResource(R.drawable.popup_box);
		ScalableLayout slOuter = new ScalableLayout(getActivity(), 500, 650);
				
		//타이틀
		TextView tvTitle = new TextView(getContext());
		tvTitle.setText(R.string.devicelogin_ui_label_pagetitle);
		tvTitle.setMaxLines(1);
		tvTitle.setSingleLine(true);
		tvTitle.setEllipsize(TruncateAt.END);
		tvTitle.setTextColor(Color.parseColor("#2e2e2e"));
		tvTitle.setGravity(Gravity.CENTER);
		slOuter.addView(tvTitle, 100, 0, 300, 50);
		slOuter.setScale_TextSize(tvTitle, 23);
		View viewLine = new View(getContext());
		viewLine.setBackgroundColor(Color.parseColor("#ec6e19"));
		slOuter.addView(viewLine, 0, 55, 660, 2);
		
		//가운데
		TextView tvMiddleman = new TextView(getActivity());
		tvMiddleman.setText(R.string.devicelogin_ui_label_noticemain);
		tvMiddleman.setGravity(Gravity.CENTER_HORIZONTAL);
		slOuter.addView(tvMiddleman, 50, 65, 400, 70);
		slOuter.setScale_TextSize(tvMiddleman, 22);
		
		ImageView ivLogin = new ImageView(getActivity());
		ivLogin.setBackgroundResource(R.drawable.t_login_icon);
		slOuter.addView(ivLogin, 150, 150, 203, 61);
		
		TextView tvInform = new TextView(getActivity());
		tvInform.setText(R.string.devicelogin_ui_label_noticesub);
		tvInform.setTextColor(StoveUtils.getColor(getActivity(), R.color.C_ec6e19));
		tvInform.setGravity(Gravity.CENTER);
		tvInform.setIncludeFontPadding(false);
		slOuter.addView(tvInform, 50, 230, 400, 100);
		slOuter.setScale_TextSize(tvInform, 39);
		
		ImageView ivId = new ImageView(getActivity());
		ivId.setBackgroundResource(R.drawable.id_icon);
		slOuter.addView(ivId, 70, 360, 25, 25);
		
		mEtId = new StoveEditText(getActivity());
		mEtId.setBackgroundResource(0);
		mEtId.setCompoundDrawablePadding(10);
		mEtId.setHint(R.string.login_ui_input_email);
		mEtId.setImeOptions(268435456);
		mEtId.setInputType(33);
		mEtId.setTextColor(Color.BLACK);
		mEtId.setPadding(20, 0, 0, 0);
		mEtId.setTypeAndCallback(4, editTextCallback);
		slOuter.addView(mEtId, 100, 335, 325, 75);
		slOuter.setScale_TextSize(mEtId, 25);
		
		View viewLine2 = new View(getActivity());
		viewLine2.setBackgroundResource(R.drawable.input_line);
		slOuter.addView(viewLine2, 60, 400, 375, 2);
		
		ImageView ivPw = new ImageView(getActivity());
		ivPw.setBackgroundResource(R.drawable.pw_icon);
		slOuter.addView(ivPw, 73, 430, 18, 28);
				
		mEtPassword = new StoveEditText(getActivity());
		mEtPassword.setBackgroundResource(0);
		mEtPassword.setCompoundDrawablePadding(10);
		mEtPassword.setHint(R.string.login_ui_input_password);
		mEtPassword.setImeOptions(268435456);
		mEtPassword.setInputType(524288);
		mEtPassword.setTransformationMethod(new PasswordTransformationMethod());
		mEtPassword.setTextColor(Color.BLACK);
		mEtPassword.setPadding(20, 0, 0, 0);
		mEtPassword.setTypeAndCallback(1, editTextCallback);
		slOuter.addView(mEtPassword, 100, 408, 325, 75);
		slOuter.setScale_TextSize(mEtPassword, 25);
		
		View viewLine3 = new View(getActivity());
		viewLine3.setBackgroundResource(R.drawable.input_line);
		slOuter.addView(viewLine3, 60, 470, 375, 1.5f);
		
		mBtLogin = new Button(getActivity());
		mBtLogin.setText(android.R.string.ok);
		mBtLogin.setTextColor(Color.WHITE);
		mBtLogin.setBackgroundResource(R.drawable.selector_common_button);
		slOuter.addView(mBtLogin, 40, 495, 410, 80);
		slOuter.setScale_TextSize(mBtLogin, 29);
		mBtLogin.setEnabled(false);
		StoveUtils.setAlpha(mBtLogin, 0.2f);
		
		String newGame = getString(R.string.devicelogin_ui_button_newgame);
		if (!newGame.contains("<u>")) {
			newGame = "<u>" + newGame + "</u>";
		}
		
		mTvNewGame = new TextView(getActivity());
		if(Build.VERSION.SDK_INT>=24){
			mTvNewGame.setText(Html.fromHtml(newGame,Html.FROM_HTML_MODE_LEGACY));
		}else{
			mTvNewGame.setText(Html.fromHtml(newGame));
		}
		mTvNewGame.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		mTvNewGame.setTextColor(StoveUtils.getColorStateList(getActivity(), R.color.selector_text));
		mTvNewGame.setIncludeFontPadding(false);
		slOuter.addView(mTvNewGame, 0, 575, 230, 70);
		slOuter.setScale_TextSize(mTvNewGame, 25);
		
		View viewLine7 = new View(getActivity());
		viewLine7.setBackgroundResource(R.drawable.gray_line);
		slOuter.addView(viewLine7, 250, 597, 2, 28);
		
		mTvFindPw = new TextView(getActivity());
		mTvFindPw.setText(R.string.login_ui_button_resetpassword);
		mTvFindPw.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		mTvFindPw.setTextColor(StoveUtils.getColorStateList(getActivity(), R.color.selector_text));
		mTvFindPw.setIncludeFontPadding(false);
		slOuter.addView(mTvFindPw, 270, 575, 200, 70);
		slOuter.setScale_TextSize(mTvFindPw, 25);
		
		rlMain.addView(slOuter);
		return rlMain;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A new presenter is created per fragment instance and is reused for every login request
		// made from it.
		mPresenter = new LoginPresenter(getActivity());
		mPresenter.setUseUI(true);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The extra is null when the intent lacks it; that null is passed through to requestLogin
		// unchanged.
		if (getActivity().getIntent() != null) {
			mRequestId = getActivity().getIntent().getStringExtra("palmple_requestid");
			StoveLogger.i(TAG, mRequestId);
		}
		FrameLayout flMain = new FrameLayout(getActivity());
		layoutInit(flMain);
		return flMain;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The rebuild replaces every widget, so the login button goes back to disabled until the
		// callback fires for the new fields.
		FrameLayout flMain = (FrameLayout) getView();
		populateViewForOrientation(flMain);
	}
	
	private void populateViewForOrientation(FrameLayout flMain) {
		// removeAllViewsInLayout skips the layout request, because the addView calls in layoutInit
		// trigger one anyway.
		flMain.removeAllViewsInLayout();
		layoutInit(flMain);
	}
	
	/**
	 * This is a field initializer, so it is set before onCreateView passes it to the edit texts.
	 * Both fields are created before any prefill text is set, so this callback can read both.
	 */
	private StoveEditTextCallback editTextCallback = new StoveEditTextCallback() {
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
	
	@Override
	public void onDestroy() {
		// The keyboard is hidden against mEtId before the fragment goes away, and any progress bar
		// still on screen is removed.
		StoveUtils.hideKeyboard(getActivity(), mEtId);
		StoveProgress.destroyProgressBar();
		super.onDestroy();
	}
	
	private void layoutInit(FrameLayout flMain) {
		// Making the root clickable lets a tap outside the fields hide the keyboard.
		flMain.setClickable(true);
		flMain.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				StoveUtils.hideKeyboard(getActivity(), v);
			}
		});
		if (isNowLandscape()) {
			RelativeLayout rlMain = drawLandscapeLayout();
			flMain.addView(rlMain);
		} else {
			RelativeLayout rlMain = drawPortraitLayout();
			flMain.addView(rlMain);
		}
		
		// Listeners are set only after drawing, because each draw creates new widgets and the old
		// listeners would be lost.
		mBtLogin.setOnClickListener(clickListener);
		mTvNewGame.setOnClickListener(clickListener);
		mTvFindPw.setOnClickListener(clickListener);
		
		// Prefill runs last, after both fields exist, so any check-state callback raised by
		// setText finds both fields.
		if (!StoveUtils.isNull(mId)) {
			mEtId.setText(mId);
		}
		if (!StoveUtils.isNull(mPassword)) {
			mEtPassword.setText(mPassword);
		}
	}
	
	private StoveSingleClickListener clickListener = new StoveSingleClickListener() {
		@Override
		public void onSingleClick(View v) {
			if (v == mBtLogin) {
				String id = mEtId.getText().toString();
				String pw = mEtPassword.getText().toString();
				
				// Empty input is ignored here as a second guard, even though the button should
				// already be disabled.
				if (TextUtils.isEmpty(id) || TextUtils.isEmpty(pw)) {
					return;
				}
				mPresenter.requestLogin(mRequestId, id, pw, 1);
			} else  if (v == mTvNewGame) {
				// The new-game link gives up on login: it notifies close and ends the whole
				// activity.
				StoveNotifier.notifyClose();
				getActivity().finish();
			} else if (v == mTvFindPw) {
				// The reset-password screen replaces this one in the palmple_container view.
				replaceFragment(R.id.palmple_container, new FindPasswordFragment(), StoveLoginFragment.class.getName());
			}
		}
	};
}
