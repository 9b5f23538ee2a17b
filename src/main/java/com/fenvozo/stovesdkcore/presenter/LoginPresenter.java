/*
 * Sends sign-up and login requests to the server and turns each reply into session state, screens
 * or caller notifications. Each request method fills a Bundle body with the market game id, app
 * version, device info, push data and identifiers RSA-encrypted with the client key. It then sends
 * the body through StoveUtils.newStoveRequest, tagged with TAG, on the RequestManager queue.
 * Success callbacks parse the JSON into a JoinResult, LoginResult or AutoLoginResult and pass it
 * to processLogin, which branches on return_code to save the session, open notice, update or terms
 * screens, or handle account errors. The credentials and refresh token of the last attempt are
 * kept in fields so the dormant and withdrawal-cancel flows can replay the login. mUseUI and
 * isLoginModule decide between in-place dialogs and StoveNotifier, and whether the Activity is
 * finished.
 */
package com.fenvozo.stovesdkcore.presenter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.android.volley.Request;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.google.gson.Gson;
import com.fenvozo.stovesdk.R;
import com.fenvozo.stovesdk.api.StoveSdk;
import com.fenvozo.stovesdk.fragment.EasyLoginFragment;
import com.fenvozo.stovesdk.fragment.LoadAccountFragment;
import com.fenvozo.stovesdk.fragment.StartFragment;
import com.fenvozo.stovesdk.fragment.UserAgreeNewFragment;
import com.fenvozo.stovesdk.manager.RequestManager;
import com.fenvozo.stovesdkcore.FeedBridge;
import com.fenvozo.stovesdkcore.StoveConfig;
import com.fenvozo.stovesdkcore.StoveDefine;
import com.fenvozo.stovesdkcore.StoveLogBridge;
import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.core.StoveNotifier;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.data.StoveFile;
import com.fenvozo.stovesdkcore.data.StoveLoginInfoManager;
import com.fenvozo.stovesdkcore.data.StoveShare;
import com.fenvozo.stovesdkcore.models.AccountInfo;
import com.fenvozo.stovesdkcore.models.AutoLoginResult;
import com.fenvozo.stovesdkcore.models.BaseResult;
import com.fenvozo.stovesdkcore.models.CharacterInfoList;
import com.fenvozo.stovesdkcore.models.FbAccountInfo;
import com.fenvozo.stovesdkcore.models.JoinResult;
import com.fenvozo.stovesdkcore.models.LoginInfo;
import com.fenvozo.stovesdkcore.models.LoginModel;
import com.fenvozo.stovesdkcore.models.LoginResult;
import com.fenvozo.stovesdkcore.models.NoticeInfo;
import com.fenvozo.stovesdkcore.models.RegisterModel;
import com.fenvozo.stovesdkcore.models.UpdateInfo;
import com.fenvozo.stovesdkcore.models.online.OnlineSetting;
import com.fenvozo.stovesdkcore.service.HeartbeatService;
import com.fenvozo.stovesdkcore.utils.JSONUtil;
import com.fenvozo.stovesdkcore.utils.StoveGson;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveProgress;
import com.fenvozo.stovesdkcore.utils.StoveSimpleCrypto;
import com.fenvozo.stovesdkcore.utils.StoveToast;
import com.fenvozo.stovesdkcore.utils.StoveUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginPresenter {
	/**
	 * Used both as the log tag and as the Volley request tag; each request method here tags its
	 * request with it before queuing, which is what lets destroy cancel them together.
	 */
	private static final String TAG = "LoginPresenter";

	/**
	 * Set by the join and password-login paths and forced to -1 by refresh-token logins;
	 * processLogin compares it with 2, 9, 6 and 3 to decide whether a 10102 result opens the
	 * auto-join terms screen and whether the error dialog's OK finishes the Activity.
	 */
	protected int mLoginType;					// 로그인 타입
	/**
	 * mRequestId starts empty and is echoed in every notification and screen launch so the caller
	 * can match results to requests. The other fields hold the last attempt: the dormant and
	 * withdrawal-cancel flows replay login with mRefreshToken when it is non-empty, otherwise with
	 * mMemberId, mPasswd and mLoginType.
	 */
	protected String mRequestId = "",
			mMemberId,							// 회원 ID
			mPasswd,							// 회원 비밀번호
			mAge,								// 나이
			mRefreshToken;						// refresh_token

	/**
	 * Filled through setUserInfo. For login types 2, 9, 6 and 3 requestLogin sends its keys as
	 * user_info; it is also forwarded to the terms screen on 10102 and to addFileLoginInfo for
	 * account types 1 and 10. destroy sets it to null.
	 */
	private Bundle mUserInfo;					//	이메일 계정
	
	/**
	 * When set, a guest login that finds no stored guest token asks it for terms consent instead
	 * of creating a guest account right away with requestGuestJoin(null).
	 */
	private GuestLoginListener mGuestLoginListener;// 게스트 계정약관 동의 요청 리스너

	/**
	 * Sent as fb_account_list. The general requestLogin replaces it with its argument, so it can
	 * become null, and processLogin copies it into the terms bundle only when it is not null.
	 */
	protected List<FbAccountInfo> mFbAccList = new ArrayList<>(); // 페이스북 계정 정보

	/**
	 * setContext can swap it, and the anonymous listeners read the field when they run, not when
	 * the request was sent, so a callback uses whatever context is current at that moment.
	 */
	protected Context mContext;					// 화면에 표시되기 위한 컨텍스트.

	/**
	 * Read only by the general requestLogin, which skips creating the progress bar when it is
	 * false; the other request methods ignore it.
	 */
	private boolean mUseProgressBar = true;		// 프로그래스 바 사용 여부
	/**
	 * When true, failures are shown as dialogs on the Activity; when false they go to
	 * StoveNotifier. requestRefreshTokenLogin also creates its progress bar only when this is
	 * true. setLoginModule overwrites it.
	 */
	protected boolean mUseUI = false;			// UI 사용 여부
	/**
	 * Login-module mode makes failures notify the caller and finish the Activity rather than leave
	 * an in-place dialog; it is also passed on to the terms, sleep and withdrawal-cancel screens.
	 */
	protected boolean isLoginModule = false;	// Stove.Login() API인지 판별하는 변수
	protected boolean mTransferModuleUseUI = false;

	/**
	 * Only affects return code 10102 for login types 2, 9, 6 and 3: true opens the auto-join terms
	 * screen, false treats the code like any other failed login.
	 */
	private boolean isAutoJoin = true;			// 자동 회원가입 유무
	/**
	 * When true, processLogin does not persist the returned refresh token and login type, and in a
	 * RegisterPresenter the success path saves transfer data instead of the session. It also makes
	 * the dormant and withdrawal replays send regist_flag 1.
	 */
	protected boolean isTransfer = false;		// Transfer Flag Check
	/**
	 * Chooses what follows a successful transfer login: CONNECT runs requestTransferCheck,
	 * CONNECT_CHARACTER runs requestCharacterOverwriteCheck, LOAD runs neither; it is also handed
	 * to the terms fragment during a transfer.
	 */
	private LoadAccountFragment.LoadType mLoadType = LoadAccountFragment.LoadType.LOAD;
	/**
	 * When true, return codes 11235, 11243 and 11244 are caught by the easy-login dialog branch of
	 * processLogin, which is tested before the general handling of those codes, so those later
	 * branches are not reached.
	 */
	private boolean isEasyLogin = false;

	public LoginPresenter(Context context) {
		mContext = context;
	}
	public void setTransferModuleUseUI(boolean mTransferModuleUseUI) { this.mTransferModuleUseUI = mTransferModuleUseUI;}

	public void setGuestLoginListener(GuestLoginListener guestLoginListener) {
		mGuestLoginListener = guestLoginListener;
	}
	
	/**
	 * 프레젠터 및 관련된 객체 초기화
	 */
	public void destroy() {
		// Cancels only requests tagged TAG, so requests queued elsewhere keep running; Volley does
		// not deliver the callbacks of cancelled requests.
		RequestManager.getInstance(mContext).cancelAllFromRequestQueue(TAG);
		mUserInfo = null;
	}

	public String getmAge() {
		return mAge;
	}

	public void setmAge(String mAge) {
		this.mAge = mAge;
	}

	public boolean isTransfer() {
		return isTransfer;
	}

	public void setTransfer(boolean transfer) {
		isTransfer = transfer;
	}

	public void setLoadType(LoadAccountFragment.LoadType loadType) {
		mLoadType = loadType;
	}

	public void setAutoJoin(boolean autoJoin) {
		isAutoJoin = autoJoin;
	}

	public void setContext(Context context) {
		this.mContext = context;
	}

	public void setEasyLogin(boolean easyLogin) {
		isEasyLogin = easyLogin;
	}

	/**
	 * Stove.Login() API인지 판별하는 함수
	 * @param isLoginModule
	 */
	public void setLoginModule(boolean isLoginModule) {
		// Both flags get the same value here, so a later setUseUI call is needed to give them
		// different values; a setUseUI call made before this one is overwritten.
		this.isLoginModule = isLoginModule;
		this.mUseUI = isLoginModule;
	}

	/**
	 * 요청id 설정
	 * @param requestId
	 */
	public void setRequestId(String requestId) {
		this.mRequestId = requestId;
	}

	/**
	 * 회원가입
	 * @param email 이메일
	 * @param accountId 계정id
	 * @param age 나이
	 * @param joinType 회원가입 타입
	 */
	public void requestJoin(String memberId, String passwd, int joinType, String email, String accountId, String age, int registFlag, String emailVerifyYn, List<Bundle> termsList, List<FbAccountInfo> fbAccList, Listener<JSONObject> listener) {
		// Passes a null error listener, so the full overload falls back to its default listener,
		// which hides the progress bar and shows a network alert on an Activity.
		requestJoin(memberId, passwd, joinType, email, accountId, age, registFlag, emailVerifyYn, termsList, fbAccList, listener, null);
	}

	public void requestJoin(String memberId, String passwd, int joinType, String email, String accountId, int registFlag, String emailVerifyYn, List<Bundle> termsList, List<FbAccountInfo> fbAccList, Listener<JSONObject> listener) {
		// Without an age argument the age is an empty string, which the full overload leaves out
		// of user_info.
		requestJoin(memberId, passwd, joinType, email, accountId, "", registFlag, emailVerifyYn, termsList, fbAccList, listener, null);
	}
	/**
	 * 회원가입
	 * @param email 이메일
	 * @param accountId 계정id
	 * @param age 나이
	 * @param joinType 회원가입 타입
	 */
	public void requestJoin(String memberId, String passwd, int joinType, String email, String accountId, String age, int registFlag, String emailVerifyYn, List<Bundle> termsList, List<FbAccountInfo> fbAccList, Listener<JSONObject> listener, ErrorListener errorListener) {
		// Birth is null on this path, so no birth field is sent.
		requestJoin(memberId, passwd, joinType, email, accountId, null, age, registFlag, emailVerifyYn, termsList, fbAccList, listener, errorListener);
	}

	/**
	 * 회원가입
	 * @param email 이메일
	 * @param accountId 계정id
	 * @param birth 생년월일
	 * @param age 나이
	 * @param joinType 회원가입 타입
	 */
	public void requestJoin(String memberId, String passwd, int joinType, String email, String accountId, String birth, String age, int registFlag, String emailVerifyYn, List<Bundle> termsList, List<FbAccountInfo> fbAccList, Listener<JSONObject> listener, ErrorListener errorListener) {
		// 멤버변수 설정
		this.mMemberId = memberId;
		// Records the credentials so a later 10102 result can prefill the terms screen, and clears
		// mRefreshToken so dormant and withdrawal replays take the password route.
		this.mPasswd = passwd;
		this.mLoginType = joinType;
		this.mRefreshToken = "";

		// The client key is sent in plain as client_key and is also the key every encryptRSA call
		// in this body uses.
		String key = Stove.getClient_key();

		Map<String, String> headers = null;
		StoveLogger.d(TAG, "requestJoin(), headers : " + headers);

		Bundle body = new Bundle();
		body.putString("market_game_id", OnlineSetting.getInstance().getMarketGameId());
		body.putString("game_version", StoveUtils.getAppVersion(mContext));
		body.putBundle("device_info", StoveUtils.getBundleDeviceInfo(mContext));
		body.putString("referrer", StoveShare.getReferrerInfo(mContext));

		// Optional fields are added only when non-empty. push_type is the exception below: it is
		// always present, as an empty string when nothing is stored, while a missing push_id is
		// left out.
		if (!TextUtils.isEmpty(emailVerifyYn)) {
			body.putString("email_verify_yn", emailVerifyYn);
		}
		
		String pushId = StoveShare.getPushId(mContext);
		if (!TextUtils.isEmpty(pushId)) {
			body.putString("push_id", pushId);
		}
		
		String pushType = StoveShare.getPushType(mContext);
		if (!TextUtils.isEmpty(pushType)) {
			body.putString("push_type", pushType);
		} else {
			body.putString("push_type", "");
		}
		
		// 비회원시
		if(joinType == 0) {
			// Join type 0 alone adds guest_flag 1; any other join type sends no guest_flag.
			body.putInt("guest_flag", 1);
		}

		if (!TextUtils.isEmpty(birth)) {
			body.putString("birth", birth);
		}
		
		if(!TextUtils.isEmpty(email) || !TextUtils.isEmpty(accountId) || !TextUtils.isEmpty(age)) {
			Bundle userInfo = new Bundle();
			if (!TextUtils.isEmpty(email)) {
				userInfo.putString("email", StoveSimpleCrypto.encryptRSA(key, email));
			} else {
				userInfo.putString("email", "");
			}
			if (!TextUtils.isEmpty(accountId)) {
				userInfo.putString("account_id", StoveSimpleCrypto.encryptRSA(key, accountId));
			} else {
				userInfo.putString("account_id", "");
			}
			if (!TextUtils.isEmpty(age)) {
				userInfo.putString("age", age);
			}
			body.putBundle("user_info", userInfo);
		}
		
		// regist_flag is sent only for the value 1; 0 or any other value leaves the key out.
		if (registFlag == 1) {
			body.putInt("regist_flag", registFlag);
		}
		
		// termsList and fbAccList are cast to ArrayList, so callers must pass ArrayList instances.
		// A null termsList becomes an empty list, while a null fbAccList is put as null.
		if(termsList != null) {
			body.putParcelableArrayList("terms_agreement_list", (ArrayList<? extends Parcelable>) termsList);
		} else {
			body.putParcelableArrayList("terms_agreement_list", new ArrayList<Bundle>());
		}
		
		body.putParcelableArrayList("fb_account_list", (ArrayList<? extends Parcelable>) fbAccList);
		// Member id, password and device id are each encrypted with the client key; join_type
		// repeats the mLoginType set above.
		body.putString("member_id", StoveSimpleCrypto.encryptRSA(key, mMemberId));
		body.putString("password", StoveSimpleCrypto.encryptRSA(key, mPasswd));
		body.putInt("join_type", mLoginType);
		
		String did = StoveUtils.getDeviceId(mContext);
		body.putString("client_key", key);
		body.putString("client_did", StoveSimpleCrypto.encryptRSA(key, did));
		body.putString("view_area_cd", StoveUtils.getViewAreaCd(StoveDefine.TermsTypePrefix.SIGNIN));
		
		StoveLogger.d(TAG, "requestJoin(), body : " + body); 
		
		String url = StoveURL.STOVE_SERVER_API_AUTH_JOIN; 
		StoveLogger.d(TAG, "requestJoin(), url : " + url); 
		
		// Without a caller error listener, the default one hides the progress bar and, only when
		// the context is an Activity, shows a network alert; no notification reaches the caller in
		// that case.
		JsonObjectRequest jsonRequest = StoveUtils.newStoveRequest(mContext, "", Request.Method.POST, url, headers, body, listener, errorListener != null ? errorListener : new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				StoveProgress.destroyProgressBar();
				StoveLogger.w(TAG, "Valid Register Error...", error);
				if(mContext instanceof Activity) {
					AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
					builder.setMessage(R.string.common_ui_label_networkcontents);
					builder.setPositiveButton(android.R.string.ok, null);
					builder.show();
				}
			}
		});
		
		// newStoveRequest can return null; then nothing is queued, no progress bar is shown and
		// neither listener will run.
		if(jsonRequest != null) {
			StoveProgress.createProgressBar(mContext, false);
			jsonRequest.setTag(TAG);
			RequestManager.getInstance(mContext).addToRequestQueue(jsonRequest);
		}
	}

	/**
	 * Joins a guest account from an auth code with fixed flags (regist_flag 0, guest_flag 0,
	 * join_type 0, email_verify_yn N), no encrypted credentials and no change to the stored
	 * credential fields. Success parses a JoinResult for processLogin; a network failure notifies
	 * 39001 whatever the UI mode.
	 */
	public void requestJoin(String authCode, ArrayList<Bundle> termsList) {
		StoveLogger.i(TAG, "requestJoin");
		Bundle body = new Bundle();
		body.putInt("regist_flag", 0);
		body.putInt("guest_flag", 0);
		body.putString("email_verify_yn", "N");
		
		body.putString("market_game_id", OnlineSetting.getInstance().getMarketGameId());
		
		body.putString("auth_code", authCode);
		body.putInt("join_type", 0);
		
		body.putString("game_version", StoveUtils.getAppVersion(mContext));
		body.putBundle("device_info", StoveUtils.getBundleDeviceInfo(mContext));
		String pushId = StoveShare.getPushId(mContext);
		if (!TextUtils.isEmpty(pushId)) {
			body.putString("push_id", pushId);
		}

		String pushType = StoveShare.getPushType(mContext);
		if (!TextUtils.isEmpty(pushType)) {
			body.putString("push_type", pushType);
		} else {
			body.putString("push_type", "");
		}

		body.putString("referrer", StoveShare.getReferrerInfo(mContext));
		if(termsList != null) {
			body.putParcelableArrayList("terms_agreement_list", termsList);
		} else {
			body.putParcelableArrayList("terms_agreement_list", new ArrayList<Bundle>());
		}
		body.putString("view_area_cd", StoveUtils.getViewAreaCd(StoveDefine.TermsTypePrefix.SIGNIN));
		
		JsonObjectRequest request = StoveUtils.newStoveRequest(mContext, StoveURL.STOVE_SERVER_API_PLAYERID_GUEST_JOIN, body, new Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				StoveLogger.i(TAG, "playerGameJoin onResponse : " + response.toString());
				StoveProgress.destroyProgressBar();
				BaseResult results = StoveGson.gson.fromJson(response.toString(), JoinResult.class);
				processLogin(mContext, results);
			}
		}, new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				StoveProgress.destroyProgressBar();
				StoveLogger.e(TAG, "playerGameJoin onErrorResponse : " + error.toString());
				StoveNotifier.notifyLogin(new LoginModel(mRequestId, 39001, "Network Error"));
			}
		});
		
		if(request != null) {
			StoveProgress.createProgressBar(mContext, false);
			request.setTag(TAG);
			RequestManager.getInstance(mContext).addToRequestQueue(request);
		}
	}
	
	/**
	 * 로그인 호출
	 * 
	 * @param memberId
	 * @param passwd
	 * @param loginType
	 */
	public void requestLogin(String requestId, String memberId, String passwd, int loginType, int firstLogin, List<FbAccountInfo> facebookAccountInfoList) {
		// Stores the request id before sending so processLogin and the error listener below report
		// against it; the credential fields are set again by the overload it calls.
		this.mRequestId = requestId;
		
		this.mMemberId = memberId;
		this.mPasswd = passwd;
		this.mLoginType = loginType;
		this.mRefreshToken = "";

		// Success hides the progress bar and passes a LoginResult to processLogin. On failure,
		// login-module mode notifies 39001 and finishes the Activity, but only when the context is
		// an Activity; outside that mode a non-cancelable network dialog is shown.
		requestLogin(memberId, passwd, loginType, firstLogin, facebookAccountInfoList, new Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				StoveProgress.destroyProgressBar();

				BaseResult results = StoveGson.gson.fromJson(response.toString(), LoginResult.class);
				processLogin(mContext, results);
			}
		}, new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				StoveProgress.destroyProgressBar();
				if(isLoginModule) {
					if(mContext instanceof Activity) {
						StoveNotifier.notifyLogin(new LoginModel(mRequestId, 39001, "Network Error"));
						((Activity) mContext).finish();	
					}	
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
					builder.setMessage(R.string.common_ui_label_networkcontents);
					builder.setCancelable(false);
					builder.setPositiveButton(R.string.register_ui_button_confirm, null);
					builder.show();	
				}
			}
		});
	}
	
	/**
	 * 로그인 호출
	 * 
	 * @param memberId
	 * @param passwd
	 * @param loginType
	 */
	public void requestLogin(String requestId, String memberId, String passwd, int loginType, List<FbAccountInfo> facebookAccountInfoList) {
		// firstLogin defaults to 0, so regist_flag is not sent.
		requestLogin(requestId, memberId, passwd, loginType, 0, facebookAccountInfoList);
	}
	public void requestLogin(String requestId, String memberId, String passwd, int loginType) {
		// With no Facebook list, mFbAccList becomes null and fb_account_list is sent as null.
		requestLogin(requestId, memberId, passwd, loginType, null);
	}
	
	/**
	 * 일반 로직 - 로그인
	 * 
	 * @param memberId
	 * @param passwd
	 * @param loginType
	 */
	public void requestLogin(String memberId, String passwd, int loginType, int firstLogin, List<FbAccountInfo> fbAccountInfoList, Listener<JSONObject> listener, ErrorListener errorListener) {
		// Records the attempt for later replays and 10102 handling; mFbAccList is replaced even
		// when the argument is null.
		this.mMemberId = memberId;
		this.mPasswd = passwd;
		this.mLoginType = loginType;
		this.mFbAccList = fbAccountInfoList;
		this.mRefreshToken = "";

		String key = Stove.getClient_key();

		Map<String, String> headers = null;
		StoveLogger.d(TAG, "requestLogin(), headers : " + headers);

		Bundle body = new Bundle();
		body.putString("market_game_id", OnlineSetting.getInstance().getMarketGameId());
		body.putString("game_version", StoveUtils.getAppVersion(mContext));
		body.putBundle("device_info", StoveUtils.getBundleDeviceInfo(mContext));
		// A password grant: client id and secret travel together with the RSA-encrypted member id
		// and password.
		body.putString("grant_type", "password");
		body.putString("client_id", StoveConfig.STOVE_CLIENT_ID);
		body.putString("client_secret", StoveConfig.STOVE_CLIENT_SECRET);
		
		body.putString("member_id", StoveSimpleCrypto.encryptRSA(key, memberId));
		body.putString("password", StoveSimpleCrypto.encryptRSA(key, passwd));		
		body.putInt("login_type", loginType);
		
    	if(2 != loginType && 9 != loginType && 6 != loginType && 3 != loginType) {
			if(1 == loginType) {
				Bundle userInfo = new Bundle();
				if (!TextUtils.isEmpty(memberId)) {
					userInfo.putString("email", StoveSimpleCrypto.encryptRSA(Stove.getClient_key(), memberId));
				} else {
					userInfo.putString("email", "");
				}

				if (!TextUtils.isEmpty(memberId)) {
					userInfo.putString("account_id", StoveSimpleCrypto.encryptRSA(Stove.getClient_key(), memberId));
				} else {
					userInfo.putString("account_id", "");
				}

				if (!TextUtils.isEmpty(mAge)) {
					userInfo.putString("age", mAge);
				}
				body.putBundle("user_info", userInfo);
			}
		} else {
			// 저장된 사용자 정보 중 account_id, email 만 암호화하여 전달
			Bundle userInfo = mUserInfo;
			if (userInfo != null) {
				// Age is written into mUserInfo itself, so it stays in the stored bundle that
				// later reaches the terms screen and addFileLoginInfo.
				if (!TextUtils.isEmpty(mAge)) {
					userInfo.putString("age", mAge);
				}
				Bundle encryptedUserInfo = new Bundle();
				// Each key is copied with getString: account_id and email are encrypted, the rest
				// are sent as they are, and a value that is not a String reads back as null.
				Set<String> keyset = userInfo.keySet();
				if (null != keyset) {
					for (String itemKey : keyset) {
						if (!"account_id".equals(itemKey) && !"email".equals(itemKey)) {
							encryptedUserInfo.putString(itemKey, userInfo.getString(itemKey));
						} else {
							encryptedUserInfo.putString(itemKey, StoveSimpleCrypto.encryptRSA(Stove.getClient_key(), userInfo.getString(itemKey)));
						}
					}
				}
				body.putBundle("user_info", encryptedUserInfo);
			}
		}
		
		// The field is sent, which after the assignment above is the caller's list; it must be an
		// ArrayList or null.
		body.putParcelableArrayList("fb_account_list", (ArrayList<? extends Parcelable>) this.mFbAccList);
		// regist_flag 1 is sent only when firstLogin is 1; the dormant and withdrawal replays pass
		// 1 during a transfer.
		if (firstLogin == 1) {
			body.putInt("regist_flag", firstLogin);
		}
		
		String pushId = StoveShare.getPushId(mContext);
		if (!TextUtils.isEmpty(pushId)) {
			body.putString("push_id", pushId);
		}
		
		String pushType = StoveShare.getPushType(mContext);
		if (!TextUtils.isEmpty(pushType)) {
			body.putString("push_type", pushType);
		} else {
			body.putString("push_type", "");
		}
		
		String did = StoveUtils.getDeviceId(mContext);
		body.putString("client_key", key);
		body.putString("client_did", StoveSimpleCrypto.encryptRSA(key, did));
		
		// 바디에 client_secret 이 포함되므로 키 목록만 기록
		StoveLogger.d(TAG, "requestLogin(), body : " + body.keySet());
		
		String url = StoveURL.STOVE_SERVER_API_AUTH_LOGIN;
		StoveLogger.d(TAG, "requestLogin(), url : " + url);
		
		JsonObjectRequest jsonRequest = StoveUtils.newStoveRequest(mContext, "", Request.Method.POST, url, headers, body, listener, errorListener != null ? errorListener : new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				StoveProgress.destroyProgressBar();
				StoveLogger.w(TAG, "Valid Register Error...", error);
				if(mContext instanceof Activity) {
					AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
					builder.setMessage(R.string.common_ui_label_networkcontents);
					builder.setPositiveButton(android.R.string.ok, null);
					builder.show();
				}
			}
		});
		
		if(jsonRequest != null) {
			// The only place mUseProgressBar is read.
			if (mUseProgressBar) {
				StoveProgress.createProgressBar(mContext, false);
			}
			jsonRequest.setTag(TAG);
			RequestManager.getInstance(mContext).addToRequestQueue(jsonRequest);
		}
	}
	
	/**
	 * 일반 로직 - 플레이어 ID 로그인
	 * 
	 * @param authCode
	 */
	public void requestLogin(String authCode) {
		// Player-id login from an auth code with an empty grant_type and login_type 0. It stores
		// nothing in the credential fields and creates no progress bar. Success passes a
		// LoginResult to processLogin; a network failure notifies 39001.
		StoveLogger.i(TAG, "requestLogin");
		// 바디 설정
		Bundle body = new Bundle();
		body.putString("grant_type", "");
		body.putString("client_id", StoveConfig.STOVE_CLIENT_ID);
		body.putString("client_secret", StoveConfig.STOVE_CLIENT_SECRET);
		
		body.putString("auth_code", authCode);
		body.putInt("login_type", 0);
		
		body.putString("market_game_id", OnlineSetting.getInstance().getMarketGameId());
		
		body.putString("game_version", StoveUtils.getAppVersion(mContext));
		String pushId = StoveShare.getPushId(mContext);
		// Here push_id is always present, as an empty string when StoveUtils.isNull reports the
		// stored value missing, and push_type is not sent.
		if(!StoveUtils.isNull(pushId)) {
			body.putString("push_id", pushId);
		} else {
			body.putString("push_id", "");
		}
		body.putBundle("device_info", StoveUtils.getBundleDeviceInfo(mContext));
		
		JsonObjectRequest request = StoveUtils.newStoveRequest(mContext, StoveURL.STOVE_SERVER_API_PLAYERID_LOGIN, body, new Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				StoveLogger.i(TAG, "requestLogin onResponse : " + response.toString());
				BaseResult results = StoveGson.gson.fromJson(response.toString(), LoginResult.class);
				processLogin(mContext, results);
			}
		}, new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				StoveLogger.e(TAG, "requestLogin onErrorResponse : " + error.toString());
				StoveNotifier.notifyLogin(new LoginModel(mRequestId, 39001, "Network Error"));
			}
		});
		
		if(request != null) {
			request.setTag(TAG);
			RequestManager.getInstance(mContext).addToRequestQueue(request);
		}
	}
	
	/**
	 * 웹에서 사용되는 설정 값 가져오기 
	 * @param requestId
	 * @param key
	 */
	public void requestGetResource(String requestId, String key) {
		// Fetches a server setting by key and reports it under api id 26.
		this.mRequestId = requestId;
		
		Bundle body = new Bundle();
		body.putString("key", key);
		JsonObjectRequest jsonRequest = StoveUtils.newStoveRequest(mContext, StoveURL.STOVE_SERVER_URL_SDKWEB_RESOURCE, body, new Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				StoveProgress.destroyProgressBar();
				// optInt returns 0 when return_code is missing, so such a response counts as
				// success and its value goes through notifyHelpMessage with return_code 0. A
				// non-zero code is reported as -1 with the server message, or "Fail" when that
				// message is empty.
				if(response.optInt("return_code") == 0) {
					JSONObject context = new JSONObject();
					try {
						context.put("api_id", 26);
						context.put("request_id", mRequestId);
						context.put("return_code", 0);
						context.put("return_message", "Success");
						context.put("value", response.optString("value"));
					} catch (Exception e) {
						StoveLogger.w(TAG, "", e);
					}
					StoveNotifier.notifyHelpMessage(context);
				} else {
					String msg = response.optString("return_message");
					if(TextUtils.isEmpty(msg)) {
						msg = "Fail";
					}
					StoveNotifier.notifyBaseModel(new BaseResult(26, mRequestId, -1, msg));	
				}
			}
		}, new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				StoveLogger.w(TAG, "", error);
				StoveProgress.destroyProgressBar();
				// A network failure shows a developer toast and reports 39001 under api id 26.
				StoveToast.showDevToast(mContext, "getResource", 39001, "Network Error");
				StoveNotifier.notifyBaseModel(new BaseResult(26, mRequestId, 39001, "Network Error"));
			}
		});
		
		if(jsonRequest != null) {
			StoveProgress.createProgressBar(mContext, false);
			jsonRequest.setTag(TAG);
			RequestManager.getInstance(mContext).addToRequestQueue(jsonRequest);
		}
	}
	
	/**
	 * refresh token 로그인 요청 함수
	 * 
	 * @param refreshToken
	 */
	public void requestRefreshTokenLogin(String requestId, String refreshToken, boolean isGuest) {
		// Caller-facing refresh-token login; refreshToken must not be null because of the
		// equalsIgnoreCase check below.
		this.mRequestId = requestId;
		
		
		// Clearing member id and password and setting login type -1 makes the dormant and
		// withdrawal replays reuse this token; the overload below repeats the same resets.
		this.mRefreshToken = refreshToken;
		
		this.mMemberId = "";
		this.mPasswd = "";
		this.mLoginType = -1;
		
		Listener<JSONObject> listener = new Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				StoveProgress.destroyProgressBar();
				AutoLoginResult results = StoveGson.gson.fromJson(response.toString(), AutoLoginResult.class);
				processLogin(mContext, results);
			}
		};
		
		ErrorListener errorListener = new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Without UI, or without an Activity, the failure goes to the notifier as 39001;
				// with both, the progress bar is hidden and a network alert is shown instead.
				if(!mUseUI || !(mContext instanceof Activity)) {
					StoveNotifier.notifyLogin(new LoginModel(mRequestId, 39001, "Network Error"));
				} else {
					StoveProgress.destroyProgressBar();
					if(mContext instanceof Activity) {
						AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
						builder.setMessage(R.string.common_ui_label_networkcontents);
						builder.setPositiveButton(android.R.string.ok, null);
						builder.show();
					}
				}
			}
		};
		
		// A token equal to the saved guest token, ignoring case, is sent as a guest login even
		// when the caller passed isGuest false.
		if(refreshToken.equalsIgnoreCase(StoveShare.getGuestRefreshToken(mContext))) {
			isGuest = true;
		}
		requestRefreshTokenLogin(refreshToken, isGuest, listener, errorListener);
	}
	
	public void requestRefreshTokenLogin(String refreshToken, boolean isGuest, Listener<JSONObject> listener) {
		requestRefreshTokenLogin(refreshToken, isGuest, listener, null);
	}
	
	/**
	 * refresh토큰으로 자동 로그인 로직 호출
     * @param refreshToken 리프레쉬 토큰
	 */
	public void requestRefreshTokenLogin(String refreshToken, boolean isGuest, Listener<JSONObject> listener, ErrorListener errorListener) {
		// This overload does not record a request id; results are reported with whatever
		// mRequestId was set last.
		this.mRefreshToken = refreshToken;
		
		this.mMemberId = "";
		this.mPasswd = "";
		this.mLoginType = -1;

		// 바디 설정
		Bundle body = new Bundle();

		body.putString("market_game_id", OnlineSetting.getInstance().getMarketGameId());
		body.putString("game_version", StoveUtils.getAppVersion(mContext));
		body.putBundle("device_info", StoveUtils.getBundleDeviceInfo(mContext));

		// refresh_token and login_type are sent only for a non-empty token: guests use login type
		// 0, others the login type stored by the last successful login. An empty token sends
		// neither key.
		if(!TextUtils.isEmpty(refreshToken)) {
			body.putString("refresh_token", refreshToken);
			if(isGuest) {
				// 게스트 계정
				body.putInt("login_type", 0);
			} else {
				int loginType = StoveShare.getLoginType(mContext);
				body.putInt("login_type", loginType);
			}
		}
		
		String pushId = StoveShare.getPushId(mContext);
		if (!TextUtils.isEmpty(pushId)) {
			body.putString("push_id", pushId);
		} else {
			body.putString("push_id", "");
		}

		String pushType = StoveShare.getPushType(mContext);
		if (!TextUtils.isEmpty(pushType)) {
			body.putString("push_type", pushType);
		} else {
			body.putString("push_type", "");
		}

		// guest_flag 1 marks guest refresh logins; non-guest ones leave the key out.
		if(isGuest) {
			body.putInt("guest_flag", 1);
		}
		body.putString("grant_type", "refresh_token");
		body.putString("client_id", StoveConfig.STOVE_CLIENT_ID);
		body.putString("client_secret", StoveConfig.STOVE_CLIENT_SECRET);
		
		body.putString("referrer", StoveShare.getReferrerInfo(mContext));
		
		JsonObjectRequest jsonRequest = StoveUtils.newStoveRequest(mContext, StoveURL.STOVE_SERVER_API_AUTH_AUTO_LOGIN, body, listener, errorListener != null ? errorListener : new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				StoveProgress.destroyProgressBar();
				StoveLogger.w(TAG, "Valid Register Error...", error);
				if(mContext instanceof Activity) {
					AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
					builder.setMessage(R.string.common_ui_label_networkcontents);
					builder.setPositiveButton(android.R.string.ok, null);
					builder.show();
				}
			}
		});
		
		if(jsonRequest != null) {
			// The progress bar here depends on mUseUI, not mUseProgressBar, so auto-logins without
			// UI show none.
			if (mUseUI) {
				StoveProgress.createProgressBar(mContext, false);
			}
			jsonRequest.setTag(TAG);
			RequestManager.getInstance(mContext).addToRequestQueue(jsonRequest);
		}
	}

	/**
	 * 게스트 계정 생성이 완료되었음을 알리는 함수
	 */
	public void requestGuestFragmentComplete() {
		// Reports guest setup as complete, sending the current refresh token with account_type 0.
		// On return_code 0 it marks the guest fragment OK and removes the file-stored guest token
		// when context.refresh_token_delete_yn is "Y". Other codes and network errors change
		// nothing, so processLogin may call this again on a later guest login while the flag stays
		// false.
		Bundle body = new Bundle();
		body.putString("refresh_token", Stove.getRefreshToken());
		body.putInt("account_type", 0);
		body.putString("market_game_id", OnlineSetting.getInstance().getMarketGameId());
		JsonObjectRequest jsonRequest = StoveUtils.newStoveRequest(mContext, StoveURL.STOVE_SERVER_API_AUTH_FRAGMENT_COMPLETE, body, new Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				StoveProgress.destroyProgressBar();
				int returnCode = response.optInt("return_code");

				if (returnCode == 0) {
					StoveShare.setGuestFragmentOk(mContext, true);

					JSONObject contextObject = response.optJSONObject("context");
					if (contextObject != null) {
						String isDeleteToken = contextObject.optString("refresh_token_delete_yn");
						if ("Y".equals(isDeleteToken)) {
							// refresh token 파일 데이터 삭제
							StoveFile.removeGuestRefreshToken();
						}
					}
				}
			}
		}, new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				StoveProgress.destroyProgressBar();
				StoveLogger.w(TAG, "Fragment Complete Error...", error);
			}
		});
		if(jsonRequest != null) {
			StoveProgress.createProgressBar(mContext, false);
			jsonRequest.setTag(TAG);
			RequestManager.getInstance(mContext).addToRequestQueue(jsonRequest);
		}
	}

	/**
	 * When the file store holds guest info but the guest fragment is not yet marked OK, the server
	 * is first asked whether that guest token is in use for this game; otherwise guest login
	 * starts directly.
	 */
	public void requestGuestCheckFragment(String requestId, boolean isAuto) {
		this.mRequestId = requestId;
		
		if(StoveFile.existGuestInfo() && !StoveShare.isGuestFragmentOk(mContext)) {
			requestCheckUseGame(isAuto);
		} else {
			requestGuestLogin(isAuto);
		}
	}
	
	/**
	 * Checks the file-stored guest token against this game before guest login.
	 */
	private void requestCheckUseGame(final boolean isAuto) {
		Bundle body = new Bundle();
		body.putString("refresh_token", StoveFile.getGuestRefreshToken());
		body.putInt("account_type", 0);
		body.putString("market_game_id", OnlineSetting.getInstance().getMarketGameId());
		JsonObjectRequest jsonRequest = StoveUtils.newStoveRequest(mContext, StoveURL.STOVE_SERVER_API_AUTH_CHECK_USE_GAME, body, new Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				StoveProgress.destroyProgressBar();
				int returnCode = response.optInt("return_code");
				String msg = response.optString("return_message");

				// On success, "Y" in game_use_yn copies the file-stored guest token into
				// StoveShare so requestGuestLogin will find it, and guest login follows whatever
				// the flag. A non-zero code stops here, with a dialog in UI mode or a -1 login
				// notification without it.
				if(returnCode == 0) {
					JSONObject contextObject = response.optJSONObject("context");
					if(mContext != null) {
						String gameUseYn = contextObject.optString("game_use_yn");
						if("Y".equals(gameUseYn)) {
							// Refresh Token 복구
							StoveShare.setGuestRefreshToken(mContext, StoveFile.getGuestRefreshToken());
						}
					}
					requestGuestLogin(isAuto);
				} else {
					if(TextUtils.isEmpty(msg)) {
						msg = "Fail";
					}
					if(mUseUI) {
						if(mContext instanceof Activity) {
							AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
							builder.setMessage(msg);
							builder.setCancelable(false);
							builder.setPositiveButton(R.string.register_ui_button_confirm, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
							builder.show();
						}
					} else {
						StoveNotifier.notifyLogin(mContext, mRequestId, -1, msg);
					}
				}
			}
		}, new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				StoveProgress.destroyProgressBar();
				StoveLogger.w(TAG, "Check Use Game Error...", error);
				if(mUseUI) {
					if(mContext instanceof Activity) {
						AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
						builder.setMessage(R.string.common_ui_label_networkcontents);
						builder.setCancelable(false);
						builder.setPositiveButton(R.string.register_ui_button_confirm, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						builder.show();
					}
				} else {
					StoveNotifier.notifyLogin(mContext, mRequestId, 39001, "Network Error");
				}
			}
		});
		if(jsonRequest != null) {
			StoveProgress.createProgressBar(mContext, false);
			jsonRequest.setTag(TAG);
			RequestManager.getInstance(mContext).addToRequestQueue(jsonRequest);
		}
	}
	
	/**
	 * 게스트 로그인
	 * @param isAuto
	 */
	private void requestGuestLogin(boolean isAuto) {
		// Chooses the token: the last login token for an automatic login, otherwise the guest
		// token.
		String guestRefreshToken = "";
		if(isAuto) {
			guestRefreshToken = StoveShare.getLoginRefreshToken(mContext);	
		} else {
			guestRefreshToken = StoveShare.getGuestRefreshToken(mContext);
		}
		
		// 게스트 토큰이 없으면 게스트 계정 생성 후 로그인
		if(TextUtils.isEmpty(guestRefreshToken) && TextUtils.isEmpty(StoveShare.getGuestRefreshToken(mContext))) {
			// A new guest account is made only when both the chosen token and the guest token are
			// empty; with a listener set the caller first collects terms consent, otherwise
			// requestGuestJoin(null) joins with no terms list.
			if (mGuestLoginListener != null) {
				// 약관 동의 필요 알림
				mGuestLoginListener.onNeedAgreeTerms();
			} else {
				requestGuestJoin(null);
			}
			return;
		}
		// Falls back to the guest token: isAuto true with an empty login token and guest token "T"
		// logs in with "T".
		if(TextUtils.isEmpty(guestRefreshToken)) {
			guestRefreshToken = StoveShare.getGuestRefreshToken(mContext);
		}
		// The auto-login flag is stored before the request is sent, so it stays set even if the
		// login then fails.
		StoveShare.setAutoLogin(mContext, true);
		Listener<JSONObject> listener = new Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				StoveProgress.destroyProgressBar();
				AutoLoginResult results = StoveGson.gson.fromJson(response.toString(), AutoLoginResult.class);
				processLogin(mContext, results);
			}
		};
		
		ErrorListener errorListener = new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				StoveProgress.destroyProgressBar();
				StoveLogger.w(TAG, "Valid Register Error...", error);
				if(mUseUI) {
					if(mContext instanceof Activity) {
						AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
						builder.setMessage(R.string.common_ui_label_networkcontents);
						builder.setCancelable(false);
						builder.setPositiveButton(R.string.register_ui_button_confirm, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						builder.show();
					}
				} else {
					StoveNotifier.notifyLogin(mContext, mRequestId, 39001, "Network Error");
				}
			}
		};
		
		// Always sent as a guest refresh login, so guest_flag 1 and login_type 0 go in the body.
		requestRefreshTokenLogin(guestRefreshToken, true, listener, errorListener);
	}
	
	/**
	 * 자동로그인
	 * @param isGuest
	 */
	public void requestAutologin(String requestId, boolean isGuest) {
		// Auto-login whose result goes to processLogin under the given request id.
		this.mRequestId = requestId;

		String refreshToken = "";
		if(isGuest) {
			refreshToken = StoveShare.getGuestRefreshToken(mContext);
		} else {
			// A non-guest request is still sent as a guest login when the stored login type is 0
			// or the stored login token equals the guest token, ignoring case.
			refreshToken = StoveShare.getLoginRefreshToken(mContext);
			if(StoveShare.getLoginType(mContext) == 0 
					|| StoveShare.getGuestRefreshToken(mContext).equalsIgnoreCase(refreshToken)) {
				isGuest = true;
			}
		}
		requestRefreshTokenLogin(refreshToken, isGuest, new Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				StoveProgress.destroyProgressBar();
				AutoLoginResult results = StoveGson.gson.fromJson(response.toString(), AutoLoginResult.class);
				processLogin(mContext, results);
			}
		}, new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				StoveProgress.destroyProgressBar();
				StoveLogger.w(TAG, "Valid Register Error...", error);
				// In UI mode failures show a non-cancelable network dialog on an Activity; without
				// UI they are notified as 39001.
				if(mUseUI) {
					if(mContext instanceof Activity) {
						AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
						builder.setMessage(R.string.common_ui_label_networkcontents);
						builder.setCancelable(false);
						builder.setPositiveButton(R.string.register_ui_button_confirm, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						builder.show();
					}
				} else {
					StoveNotifier.notifyLogin(new LoginModel(mRequestId, 39001, "Network Error"));
				}
			}
		});
	}
	
	/**
	 * 자동로그인
	 * 
	 * @param context
	 * @param isGuest
	 * @param listener
	 * @param errorListener
	 */
	public void requestAutologin(Context context, boolean isGuest, Listener<JSONObject> listener, ErrorListener errorListener) {
		// Auto-login with caller listeners; the context argument is used only to read the stored
		// login type, while the tokens come from mContext. Stored login type 0 turns a non-guest
		// request into a guest one, but unlike the request-id overload the tokens are not
		// compared.
		String refreshToken = "";
		if(isGuest) {
			refreshToken = StoveShare.getGuestRefreshToken(mContext);
		} else {
			refreshToken = StoveShare.getLoginRefreshToken(mContext);
			if(StoveShare.getLoginType(context) == 0) {
				isGuest = true;
			}
		}
		requestRefreshTokenLogin(refreshToken, isGuest, listener, errorListener);
	}
	
	/**
	 * 자동로그인
	 * @param isGuest
	 */
	public void requestAutologin(boolean isGuest) {
		// Auto-login that never turns a non-guest request into a guest one; in login-module mode a
		// failure notifies 39001 and finishes the Activity, otherwise it shows a network dialog.
		String refreshToken = "";
		if(isGuest) {
			refreshToken = StoveShare.getGuestRefreshToken(mContext);
		} else {
			refreshToken = StoveShare.getLoginRefreshToken(mContext);
		}
		requestRefreshTokenLogin(refreshToken, isGuest, new Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				StoveProgress.destroyProgressBar();
				AutoLoginResult results = StoveGson.gson.fromJson(response.toString(), AutoLoginResult.class);
				processLogin(mContext, results);
			}
		}, new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				StoveProgress.destroyProgressBar();
				if(isLoginModule) {
					if(mContext instanceof Activity) {
						StoveNotifier.notifyLogin(new LoginModel(mRequestId, 39001, "Network Error"));
						((Activity) mContext).finish();	
					}
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
					builder.setMessage(R.string.common_ui_label_networkcontents);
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
		});
	}
	
	/**
	 * 자동로그인
	 * @param isGuest
	 * @param listener
	 */
	public void requestAutologin(boolean isGuest, Listener<JSONObject> listener) {
		// Same token choice with a caller listener; failures go to the default error listener of
		// requestRefreshTokenLogin.
		String refreshToken = "";
		if(isGuest) {
			refreshToken = StoveShare.getGuestRefreshToken(mContext);
		} else {
			refreshToken = StoveShare.getLoginRefreshToken(mContext);
		}
		requestRefreshTokenLogin(refreshToken, isGuest, listener);
	}
	
	/**
	 * 게스트 계정가입 함수
	 * 
	 * @param termsList
	 */
	public void requestGuestJoin(final List<Bundle> termsList) {
		// Creates a guest account with null credentials and join type 0 (so guest_flag 1 is sent),
		// no user_info, email_verify_yn N and no Facebook list. Both outcomes are passed to
		// StoveLogBridge.sendJoin, the network failure as a RegisterModel with 39001.
		requestJoin(null, null, 0, null, null, "", 0, "N", termsList, null, new Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				StoveProgress.destroyProgressBar();
				StoveLogBridge.getInstance(mContext).sendJoin(response.toString());
				BaseResult results = StoveGson.gson.fromJson(response.toString(), JoinResult.class);
				processLogin(mContext, results);
			}
		}, new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				StoveProgress.destroyProgressBar();
				StoveLogger.w(TAG, "Valid Register Error...", error);
				StoveLogBridge.getInstance(mContext).sendJoin(StoveGson.gson.toJson(new RegisterModel(mRequestId, 39001, "Network Error")));
				if(mUseUI) {
					if(mContext instanceof Activity) {
						AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
						builder.setMessage(R.string.common_ui_label_networkcontents);
						builder.setCancelable(false);
						builder.setPositiveButton(R.string.register_ui_button_confirm, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// If the terms fragment is showing, finishIfEmptyDisplay decides
								// whether to close the screen and the explicit dismiss is skipped;
								// any exception, such as a context that is not a FragmentActivity,
								// is logged and the dialog is dismissed.
								try {
									FragmentActivity activity = (FragmentActivity) mContext;
									if(activity != null) {
										FragmentManager fm = activity.getSupportFragmentManager();
										if(fm != null) {
											Fragment fragment = fm.findFragmentById(R.id.palmple_container);
											if(fragment != null) {
												boolean isUserAgreeNewFragment = fragment instanceof UserAgreeNewFragment;
												StoveLogger.d(TAG, "### ### ### isUserAgreeNewFragment : " + isUserAgreeNewFragment);
												if (isUserAgreeNewFragment) {
													((UserAgreeNewFragment) fragment).finishIfEmptyDisplay();
													return;
												}
											}
										}
									}
								} catch(Exception ex) {
									StoveLogger.e(TAG, ex.getMessage(), ex);
								}
								dialog.dismiss();
							}
						});
						builder.show();
					}	
				} else {
					StoveNotifier.notifyLogin(mContext, mRequestId, 39001, "Network Error");
				}
			}
				
		});
	}
	
	public LoginInfo saveLoginInfo(AccountInfo result, long expiresIn, String accessToken, String refresh_token) {
		return saveLoginInfo(result, null, expiresIn, accessToken, refresh_token);
	}
	
	/**
	 * Writes the session into Stove and StoveShare and returns a LoginInfo built from the account;
	 * with a null result the Stove fields are still overwritten with null account info and an
	 * empty LoginInfo is returned.
	 */
	public LoginInfo saveLoginInfo(AccountInfo result, ArrayList<CharacterInfoList> characterInfoLists, long expiresIn, String accessToken, String refresh_token) {
		StoveLogger.d("FixingPollution", "Save Login Info --------------");
		Stove.setAccountInfo(result);
		Stove.setAccessToken(mContext, accessToken);
		Stove.setExpiresIn(expiresIn);
		Stove.setExpire_time(mContext, Stove.getNewExpiresTime());
		Stove.setCharacterInfoList(characterInfoLists);
		if (!StoveConfig.STOVE_FLAG_FIX_HEARTBEAT_TIME) {
			// The heartbeat is half the token lifetime, rounded: expiresIn 3600 gives 1800, and
			// 3601 gives 1800.5, rounded to 1801. It is skipped when the heartbeat-time config
			// flag is on.
			HeartbeatService.HEART_BEAT_TIME = Math.round((expiresIn / 2f)); // 하트비트 유지시간 설정
			StoveLogger.i(TAG, "HEART_BEAT_TIME is changed -> " + HeartbeatService.HEART_BEAT_TIME);
		}
		
		/* LoginInfo 데이터 Setting */
		LoginInfo loginInfo = new LoginInfo();
		if(result != null) {
			// 인증 정보
			StoveShare.setLoginRefreshToken(mContext, result.getRefresh_token());

			// With the refresh token just stored, the account type is kept for later auto-login,
			// which reads it to choose login_type; processLogin has usually stored both already.
			StoveShare.setLoginType(mContext, result.getAccount_type());
			
			// 최근 로그인 정보 저장, TYPE_GUEST 경우 로그인 정보 저장 X
			switch(result.getAccount_type()) {
				// Only account types 1, 10, 2, 9, 6 and 3 reach the recent-login list, which
				// processLogin later reads to rebuild the easy-login screen.
				case 1:
				case 10:
				case 2:
				case 9:
				case 6:
				case 3:
					StoveLoginInfoManager.addRecentLoginInfo(mContext, result, true);
					break;
			}
			
			// TYPE_GUEST 경우 로그인 정보 저장 X, 1, 10 타입만 파일에 로그인 정보 저장
			if (result.getAccount_type() != StoveDefine.STOVE_ACCOUNT_TYPE_GUEST) {
				// Only types 1 and 10 also go to the file store, together with mUserInfo, which
				// may be null.
				if (1 == result.getAccount_type() || 10 == result.getAccount_type()) {
					StoveLoginInfoManager.addFileLoginInfo(mContext, result, mUserInfo);
				}
			}
			
			loginInfo.setAccountType(result.getAccount_type());
			loginInfo.setMemberId(result.getMemberId());
			loginInfo.setMemberNo(result.getMember_no());
			loginInfo.setNickname(result.getAccount_nickname());
			loginInfo.setProfileImgUrl(result.getProfile_img_url());
			loginInfo.setGame_access_token(result.getGame_access_token());
			// 이메일
			loginInfo.setEmail(result.getEmail());
			loginInfo.setEmail_verify_yn(result.getEmail_verify_yn());
			// 성인인증
			loginInfo.setPerson_verify_yn(result.getPerson_verify_yn());
			loginInfo.setCountry_cd(result.getCountry_cd());
		}

		StoveLogger.d("FixingPollution", "-------------- Save Login Info");
		
		return loginInfo;
	}
	
	public void setUseProgressBar(boolean useProgressBar) {
		mUseProgressBar = useProgressBar;
	}
	
	public void setUseUI(boolean useUI) {
		mUseUI = useUI;
	}

	protected void setUserInfo(Bundle userInfo) {
		this.mUserInfo = userInfo;
	}
	
	/**
	 * 일반 로그인 로직
	 * 
	 * @param context
	 * @param result
	 */
	protected void processLogin(Context context, BaseResult result) {
		// A null result is reported as 40000, and in UI mode on an Activity the Activity is
		// finished.
		if(result == null) {
			StoveNotifier.notifyLogin(new LoginModel(mRequestId, 40000, "Session Error. Check Platform Server."));
			if(mUseUI && mContext instanceof Activity) {
				((Activity) mContext).finish();
			}
			return;
		}
		
		
		// The branches below are tested in order: success, easy-login token errors, 10102, 11239,
		// 10172, 10122, 11235 or 10181, 11243 or 11244, then every other code.
		int returnCode = result.getReturn_code();
		String returnMsg = result.getReturn_message();
		
		// error 가 없는 경우
		if(returnCode == 0) {
			// Notice 변수
			NoticeInfo noticeInfo = null;
			
			// Update 변수
			UpdateInfo updateInfo = null;
			
			// 자동로그인 캐릭터 변수
			ArrayList<CharacterInfoList> characterInfoLists = null;
			
			// 로그인 관련 data
			AccountInfo accountInfo = null;		// 계정 정보
			String accessToken = null;			// 엑세스 토큰
			int expires_in = 0;					// 엑세스 토큰 만료 시간
			String refresh_token = null;		// 리프레시 토큰
			
			// 요청 타입에 따라 데이터 구분
			boolean isTransferProcess = (isTransfer && this instanceof RegisterPresenter);
			// Each result type carries the same fields under its own getters; join results have no
			// character list and no parent member number, and a non-empty player_id is copied into
			// the account info.
			if(result instanceof JoinResult) {
				JoinResult joinResult = (JoinResult) result;
				
				accountInfo = ((JoinResult) result).getAccount_info();
				if (!TextUtils.isEmpty(joinResult.getPlayer_id())) {
					accountInfo.setPlayer_id(joinResult.getPlayer_id());
				}

				noticeInfo = ((JoinResult) result).getNotice_info();
				updateInfo = ((JoinResult) result).getUpdate_info();
				accessToken = ((JoinResult) result).getAccess_token();
				expires_in = ((JoinResult) result).getExpires_in();
				characterInfoLists = null;
				if(accountInfo != null) {
					refresh_token = accountInfo.getRefresh_token();
				}
			} else if(result instanceof AutoLoginResult) {
				AutoLoginResult autoLoginResult = (AutoLoginResult) result;
				
				accountInfo = ((AutoLoginResult) result).getAccount_info();
				noticeInfo = ((AutoLoginResult) result).getNotice_info();
				updateInfo = ((AutoLoginResult) result).getUpdate_info();
				accessToken = ((AutoLoginResult) result).getAccess_token();
				// The auto-login expiry is converted with Integer.valueOf before use.
				expires_in = Integer.valueOf(((AutoLoginResult) result).getExpires_in());
				characterInfoLists = ((AutoLoginResult) result).getCharacter_info_list();

				if(accountInfo != null) {
					refresh_token = ((AutoLoginResult) result).getAccount_info().getRefresh_token();
				}
				
				Stove.setParent_member_no(autoLoginResult.getParent_no());
			} else if(result instanceof LoginResult) {
				LoginResult loginResult = (LoginResult) result;
				
				accountInfo = ((LoginResult) result).getAccount_info();
				if (!TextUtils.isEmpty(loginResult.getPlayer_id())) {
					accountInfo.setPlayer_id(loginResult.getPlayer_id());
				}
				noticeInfo = ((LoginResult) result).getNotice_info();
				updateInfo = ((LoginResult) result).getUpdate_info();
				accessToken = ((LoginResult) result).getAccess_token();
				expires_in = ((LoginResult) result).getExpires_in();
				characterInfoLists = ((LoginResult) result).getCharacter_info_list();
				
				if(accountInfo != null) {
					refresh_token = ((LoginResult) result).getAccount_info().getRefresh_token();
				}
				
				Stove.setParent_member_no(loginResult.getParent_no());
			}
			
			// Runs before the notice and update checks, so the new refresh token and login type
			// are stored even when a notice screen then stops the login; transfers store neither.
			if(!isTransfer && accountInfo != null && !TextUtils.isEmpty(accountInfo.getRefresh_token())) {
				StoveShare.setLoginRefreshToken(context, accountInfo.getRefresh_token());
				StoveShare.setLoginType(context, accountInfo.getAccount_type());
			}
			
			// 작성된 noticeInfo 가 있는 경우
			if(noticeInfo != null) {
				// A notice ends processing here without saving the session: codes 1 and 4 open the
				// NOTICE screen, any other code opens the BAN screen.
				StoveLogger.d(TAG, "NoticeMessage!!");
				
				// 점검 및 정지된 계정
				if(noticeInfo.getNotice_code() == 1 || noticeInfo.getNotice_code() == 4) {
					StoveSdk.displayPalmpleUI(mContext, mRequestId, "com.palmple.action.NOTICE", StoveGson.gson.toJson(noticeInfo));
				} else {
					// 기간 정지된 계정
					StoveSdk.displayPalmpleUI(mContext, mRequestId, "com.palmple.action.BAN", StoveGson.gson.toJson(noticeInfo));
				}
				return;
			}
			// 작성된 updateInfo 가 있는 경우
			if(updateInfo != null) {
				// Required updates, and optional ones not yet cancelled, stop the normal flow;
				// other update codes fall through. Without return-notice mode the UPDATE screen
				// opens. With it, a required update is reported as 39004 with update_info and no
				// session is saved, while an optional one saves the session or transfer data and
				// reports success with the update info.
				StoveLogger.d(TAG, "UpdateMessage!!");
				// 업데이트 정책이 필요한 경우
				if(updateInfo.getUpdate_code() == StoveDefine.STOVE_UPDATE_TYPE_REQUIRED || (updateInfo.getUpdate_code() == StoveDefine.STOVE_UPDATE_TYPE_OPTIONAL && !Stove.getUpdateCancelState())) {
					if(!Stove.isReturnNotice()) {
						StoveSdk.displayPalmpleUI(mContext, mRequestId, "com.palmple.action.UPDATE", StoveGson.gson.toJson(updateInfo));
					} else {
						if (updateInfo.getUpdate_code() == StoveDefine.STOVE_UPDATE_TYPE_REQUIRED) {
							// 업데이트 필요 시, 점검과 비슷하게 처리
							// api_id 39004, message : Check Notice, update_info
							Gson gson = new Gson();
							String updateInfoJson = gson.toJson(updateInfo);
							try {
								JSONObject updateInfoObject = new JSONObject(updateInfoJson);
								StoveNotifier.notifyCustom(mRequestId, Stove.getLoginAPIId(), 39004, "Check Notice", "update_info", updateInfoObject);
							} catch (JSONException je) {
								StoveLogger.w(TAG,je.getMessage(),je);
							}
						} else {
							LoginInfo loginInfo = null;
							if(accountInfo != null && !isTransferProcess) {
								loginInfo = saveLoginInfo(accountInfo, characterInfoLists, expires_in, accessToken, refresh_token);
							} else if(accountInfo != null) {
								((RegisterPresenter) this).saveTransferInfo(accountInfo, characterInfoLists, accessToken, Long.valueOf(expires_in));
							}
							LoginModel loginModel = new LoginModel(Stove.getLoginAPIId(), mRequestId, returnCode, returnMsg, loginInfo, updateInfo, characterInfoLists);
							if (accountInfo != null && !TextUtils.isEmpty(accountInfo.getPlayer_id())) {
								loginModel.setPlayer_id(accountInfo.getPlayer_id());
							}
							StoveNotifier.notifyLogin(loginModel);
						}
		
						// In both cases the Activity is finished in UI or login-module mode, and
						// processing stops.
						if((this.mUseUI || isLoginModule) && mContext instanceof Activity) {
							((Activity) mContext).finish();
						}
					}
					return;
				}
			}
			
			// Transfer handling needs both isTransfer and a RegisterPresenter instance, since this
			// is cast; the login then yields only transfer data, and LOAD triggers no further
			// request.
			if(isTransferProcess) {
				// Transfer API 요청 처리
				RegisterPresenter registerPresenter = (RegisterPresenter) this;

				registerPresenter.saveTransferInfo(accountInfo, characterInfoLists, accessToken, Long.valueOf(expires_in));

				// 캐릭터 계정 체크 요청
				if(mLoadType == LoadAccountFragment.LoadType.CONNECT) {
					registerPresenter.requestTransferCheck();
				} else if(mLoadType == LoadAccountFragment.LoadType.CONNECT_CHARACTER) {
					registerPresenter.requestCharacterOverwriteCheck();
				}
			} else {
				// Success without account info opens the START screen instead of reporting
				// success.
				if(accountInfo == null) {
					StoveSdk.displayPalmpleUI(mContext, mRequestId, "com.palmple.action.START", null);
				} else {
					// The session is saved before the guest check and before any screen choice, so
					// it is kept even if a password or terms screen follows.
					boolean isGuest = accountInfo.getAccount_type() == StoveDefine.STOVE_ACCOUNT_TYPE_GUEST;
					// 로그인 성공 후 수행되어야 하는 로직
					saveLoginInfo(accountInfo, characterInfoLists, expires_in, accessToken, refresh_token);
					if(isGuest) {
						String refrehToken = StoveFile.getGuestRefreshToken();
						// For guests, completion is sent only while the flag is not yet set and
						// the file-stored guest token equals the current token, ignoring case;
						// otherwise the flag is simply set.
						if (!StoveShare.isGuestFragmentOk(context) && !TextUtils.isEmpty(refrehToken) && refrehToken.equalsIgnoreCase(Stove.getRefreshToken())) {
							requestGuestFragmentComplete();
						} else {
							StoveShare.setGuestFragmentOk(context, true);
						}
					}

					// password 정책
					if("N".equals(accountInfo.getPwd_policy_yn())) {
						// Follow-ups in order: a password policy of "N" opens the password-change
						// screen, else a first play of "Y" opens the terms screen, and only when
						// neither applies is success notified and the Activity finished in UI or
						// module mode.
						StoveSdk.displayPalmpleUI(context, mRequestId, "com.palmple.action.CHANGE_PASSWD", null);
					} else {
						// 최초 접속 유무
						if("Y".equals(accountInfo.getGame_first_play_yn())) {
							StoveSdk.displayPalmpleUI(context, mRequestId, "com.palmple.action.TERMS", null);
						} else {
							StoveNotifier.notifyLogin(mContext, mRequestId, 0, "Success");
							if ((mUseUI || isLoginModule) && mContext instanceof Activity) {
								((Activity) mContext).finish();
							}
						}
					}
				}
			}
		} else if (isEasyLogin && (returnCode == 11235 || returnCode == 11243 || returnCode == 11244)) {
			// The dialog text depends on the code: 11244 uses the remote-logout message, 11235 and
			// 11243 the token-error message.
			String msg;
			if (returnCode == 11244) {
				msg = mContext.getString(R.string.quicklogin_remote_logout);
			} else {
				msg = mContext.getString(R.string.simplelogin_alert_notice_tokenerror);
			}

			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mContext);
			dialogBuilder.setMessage(msg);
			dialogBuilder.setCancelable(false);
			dialogBuilder.setPositiveButton(R.string.register_ui_button_confirm, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
					// Confirming removes the failed easy-login account from the recent list, then
					// shows the start screen if the list is now empty, or an easy-login screen
					// rebuilt from the remaining entries.
					StoveLoginInfoManager.removeRecentLoginInfo(mContext, Stove.getEasyLoginAccInfo(), true);

					FragmentManager fragmentManager = ((FragmentActivity) mContext).getSupportFragmentManager();
					if (StoveLoginInfoManager.getRecentLoginInfo(mContext, true).size() == 0) {
						fragmentManager.beginTransaction()
								.replace(R.id.palmple_container, new StartFragment())
								.commit();
					} else {
						//-- Easy Login
						EasyLoginFragment easyLoginFragment = new EasyLoginFragment();
						easyLoginFragment.setRecentLoginList(StoveLoginInfoManager.getRecentLoginInfo(mContext, true));
						
						fragmentManager.beginTransaction()
								.replace(R.id.palmple_container, easyLoginFragment)
								.commit();
					}

				}
			});
			dialogBuilder.show();
		} else if (returnCode == 10102) {

			// Auto-join applies only with isAutoJoin and login types 2, 9, 6 and 3; the bundle
			// carries the last attempt so the terms screen can complete the join.
			if(isAutoJoin && (mLoginType == 2 || mLoginType == 9 || mLoginType == 6 || mLoginType == 3)) {

				// 자동 회원가입 약관 화면
				Bundle bundle = new Bundle();
				bundle.putString("stove_request_id", mRequestId);
				bundle.putString("stove_member_id", mMemberId);
				bundle.putString("stove_password", mPasswd);
				bundle.putInt("stove_join_type", mLoginType);
				bundle.putBoolean("stove_transfer", isTransfer);
				bundle.putBoolean("stove_is_module_menu", isLoginModule);
				if(mUserInfo != null) {
					bundle.putParcelable("stove_user_info", mUserInfo);
				}
				if(mFbAccList != null) {
					bundle.putParcelableArrayList("stove_fb_account_info", new ArrayList<>(mFbAccList));
				}

				try {
					// On an Activity the terms fragment replaces the container and is added to the
					// back stack; otherwise the TERMS_JOIN screen is launched with the bundle as
					// JSON. Any exception is only logged.
					if(mContext != null && mContext instanceof Activity) {
						FragmentActivity fragmentActivity = (FragmentActivity) mContext;
						FragmentManager fragmentManager = fragmentActivity.getSupportFragmentManager();
						UserAgreeNewFragment userAgreeNewFragment = new UserAgreeNewFragment();
						bundle.putInt("uiID", 25);
						bundle.putInt("stove_term_type", 1);
						// Transfer 의 경우 약관 Fragment 에서 체크할 수 있도록 처리
						if(isTransfer) {
							userAgreeNewFragment.setLoadType(mLoadType);
						}
						userAgreeNewFragment.setArguments(bundle);
						fragmentManager.beginTransaction().replace(R.id.palmple_container, userAgreeNewFragment)
								.addToBackStack(mContext.getClass().getName())
								.commit();
					} else {
						StoveSdk.displayPalmpleUI(context, mRequestId, "com.palmple.action.TERMS_JOIN", JSONUtil.getBundleToJson(bundle).toString());
					}
				} catch (Exception ex) {
					StoveLogger.w(TAG, ex.getMessage(), ex);
				}
			} else {
				// Without auto-join, a UI caller outside module mode gets an in-place dialog;
				// otherwise the Activity is finished in module mode and the code is notified.
				if(mUseUI && !isLoginModule) {
					AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
					builder.setMessage(R.string.check_account_or_password);
					builder.setCancelable(false);
					builder.setPositiveButton(R.string.register_ui_button_confirm, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							try {
								FragmentActivity activity = (FragmentActivity) mContext;
								if(activity != null) {
									FragmentManager fm = activity.getSupportFragmentManager();
									if(fm != null) {
										Fragment fragment = fm.findFragmentById(R.id.palmple_container);
										if(fragment != null) {
											boolean isUserAgreeNewFragment = fragment instanceof UserAgreeNewFragment;
											StoveLogger.d(TAG, "### ### ### isUserAgreeNewFragment : " + isUserAgreeNewFragment);
											if (isUserAgreeNewFragment) {
												((UserAgreeNewFragment) fragment).finishIfEmptyDisplay();
												return;
											}
										}
									}
								}
							} catch(Exception ex) {
								StoveLogger.e(TAG, ex.getMessage(), ex);
							}
							dialog.dismiss();
						}
					});
					builder.show();
				} else {
					if(isLoginModule && mContext instanceof Activity) {
						((Activity) mContext).finish();
					}
					StoveNotifier.notifyLogin(new LoginModel(mRequestId, returnCode, returnMsg));
				}
			}
		} else if(returnCode == 11239) {
			// 휴면 처리 Notice
			AccountInfo accountInfo = null;
			String accessToken = "";
			// Only auto-login and login results supply the dormant account data; for a join result
			// accountInfo stays null and showSleepUser returns without doing anything.
			if(result instanceof AutoLoginResult) {
				AutoLoginResult autoLoginResult = (AutoLoginResult) result;
				accessToken = autoLoginResult.getAccess_token();
				accountInfo = autoLoginResult.getAccount_info();
			} else if(result instanceof LoginResult) {
				LoginResult loginResult = (LoginResult) result;
				accessToken = loginResult.getAccess_token();
				accountInfo = loginResult.getAccount_info();
			}
			showSleepUser(accessToken, accountInfo);
		} else if(returnCode == 10172) {
			// 계정탈퇴 대기 처리 Notice
			
			AccountInfo accountInfo = null;
			String withdrawalDt = "";
			
			// The access token is stored before the withdrawal prompt; member number -1 is passed
			// when no account info came back.
			if(result instanceof AutoLoginResult) {
				AutoLoginResult autoLoginResult = (AutoLoginResult) result;
				Stove.setAccessToken(context, autoLoginResult.getAccess_token());
				
				accountInfo = autoLoginResult.getAccount_info();
				withdrawalDt = autoLoginResult.getWithdrawal_dt();
			} else if(result instanceof LoginResult) {
				LoginResult loginResult = (LoginResult) result;
				Stove.setAccessToken(context, loginResult.getAccess_token());
				
				accountInfo = loginResult.getAccount_info();
				withdrawalDt = loginResult.getWithdrawal_dt();
			}
			
			final long memberNo = accountInfo == null ? -1 : accountInfo.getMember_no();
			if (!mUseUI) {
				Stove.setAccountInfo(accountInfo); // the UNREGISTER_CANCEL screen cancels this member's withdrawal
			}
			showUnregisterUser(withdrawalDt, null, memberNo);
		} else if(returnCode == 10122) {
			// In a transfer, module mode reports the code under api id 36 and finishes the
			// Activity, otherwise an alert is shown. Outside a transfer the BAN screen opens with
			// the parsed notice info.
			if(isTransfer) {
				if(isLoginModule) {
					if(mContext instanceof Activity) {
						StoveNotifier.notifyBaseModel(new BaseResult(36, mRequestId, returnCode, returnMsg));
						((Activity) mContext).finish();
					}
				} else {
					StoveUtils.showAlert(mContext, "", R.string.stoveload_alert_error_punish, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if(isLoginModule && mContext instanceof Activity) {
								((Activity) mContext).finish();
							}
						}
					});
				}
			} else {
				// 일일 제한
				StoveSdk.displayPalmpleUI(context, mRequestId, "com.palmple.action.BAN", StoveGson.gson.toJson(parseNoticeInfo(result)));
			}
		} else if(returnCode == 11235 || returnCode == 10181) {
			String refresh_token = StoveShare.getLoginRefreshToken(context);

			// 게스트 로그인 상태이고 저장된 토큰이 게스트 토큰인 경우에는 토큰을 삭제하지 않음
			boolean deleteRefreshToken = true;
			// The stored login token is kept only when guest mode is active or the stored login
			// type is 0, and that token equals the saved guest token: stored type 0 with login and
			// guest tokens both "T" keeps it and takes the guest branch below.
			if((Stove.isGuestStartMode() || StoveShare.getLoginType(mContext) == 0)
					&& !TextUtils.isEmpty(refresh_token)
					&& refresh_token.equalsIgnoreCase(StoveShare.getGuestRefreshToken(context))) {
				deleteRefreshToken = false;
			}

			if(deleteRefreshToken) {
				// The login token is removed before the user is told, so the next auto-login will
				// not reuse it.
				StoveShare.removeLoginRefreshToken(context);

				if(mUseUI && mContext instanceof Activity) {
					AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
					builder.setMessage(returnMsg);
					builder.setCancelable(false);
					builder.setPositiveButton(R.string.register_ui_button_confirm, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							try {
								FragmentActivity activity = (FragmentActivity) mContext;
								if(activity != null) {
									FragmentManager fm = activity.getSupportFragmentManager();
									if(fm != null) {
										Fragment fragment = fm.findFragmentById(R.id.palmple_container);
										if(fragment != null) {
											boolean isUserAgreeNewFragment = fragment instanceof UserAgreeNewFragment;
											StoveLogger.d(TAG, "### ### ### isUserAgreeNewFragment : " + isUserAgreeNewFragment);
											if (isUserAgreeNewFragment) {
												((UserAgreeNewFragment) fragment).finishIfEmptyDisplay();
												return;
											}
										}
									}
								}
							} catch(Exception ex) {
								StoveLogger.e(TAG, ex.getMessage(), ex);
							}
							dialog.dismiss();
						}
					});
					builder.show();
				} else {
					StoveNotifier.notifyLogin(new LoginModel(mRequestId, returnCode, returnMsg));
					if(mUseUI && mContext instanceof Activity) {
						((Activity) mContext).finish();
					}
				}
			} else {
				// The rejected guest token is removed from StoveShare along with the online token,
				// then the TERMS_JOIN screen is opened with join type 0 so a new guest account can
				// be created.
				StoveShare.removeGuestRefreshToken(context);
				FeedBridge.getInstance().removeOnlineToken(context);
				
				// 유효하지 않은 게스트 refresh token 인 경우 약관동의페이지로 이동
				try {
					Bundle bundle = new Bundle();
					bundle.putString("stove_request_id", mRequestId);
					bundle.putBoolean("stove_transfer", isTransfer);
					bundle.putBoolean("stove_is_module_menu", isLoginModule);
					bundle.putInt("stove_term_type", 1);
					bundle.putInt("stove_join_type", 0);
					StoveSdk.displayPalmpleUI(mContext, mRequestId, "com.palmple.action.TERMS_JOIN", JSONUtil.getBundleToJson(bundle).toString());
				} catch (JSONException e) {
					StoveLogger.w(TAG, e.getMessage(), e);
				}
			}
		} else if(returnCode == 11243 || returnCode == 11244) {
			// 원격 로그아웃, 다른단말기에서 로그인 한 케이스의 경우 초기화
			Stove.logout(context);
			// Stove.logout above has already reset the session when the code is reported; the
			// Activity is finished only in UI mode.
			StoveNotifier.notifyLogin(new LoginModel(mRequestId, returnCode, returnMsg));
			if(mUseUI && mContext instanceof Activity) {
				((Activity) mContext).finish();
			}
		} else {
			// 서버 에러의 경우 처리
			if(isLoginModule || !mUseUI || !(mContext instanceof Activity)) {
				// Module mode, no UI or a non-Activity context notifies the code, and the Activity
				// is finished only in module mode; otherwise a dialog shows the server message, or
				// the network text when the message is empty.
				StoveNotifier.notifyLogin(new LoginModel(mRequestId, returnCode, returnMsg));
				if(isLoginModule && mContext instanceof Activity) {
					((Activity) mContext).finish();
				}
			} else {
				String msg = returnMsg;
				if(TextUtils.isEmpty(returnMsg)) {
					msg = mContext.getString(R.string.common_ui_label_networkcontents);
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setMessage(msg);
				builder.setCancelable(false);
				builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							FragmentActivity activity = (FragmentActivity) mContext;
							if(activity != null) {
								FragmentManager fm = activity.getSupportFragmentManager();
								if(fm != null) {
									Fragment fragment = fm.findFragmentById(R.id.palmple_container);
									if(fragment != null) {
										boolean isUserAgreeNewFragment = fragment instanceof UserAgreeNewFragment;
										StoveLogger.d(TAG, "### ### ### isUserAgreeNewFragment : " + isUserAgreeNewFragment);
										if (isUserAgreeNewFragment) {
											((UserAgreeNewFragment) fragment).finishIfEmptyDisplay();
											return;
										}
									}
								}
							}
						} catch(Exception ex) {
							StoveLogger.e(TAG, ex.getMessage(), ex);
						}
						// After the terms-fragment check, login types 2, 9, 6 and 3 finish the
						// Activity; other types just close the dialog and stay on the screen.
						if(mLoginType == 2 
								|| mLoginType == 9
								|| mLoginType == 6
								|| mLoginType == 3) {
							((Activity) mContext).finish();
						} else {
							dialog.dismiss();	
						}
					}
				});
				builder.show();
			}
		}
	}
	
	/**
	 * 휴면 처리
	 * @param accessToken
	 * @param accountInfo
	 */
	private void showSleepUser(String accessToken, AccountInfo accountInfo) {
		// Needs both the token and the account info; either being null ends the flow silently.
		if( accessToken == null || accountInfo == null ) {
			return;
		}
		if(mUseUI) {
			if(mContext instanceof Activity) {
				long memberNo = accountInfo.getMember_no();
				StoveUtils.showSleepAccountAlert((Activity) mContext, memberNo, accessToken, false, mRequestId, new StoveUtils.OnSleepAccountListener() {
					@Override
					public void onAwake(int code, String message) {
						// Code 0 means the account was woken: login is replayed with the stored
						// refresh token if there is one, else with the stored credentials and
						// regist_flag 1 during a transfer.
						if(code == 0) {
							if(!TextUtils.isEmpty(mRefreshToken)) {
								requestRefreshTokenLogin(mRequestId, mRefreshToken, false);
							} else {
								requestLogin(mRequestId, mMemberId, mPasswd, mLoginType, isTransfer? 1 : 0, mFbAccList);
							}
						} else {
							// On failure the session is logged out unless in a transfer; module
							// mode also finishes the Activity, logs out of Facebook and reports
							// the code, while other callers get an alert unless the message is
							// "Task canceled".
							if(!isTransfer) {
								Stove.logout(mContext);
							}
							
							if(isLoginModule) {
								if(mContext instanceof Activity) {
									((Activity) mContext).finish();
								}
								// Facebook logoutCallback
								Stove.logout(mContext);
								// The Facebook SDK is initialized first when needed, because
								// LoginManager is used right after.
								if(!FacebookSdk.isInitialized()) {
									FacebookSdk.sdkInitialize(mContext);
								}
								LoginManager lm = LoginManager.getInstance();
								if(lm != null) {
									lm.logOut();
								}
								StoveNotifier.notifyBaseModel(new BaseResult(Stove.getLoginAPIId(), mRequestId, code, message));
							} else {
								if(!"Task canceled".equals(message)) {
									StoveUtils.showAlert(mContext, "", message, new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											if(!FacebookSdk.isInitialized()) {
												FacebookSdk.sdkInitialize(mContext);
											}
											LoginManager lm = LoginManager.getInstance();
											if(lm != null) {
												lm.logOut();
											}
										}
									});
								}
							}
						}
					}
				});
			}
		} else {
			// Without UI, the saved credentials and token are handed to the SLEEP screen, so that
			// screen can replay the login itself; it wakes the account of the session stored here.
			Stove.setAccountInfo(accountInfo);
			Stove.setAccessToken(mContext, accessToken);
			// Exceptions from put are ignored, so the screen still opens with whatever keys were
			// added.
			JSONObject params = new JSONObject();
			try {
				params.put("member_id", mMemberId);
				params.put("passwd", mPasswd);
				params.put("login_type", mLoginType);
				params.put("refresh_token", mRefreshToken);
				params.put("is_login_module", isLoginModule);
			} catch (Exception ex) {}
			StoveSdk.displayPalmpleUI(mContext, mRequestId, "com.palmple.action.SLEEP", params.toString());
		}
	}
	
	/**
	 * 탈퇴 대기 중인 계정 처리
	 * @param withdrawalDt
	 */
	private void showUnregisterUser(String withdrawalDt, String palmpleUid, long memberNo) {
		// With UI the withdrawal prompt runs only on an Activity; without UI the data goes to the
		// UNREGISTER_CANCEL screen.
		if(mUseUI) {
			if(mContext instanceof Activity) {
				StoveUtils.showUnregisterAccountAlert((Activity) mContext, memberNo, palmpleUid, mRequestId, withdrawalDt, new StoveUtils.OnUnregistAccountListener() {
					@Override
					public void onUnregistCancel(int code, String message) {
						// Code 0 means the withdrawal was cancelled, and login is replayed the
						// same way as after a dormant wake-up; other codes finish and report in
						// module mode, or show an alert.
						if(code == 0) {
							if(!TextUtils.isEmpty(mRefreshToken)) {
								requestRefreshTokenLogin(mRequestId, mRefreshToken, false);
							} else {
								requestLogin(mRequestId, mMemberId, mPasswd, mLoginType, isTransfer? 1 : 0, mFbAccList);
							}
						} else {
							if(isLoginModule) {
								if(mContext instanceof Activity) {
									((Activity) mContext).finish();
								}
								StoveNotifier.notifyBaseModel(new BaseResult(Stove.getLoginAPIId(), mRequestId, code, message));
							} else {
								StoveUtils.showAlert(mContext, "", message);
							}
						}
					}
					
					// Choosing manual login logs out of Facebook; only in module mode is the
					// Activity finished and 39003 "Task canceled" reported.
					@Override
					public void onUnregistManualLogin() {
						// Facebook logoutCallback
						if(!FacebookSdk.isInitialized()) {
							FacebookSdk.sdkInitialize(mContext);
						}
						LoginManager lm = LoginManager.getInstance();
						if(lm != null) {
							lm.logOut();
						}
						if(isLoginModule) {
							if(mContext instanceof Activity) {
								((Activity) mContext).finish();
							}
							StoveNotifier.notifyBaseModel(new BaseResult(Stove.getLoginAPIId(), mRequestId, 39003, "Task canceled"));
						}
					}
				});
			}
		} else {
			JSONObject params = new JSONObject();
			try {
				params.put("withdraw_dt", withdrawalDt);
				// use_ui is false here, since this branch runs only without UI.
				params.put("use_ui", mUseUI);
				params.put("member_id", mMemberId);
				params.put("passwd", mPasswd);
				params.put("login_type", mLoginType);
				params.put("refresh_token", mRefreshToken);
				params.put("is_login_module", isLoginModule);
			} catch (Exception ex) {}
			
			StoveSdk.displayPalmpleUI(mContext, mRequestId, "com.palmple.action.UNREGISTER_CANCEL", params.toString());
		}
	}
	
	/**
	 * Returns the notice info of a join, auto-login or login result, or null for null or any other
	 * type.
	 */
	private NoticeInfo parseNoticeInfo(BaseResult baseResult) {
		NoticeInfo noticeInfo = null;
		
		if(baseResult == null) {
			return noticeInfo;
		}
		
		if(baseResult instanceof JoinResult) {
			JoinResult JoinResult = (JoinResult) baseResult;
			noticeInfo = JoinResult.getNotice_info();
		} else if(baseResult instanceof AutoLoginResult) {
			AutoLoginResult autoLoginResult = (AutoLoginResult) baseResult;
			noticeInfo = autoLoginResult.getNotice_info();
		} else if(baseResult instanceof LoginResult) {
			LoginResult loginResult = (LoginResult) baseResult;
			noticeInfo = loginResult.getNotice_info();
		}
		
		return noticeInfo;
	}
	
    /**
     * 게스트 계정 약관 동의 요청 리스너
     */
    public interface GuestLoginListener {
        /**
         * 계정 생성 시 약관 동의 필요
         */
    	void onNeedAgreeTerms();
    }
}
