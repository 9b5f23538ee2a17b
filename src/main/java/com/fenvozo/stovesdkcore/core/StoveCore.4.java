package com.fenvozo.stovesdkcore.core;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.annotation.NonNull;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.fenvozo.stovesdk.R;
import com.fenvozo.stovesdk.activity.StoveActivity;
import com.fenvozo.stovesdkcore.StoveLogBridge;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.data.StoveLoginInfoManager;
import com.fenvozo.stovesdkcore.data.StoveShare;
import com.fenvozo.stovesdkcore.loader.LoadManager;
import com.fenvozo.stovesdkcore.loader.LoadTask;
import com.fenvozo.stovesdkcore.loader.RefreshAccessTokenLoader;
import com.fenvozo.stovesdkcore.loader.UnregisterLoader;
import com.fenvozo.stovesdkcore.models.AccountInfo;
import com.fenvozo.stovesdkcore.models.CharacterInfoList;
import com.fenvozo.stovesdkcore.models.LoginInfo;
import com.fenvozo.stovesdkcore.models.LoginModel;
import com.fenvozo.stovesdkcore.models.RefreshAccessTokenResult;
import com.fenvozo.stovesdkcore.models.UnregisterModel;
import com.fenvozo.stovesdkcore.models.UnregisterResult;
import com.fenvozo.stovesdkcore.models.UpdateInfo;
import com.fenvozo.stovesdkcore.receiver.PromotionBillingReceiver;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveServiceUtil;
import com.fenvozo.stovesdkcore.utils.StoveToast;
import com.fenvozo.stovesdkcore.utils.StoveUtils;

import java.util.ArrayList;

public class StoveCore {

	private static boolean isLaunchUICalled = false;

	private Thread.UncaughtExceptionHandler mUncaughtExceptionHandler;

	private PromotionBillingReceiver promotionBillingReceiver;
    private GoogleSignInClient mSignInClient;

