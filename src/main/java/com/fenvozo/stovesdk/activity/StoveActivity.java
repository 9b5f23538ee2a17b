/*
 * Hosts the SDK's screens in one container and picks the first screen, dialog or outside flow from
 * the launching intent's integer extra "PalmpleUI_Number", read in onCreate and dispatched in
 * layoutInit; the "palmple_requestid" and "palmple_message" JSON extras supply the call id and
 * parameters. The requestId field carries that id from whichever path sets it to the later
 * StoveNotifier results, so replies reach the matching game call. Once a screen is up, fragments
 * swap screens through onReceive using action strings, and login results go back through
 * notifyLogin. A single StoveEventListener is registered on StoveSdk in onCreate and cleared when
 * an event closes the activity or in onDestroy. The onResume/onPause pair switches the heartbeat
 * service and a purchase-update receiver on and off together.
 */
package com.fenvozo.stovesdk.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.CallbackManager;
import com.google.android.gms.plus.PlusShare;
import com.fenvozo.stovesdk.R;
import com.fenvozo.stovesdk.api.StoveSdk;
import com.fenvozo.stovesdk.fragment.AccountFragment;
import com.fenvozo.stovesdk.fragment.AdsPopupFragment;
import com.fenvozo.stovesdk.fragment.BanFragment;
import com.fenvozo.stovesdk.fragment.ChangePasswdFragment;
import com.fenvozo.stovesdk.fragment.ConnectCharacterOverwriteFragment;
import com.fenvozo.stovesdk.fragment.ConnectCharacterTransferFragment;
import com.fenvozo.stovesdk.fragment.ConnectOverwriteFragment;
import com.fenvozo.stovesdk.fragment.CrossPromotionFragment;
import com.fenvozo.stovesdk.fragment.EasyLoginFragment;
import com.fenvozo.stovesdk.fragment.FacebookFriendListFragment;
import com.fenvozo.stovesdk.fragment.FacebookInviteFragment;
import com.fenvozo.stovesdk.fragment.JoinFragment;
import com.fenvozo.stovesdk.fragment.LoadAccountFragment;
import com.fenvozo.stovesdk.fragment.LoadAccountLoginByEmailFragment;
import com.fenvozo.stovesdk.fragment.LoginFragment;
import com.fenvozo.stovesdk.fragment.LoginModuleFragment;
import com.fenvozo.stovesdk.fragment.NoticeFragment;
import com.fenvozo.stovesdk.fragment.OfferWallFragment;
import com.fenvozo.stovesdk.fragment.PopupNoticeFragment;
import com.fenvozo.stovesdk.fragment.QurareLoginWebFragment;
import com.fenvozo.stovesdk.fragment.ResetPasswordFragment;
import com.fenvozo.stovesdk.fragment.SettingFragment;
import com.fenvozo.stovesdk.fragment.StartFragment;
import com.fenvozo.stovesdk.fragment.StoveAppAuthLoginFragment;
import com.fenvozo.stovesdk.fragment.StoveLoginFragment;
import com.fenvozo.stovesdk.fragment.UpdateFragment;
import com.fenvozo.stovesdk.fragment.UserAgreeNewFragment;
import com.fenvozo.stovesdk.fragment.WebViewFragment;
import com.fenvozo.stovesdk.manager.RequestManager;
import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.core.StoveCoreInterface;
import com.fenvozo.stovesdkcore.core.StoveNotifier;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.data.StoveLoginInfoManager;
import com.fenvozo.stovesdkcore.data.StoveShare;
import com.fenvozo.stovesdkcore.fragment.GoogleIabFragment;
import com.fenvozo.stovesdkcore.fragment.MyCardIabFragment;
import com.fenvozo.stovesdkcore.fragment.StoveCoreFragment;
import com.fenvozo.stovesdkcore.fragment.TStoreIabFragment;
import com.fenvozo.stovesdkcore.models.AccountInfo;
import com.fenvozo.stovesdkcore.models.BaseResult;
import com.fenvozo.stovesdkcore.models.LaunchUIModel;
import com.fenvozo.stovesdkcore.models.LoginInfo;
import com.fenvozo.stovesdkcore.models.LoginModel;
import com.fenvozo.stovesdkcore.models.NoticeInfo;
import com.fenvozo.stovesdkcore.models.UpdateInfo;
import com.fenvozo.stovesdkcore.models.online.OnlineSetting;
import com.fenvozo.stovesdkcore.presenter.LoginPresenter;
import com.fenvozo.stovesdkcore.receiver.PromotionBillingReceiver;
import com.fenvozo.stovesdkcore.utils.JSONUtil;
import com.fenvozo.stovesdkcore.utils.StoveGson;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveProgress;
import com.fenvozo.stovesdkcore.utils.StoveServiceUtil;
import com.fenvozo.stovesdkcore.utils.StoveToast;
import com.fenvozo.stovesdkcore.utils.StoveUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements onFragmentEventListener so that hosted fragments can ask this activity, through
 * onReceive, to replace what the shared container shows.
 */
@SuppressLint("NewApi")
public class StoveActivity extends FragmentActivity implements StoveCoreFragment.onFragmentEventListener {

	/**
	 * Request code for the share intent started in layoutInit case 200; onActivityResult matches
	 * it to report the share result and close.
	 */
	public static final int REQUEST_PLUS_SHARE = 100;
	/**
	 * Request code passed to StoveSdk.checkPermission; onRequestPermissionsResult sends this code
	 * to the SDK and every other code to the current container fragment.
	 */
	public static final int REQUEST_PERMISSION_CHECK = 2;
	/**
	 * Static, so the value outlives this instance; case 98 sets it from the message's
	 * "disable_dialog" flag, and it is read when the permission result arrives.
	 */
	private static boolean isPermissionDisableDialog = false;
	/**
	 * Stays 0 unless selectLaunchUIFragment sets it; onDestroy reports a closed launch UI only
	 * when it is above 0.
	 */
	private int launchUiNum = 0;
	/**
	 * Defaults to -1 when the extra is missing, which reaches the default case in layoutInit and
	 * closes the activity.
	 */
	private int uiNum;
	/**
	 * Also used as the Volley request tag, so onDestroy can cancel every request this activity
	 * queued.
	 */
	private final String TAG = StoveActivity.class.getSimpleName();
	/**
	 * Shared by the switch cases, dialogs and callbacks; whichever path runs last before a notify
	 * decides which id the game receives.
	 */
	private String requestId;
	private CallbackManager mFbManager;
	private LoginPresenter mPresenter;
	private AlertDialog mStoveAlertDialog = null;
	private PromotionBillingReceiver promotionBillingReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		StoveLogger.d(TAG, "open stove activity");
		// A zero-length transition on both sides makes the SDK screen appear without an enter
		// animation; onPause does the same when leaving.
		overridePendingTransition(0, 0);

