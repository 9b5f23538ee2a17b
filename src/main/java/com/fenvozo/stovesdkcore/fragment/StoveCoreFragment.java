/*
 * Base fragment for the SDK's account screens: it holds shared fragment-navigation helpers and
 * runs the auto-login retry, logout, unregister and find-password requests against the server.
 * Each result becomes either an action string sent to the host activity through
 * onFragmentEventListener, or a StoveNotifier callback, after which the host activity is finished.
 * onAttach casts the host activity to the listener, onCreate builds a LoginPresenter in UI mode,
 * and onDestroy destroys the presenter, cancels loads and removes the progress bar. The request
 * methods therefore rely on being called between onCreate and onDestroy while an activity is
 * attached. Two display helpers size a square home layout from the screen metrics.
 */
package com.fenvozo.stovesdkcore.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.android.volley.Response;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.fenvozo.stovesdk.R;
import com.fenvozo.stovesdkcore.StoveDefine;
import com.fenvozo.stovesdkcore.core.StoveNotifier;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.data.StoveLoginInfoManager;
import com.fenvozo.stovesdkcore.data.StoveShare;
import com.fenvozo.stovesdkcore.loader.FindPasswordLoader;
import com.fenvozo.stovesdkcore.loader.LoadManager;
import com.fenvozo.stovesdkcore.loader.LoadTask;
import com.fenvozo.stovesdkcore.loader.LogoutLoader;
import com.fenvozo.stovesdkcore.loader.UnregisterLoader;
import com.fenvozo.stovesdkcore.models.AccountInfo;
import com.fenvozo.stovesdkcore.models.BaseResult;
import com.fenvozo.stovesdkcore.models.ChangeUserModel;
import com.fenvozo.stovesdkcore.models.LoginInfo;
import com.fenvozo.stovesdkcore.models.LoginModel;
import com.fenvozo.stovesdkcore.models.LogoutModel;
import com.fenvozo.stovesdkcore.models.LogoutResult;
import com.fenvozo.stovesdkcore.models.UnregisterModel;
import com.fenvozo.stovesdkcore.models.UnregisterResult;
import com.fenvozo.stovesdkcore.models.UpdateInfo;
import com.fenvozo.stovesdkcore.presenter.LoginPresenter;
import com.fenvozo.stovesdkcore.utils.StoveGson;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveProgress;
import com.fenvozo.stovesdkcore.utils.StoveToast;
import com.fenvozo.stovesdkcore.utils.StoveUtils;

import org.json.JSONObject;

public class StoveCoreFragment extends Fragment {

    /**
     * Log tag passed to StoveLogger for the debug lines written on notice, update and Google
     * sign-out events.
     */
    private final String TAG = StoveCoreFragment.class.getSimpleName();

    /**
     * The host activity cast in onAttach; it must implement onFragmentEventListener, otherwise the
     * cast throws ClassCastException. Every action string (START, NOTICE, UPDATE, BAN, TERMS,
     * CHANGE_PASSWD) goes through it.
     */
    protected onFragmentEventListener listener;

    /**
     * Created in onCreate, so it is null before that and must not be used from onAttach.
     */
    private LoginPresenter mPresenter;

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onAttach(Context context) {
        super.onAttach(context);
        listener = (onFragmentEventListener)getActivity();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        listener = (onFragmentEventListener)activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // UI mode is switched on right away, so requestAutologin in requestUpdateCancel runs with
        // the presenter's UI behaviour enabled.
        mPresenter = new LoginPresenter(getActivity());
        mPresenter.setUseUI(true);
    }

    protected void replaceFragment(int id, Fragment fragment, String tag) {
        // Adds the replacement to the back stack under the given tag, so Back restores the
        // fragment being replaced.
        getFragmentManager().beginTransaction().replace(id, fragment).addToBackStack(tag).commit();
    }

    protected void replaceFragmentWithPopBackStack(int id, Fragment fragment, String tag) {
        // The pop is queued before the new transaction, so the current entry is dropped first.
        // Back then returns to the entry beneath it instead of to the fragment that was just
        // replaced.
        getFragmentManager().popBackStack();
        getFragmentManager().beginTransaction().replace(id, fragment).addToBackStack(tag).commit();
    }

    protected void replaceFragment(int id, Fragment fragment) {
        // No back-stack entry is recorded, so Back cannot return to the replaced fragment.
        getFragmentManager().beginTransaction().replace(id, fragment).commit();
    }