	private void setInitReceivedOnlineAccessTokenTime(Context context) {
		SharedPreferences preferences = context.getSharedPreferences("COMMNUNITY_TOKEN_SHARED_PREFERENCE",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();

		editor.putLong("RECEIVED_ONLINE_ACCESS_TOKEN_TIME", 0L);
		editor.apply();
	}

    /**
	 * Unregister user
	 *
	 * @param context application context
	 * @param requestId requestId
	 */
	private void unregister(final Context context, final String requestId) {
		LoadManager.startLoad(
				new UnregisterLoader(context, 0, new LoadTask.OnLoadListener<UnregisterResult>() {

					@Override
					public void onLoadSuccess(UnregisterResult result) {
						if (result != null) {
							int return_code = result.getReturn_code();
							String return_message = result.getReturn_message();

							if (return_code == 0) {
								// On success with no account info held, the method returns before
								// logout and before notifyUnregister, so the listener is never
								// told of this requestId.
								if( Stove.getAccountInfo() == null ) {
									return;
								}

								// Account type 9 also signs out of the Google client, so the next
								// Google login prompts for an account again. The sign-out result
								// is only logged and does not delay afterLogout or the
								// notification.
								if( Stove.getAccountType() == 9 ) {
									GoogleSignInOptions gso = new GoogleSignInOptions
											.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
											.requestEmail()
											.build();
									mSignInClient = GoogleSignIn.getClient(context, gso);
									mSignInClient.signOut().addOnCompleteListener(new OnCompleteListener<Void>() {
										@Override
										public void onComplete(@NonNull Task<Void> task) {
											StoveLogger.d("StoveCore", "Google SignOut, onComplete()");
										}
									});
								}

								Stove.afterLogout(context);
								StoveNotifier.notifyUnregister(new UnregisterModel(requestId, return_code, return_message));

							} else if (return_code == 11236 || return_code == 90001) {
								// Codes 11236 and 90001 lead to a token refresh, then the whole
								// unregister is retried with the same requestId. A successful
								// refresh is needed before the retry; a failed refresh reports the
								// refresh's code and message, not the original unregister code. If
								// the server keeps returning these codes after each successful
								// refresh, the retry repeats with no bound.
								refreshAccessToken(context, new StoveCoreInterface.OnRefreshAccessTokenCallback() {
									@Override
									public void onComplete(int returnCode, String returnMessage, String accessToken) {
										if (returnCode == 0 && !StoveUtils.isNull(accessToken)) {
											unregister(context, requestId);
										} else {
											StoveToast.showDevToast(context, "Unregister", returnCode, returnMessage);
											StoveNotifier.notifyUnregister(new UnregisterModel(requestId, returnCode, returnMessage));
										}
									}
								});
							} else {
								StoveToast.showDevToast(context, "Unregister", return_code, return_message);
								StoveNotifier.notifyUnregister(new UnregisterModel(requestId, return_code, return_message));
							}
						} else {
							// A null result is reported as code 40000, so the listener always
							// receives one unregister notification for this request.
							StoveToast.showDevToast(context, "Unregister", 40000,
									"Session Error. Check Platform Server.");
							StoveNotifier.notifyUnregister(new UnregisterModel(requestId,
									40000, "Session Error. Check Platform Server."));
						}
					}

					@Override
					public void onLoadFail(int errorCode, String errorMessage) {
						StoveToast.showDevToast(context, "Unregister", errorCode, errorMessage);
						StoveNotifier.notifyUnregister(new UnregisterModel(requestId, errorCode, errorMessage));
					}

				}));
	}

	/*
	 * login 처리 결과를 전달하기 위한 caller 메소드
	 */
	private void notifyLogin(Context context, String requestId, int resultCode, String resultMessage,
			AccountInfo accountInfo, ArrayList<CharacterInfoList> serverList) {

        // Update info is read here but attached only on a successful login; the failure model
        // carries just the code and message.
        UpdateInfo updateInfo = Stove.getUpdateInfo();

		if (accountInfo == null) {
			StoveToast.showDevToast(context, "Login", resultCode, resultMessage);
			StoveNotifier.notifyLogin(new LoginModel(requestId, resultCode, resultMessage));
		} else {
			// The refresh token and login type are stored for every account type before the
			// switch. Guests (type 0) additionally keep their token under the guest key.
			StoveShare.setLoginRefreshToken(context, accountInfo.getRefresh_token());
			StoveShare.setLoginType(context, accountInfo.getAccount_type());

			final LoginInfo loginInfo = new LoginInfo();
			loginInfo.setAccountType(accountInfo.getAccount_type());

			// Types 1, 10, 2, 9, 6 and 3 are added to the recent-login list. Any type not listed
			// here is stored only through the two calls above.
			switch (accountInfo.getAccount_type()) {
			case 1:
			case 10:
			case 2:
			case 9:
			case 6:
			case 3:
				StoveLoginInfoManager.addRecentLoginInfo(context, accountInfo, true);
				break;

			case 0:
				StoveShare.setGuestRefreshToken(context, accountInfo.getRefresh_token());
				break;

			default:
				break;
			}

			loginInfo.setMemberId(accountInfo.getMemberId());
			loginInfo.setMemberNo(accountInfo.getMember_no());
			loginInfo.setNickname(accountInfo.getAccount_nickname());
			loginInfo.setProfileImgUrl(accountInfo.getProfile_img_url());

			loginInfo.setGame_access_token(accountInfo.getGame_access_token());
			loginInfo.setEmail(accountInfo.getEmail());
			loginInfo.setEmail_verify_yn(accountInfo.getEmail_verify_yn());
			loginInfo.setPerson_verify_yn(accountInfo.getPerson_verify_yn());
			loginInfo.setCountry_cd(accountInfo.getCountry_cd());

			StoveToast.showDevToast(context, "Login", resultCode, resultMessage);
			StoveNotifier.notifyLogin(new LoginModel(requestId, resultCode, resultMessage, loginInfo, updateInfo, serverList));
		}

	}

	private void stop(Context context, String accessToken) {
		StoveLogger.d("StoveCore", "Stove Stop()");
	}

	private void start(Context context, String accessToken) {
		StoveLogger.d("StoveCore", "Stove Start()");
	}

	private void resume(Context context) {
		StoveLogger.d("StoveCore", "Stove Resume()");

		loadPermissionMetaData(context);

		if (Stove.isInitialize()) {
			StoveLogger.d("StoveCore", "LoginState : " + Stove.isLogin());

			if (Stove.isLogin()) {
				// 백그라운드 하트비트 동작
				StoveServiceUtil.getInstance().enableHeartbeatService(context.getApplicationContext(), true,
						Stove.canRestoreBilling());

				// This is set after the heartbeat is enabled, so only the first resume after login
				// passes the earlier canRestoreBilling value. Later resumes in the same session
				// always pass true.
				Stove.setRestoreBilling(true);
			}
		}

		// Registration is paired with pause, which unregisters the receiver and nulls the field.
		// Each resume therefore registers a fresh receiver.
		if (promotionBillingReceiver == null) {
			promotionBillingReceiver = new PromotionBillingReceiver();
		}

		IntentFilter intentFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
		context.registerReceiver(promotionBillingReceiver, intentFilter);

		// The flag is cleared on return, so a MyCard purchase screen skips only the single pause
		// that it causes.
		isLaunchUICalled = false;
	}

	/**
	 * Stops the heartbeat unless a launch UI was opened, and unregisters the billing receiver.
	 */
	private void pause(Context context) {

		StoveLogger.d("StoveCore", "Stove Pause()");

		if (Stove.isInitialize()) {
			StoveLogger.d("StoveCore", "LoginState : " + Stove.isLogin());

			if (Stove.isLogin()) {

				// While a MyCard purchase screen opened by displayPalmpleUI is in front, the
				// heartbeat keeps running across the host activity's pause.
				if (!isLaunchUICalled) {
					StoveServiceUtil.getInstance().disableHeartbeatService(context.getApplicationContext());
				}
			}
		}

		StoveLogBridge.getInstance(context).sendPause();

		// Unregistering a receiver that is not registered throws IllegalArgumentException. The
		// exception is logged, and the field is nulled in every case.
		try {
			if (promotionBillingReceiver != null) {
				context.unregisterReceiver(promotionBillingReceiver);
			}
		} catch (IllegalArgumentException e) {
			StoveLogger.w("StoveCore", e.getMessage(), e);
		} catch (Exception e) {
			StoveLogger.w("StoveCore", e.getMessage(), e);
		} finally {
			promotionBillingReceiver = null;
		}
	}

	/**
	 * Clears resource
	 * @param context application context
	 */
	private void destroy(Context context) {
		StoveLogger.d("StoveCore", "Stove Destroy() : " + Stove.isInitialize());

        if (Stove.isInitialize()) {
            // This sets the default handler to the one it already holds, so the process-wide
            // handler does not change; only the field is cleared.
            Thread.setDefaultUncaughtExceptionHandler(Thread.getDefaultUncaughtExceptionHandler());
            mUncaughtExceptionHandler = null;
			Stove.destroy(context);

        } else {
        	// When the SDK was never initialized, destroy also kills the process.
        	Stove.destroy(context);

            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(0);
        }
	}

	/**
	 * Palmple UI to call the screen to process permissions
	 * @param context context
	 * @param requestId requestId
	 * @param message message
	 */
	private void showPermissionLanchUI(Context context, String requestId, String message) {
		showLAUNCHUI(context, 98, requestId, message);
	}

	/**
	 * Display palmple UI
	 * @param context context
	 * @param UINumber PalmpleUI number
	 * @param requestId requestId
	 * @param message message
	 */
	private static void showLAUNCHUI(Context context, int UINumber, String requestId, String message) {
		try {
			// The class is loaded by name, so a missing activity class only logs a warning instead
			// of crashing the call.
			Intent intent = new Intent(context, Class.forName("com.fenvozo.stovesdk.activity.StoveActivity"));
			// CLEAR_TOP together with NEW_TASK lets this start from a non-activity context and
			// reuses an existing StoveActivity instance.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("PalmpleUI_Number", UINumber);

			if (requestId != null) {
				intent.putExtra("palmple_requestid", requestId);
			}

			if (message != null) {
				intent.putExtra("palmple_message", message);
			}

			context.startActivity(intent);

		} catch (Exception e) {
			StoveLogger.w("StoveCore", e.getMessage(), e);
		}
	}

	/**
	 * Null requestId or message values are left out of the bundle, not stored as null.
	 */
	public static void displayPalmpleUI(Context context, String requestId, String actionName, String message) {
		StoveLogger.d("StoveCore", "displayPalmpleUI()");

        Bundle bundle = new Bundle();

        if( requestId != null ){
            bundle.putString("palmple_requestid", requestId);
        }

        if( message != null ){
            bundle.putString("palmple_message", message);
        }

		displayPalmpleUI(context, actionName, bundle);
	}

	private static void displayPalmpleUI(Context context, String actionName, Bundle extras) {
		StoveLogger.e("StoveCore", "Action Name : " + actionName);

		// This reads from the bundle passed in; the public overload never puts isManual there.
		String isManual = extras.getString("isManual");

		Intent intent = new Intent(context, StoveActivity.class);

		// Purchase screens are started without CLEAR_TOP or NEW_TASK, so the context must be an
		// activity for this start to succeed.
		if (!"com.palmple.action.PURCHASE".equalsIgnoreCase(actionName)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		}

		if (actionName.equalsIgnoreCase(("com.palmple.action.TERMS_JOIN"))) {
			try {
                intent.putExtras(extras);
				intent.putExtra("PalmpleUI_Number", 25);
                context.startActivity(intent);

            } catch (Exception e) {
                StoveLogger.w("StoveCore", e.getMessage(), e);
            }
		} else {

			intent.putExtras(extras);

			if (actionName.equalsIgnoreCase(("com.palmple.action.SLEEP"))) {
				intent.putExtra("PalmpleUI_Number", 99);
			} else if (actionName.equalsIgnoreCase("com.palmple.action.UNREGISTER_CANCEL")) {
				intent.putExtra("PalmpleUI_Number", 30);

			} else if (actionName.equalsIgnoreCase("com.palmple.action.PERMISSION")) {
				intent.putExtra("PalmpleUI_Number", 98);

			} else if (actionName.equalsIgnoreCase("com.palmple.action.TERMS")) {
				intent.putExtra("PalmpleUI_Number", 1);
			} else if (actionName.equalsIgnoreCase("com.palmple.action.TERMS_GUEST")) {
				intent.putExtra("PalmpleUI_Number", 22);
			} else if (actionName.equalsIgnoreCase("com.palmple.action.START")) {
				intent.putExtra("PalmpleUI_Number", 0);
			} else if (actionName.equalsIgnoreCase("com.palmple.action.BAN")) {
				intent.putExtra("PalmpleUI_Number", 5);
			} else if (actionName.equalsIgnoreCase("com.palmple.action.NOTICE")) {
				intent.putExtra("PalmpleUI_Number", 6);
			} else if (actionName.equalsIgnoreCase("com.palmple.action.UPDATE")) {
				intent.putExtra("PalmpleUI_Number", 7);
			} else if (actionName.equalsIgnoreCase("com.palmple.action.PURCHASE")) {

				// An unknown market type falls back to the Google Play screen. Only MycCard marks
				// the launch UI as called, which keeps the heartbeat alive across the next pause.
				if (Stove.getMarketType().equalsIgnoreCase("GOOGLE_PLAY")) {
					intent.putExtra("PalmpleUI_Number", 9);
				} else if (Stove.getMarketType().equalsIgnoreCase("SKT_T_STORE")) {
					intent.putExtra("PalmpleUI_Number", 11);
				} else if (Stove.getMarketType().equalsIgnoreCase("MYCARD_STORE")) {
					isLaunchUICalled = true;
					intent.putExtra("PalmpleUI_Number", 12);
				} else {
					intent.putExtra("PalmpleUI_Number", 9);
				}
			} else if (actionName.equalsIgnoreCase("com.palmple.action.SETTING")) {
				intent.putExtra("PalmpleUI_Number", 14);
			} else if (actionName.equalsIgnoreCase("com.palmple.action.CHANGE_PASSWD")) {
				intent.putExtra("PalmpleUI_Number", 26);
			} else if (actionName.equalsIgnoreCase("com.palmple.action.LAUNCHUI")) {

				// adsOnly takes precedence over isManual. If neither key is present, only the
				// screen number is set.
				if (extras.getString("adsOnly") != null) {
					if (extras.getString("adsOnly").equalsIgnoreCase("true")) {
						intent.putExtra("adsOnly", "true");
						intent.putExtra("UIID", 24);
					} else {
						intent.putExtra("adsOnly", "false");
						intent.putExtra("UIID", 8);
					}
				} else if (isManual != null) {
					if (isManual.equalsIgnoreCase("true")) {
						intent.putExtra("isManual", "true");
						intent.putExtra("noticeUrl", extras.getString("noticeUrl"));
					} else {
						intent.putExtra("isManual", "false");
						intent.putParcelableArrayListExtra("notice_list", extras.getParcelableArrayList("notice_list"));

					}
				}
				intent.putExtra("PalmpleUI_Number", 13);
			} else if (actionName.equalsIgnoreCase("com.palmple.action.SMS_AGREE")) {
				intent.putExtra("PalmpleUI_Number", 20);
			} else if (actionName.equalsIgnoreCase("com.palmple.action.SMS_AGREE_GUEST")) {
				intent.putExtra("PalmpleUI_Number", 21);
			} else if (actionName.equalsIgnoreCase("com.palmple.action.GETFBFRIENDS")) {
				intent.putExtra("PalmpleUI_Number", 123);
			} else if (actionName.equalsIgnoreCase("com.palmple.action.INVITEFBFRIENDS")) {
				intent.putExtra("PalmpleUI_Number", 124);
			} else if ("com.palmple.action.PUSH".equals(actionName)) {
				intent.putExtra("PalmpleUI_Number", 301);
			} else if ("com.palmple.action.QURARE.LOGIN".equals(actionName)) {
				intent.putExtra("PalmpleUI_Number", 125);
			} else if ("com.palmple.action.JOIN".equals(actionName)) {
				intent.putExtra("PalmpleUI_Number", 25);
				intent.putExtra("is_launch_ui", true);
			} else if ("com.palmple.action.LOGIN_INPUT_ACCOUNT".equalsIgnoreCase(actionName)) {
				intent.putExtra("PalmpleUI_Number", 23);
			} else if (actionName.equalsIgnoreCase("com.palmple.action.DIALOG")) {
				intent.putExtra("PalmpleUI_Number", 100);
			} else if ("com.palmple.action.app.auth".equals(actionName)) {
				// An unmatched action still starts the activity, with no screen number set.
				intent.putExtra("PalmpleUI_Number", 101);
			}

			context.startActivity(intent);
		}
	}

	/**
	 * AccessToken 갱신
	 *
	 * @param context application context
	 * @param callback listener callback for handling the event received in the event
	 */
	public static void refreshAccessToken(final Context context, final StoveCoreInterface.OnRefreshAccessTokenCallback callback) {
		LoadManager.startLoad(new RefreshAccessTokenLoader(context, new LoadTask.OnLoadListener<RefreshAccessTokenResult>() {

			@Override
			public void onLoadSuccess(RefreshAccessTokenResult result) {
				if (result != null) {
					int return_code = result.getReturn_code();
					String return_message = result.getReturn_message();

					if (return_code == 0) {

						// The expiry time is derived from the new expires-in value, so
						// setExpiresIn must run first.
						Stove.setExpiresIn(result.getExpires_in());
						Stove.setExpire_time(context, Stove.getNewExpiresTime());

						long tempAccountNo = 0L;
						String tempNickName = "";
						String tempWorldId = "";
						long tempParentMemberNo = -1L;

						// Nickname number, nickname, world id and parent member number are saved
						// before the account info is replaced. They are restored afterwards, so a
						// refresh keeps these values from the previous session. With no prior
						// account, the defaults written back are 0, an empty nickname, an empty
						// world id and -1.
						if( Stove.getAccountInfo() != null ) {
							tempAccountNo = Stove.getAccountInfo().getNicknameNo();
							tempNickName = Stove.getAccountInfo().getAccount_nickname();
							tempWorldId = Stove.getWorld_id();
							tempParentMemberNo = Stove.getParent_member_no();
						}

						Stove.setAccessToken(context, result.getAccess_token());
						Stove.setAccountInfo(result.getAccount_info());

						if(Stove.getAccountInfo() != null) {
							Stove.getAccountInfo().setNicknameNo(tempAccountNo);
							Stove.getAccountInfo().setAccount_nickname(tempNickName);
							Stove.setWorld_id(tempWorldId);
							Stove.setParent_member_no(tempParentMemberNo);
						}

						callback.onComplete(return_code, return_message, result.getAccess_token());

					} else {
						// For 11243 and 11244 the event is handed to stoveEventAction and the
						// callback is never invoked. A caller waiting on onComplete, such as the
						// unregister retry, gets no result on this path.
						if (return_code == 11243
								|| return_code == 11244) {

							StoveUtils.stoveEventAction(context, return_code, return_message);

						} else {
							// Other non-zero codes are passed through to the callback as they come
							// from the server.
							callback.onComplete(return_code, return_message, result.getAccess_token());
						}
					}
				} else {
					// A null result only shows a toast; the callback is not invoked, so the caller
					// gets no completion on this path either.
					StoveToast.showToast(context, R.string.common_ui_label_networkcontents);
				}
			}

			@Override public void onLoadFail(int errorCode, String errorMessage) {
				callback.onComplete(errorCode, errorMessage, null);
			}
		}));
	}

}