		// Orientation is only forced for older targets or platforms
		if (StoveUtils.getTargetVersion(getApplicationContext()) < 27 || Build.VERSION.SDK_INT < 26) {
			// Must run before super.onCreate so the window starts in the orientation that
			// getOrientation derives from the online setting.
			this.setRequestedOrientation(getOrientation());
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_stove);
		// The container itself is made clickable so a tap on empty space reaches this listener and
		// hides the soft keyboard for the focused view.
		FrameLayout palmpleView = (FrameLayout) findViewById(R.id.palmple_container);
		palmpleView.setClickable(true);
		palmpleView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				StoveUtils.hideKeyboard(StoveActivity.this, view);
			}
		});

		// Login requests from this activity run with UI enabled
		mPresenter = new LoginPresenter(this);
		mPresenter.setUseUI(true);
		// Routes SDK events (alerts or close requests) to this activity; onDestroy and the alert
		// paths reset it to null.
		StoveSdk.getInstance().setViewListener(stoveEventListener);

		// Created before any fragment starts a Facebook flow, because onActivityResult forwards
		// results to this manager.
		mFbManager = CallbackManager.Factory.create();

		Intent intent = getIntent();
		// With no extras at all, layoutInit never runs and the container stays empty; uiNum then
		// keeps its default 0.
		if ((intent.getExtras()) != null) {
			uiNum = intent.getIntExtra("PalmpleUI_Number", -1);
			layoutInit(uiNum);
		}
	}

	/**
	 * Returns the orientation for StoveActivity.<br/>
	 * 
	 * @return requested screen orientation
	 */
	public static int getOrientation() {

		// Reads the setting up to twice: 0 gives sensor portrait, 1 gives sensor landscape, and
		// any other value, such as 2, gives full sensor.
		if (OnlineSetting.getInstance().getScreenOrientation() == 0) {
			return ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
		} else if (OnlineSetting.getInstance().getScreenOrientation() == 1) {
			return ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
		} else {
			return ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR;

		}
	}

	/**
	 * Asks whether the user wants to receive push notifications.<br/>
	 * " to provide the latest information to <APP_NAME> about
	 * events/notice/update<br/>
	 * Would you like to receive push notifications?"
	 */
	private void dialogPushAgree() {
		// One listener serves both buttons; only the positive button maps to "1", and the negative
		// button sends "0".
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				String p = "0";
				if (which == DialogInterface.BUTTON_POSITIVE)
					p = "1";
				Bundle params = new Bundle();
				// The choice is placed into the URL format; the request body bundle stays empty.
				String url = String.format(StoveURL.STOVE_SERVER_API_GAME_PUSH, p);
				// newStoveRequest may return null, in which case no progress bar is shown and
				// nothing is queued (see the check below).
				JsonObjectRequest mRequest = StoveUtils.newStoveRequest(StoveActivity.this, 2, url, params,
						new Response.Listener<JSONObject>() {
							@Override
							public void onResponse(JSONObject response) {
								// Each callback removes the progress bar that was created just
								// before the request was queued.
								StoveProgress.destroyProgressBar();
								int returnCode = response.optInt("return_code");
								String returnMessage = response.optString("return_message");
								// Both return codes, and the network error path below, end in
								// notifyLogin with code 0 "Success" and the current account info;
								// a nonzero code only adds an alert with the server message.
								if (returnCode == 0) {
									notifyLogin(StoveActivity.this, requestId, 0, "Success", Stove.getAccountInfo());
								} else {
									AlertDialog.Builder alertDialog = new AlertDialog.Builder(StoveActivity.this);
									alertDialog.setPositiveButton(android.R.string.ok, null);
									alertDialog.setMessage(returnMessage);
									alertDialog.show();

									notifyLogin(StoveActivity.this, requestId, 0, "Success", Stove.getAccountInfo());
								}

							}

						}, new Response.ErrorListener() {

							@Override
							public void onErrorResponse(VolleyError error) {
								StoveProgress.destroyProgressBar();
								StoveLogger.w(TAG, "Push game first active Error", error);

								AlertDialog.Builder alertDialog = new AlertDialog.Builder(StoveActivity.this);
								alertDialog.setMessage(R.string.common_ui_label_networkcontents);
								alertDialog.setPositiveButton(android.R.string.ok, null);
								alertDialog.show();

								notifyLogin(StoveActivity.this, requestId, 0, "Success", Stove.getAccountInfo());
							}

						});
				if (mRequest != null) {
					StoveProgress.createProgressBar(StoveActivity.this, false);
					// Tagged with TAG so onDestroy can cancel this request if the activity goes
					// away first.
					mRequest.setTag(TAG);
					RequestManager.getInstance(getApplicationContext()).addToRequestQueue(mRequest);
				}
			}
		};

		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		// The message string takes the app label as its format argument; the dialog cannot be
		// cancelled, so one of the two buttons must be pressed.
		alertDialog.setMessage(getString(R.string.login_autoguest_pushagree,
				StoveUtils.getAppLabel(getApplicationContext())));
		alertDialog.setPositiveButton(R.string.login_autoguest_pushagree_button_yes, listener);
		alertDialog.setNegativeButton(R.string.login_autoguest_pushagree_button_no, listener);
		alertDialog.setCancelable(false);
		alertDialog.show();
	}

	/**
	 * Init Layout Fragment by uiNumber.
	 * 
	 * @param uiNum
	 */
	private void layoutInit(int uiNum) {
		// Stays null for every case that returns early or fails to build a screen; the check at
		// the end then finishes the activity.
		Fragment fragment = null;

		switch (uiNum) {
		case 0: {
			// A non-empty recent-login list selects the quick login screen seeded with it; an
			// empty or null list falls back to StartFragment. Case 30 and the START action repeat
			// this choice.
			ArrayList<AccountInfo> accountList = StoveLoginInfoManager.getRecentLoginInfo(this, true);
			if (accountList != null && accountList.size() > 0) {
				EasyLoginFragment easyLoginFragment = new EasyLoginFragment();
				easyLoginFragment.setRecentLoginList(accountList);
				fragment = easyLoginFragment;
			} else {
				fragment = new StartFragment();
			}
			break;
		}
		case 1:
		case 22: {
			// Cases 1 and 22 share one screen; "uiID" tells it which number launched it, and term
			// type 2 is set before any message keys are merged.
			fragment = new UserAgreeNewFragment();
			Bundle termsDataBundle = new Bundle();
			termsDataBundle.putInt("uiID", uiNum);
			termsDataBundle.putInt("stove_term_type", 2);

			// The message JSON is flattened into the same bundle; a parse failure is only logged,
			// leaving just "uiID" and "stove_term_type".
			if (getIntent() != null && !TextUtils.isEmpty(getIntent().getStringExtra("palmple_message"))) {
				try {
					termsDataBundle.putAll(
							JSONUtil.getJsonToBundle(new JSONObject(getIntent().getStringExtra("palmple_message"))));
				} catch (JSONException e) {
					StoveLogger.w(TAG, e.getMessage(), e);
				} catch (UnsupportedEncodingException e) {
					StoveLogger.w(TAG, e.getMessage(), e);
				}
			}

			fragment.setArguments(termsDataBundle);
			
			break;
		}
		case 20:
		case 21: {
			// Cases 20 and 21 use term type 1 and, unlike 1 and 22, merge no message data.
			Bundle tokenDataBundle = new Bundle();
			tokenDataBundle.putInt("uiID", uiNum);
			tokenDataBundle.putInt("stove_term_type", 1);
			fragment = new UserAgreeNewFragment();
			
			fragment.setArguments(tokenDataBundle);
			break;
		}
			
		case 25:
			// A missing or non-JSON message throws before the fragment is created, so fragment
			// stays null and the activity finishes below.
			try {
				String msg = getIntent().getStringExtra("palmple_message");
				JSONObject msgJson = new JSONObject(msg);
				Bundle bundle = new Bundle();
				bundle.putAll(JSONUtil.getJsonToBundle(msgJson));
				bundle.putInt("uiID", uiNum);
				bundle.putInt("stove_term_type", 1);
				// "is_launch_ui" is copied across with false as the default when the extra is
				// absent.
				bundle.putBoolean("is_launch_ui", getIntent().getBooleanExtra("is_launch_ui", false));
				fragment = new UserAgreeNewFragment();
				fragment.setArguments(bundle);
				
				UserAgreeNewFragment termsJoinFragment = (UserAgreeNewFragment) fragment;
				// The age is handed to the fragment directly, on top of the keys already merged
				// into its arguments.
				termsJoinFragment.setAge(msgJson.optString("age"));
				
			} catch (Exception e) {
				StoveLogger.w(TAG, "JoinFragment new Instance Error", e);
			}
			break;
		case 3:
			fragment = new LoginFragment();
			break;
		case 101:
			fragment = new StoveAppAuthLoginFragment();
			break;
		case 23: {
			fragment = new StartFragment();
			Bundle bundle = new Bundle();
			// The extra boolean flag is the only argument this StartFragment receives; case 0
			// builds the same class without it.
			bundle.putBoolean("com.palmple.action.LOGIN_INPUT_ACCOUNT", true);
			fragment.setArguments(bundle);
			break;
		}
		case 13:
			// Case 13 delegates the whole choice to selectLaunchUIFragment, which may itself
			// finish the activity and return null.
			fragment = selectLaunchUIFragment();
			break;
		case 4: {
			fragment = new JoinFragment();
			if (getIntent().getBooleanExtra("is_launch_ui", false)) {
				((JoinFragment) fragment).setIsMainLaunch(true);
			}
			
			// A missing or unparsable message only skips setAge; the join screen is still shown.
			String message = getIntent().getStringExtra("palmple_message");
			try {
				JSONObject msgJson = new JSONObject(message);
				String age = msgJson.optString("age");
				JoinFragment joinFragment = (JoinFragment) fragment;
				joinFragment.setAge(age);
				
			} catch (Exception e) {
				StoveLogger.w(TAG, e.getMessage(), e);
			}
			break;
		}

		case 7: {
			// When isReturnNotice is set, the update is reported to the game instead of being
			// shown, except for update_code 1. A heartbeat-flagged update notifies 32 with code 0;
			// any other code logs out and notifies the login API id with 39004; both leave
			// fragment null, so the activity finishes.
			if (Stove.isReturnNotice()) {
				requestId = getIntent().getStringExtra("palmple_requestid");
				UpdateInfo updateInfo = null;
				
				String strUpdateInfo = getIntent().getStringExtra("palmple_message");
				if(strUpdateInfo != null) {
					updateInfo = StoveGson.gson.fromJson(strUpdateInfo, UpdateInfo.class);
				}
				
				JSONObject data = null;
				try {
					// A copy of the raw JSON, minus "isHeartbeat", is what the game receives; a
					// null or invalid message leaves data null.
					data = new JSONObject(strUpdateInfo);
					data.remove("isHeartbeat");
				} catch (Exception e) {
					StoveLogger.w(TAG, e.getMessage(), e);
				}
				if(updateInfo != null && updateInfo.isHeartbeat()) {
					Stove.logoutWithHeartBeat(this);
					StoveNotifier.notifyCustom(requestId, 32, 0, "Check Notice", "update_info", data);
				} else {
					if(updateInfo != null && updateInfo.getUpdate_code() == 1) {
						Stove.setUpdateInfo(updateInfo);
						fragment = new UpdateFragment();
					} else {
						Stove.logoutWithHeartBeat(this);
						StoveNotifier.notifyCustom(requestId, Stove.getLoginAPIId(), 39004, "Check Notice", "update_info", data);
					}
				}
			} else {
				fragment = new UpdateFragment();
			}
			break;
		}

		case 5:
			fragment = new BanFragment();
			// BanFragment gets every intent extra as its arguments, not a filtered bundle.
			fragment.setArguments(getIntent().getExtras());
			break;

		case 301:
			// The field keeps any earlier value unless the extra is non-empty.
			if (getIntent() != null
					&& !TextUtils.isEmpty(getIntent().getStringExtra("palmple_requestid"))) {
				requestId = getIntent().getStringExtra("palmple_requestid");
			}
			dialogPushAgree();
			// Returns before the final null check, so the activity stays open behind the dialog
			// until notifyLogin finishes it.
			return;

		case 9:
			// The billing fragments get no arguments here.
			fragment = new GoogleIabFragment();
			break;
		case 11:
			fragment = new TStoreIabFragment();
			break;
		case 12:
			fragment = new MyCardIabFragment();
			break;

		case 124:
			fragment = new FacebookInviteFragment();
			break;
		case 123:
			fragment = new FacebookFriendListFragment();
			break;

		case 14:
			fragment = new SettingFragment();
			break;
		case 16:
			fragment = new ResetPasswordFragment();
			break;
		case 125:
			fragment = new QurareLoginWebFragment();
			break;
		case 200: {
			Intent intent = getIntent();
			requestId = intent.getStringExtra("palmple_requestid");
			String contentDescription = intent.getStringExtra("content_description");
			String contentUrl = intent.getStringExtra("content_url");
			// The share text and URL come from intent extras; the outcome arrives in
			// onActivityResult under REQUEST_PLUS_SHARE, which reports it and finishes.
			Intent shareIntent = new PlusShare.Builder(this).setType("text/plain").setText(contentDescription)
					.setContentUrl(Uri.parse(contentUrl)).getIntent();

			startActivityForResult(shareIntent, REQUEST_PLUS_SHARE);
			return;
		}
		case 201:
			// Cases 201 and 202 return before the null check, so the activity is neither given a
			// screen nor finished here.
			return;
		case 202:
			return;
		case 6: {
			// Works like case 7 for notices: in return-notice mode the info is passed to the game
			// (2 with code 0 for heartbeat, else the login API id with 39004), after logging out,
			// and the activity finishes; otherwise NoticeFragment shows it, with null info when
			// the message is missing.
			requestId = getIntent().getStringExtra("palmple_requestid");
			NoticeInfo noticeInfo = null;
			
			String strNoticeInfo = getIntent().getStringExtra("palmple_message");
			if(strNoticeInfo != null) {
				noticeInfo = StoveGson.gson.fromJson(strNoticeInfo, NoticeInfo.class);
			}
			if (Stove.isReturnNotice()) {
				JSONObject data = null;
				try {
					data = new JSONObject(strNoticeInfo);
					data.remove("isHeartbeat");
				} catch (Exception e) {
					StoveLogger.w(TAG, e.getMessage(), e);
				}
				if(noticeInfo != null && noticeInfo.isHeartbeat()) {
					Stove.logoutWithHeartBeat(this);
					StoveNotifier.notifyCustom(requestId, 2, 0, "Check Notice", "notice_info", data);
				} else {
					Stove.logoutWithHeartBeat(this);
					StoveNotifier.notifyCustom(requestId, Stove.getLoginAPIId(), 39004, "Check Notice", "notice_info", data);
				}
			} else {
				fragment = new NoticeFragment();
				((NoticeFragment) fragment).setNoticeInfo(requestId, noticeInfo);
			}
			break;
		}
		case 100: {
			String message2 = getIntent().getStringExtra("palmple_message");
			try {
				// The message's return_code and return_message fill the shared alert with
				// fromHeartbeat true; the activity closes when its button is pressed, or at once
				// if parsing fails.
				JSONObject jsonObj = new JSONObject(message2);
				showStoveAlertDialog(jsonObj.optInt("return_code"),
						jsonObj.optString("return_message"), true);
			} catch (Exception e) {
				StoveLogger.w(TAG, e.getMessage(), e);
				finish();
			}
			return;
		}

		case 26: {
			fragment = new ChangePasswdFragment();
			Bundle changePwBundle = new Bundle();
			// Passes whatever the requestId field holds at this point.
			changePwBundle.putString("palmple_requestid", requestId);
			fragment.setArguments(changePwBundle);
			break;
		}
			
		case 98: {
			Intent permissionIntent = getIntent();
			// Example: {"disable_dialog":true,"append_permissions":["a","b"]} sets the static flag
			// and builds a two-item list; a single string value gives a one-item list. Each name
			// is also marked as checked in StoveShare before the check runs.
			requestId = permissionIntent.getStringExtra("palmple_requestid");
			String message = permissionIntent.getStringExtra("palmple_message");
			JSONObject permissionMsg = null;
			try {
				permissionMsg = new JSONObject(message);
				isPermissionDisableDialog = permissionMsg.optBoolean("disable_dialog", false);
			} catch (Exception e) {
				StoveLogger.w(TAG, e.getMessage(), e);
			}
			
			List<String> appendPermissions = new ArrayList<String>();
			
			if(permissionMsg != null && permissionMsg.has("append_permissions")) {
				// Array
				Object permissions = permissionMsg.opt("append_permissions");
				if(permissions instanceof JSONArray) {
					JSONArray array = (JSONArray) permissions;
					for(int i=0; i < array.length(); i++) {
						String p = array.optString(i);
						appendPermissions.add(p);
						StoveShare.setPermissionChecked(getApplicationContext(), p);
					}
				}
				// String
				else if(permissions instanceof String) {
					String p = permissions.toString();
					appendPermissions.add(p);
					StoveShare.setPermissionChecked(getApplicationContext(), p);
				}
			}
			
			// If everything is already granted, result 13 with code 0 is sent and the activity
			// closes; otherwise it stays open until onRequestPermissionsResult reports back.
			boolean isAllGranted = StoveSdk.getInstance().checkPermission(this, REQUEST_PERMISSION_CHECK, appendPermissions);
			
			if(isAllGranted) {
				StoveNotifier.notifyBaseModel(new BaseResult(13, requestId, 0, "Success"));
				finish();
			}
			
			return;
		}
			
		case 30: {
			requestId = getIntent().getStringExtra("palmple_requestid");
			String resetPwParam = getIntent().getStringExtra("palmple_message");
			
			boolean isLoginModule = false;
			String unregistDt = "";
			String memberId = "";
			String passwd = "";
			int loginType = -1;
			String token = "";
			try {
				// If the message is not JSON, the whole string is taken as the withdrawal date and
				// the login fields keep their empty defaults.
				JSONObject dataJson = new JSONObject(resetPwParam);
				unregistDt = dataJson.optString("withdraw_dt");
				memberId = dataJson.optString("member_id");
				passwd = dataJson.optString("passwd");
				loginType = dataJson.optInt("login_type");
				token = dataJson.optString("refresh_token");
				isLoginModule = dataJson.optBoolean("is_login_module");
			} catch (Exception e) {
				StoveLogger.w(TAG, e.getMessage(), e);
				unregistDt = resetPwParam;
			}
			
			// Copied into final locals so the anonymous listener below can capture them.
			final String reSignMemerId = memberId; 
			final String reSignPasswd = passwd;
			final int reSignLoginType = loginType;
			final String refreshToken = token;
			final boolean fromLoginModule = isLoginModule;
			StoveUtils.UnregisterCancleFragmentAlert.newInstance(requestId, Stove.getMemberNo(), Stove.getAccessToken(getApplicationContext()), unregistDt, 
					new StoveUtils.OnUnregistAccountListener() {
						
						@Override
						public void onUnregistManualLogin() {
							// In return-notice mode the game gets 10172 with the raw message; in
							// guest-start mode or when the login module started this flow it gets
							// 39003; either way after a logout and followed by finish. Otherwise
							// the user is moved to the recent-login or start screen.
							if(Stove.isReturnNotice()) {
								Stove.logout(getApplicationContext());
								StoveNotifier.notifyLogin(new LoginModel(requestId, 10172, resetPwParam));
								finish();
							} else {
								if(Stove.isGuestStartMode() || fromLoginModule) {
									Stove.logout(getApplicationContext());
									StoveNotifier.notifyLogin(new LoginModel(requestId, 39003, "Task canceled"));
									finish();
				
								} else {
									Fragment fragment = null;
				            		ArrayList<AccountInfo> accountList = StoveLoginInfoManager.getRecentLoginInfo(StoveActivity.this, true);
				            		if (accountList != null && accountList.size() > 0) {
		                				EasyLoginFragment easyLoginFragment = new EasyLoginFragment();
		                				easyLoginFragment.setRecentLoginList(accountList);
		                				fragment = easyLoginFragment;
		                			} else {
		                				fragment = new StartFragment();
				            		}

				            		getSupportFragmentManager().beginTransaction().replace(R.id.palmple_container, fragment).commit();
								}
							}
						}
						
						@Override
						public void onUnregistCancel(int cancelResult, String msg) {
							// A result of 0 retries login by member id and password if both are
							// present, else by refresh token, else by autologin; example: empty
							// passwd with refresh_token "t" takes the refresh-token path. Any
							// other result is passed to the game and the activity closes.
							if (cancelResult == 0) {
								if (!TextUtils.isEmpty(reSignMemerId) && !TextUtils.isEmpty(reSignPasswd)) {
									mPresenter.requestLogin(requestId, reSignMemerId, reSignPasswd, reSignLoginType);
								} else {
									if (!TextUtils.isEmpty(refreshToken)) { 
										mPresenter.requestRefreshTokenLogin(requestId, refreshToken, false); 
									} else {
										mPresenter.requestAutologin(requestId, false);
					                }
								}
							} else {// finish
								StoveNotifier.notifyLogin(new LoginModel(requestId, cancelResult, msg));
								finish();
							}
						}
					})
					.show(getSupportFragmentManager(), "dialog2");
			return;
		}
			
		case 99: {
			requestId = getIntent().getStringExtra("palmple_requestid");
			// Same parsing and retry order as case 30, but here a failed parse leaves every field
			// at its default.
			String messagePw = getIntent().getStringExtra("palmple_message");
			
			String memerId = "";
			String passwd = "";
			int loginType2 = -1;
			String token2 = "";
			try {
				JSONObject dataJson = new JSONObject(messagePw);
				memerId = dataJson.optString("member_id");
				passwd = dataJson.optString("passwd");
				loginType2 = dataJson.optInt("login_type");
				token2 = dataJson.optString("refresh_token");
			} catch (Exception e) {
				StoveLogger.w(TAG, e.getMessage(), e);
			}
			
			final String memerId2 = memerId; 
			final String passwd2 = passwd;
			final int loginType3 = loginType2;
			final String refreshToken2 = token2;
			StoveUtils.FragmentAlert.newInstance(requestId, Stove.getMemberNo(), Stove.getAccessToken(getApplicationContext()),
					new StoveUtils.OnSleepAccountListener() {
						@Override
						public void onAwake(int awakeResult, String msg) {
							if(awakeResult == 0){
								
								// The current refresh token is saved before the retry so the
								// following login request can find it.
								StoveShare.setLoginRefreshToken(StoveActivity.this, Stove.getRefreshToken());
								
								if (!TextUtils.isEmpty(memerId2) && !TextUtils.isEmpty(passwd2)) {
									mPresenter.requestLogin(requestId, memerId2, passwd2, loginType3);
								} else {
									if (!TextUtils.isEmpty(refreshToken2)) { 
										mPresenter.requestRefreshTokenLogin(requestId, refreshToken2, false); 
									} else {
										mPresenter.requestAutologin(requestId, false);
					                }
								}
								
							} else {
								// The server message is shown unless the result is 39003 or the
								// message is empty; the game is notified before logout and finish.
								if(awakeResult != 39003 && !TextUtils.isEmpty(msg)){
									StoveUtils.showAlert(StoveActivity.this, "", msg);
								}
								// finish
								StoveNotifier.notifyLogin(StoveActivity.this, requestId, awakeResult, msg);
								Stove.logout(StoveActivity.this);
								finish();
							}
						}
					}).show(getSupportFragmentManager(), "dialog");
			return;
		}
		default:
			break;
		}
		// Covers the default case and every case above that left fragment null.
		if (fragment == null)
			finish();
		else
			addFragment(fragment);
	}

	private Fragment selectLaunchUIFragment() {
		StoveCoreFragment fragment = null;
		Intent intent = this.getIntent();

		// Precedence: an "adsOnly" extra wins, then "isManual", then the "ui_num" in the message
		// JSON; a missing intent or message finishes the activity and returns null.
		if (intent != null) {
			// parse data
			String jsonData = this.getIntent().getStringExtra("palmple_message");
			String isManual = this.getIntent().getStringExtra("isManual");
			this.requestId = getIntent().getStringExtra("palmple_requestid");

			if (getIntent().getStringExtra("adsOnly") != null) {

				// For the ads popup the launch number comes from the "UIID" int extra, -1 if
				// absent.
				this.launchUiNum = getIntent().getIntExtra("UIID", -1);
				return new AdsPopupFragment();
			}

			if (isManual != null) {
				// "true" in any letter case gives 9; any other non-null value gives 8. Both
				// numbers are excluded from the close report in onDestroy.
				if (isManual.equalsIgnoreCase("true"))
					this.launchUiNum = 9;
				else
					this.launchUiNum = 8;

				return new PopupNoticeFragment();
			}

			if (!StoveUtils.isNull(jsonData)) {
				try {
					JSONObject tempJson = new JSONObject(jsonData);
					// getInt throws when "ui_num" is missing or not numeric, which lands in the
					// catch below (32002, then finish).
					this.launchUiNum = tempJson.getInt("ui_num");
					Stove.setUiNumber(launchUiNum);

					// switch fragment
					switch (this.launchUiNum) {
					case 1:
					case 2:
					case 3:
					case 5:
					case 6:
					case 12:
					case 13:
						// These numbers share WebViewFragment, which learns the exact one through
						// setUIID.
						fragment = new WebViewFragment();
						((WebViewFragment) fragment).setUIID(launchUiNum);
						break;

					case 17:
						// Logs out before showing the login screen.
						Stove.logout(this);
						fragment = new StoveLoginFragment();
						break;

					case 18:
						Bundle loginBundle = new Bundle();
						loginBundle.putBoolean("isMainLaunch", true);
						// optString returns an empty string, not null, for a missing key, so "age"
						// is added either way. The bundle goes into the intent's extras rather
						// than the fragment's arguments.
						if (tempJson.optString("age") != null) {
							loginBundle.putString("age", tempJson.optString("age"));
						}
						fragment = new LoginFragment();
						getIntent().putExtras(loginBundle);
						break;
						
					case 30:
						Bundle loginModuleBundle = new Bundle();
						loginModuleBundle.putString("palmple_requestid", requestId);
						if (!TextUtils.isEmpty(jsonData)) {
							loginModuleBundle.putString("palmple_message", jsonData);
						}
						LoadAccountLoginByEmailFragment loadFragment = new LoadAccountLoginByEmailFragment();
						// Only an exact match of the enum name selects CONNECT_CHARACTER; any
						// other or missing load_type uses CONNECT.
						if (LoadAccountFragment.LoadType.CONNECT_CHARACTER.name().equals(tempJson.optString("load_type"))) {
							loadFragment.setLoadType(LoadAccountFragment.LoadType.CONNECT_CHARACTER);
						} else {
							loadFragment.setLoadType(LoadAccountFragment.LoadType.CONNECT);
						}
						fragment = loadFragment;
						fragment.setArguments(loginModuleBundle);
						break;

					case 19:
					case 20:
					case 21:
					case 22:
					case 25:
						Bundle dataBundle = new Bundle();
						dataBundle.putString("palmple_requestid", requestId);
						if (!TextUtils.isEmpty(jsonData)) {
							dataBundle.putString("palmple_message", jsonData);
						}
						
						// Join type by number: 19 gives 2, 20 gives 9, 21 gives 6, 22 gives 10
						// plus the email and password from the JSON, and 25 gives 3.
						if (launchUiNum == 19) {
							dataBundle.putInt("stove_join_type", 2);
						} else if (launchUiNum == 20) {
							dataBundle.putInt("stove_join_type", 9);
						} else if(launchUiNum == 21) {
							dataBundle.putInt("stove_join_type", 6);
						} else if (launchUiNum == 22) {
							dataBundle.putString("email", tempJson.optString("email"));
							dataBundle.putString("password", tempJson.optString("password"));
							dataBundle.putInt("stove_join_type", 10);
						} else if (launchUiNum == 25) {
							dataBundle.putInt("stove_join_type", 3);
						}
						fragment = new LoginModuleFragment();
						
						fragment.setArguments(dataBundle);
						break;

					case 23:
						fragment = new OfferWallFragment();
						((OfferWallFragment) fragment).setUIID(launchUiNum);
						break;

					case 7:
						Bundle notifyDataBundlue = new Bundle();
						notifyDataBundlue.putString("request_id", requestId);
						boolean isHide = false;
						
						if(tempJson.has("hide_other_game")) {
							isHide = tempJson.optBoolean("hide_other_game", false);
						}
						notifyDataBundlue.putBoolean("hide_other_game", isHide);
						
						fragment = new CrossPromotionFragment();
						fragment.setArguments(notifyDataBundlue);
						break;

					case 4:
						fragment = new SettingFragment();
						break;
						
					case 11:
						// Only a guest account may open the agreement screen here
						if(Stove.getAccountType() == 0) {
							// A guest gets the agreement screen as uiID 22 with join type 1 and no
							// transfer; other account types get 39002 tagged with 11, and the null
							// fragment makes layoutInit finish.
							Bundle guestBundle = new Bundle();
							guestBundle.putInt("uiID", 22);
							guestBundle.putInt("stove_term_type", 2);
							guestBundle.putInt("stove_join_type", 1);
							guestBundle.putBoolean("stove_transfer", false);
							fragment = new UserAgreeNewFragment();
							fragment.setArguments(guestBundle);
						} else {
							StoveNotifier.notifyLaunchUI(new LaunchUIModel(requestId, 39002, "must call guest account type.", 11));
						}
						break;

					default:
						// Unknown numbers notify 39002 and finish here; layoutInit then sees null
						// and finishes as well.
						StoveNotifier.notifyLaunchUI(new LaunchUIModel(requestId, 39002, "Invalid Params."));
						finish();
						break;
					}
				} catch (JSONException e) {
					StoveLogger.e(TAG, e.toString());
					StoveNotifier.notifyLaunchUI(new LaunchUIModel(requestId, 32002,
							"Json Parsing Error."));
					finish();
				}
			} else {
				finish();
			}
		} else {
			finish();
		}
		return fragment;
	}

	/**
	 * Displays fragment.<br/>
	 * 
	 * @param fragment
	 */
	private void addFragment(Fragment fragment) {

		// Reached only with a non-null fragment from layoutInit, so this branch is a guard.
		if (fragment == null) {
			StoveLogger.e(TAG, "fragment is null");
			finish();
			return;
		}
		// Only the first screen is added with its class name as tag; later replacements here and
		// in onReceive carry no tag, so the tag lookups in onBackPressed find only a first screen.
		if (getSupportFragmentManager().findFragmentById(R.id.palmple_container) == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.palmple_container, fragment, fragment.getClass().getName()).commit();
		} else {
			getSupportFragmentManager().beginTransaction().replace(R.id.palmple_container, fragment).commit();
		}
	}

	@Override
	public void onBackPressed() {
		Fragment fragment = null;
		// With back stack entries present, some screens handle back themselves; otherwise the top
		// entry decides. With none, each tagged first screen found below gets its own handling.
		int count = getSupportFragmentManager().getBackStackEntryCount();
		if (count > 0) {
			try {
				// Let the current screen handle back itself
				fragment = getSupportFragmentManager().findFragmentById(R.id.palmple_container);
				// Any exception in this block is swallowed and control falls through to the back
				// stack check.
				String className = fragment.getClass().getName();

				// Matching is a substring test on the class name against each simple name, checked
				// in this order.
				if (className.contains(UserAgreeNewFragment.class.getSimpleName())) {
					if (fragment != null) {
						UserAgreeNewFragment termFragment = (UserAgreeNewFragment) fragment;
						termFragment.onBackPressed();
						return;
					}
				} else if (className.contains(ConnectOverwriteFragment.class.getSimpleName())) {
					if (fragment != null) {
						((ConnectOverwriteFragment) fragment).goBack();
						return;
					}
				} else if (className.contains(ConnectCharacterTransferFragment.class.getSimpleName())) {
					if (fragment != null) {
						((ConnectCharacterTransferFragment) fragment).goBack();
						return;
					}
				} else if (className.contains(ConnectCharacterOverwriteFragment.class.getSimpleName())) {
					if (fragment != null) {
						((ConnectCharacterOverwriteFragment) fragment).goBack();
						return;
					}
				}

			} catch (Exception e) {
				// ignore
			}
			// The top back stack entry's name is compared with AccountFragment's class name.
			FragmentManager.BackStackEntry entry = getSupportFragmentManager().getBackStackEntryAt(count - 1);
			if (entry.getName() != null && entry.getName().equalsIgnoreCase(AccountFragment.class.getName())) {
				ResetPasswordFragment fragment2 = (ResetPasswordFragment) getSupportFragmentManager()
						.findFragmentByTag(ResetPasswordFragment.class.getName());
				if (fragment2 != null) {
					// The reset screen handles back itself only while it is not in its back state
					// and is showing its confirm view; otherwise normal back runs.
					if (!fragment2.isBack() && fragment2.isConfirmView()) {
						fragment2.onBackPressed();
					} else {
						super.onBackPressed();
					}
				} else {
					super.onBackPressed();
				}
			} else {
				super.onBackPressed();
			}
			return;
		}

		SettingFragment sfragment = (SettingFragment) getSupportFragmentManager()
				.findFragmentByTag(SettingFragment.class.getName());
		WebViewFragment vfragment = (WebViewFragment) getSupportFragmentManager()
				.findFragmentByTag(WebViewFragment.class.getName());
		PopupNoticeFragment mfragement = (PopupNoticeFragment) getSupportFragmentManager()
				.findFragmentByTag(PopupNoticeFragment.class.getName());

		AdsPopupFragment afragment = (AdsPopupFragment) getSupportFragmentManager()
				.findFragmentByTag(AdsPopupFragment.class.getName());

		CrossPromotionFragment cFragment = (CrossPromotionFragment) getSupportFragmentManager()
				.findFragmentByTag(CrossPromotionFragment.class.getName());

		MyCardIabFragment mgFragment = (MyCardIabFragment) getSupportFragmentManager()
				.findFragmentByTag(MyCardIabFragment.class.getCanonicalName());
		OfferWallFragment oFragment = (OfferWallFragment) getSupportFragmentManager()
				.findFragmentByTag(OfferWallFragment.class.getCanonicalName());

		LoadAccountLoginByEmailFragment lFragment = (LoadAccountLoginByEmailFragment) getSupportFragmentManager()
				.findFragmentByTag(LoadAccountLoginByEmailFragment.class.getCanonicalName());
		
		UserAgreeNewFragment termsFragment = (UserAgreeNewFragment) getSupportFragmentManager()
				.findFragmentByTag(UserAgreeNewFragment.class.getCanonicalName());
		
		// These checks are independent, so more than one tagged fragment can act on the same
		// press; only settings, web view and offer wall fall through to the default back action.
		if (termsFragment != null) {
			termsFragment.onBackPressed();
		}
		
		if (sfragment != null) {
			super.onBackPressed();
		}

		if (vfragment != null) {
			super.onBackPressed();
		}

		if (mfragement != null) {
			mfragement.close(true);
		}

		if (afragment != null) {
			afragment.nextUrl();
		}

		if (cFragment != null) {
			cFragment.close();
		}

		if (mgFragment != null) {
			mgFragment.onBackPressed();
		}

		if (oFragment != null) {
			super.onBackPressed();
		}
		if (lFragment != null) {
			lFragment.onBackPressed();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		StoveLogger.d(TAG, "onActivityResult() requestCode : " + requestCode + " resultCode : " + resultCode);

		// Every non-null fragment gets every result, including REQUEST_PLUS_SHARE, before the
		// Facebook manager and the share check run.
		List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
		if (fragmentList != null) {
			for (Fragment f : fragmentList) {
				if (f != null) {
					f.onActivityResult(requestCode, resultCode, intent);
				}
			}
		}

		if (mFbManager != null) {
			mFbManager.onActivityResult(requestCode, resultCode, intent);
		}
		
		if (REQUEST_PLUS_SHARE == requestCode) {
			// RESULT_OK reports 20 with code 0, any other result reports -1 "Fail"; both close the
			// activity.
			if (resultCode == Activity.RESULT_OK) {
				StoveNotifier.notifyBaseModel(new BaseResult(20, requestId, 0, "Success"));
				// Code to handle a successful share
				finish();
			} else {
				StoveNotifier.notifyBaseModel(new BaseResult(20, requestId, -1, "Fail"));
				finish();
				// Code to handle error
			}
		}

		super.onActivityResult(requestCode, resultCode, intent);

	}

	@Override
	protected void onResume() {
		super.onResume();

		// With a positive member number the heartbeat is enabled unless the container is empty or
		// shows one of the listed load, update, ban or notice screens.
		if (Stove.getMemberNo() > 0L) {
			Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.palmple_container);
			if (!(fragment == null || fragment instanceof LoadAccountFragment
					|| fragment instanceof LoadAccountLoginByEmailFragment || fragment instanceof UpdateFragment
					|| fragment instanceof BanFragment || fragment instanceof NoticeFragment)) {
				StoveLogger.i(TAG, "onResume() -> enableHeartbeatService!");
				StoveServiceUtil.getInstance().enableHeartbeatService(getApplicationContext(), true,
						Stove.canRestoreBilling());
			}
		}

		// onPause nulls the receiver, so a fresh one is created and registered on each resume,
		// pairing with the unregister in onPause.
		if (promotionBillingReceiver == null) {
			promotionBillingReceiver = new PromotionBillingReceiver();
		}
		IntentFilter intentFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
		registerReceiver(promotionBillingReceiver, intentFilter);

	}

	@Override
	protected void onPause() {
		super.onPause();
		overridePendingTransition(0, 0);

		// Disabled on every pause with a positive member number, whatever screen is showing.
		if (Stove.getMemberNo() > 0L) {
			StoveLogger.i(TAG, "onPause() -> disableHeartbeatService!");
			StoveServiceUtil.getInstance().disableHeartbeatService(getApplicationContext());
		}
		unregisterReceiver(promotionBillingReceiver);
		// Cleared so the next onResume builds a new receiver.
		promotionBillingReceiver = null;
	}

	@Override
	protected void onDestroy() {

		// Dismissing here keeps the dialog's window from outliving the activity.
		if (mStoveAlertDialog != null) {
			mStoveAlertDialog.dismiss();
			mStoveAlertDialog = null;
		}

		if (StoveSdk.getInstance().getViewListener() != null) {
			StoveSdk.getInstance().setViewListener(null);
		}

		// mPresenter is created in onCreate, so destroy is called on every teardown.
		mPresenter.destroy();

		StoveLogger.d(TAG, "destory stove activity");
		// Only launch-UI sessions report a close. Example: launchUiNum 4 shows a dev toast and
		// notifies code 0 "Closed UI - 4"; launchUiNum 18, 0 or any other listed number sends
		// nothing.
		if (uiNum == 13 && launchUiNum > 0
				&& launchUiNum != 8 && launchUiNum != 9
				&& launchUiNum != 24 && launchUiNum != 7
				&& launchUiNum != 18
				&& launchUiNum != 20 && launchUiNum != 19 && launchUiNum != 21
				&& launchUiNum != 22 && launchUiNum != 30
				&& launchUiNum != 25) {
			StoveToast.showDevToast(this, "LaunchUI", 0, "Closed UI - " + launchUiNum);
			StoveNotifier.notifyLaunchUI(new LaunchUIModel(requestId, 0,
					"Closed UI - " + launchUiNum, launchUiNum));
		}
		// Cancels every queued request tagged with TAG, including a pending push-agree request.
		RequestManager.getInstance(getApplicationContext()).cancelAllFromRequestQueue(TAG);
		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		StoveLogger.d(TAG, "onRequestPermissionsResult() - " + requestCode);
		// SDK
		if(requestCode == REQUEST_PERMISSION_CHECK) {
			// Uses the static dialog flag and the requestId captured in case 98.
			StoveSdk.getInstance().requestPermissionsResult(this, isPermissionDisableDialog, requestId, permissions, grantResults);
		}
		// Palmple
		else {
			// Other request codes go only to the container's current fragment, not to all
			// fragments.
			Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.palmple_container);
			if(fragment != null) {
				fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
			}
		}
	}

	@Override
	public void onReceive(String requestId, String action, Object data) {

		Fragment fragment = null;
		// Action names are compared ignoring case; each handled action replaces the container's
		// screen or opens a dialog.
		if (action.equalsIgnoreCase("com.palmple.action.NOTICE")) {
			if (Stove.isReturnNotice()) {
				NoticeInfo noticeInfo = null;
				
				if(data != null) {
					noticeInfo = StoveGson.gson.fromJson(data.toString(), NoticeInfo.class);
				}
				
				JSONObject jsonData = null;
				try {
					// A null data becomes "", which does not parse, leaving jsonData null in what
					// the game receives.
					jsonData = new JSONObject(data != null ? data.toString() : "");
					jsonData.remove("isHeartbeat");
				} catch (Exception e) {
					StoveLogger.w(TAG, e.getMessage(), e);
				}
				if(noticeInfo != null && noticeInfo.isHeartbeat()) {
					Stove.logoutWithHeartBeat(this);
					StoveNotifier.notifyCustom(requestId, 2, 0, "Check Notice", "notice_info", jsonData);
				} else {
					Stove.logoutWithHeartBeat(this);
					StoveNotifier.notifyCustom(requestId, Stove.getLoginAPIId(), 39004, "Check Notice", "notice_info", jsonData);
				}
				// Unlike case 6, this path finishes itself because there is no shared null check
				// afterwards.
				finish();
			} else {
				fragment = new NoticeFragment();
				((NoticeFragment) fragment).setNoticeInfo(
						requestId,
						StoveGson.gson.fromJson(data != null ? data.toString() : "", NoticeInfo.class));
				getSupportFragmentManager().beginTransaction().replace(R.id.palmple_container, fragment).commit();
			}
		} else if (action.equalsIgnoreCase("com.palmple.action.BAN")) {
			Bundle b = new Bundle();
			b.putString("palmple_requestid", requestId);
			// The data object's string form becomes "palmple_message", or "" when null.
			b.putString("palmple_message", data != null ? data.toString() : "");
			fragment = new BanFragment();
			fragment.setArguments(b);
			getSupportFragmentManager().beginTransaction().replace(R.id.palmple_container, fragment).commit();
		} else if (action.equalsIgnoreCase("com.palmple.action.UPDATE")) {
			
			// Follows case 7: update_code 1 stores the info and shows UpdateFragment, which here
			// gets no setUpdateInfo call; other non-heartbeat codes log out, notify 39004 and
			// finish.
			if (Stove.isReturnNotice()) {
				UpdateInfo updateInfo = null;
				
				if(data != null) {
					updateInfo = StoveGson.gson.fromJson(data.toString(), UpdateInfo.class);
				}
				
				JSONObject jsonData = null;
				try {
					jsonData = new JSONObject(data != null ? data.toString() : "");
					jsonData.remove("isHeartbeat");
				} catch (Exception e) {
					StoveLogger.w(TAG, e.getMessage(), e);
				}
				if(updateInfo != null && updateInfo.isHeartbeat()) {
					Stove.logoutWithHeartBeat(this);
					StoveNotifier.notifyCustom(requestId, 32, 0, "Check Notice", "update_info", jsonData);
				} else {
					if(updateInfo != null && updateInfo.getUpdate_code() == 1) {
						Stove.setUpdateInfo(updateInfo);
						fragment = new UpdateFragment();
					} else {
						Stove.logoutWithHeartBeat(this);
						StoveNotifier.notifyCustom(requestId, Stove.getLoginAPIId(), 39004, "Check Notice", "update_info", jsonData);
						finish();
					}
				}
			} else {
				fragment = new UpdateFragment();
				((UpdateFragment) fragment).setUpdateInfo(StoveGson.gson.fromJson(data != null ? data
						.toString() : "", UpdateInfo.class));
			}
			// The current account's refresh token is saved whichever branch ran, before any screen
			// change.
			if (Stove.getAccountInfo() != null) {
				StoveShare.setLoginRefreshToken(this, Stove.getAccountInfo().getRefresh_token());
			}
			
			if(fragment != null) {
				getSupportFragmentManager().beginTransaction().replace(R.id.palmple_container, fragment).commit();
			}
		} else if (action.equalsIgnoreCase("com.palmple.action.TERMS")) {
			fragment = new UserAgreeNewFragment();
			Bundle b = new Bundle();
			b.putInt("uiID", 1);
			b.putInt("stove_term_type", 2);
			// Non-null data must be a Bundle; the cast throws for any other type.
			if (data != null) {
				b.putAll((Bundle) data);
			}
			fragment.setArguments(b);

			getSupportFragmentManager().beginTransaction().replace(R.id.palmple_container, fragment).commit();
		} else if(action.equalsIgnoreCase("com.palmple.action.SLEEP")) {
			StoveUtils.FragmentAlert.newInstance(requestId, Stove.getMemberNo(), Stove.getAccessToken(getApplicationContext()),
					new StoveUtils.OnSleepAccountListener() {
						@Override
						public void onAwake(int awakeResult, String msg) {
							// Here awakening runs the autologin with true and, unlike case 99,
							// neither notifies the game nor finishes; a failure logs out after the
							// optional alert.
							if(awakeResult == 0){
								mPresenter.requestAutologin(true);
							} else {
								if(awakeResult != 39003 && !TextUtils.isEmpty(msg)){
									StoveUtils.showAlert(StoveActivity.this, "", msg);
								}
								Stove.logout(StoveActivity.this);
							}
						}
					}).show(getSupportFragmentManager(), "dialog");
		} else if (action.equalsIgnoreCase("com.palmple.action.TERMS_GUEST")) {
			Bundle b = new Bundle();
			// Same arguments as case 21 in layoutInit.
			b.putInt("uiID", 21);
			b.putInt("stove_term_type", 1);
			fragment = new UserAgreeNewFragment();
			fragment.setArguments(b);
			getSupportFragmentManager().beginTransaction().replace(R.id.palmple_container, fragment).commit();
		} else if (action.equalsIgnoreCase("com.palmple.action.TERMS_JOIN")) {
			// Non-Bundle data is ignored and the screen stays as it is.
			if (data instanceof Bundle) {
				Bundle b = new Bundle();
				b.putAll((Bundle) data);
				b.putInt("uiID", 25);
				b.putInt("stove_term_type", 1);
				fragment = new UserAgreeNewFragment();
				fragment.setArguments(b);
				getSupportFragmentManager().beginTransaction().replace(R.id.palmple_container, fragment).commit();
			}
		} else if (action.equalsIgnoreCase("com.palmple.action.CHANGE_PASSWD")) {
			fragment = new ChangePasswdFragment();
			Bundle changePwBundle = new Bundle();
			// Uses the requestId passed into this callback, not the field.
			changePwBundle.putString("palmple_requestid", requestId);
			fragment.setArguments(changePwBundle);
			getSupportFragmentManager().beginTransaction().replace(R.id.palmple_container, fragment).commit();
		} else if (action.equalsIgnoreCase("com.palmple.action.LOGIN")) {
			// Always a plain StartFragment, without the recent-login check used by START.
			getSupportFragmentManager().beginTransaction().replace(R.id.palmple_container, new StartFragment())
					.commit();
		} else if (action.equalsIgnoreCase("com.palmple.action.START")) {
			Fragment f = null;
			ArrayList<AccountInfo> accountList = StoveLoginInfoManager.getRecentLoginInfo(StoveActivity.this, true);
			if (accountList != null && accountList.size() > 0) {
				EasyLoginFragment easyLoginFragment = new EasyLoginFragment();
				easyLoginFragment.setRecentLoginList(accountList);
				f = easyLoginFragment;
			} else {
				f = new StartFragment();
			}
			getSupportFragmentManager().beginTransaction().replace(R.id.palmple_container, f).commit();
		} else if (action.equalsIgnoreCase("com.palmple.action.PUSH")) {
			dialogPushAgree();
		}
	}

	/**
	 * Notifies the game of the login result.<br/>
	 * 
	 * @param context
	 * @param requestId
	 * @param code
	 * @param msg
	 * @param info
	 */
	protected void notifyLogin(Context context, String requestId, int code, String msg, AccountInfo info) {
		// Read before anything else and sent with the login result only when info is present.
		UpdateInfo updateInfo = Stove.getUpdateInfo();

		// Without account info, only the code and message are sent and the activity stays open.
		if (info == null) {
			StoveToast.showDevToast(context, "Login", code, msg);
			StoveNotifier.notifyLogin(new LoginModel(requestId, code, msg));

		} else {
			StoveShare.setLoginRefreshToken(context, info.getRefresh_token());
			StoveShare.setLoginType(context, info.getAccount_type());

			LoginInfo loginInfo = new LoginInfo();
			loginInfo.setAccountType(info.getAccount_type());

			// Type 0 stores a guest refresh token; types 1, 2, 3, 6, 9 and 10 are added to the
			// recent-login list; example: type 3 is recorded, type 5 is neither.
			switch (info.getAccount_type()) {
			case 0:
				StoveShare.setGuestRefreshToken(context, info.getRefresh_token());
				break;
			case 1:
			case 2:
			case 3:
			case 6:
			case 9:
			case 10:
				// Save Recent AccountInfo
				StoveLoginInfoManager.addRecentLoginInfo(context, info, true);
				break;
			default:
				break;
			}

			// An empty or null member id is normalized to "" so the game never receives null here.
			if (!TextUtils.isEmpty(info.getMemberId())) {
				loginInfo.setMemberId(info.getMemberId());
			} else {
				loginInfo.setMemberId("");
			}
			loginInfo.setMemberNo(info.getMember_no());
			loginInfo.setNickname(info.getAccount_nickname());
			loginInfo.setProfileImgUrl(info.getProfile_img_url());

			loginInfo.setGame_access_token(info.getGame_access_token());
			loginInfo.setEmail(info.getEmail());
			loginInfo.setEmail_verify_yn(info.getEmail_verify_yn());
			loginInfo.setPerson_verify_yn(info.getPerson_verify_yn());
			loginInfo.setCountry_cd(info.getCountry_cd());

			StoveToast.showDevToast(context, "Login", code, msg);
			StoveNotifier.notifyLogin(new LoginModel(requestId, code, msg, loginInfo, updateInfo));
			// Skips a second finish when the activity is already finishing.
			if (!isFinishing())
				finish();

		}
	}

	/**
	 * Registered in onCreate; when the SDK's alert dialog is off, the event is passed straight to
	 * the game, the listener is cleared and the activity closes.
	 */
	StoveCoreInterface.StoveEventListener stoveEventListener = new StoveCoreInterface.StoveEventListener() {

		@Override
		public void notifyStoveEventAction(int returnCode, String msg, boolean fromHeartbeat) {
			if (!Stove.useStoveAlertDialog()) {
				StoveNotifier.notifyEventIdResult(returnCode, msg, fromHeartbeat);
				StoveSdk.getInstance().setViewListener(null);
				finish();
			} else {
				showStoveAlertDialog(returnCode, msg, fromHeartbeat);
			}
		}

		@Override
		public void closeView() {
			finish();
		}

	};

	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
	}

	private void showStoveAlertDialog(final int returnCode, final String msg, final boolean fromHeartbeat) {

		// A single dialog is reused: a new event while it is open replaces its message and button
		// action, and show runs only if it is not already showing.
		if (mStoveAlertDialog == null)
			mStoveAlertDialog = new AlertDialog.Builder(StoveActivity.this).create();

		mStoveAlertDialog.setMessage(msg);
		mStoveAlertDialog.setCancelable(false);
		// The dialog cannot be cancelled, so this button is the only way out; it clears the field,
		// sends the event, clears the listener and closes the activity.
		mStoveAlertDialog.setButton(DialogInterface.BUTTON_POSITIVE,
				getString(R.string.passwordreset_alert_notice_changepassword_button_confirm),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						mStoveAlertDialog = null;
						StoveNotifier.notifyEventIdResult(returnCode, msg, fromHeartbeat);
						StoveSdk.getInstance().setViewListener(null);
						dialog.dismiss();
						StoveActivity.this.finish();
					}
				});
		if (!mStoveAlertDialog.isShowing()) {
			mStoveAlertDialog.show();
		}

	}

}