    protected void addFragment(int id, Fragment fragment, String tag) {
        // Uses add rather than replace, so the existing fragment stays in the container underneath
        // the new one.
        getFragmentManager().beginTransaction().add(id, fragment).addToBackStack(tag).commit();
    }

    protected void replaceFragment(Fragment fragment) {
        // Always targets palmple_container and uses the fragment's class simple name as the
        // back-stack tag.
        getFragmentManager().beginTransaction().replace(R.id.palmple_container, fragment).addToBackStack(fragment.getClass().getSimpleName()).commit();
    }

    protected void requestUpdateCancel(final Context context, final String requestId) {
        // Marks the SDK as logged out before anything else. If initialization is missing, the
        // request fails with code 39005 through both a dev toast and the login notifier, and no
        // server call is made.
        Stove.setLogin(false);
        if(!Stove.isInitialize()) {
            StoveToast.showDevToast(context, "Login", 39005, "No Initialized");
            StoveNotifier.notifyLogin(new LoginModel(requestId, 39005, "No Initialized"));
            return;
        }
        // Reruns auto-login and dispatches on return_code: 0 success, 11239 dormant, 10172
        // withdrawn, 10122 permanent ban; any other code shows a dialog.
        mPresenter.requestAutologin(false, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The spinner is removed before branching, so every outcome below starts without a
                // progress bar.
                StoveProgress.destroyProgressBar();
                AccountInfo accountInfo = null;
                // optInt yields 0 when return_code is absent, so a response without it takes the
                // success branch.
                final int return_code = response.optInt("return_code");
                final String return_message = response.optString("return_message");
                // account_info is optional; it is parsed with Gson only when present, and
                // otherwise accountInfo stays null.
                JSONObject tmp = response.optJSONObject("account_info");
                if(tmp != null) {
                    accountInfo = StoveGson.gson.fromJson(tmp.toString(), AccountInfo.class);
                }
                if(return_code == 0) { // 자동로그인 성공인 경우
                    // A successful response carrying no account info sends the host to the START
                    // action instead of completing the login.
                    if (accountInfo == null) {
                        listener.onReceive(requestId, "com.palmple.action.START", null);
                        return;
                    }
                    // expires_in must be a numeric string, because Long.parseLong throws
                    // NumberFormatException on anything else, including the empty string optString
                    // returns.
                    mPresenter.saveLoginInfo(accountInfo, Long.parseLong(response.optString("expires_in")), response.optString("access_token"), response.optString("refresh_token"));
                    // Notices and required updates take priority. The password-policy check runs
                    // only when checkNotice sent nothing, then the first-play terms check, and
                    // only then is the login reported.
                    if (!checkNotice(requestId, response)) {
                        // A password-policy value of "N" wins even for a first-time player, so the
                        // terms screen is not reached in that case.
                        if ("N".equals(accountInfo.getPwd_policy_yn())) {
                            listener.onReceive(requestId, "com.palmple.action.CHANGE_PASSWD", null);
                        } else if ("Y".equals(accountInfo.getGame_first_play_yn())) {
                            listener.onReceive(requestId, "com.palmple.action.TERMS", null);
                        } else {
                            notifyLogin(context, requestId, return_code, return_message, accountInfo);
                        }
                    }
                } else if(return_code == 11239) { // 휴면 계정인 경우
                    // Without account info the dormant-account dialog receives -1 as the member
                    // number.
                    long member_no = (accountInfo != null)? accountInfo.getMember_no() : -1;
                    String access_token = response.optString("access_token");
                    // On a successful wake-up (code 0) the whole flow reruns recursively.
                    // Otherwise the message is shown unless the code is 39003 or the message is
                    // empty, and the user is logged out of Facebook.
                    StoveUtils.showSleepAccountAlert(getActivity(), member_no, access_token, true, return_message, new StoveUtils.OnSleepAccountListener() {
                        @Override
                        public void onAwake(int return_code, String return_message) {
                            if(return_code == 0) { // 휴면해제 성공
                                requestUpdateCancel(context, requestId);
                            } else {
                                if(return_code != 39003 && !TextUtils.isEmpty(return_message)) {
                                    StoveUtils.showAlert(context, "", return_message);
                                }
                                if(!FacebookSdk.isInitialized()) {
                                    // The Facebook SDK is initialized on demand so that
                                    // LoginManager can be used for the logout below.
                                    FacebookSdk.sdkInitialize(getContext().getApplicationContext());
                                }
                                LoginManager manager = LoginManager.getInstance();
                                if (manager != null)
                                    manager.logOut();
                            }
                        }
                    });
                } else if(return_code == 10172) { // 탈퇴 계정인 경우
                    // Unlike the dormant branch, this branch falls back to the SDK's stored member
                    // number rather than -1.
                    long member_no = (accountInfo != null)? accountInfo.getMember_no() : Stove.getMemberNo();
                    String withdrawal_dt = response.optString("withdrawal_dt");
                    String token = response.optString("access_token");
                    StoveUtils.showUnregisterAccountAlert(getActivity(), member_no, token, requestId, withdrawal_dt, new StoveUtils.OnUnregistAccountListener() {
                        @Override
                        public void onUnregistCancel(int return_code, String return_message) {
                            if(return_code == 0) { // 탈퇴계정 복구 성공한 경우
                                // A successful account recovery reruns the auto-login from the
                                // start.
                                requestUpdateCancel(context, requestId);
                            } else {
                                // A failed recovery is reported through notifyLogin with null
                                // account info, so listeners receive only the code and message and
                                // the activity stays open.
                                notifyLogin(getContext(), requestId, return_code, return_message, null);
                            }
                        }
                        @Override
                        public void onUnregistManualLogin() {
                            // Choosing manual login only logs out of Facebook; no login result is
                            // reported from here.
                            if(!FacebookSdk.isInitialized()) {
                                FacebookSdk.sdkInitialize(context);
                            }
                            LoginManager manager = LoginManager.getInstance();
                            if (manager != null)
                                manager.logOut();
                        }
                    });
                } else if(return_code == 10122) { // 영구 정지
                    // Sends the BAN action with the notice_info object, which may be null if the
                    // response lacks it.
                    listener.onReceive(requestId, "com.palmple.action.BAN", response.optJSONObject("notice_info"));
                } else {
                    // Any other code shows a non-cancelable dialog with the server message and
                    // notifies no listener.
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage(return_message);
                    builder.setCancelable(false);
                    builder.setPositiveButton(R.string.register_ui_button_confirm, null);
                    builder.show();
                }
            }
        });
    }

    /**
     * Returns true only when it handed something to the listener. notice_info always wins over
     * update_info, and an update is shown when it is required, or when it is optional and the user
     * has not already cancelled it. For example, update_code set to optional with the cancel state
     * on returns false.
     */
    protected boolean checkNotice(String requestId, JSONObject jsonObject) {
        JSONObject notice = jsonObject.optJSONObject("notice_info");
        if(notice != null) {
            StoveLogger.d(TAG, "NoticeMessage!!");
            listener.onReceive(requestId, "com.palmple.action.NOTICE", notice);
            return true;
        }
        JSONObject update = jsonObject.optJSONObject("update_info");
        if(update != null) {
            // A missing update_code reads as 0.
            int update_code = update.optInt("update_code");
            if(update_code == StoveDefine.STOVE_UPDATE_TYPE_REQUIRED || (update_code == StoveDefine.STOVE_UPDATE_TYPE_OPTIONAL && !Stove.getUpdateCancelState())) {
                StoveLogger.d(TAG, "UpdateMessage!!");
                listener.onReceive(requestId, "com.palmple.action.UPDATE", update);
                return true;
            }
        }
        return false;
    }

    protected void requestLogout(final Context context, final String requestId) {
        // The spinner is created here and removed in both loader callbacks.
        StoveProgress.createProgressBar(context, false);
        LoadManager.startLoad(new LogoutLoader(context, new LoadTask.OnLoadListener<LogoutResult>() {
            @Override
            public void onLoadSuccess(LogoutResult result) {
                StoveProgress.destroyProgressBar();
                // If no account is stored, the method returns without clearing state, notifying or
                // finishing, leaving the activity on screen.
                if(Stove.getAccountInfo() == null) return;
                // Google Play account: sign out of Google as well
                if(Stove.getAccountType() == StoveDefine.STOVE_ACCOUNT_TYPE_GOOGLE) {
                    // The Google sign-out is asynchronous and only logged; local logout continues
                    // without waiting for it.
                    GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build();
                    GoogleSignInClient googleSignInClient = GoogleSignIn.getClient(context, gso);
                    googleSignInClient.signOut().addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            StoveLogger.d(TAG, "Google SignOut, onComplete()");
                        }
                    });
                }
                // Local SDK state is cleared before listeners are told, and the result is reported
                // as code 0 with "Success".
                Stove.afterLogout(context);
                StoveToast.showDevToast(context, "Logout", 0, "Success");
                StoveNotifier.notifyLogout(new LogoutModel(requestId, 0, "Success"));
                // The activity is finished only when it is still attached and not already
                // finishing.
                if(getActivity() != null && !getActivity().isFinishing())
                    getActivity().finish();
            }

            @Override
            public void onLoadFail(int code, String message) {
                StoveProgress.destroyProgressBar();
                // On loader failure the loader's message is shown in a modal dialog and the
                // activity stays open.
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(message);
                builder.setCancelable(false);
                builder.setPositiveButton(R.string.register_ui_button_confirm, null);
                builder.show();
            }
        }));
    }

    protected void requestUnregister(final Context context, final String requestId) {
        StoveProgress.createProgressBar(context, false);
        // Mirrors requestLogout, but the loader's result carries a server code that decides
        // between cleanup and an error dialog.
        LoadManager.startLoad(new UnregisterLoader(context, 0, new LoadTask.OnLoadListener<UnregisterResult>() {
            @Override
            public void onLoadSuccess(UnregisterResult result) {
                StoveProgress.destroyProgressBar();
                // A null result is treated as a network failure and shown as "Network Error".
                if (result != null) {
                    int return_code = result.getReturn_code();
                    String return_message = result.getReturn_message();
                    if (result.getReturn_code() == 0) {
                        // Success with no stored account returns silently, as in logout.
                        if (Stove.getAccountInfo() == null) return;
                        // Google Play account: sign out of Google as well
                        if (Stove.getAccountType() == StoveDefine.STOVE_ACCOUNT_TYPE_GOOGLE) {
                            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build();
                            GoogleSignInClient googleSignInClient = GoogleSignIn.getClient(context, gso);
                            googleSignInClient.signOut().addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(@NonNull Task<Void> task) {
                                    StoveLogger.d(TAG, "Google SignOut, onComplete()");
                                }
                            });
                        }
                        Stove.afterLogout(context);
                        // Unlike logout, the toast and notifier carry the server's own code and
                        // message.
                        StoveToast.showDevToast(context, "Unregister", return_code, return_message);
                        StoveNotifier.notifyUnregister(new UnregisterModel(requestId, return_code, return_message));
                        if(getActivity() != null && !getActivity().isFinishing())
                            getActivity().finish();
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setMessage(return_message);
                        builder.setCancelable(false);
                        builder.setPositiveButton(R.string.register_ui_button_confirm, null);
                        builder.show();
                    }
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage("Network Error");
                    builder.setCancelable(false);
                    builder.setPositiveButton(R.string.register_ui_button_confirm, null);
                    builder.show();
                }
            }

            @Override
            public void onLoadFail(int code, String message) {
                StoveProgress.destroyProgressBar();
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(message);
                builder.setCancelable(false);
                builder.setPositiveButton(R.string.register_ui_button_confirm, null);
                builder.show();
            }
        }));
    }

    protected void requestFindPassword(final Context context, final String email, LoadTask.OnLoadListener<BaseResult> onLoadListener) {
        // The spinner is created here but never removed, so the caller's onLoadListener must call
        // StoveProgress.destroyProgressBar in its callbacks.
        StoveProgress.createProgressBar(getActivity(), false);
        LoadManager.startLoad(new FindPasswordLoader(context, email, onLoadListener));
    }

    /**
     * Reports a login or change-user result. With null account info only the code and message are
     * sent and the activity stays open. Otherwise tokens and login history are saved, a LoginInfo
     * is built, listeners receive it with update and character info, and the activity is finished.
     */
    protected void notifyLogin(final Context context, final boolean isChangeUser, final String requestId, int return_code, String return_message, final AccountInfo accountInfo) {
        // Update info is read up front but attached only on the path that has account info.
        UpdateInfo updateInfo = Stove.getUpdateInfo();
        if(accountInfo == null) {
            StoveToast.showDevToast(context, (isChangeUser)? "Change User" : "Login", return_code, return_message);
            if(isChangeUser)
                StoveNotifier.notifyBaseModel(new ChangeUserModel(requestId, return_code, return_message));
            else
                StoveNotifier.notifyLogin(new LoginModel(requestId, return_code, return_message));
        } else {
            // The refresh token and account type are persisted for every account type before the
            // per-type handling below.
            StoveShare.setLoginRefreshToken(context, accountInfo.getRefresh_token());
            StoveShare.setLoginType(context, accountInfo.getAccount_type());

            LoginInfo loginInfo = new LoginInfo();
            loginInfo.setAccountType(accountInfo.getAccount_type());

            // Types 1, 2, 3, 6, 9 and 10 are added to the recent-login list. Type 0 (guest)
            // instead stores its refresh token separately, and any other type does neither.
            switch (accountInfo.getAccount_type()) {
                case 1:
                case 2:
                case 9:
                case 6:
                case 10:
                case 3:
                    StoveLoginInfoManager.addRecentLoginInfo(getActivity(), accountInfo, true);
                    break;
                case 0: // guest
                    StoveShare.setGuestRefreshToken(context, accountInfo.getRefresh_token());
            }

            // A null or empty member ID is normalized to "" so listeners never receive null for
            // it.
            if(TextUtils.isEmpty(accountInfo.getMemberId())) {
                loginInfo.setMemberId("");
            } else {
                loginInfo.setMemberId(accountInfo.getMemberId());
            }
            loginInfo.setMemberNo(accountInfo.getMember_no());
            loginInfo.setNickname(accountInfo.getAccount_nickname());
            loginInfo.setProfileImgUrl(accountInfo.getProfile_img_url());
            loginInfo.setGame_access_token(accountInfo.getGame_access_token());
            loginInfo.setEmail(accountInfo.getEmail());
            loginInfo.setEmail_verify_yn(accountInfo.getEmail_verify_yn());
            loginInfo.setPerson_verify_yn(accountInfo.getPerson_verify_yn());
            loginInfo.setCountry_cd(accountInfo.getCountry_cd());

            StoveToast.showDevToast(context, (isChangeUser)? "Change User" : "Login", return_code, return_message);
            if(isChangeUser)
                StoveNotifier.notifyBaseModel(new ChangeUserModel(requestId, return_code, return_message, loginInfo, updateInfo, Stove.getCharacterInfoList()));
            else
                StoveNotifier.notifyLogin(new LoginModel(requestId, return_code, return_message, loginInfo, updateInfo, Stove.getCharacterInfoList()));
            // The host is finished only after the notifier has been called, so listeners receive
            // the result first.
            if(getActivity() != null && !getActivity().isFinishing())
                getActivity().finish();
        }
    }

    protected void notifyLogin(final Context context, final String requestId, int return_code, String return_message, final AccountInfo accountInfo) {
        // Plain-login shortcut that always reports a LoginModel rather than a ChangeUserModel.
        notifyLogin(context, false, requestId, return_code, return_message, accountInfo);
    }

    protected boolean isNowLandscape() {
        // Landscape means width strictly greater than height; a square display counts as portrait.
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        if (metrics.widthPixels > metrics.heightPixels)
            return true;
        else
            return false;
    }

    protected void setHomeLayoutSize(RelativeLayout homeLayout){
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // Uses the shorter screen side minus 11%, truncated to an int. For example, a 1080x1920
        // portrait screen gives 1080 - 118.8 = 961.2, so 961 pixels.
        int defaultLength = 0;
        if(isNowLandscape())
            defaultLength = (int) (metrics.heightPixels - metrics.heightPixels * 0.11);
        else
            defaultLength = (int) (metrics.widthPixels - metrics.widthPixels * 0.11);

        // The layout becomes a centered square, which needs homeLayout's parent to be a
        // FrameLayout for these params to apply.
        homeLayout.setLayoutParams(new FrameLayout.LayoutParams(defaultLength, defaultLength, Gravity.CENTER));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only delegates to the superclass; results are not handled in this class.
        super.onActivityResult(requestCode, resultCode, data);
    }

    protected void finish() {
        // Finishes the host immediately when possible. Otherwise it retries once after 1000 ms on
        // the main looper, and if the activity is still missing or finishing then, nothing
        // happens.
        if(getActivity() != null && !getActivity().isFinishing())
            getActivity().finish();
        else
        {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(getActivity() != null && !getActivity().isFinishing())
                        getActivity().finish();
                }
            }, 1000);
        }
    }

    @Override
    public void onDestroy() {
        // Teardown runs before super.onDestroy: the presenter is destroyed, LoadManager is asked
        // to cancel, and any spinner left by an interrupted request is removed.
        mPresenter.destroy();
        LoadManager.cancel();
        StoveProgress.destroyProgressBar();
        super.onDestroy();
    }

    /**
     * Callback the host activity implements. In this class type is one of the com.palmple.action
     * strings, and data is either a JSONObject or null.
     */
    public interface onFragmentEventListener {
        void onReceive(String requestId, String type, Object data);
    }
}
