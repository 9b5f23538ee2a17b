/*
 * Runs the sign-up and account-transfer flows. It sends form-style requests through the shared
 * Volley queue and acts on the JSON answers. The two registration calls hand success to a listener
 * the caller supplies. The transfer calls keep their working state in the StoveTransfer singleton:
 * saveTransferInfo fills it, requestCharacterOverwriteCheck and requestTransferCheck read it to
 * pick the next fragment or call, and requestCharacterOverwrite and requestTransfer turn it into a
 * saved login. Each callback defined here first dismisses the progress bar shown before queueing,
 * then ends in an alert or, in module transfer mode without UI, in a StoveNotifier result followed
 * by closing the host activity.
 */
package com.fenvozo.stovesdkcore.presenter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.fenvozo.stovesdk.R;
import com.fenvozo.stovesdk.api.StoveSdk;
import com.fenvozo.stovesdk.fragment.ConnectCharacterOverwriteFragment;
import com.fenvozo.stovesdk.fragment.ConnectCharacterTransferFragment;
import com.fenvozo.stovesdk.fragment.ConnectOverwriteFragment;
import com.fenvozo.stovesdk.fragment.LoadAccountFragment;
import com.fenvozo.stovesdk.manager.RequestManager;
import com.fenvozo.stovesdkcore.FeedBridge;
import com.fenvozo.stovesdkcore.StoveDefine;
import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.core.StoveNotifier;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.data.StoveFile;
import com.fenvozo.stovesdkcore.data.StoveShare;
import com.fenvozo.stovesdkcore.data.StoveTransfer;
import com.fenvozo.stovesdkcore.models.AccountInfo;
import com.fenvozo.stovesdkcore.models.BaseResult;
import com.fenvozo.stovesdkcore.models.CharacterInfoList;
import com.fenvozo.stovesdkcore.models.LoginInfo;
import com.fenvozo.stovesdkcore.models.RegisterModel;
import com.fenvozo.stovesdkcore.models.online.OnlineSetting;
import com.fenvozo.stovesdkcore.utils.JSONUtil;
import com.fenvozo.stovesdkcore.utils.StoveGson;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveProgress;
import com.fenvozo.stovesdkcore.utils.StoveSimpleCrypto;
import com.fenvozo.stovesdkcore.utils.StoveToast;
import com.fenvozo.stovesdkcore.utils.StoveUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reuses state inherited from LoginPresenter: mContext, mRequestId, mMemberId, mLoginType,
 * isLoginModule, isTransfer and mTransferModuleUseUI, plus the saveLoginInfo overloads. The
 * methods read these fields, not parameters, to decide whether a result becomes an alert, a
 * notification or a new screen, so those fields must be set before any request here is started.
 */
public class RegisterPresenter extends LoginPresenter {
    /**
     * Serves three roles: log tag, tag on every Volley request queued here, and fragment tag on
     * each replace. Because all requests share it, the queue can cancel them as one group by this
     * tag.
     */
    private static final String TAG = "RegisterPresenter";

    /**
     * The activity is passed up unchanged. The fragment-switching callbacks later cast it to
     * FragmentActivity, so those paths need a FragmentActivity host.
     */
    public RegisterPresenter(Activity context) {
        super(context);
    }

    /**
     * Posts the entered member ID and password to the valid-register endpoint with join_type fixed
     * at 1, along with the market game ID and device info. Success handling, including dismissing
     * the progress bar, belongs entirely to the caller's listener. The error listener below
     * handles only transport failures.
     */
    public void requestValidRegister(String ageted, String password, Response.Listener<JSONObject> listener) {
        // An empty or null ID or password returns before any request or progress bar is created,
        // so neither listener is ever called in that case.
        if (TextUtils.isEmpty(ageted) || TextUtils.isEmpty(password)) {
            return;
        }

        final Bundle bundle = new Bundle();

        // 마켓 정보
        bundle.putString("market_game_id", OnlineSetting.getInstance().getMarketGameId());

        // 가입 유형
        bundle.putInt("join_type", 1);

        // 유저가 입력한 스토브 회원 ID
        bundle.putString("member_id", ageted);

        // 유저가 입력한 패스워드
        bundle.putString("password", password);

        // 디바이스 정보
        bundle.putBundle("device_info", StoveUtils.getBundleDeviceInfo(mContext));

        // 요청을 보낸다.
        JsonObjectRequest request = StoveUtils.newStoveRequest(mContext, JsonObjectRequest.Method.POST, StoveURL.STOVE_SERVER_API_VALID_REGISTER,
                bundle, listener,
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // The progress bar shown before queueing is dismissed here on failure
                        // only. On success this class never dismisses it; that is left to the
                        // passed listener.
                        StoveProgress.destroyProgressBar();
                        StoveLogger.w(TAG, "Valid Register Error...", error);

                        // 알림창 처리
                        AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
                        // Only a generic network message with a plain OK button is shown. No
                        // StoveNotifier result is sent on this path, so module callers learn of
                        // the failure only through the dialog.
                        alert.setMessage(R.string.common_ui_label_networkcontents);
                        alert.setPositiveButton(android.R.string.ok, null);
                        alert.show();
                    }
                });
        // newStoveRequest can return null. Then nothing is queued and no progress bar appears, so
        // neither listener will run and the caller gets no signal.
        if (request != null) {
            StoveProgress.createProgressBar(mContext, false);
            // Tagged before queueing so the request can still be cancelled by TAG while it is
            // pending.
            request.setTag(TAG);

            // Volley Library
            RequestManager.getInstance(mContext).addToRequestQueue(request);
        }
    }

    /**
     * Copies a successful login response into the transfer singleton. A return_code other than 0
     * stores nothing, and a missing code reads as -1, which stores nothing either. The character
     * list and expiry are not touched by this overload.
     */
    public void saveTransferInfo(JSONObject jsonObject) {
        int return_code = jsonObject.optInt("return_code", -1);
        if (return_code == 0) {
            // account_info is parsed into AccountInfo with Gson only when it is present.
            // access_token is stored either way, falling back to optString's default when the key
            // is absent.
            JSONObject accountJson = jsonObject.optJSONObject("account_info");
            if (accountJson != null) {
                AccountInfo accountInfo = StoveGson.gson.fromJson(accountJson.toString(), AccountInfo.class);
                StoveTransfer.getInstance().setAccountInfo(accountInfo);
            }
            StoveTransfer.getInstance().setAccessToken(jsonObject.optString("access_token"));
        }
    }

    /**
     * Stores all four transfer values together, but only when an account and a non-empty connect
     * token are given; otherwise the singleton keeps whatever it held before. The list and
     * expires_in are stored as passed, including null. Both requestCharacterOverwrite overloads
     * later call longValue() on the stored expiry, so it must be non-null by then.
     */
    public void saveTransferInfo(AccountInfo accountInfo, ArrayList<CharacterInfoList> characterInfoList, String connectToken, Long expires_in) {
        if (accountInfo == null || TextUtils.isEmpty(connectToken)) {
            return;
        }
        StoveTransfer.getInstance().setCharacterInfoList(characterInfoList);
        StoveTransfer.getInstance().setAccountInfo(accountInfo);
        StoveTransfer.getInstance().setAccessToken(connectToken);
        StoveTransfer.getInstance().setExpiresIn(expires_in);
    }

    /**
     * Asks the server whether the current session's character can be moved onto the transfer
     * account. The source side is the current session from Stove and the target side is the token
     * saved earlier by saveTransferInfo. On success it opens one of two fragments, picked by
     * whether the target account already lists characters. Each fragment receives the server's
     * value object plus the presenter flags as arguments.
     */
    public void requestCharacterOverwriteCheck() {

        final Bundle bundle = new Bundle();

        bundle.putString("game_id", OnlineSetting.getInstance().getGameId());
        bundle.putString("world_id", Stove.getWorld_id());
        bundle.putString("market_game_id", OnlineSetting.getInstance().getMarketGameId());
        // The source token comes from the live session and the target token from StoveTransfer, so
        // saveTransferInfo should have run first. Otherwise the target token sent is whatever the
        // singleton happens to hold.
        bundle.putString("source_user_access_token", Stove.getAccessToken(mContext));
        bundle.putString("target_user_access_token", StoveTransfer.getInstance().getAccessToken());

        bundle.putLong("source_character_no", Stove.getNickNameNo());
        // The target character number is 0 at this stage. requestCharacterOverwrite later sends
        // the nickname_no from each side's bundle.
        bundle.putLong("target_character_no", 0L);

        JsonObjectRequest request = StoveUtils.newStoveRequest(mContext, StoveURL.STOVE_SERVER_API_MEMBER_CHARACTER_OVERWRITE_CHECK, bundle, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                StoveProgress.destroyProgressBar();
                // Read through StoveUtils.getResultCode, while the link-account calls further down
                // read return_code directly with optInt.
                int return_code = StoveUtils.getResultCode(response);
                if (return_code == 0) {
                    // This bundle shadows the outer request bundle; it becomes the next fragment's
                    // arguments.
                    Bundle bundle = null;
                    try {
                        FragmentActivity fActivity = (FragmentActivity) mContext;
                        // response.get throws JSONException when value is missing, and the
                        // FragmentActivity cast throws ClassCastException for a plain Activity
                        // host. Both land in the catch below before any fragment is shown.
                        bundle = JSONUtil.getJsonToBundle((JSONObject) response.get("value"));

                        // These flags are copied into the arguments so the next fragment continues
                        // in the same delivery mode, and palmple_requestid carries mRequestId
                        // forward.
                        bundle.putBoolean("stove_is_module_menu", isLoginModule);
                        bundle.putString("palmple_requestid", mRequestId);
                        bundle.putBoolean("stove_transfer", isTransfer);
                        bundle.putBoolean("stove_module_ui_transfer", mTransferModuleUseUI);

                        // value is read a second time to get the list; if it were missing, the get
                        // above would already have thrown.
                        JSONArray jsonArray = ((JSONObject) response.get("value")).optJSONArray("target_character_info_list");
                        // A missing or empty target_character_info_list opens
                        // ConnectCharacterTransferFragment; one or more entries open
                        // ConnectCharacterOverwriteFragment. For example, [] or no key gives the
                        // transfer fragment, while a list with one character gives the overwrite
                        // fragment.
                        if (jsonArray == null || jsonArray.length() == 0) {
                            // Fragment 교체
                            ConnectCharacterTransferFragment characterTransferFragment = new ConnectCharacterTransferFragment();
                            characterTransferFragment.setArguments(bundle);
                            // replace plus addToBackStack(null) means the back button restores the
                            // previous screen in palmple_container instead of closing the
                            // activity.
                            fActivity.getSupportFragmentManager()
                                    .beginTransaction()
                                    .replace(R.id.palmple_container, characterTransferFragment, TAG)
                                    .addToBackStack(null)
                                    .commit();
                        } else {
                            // Fragment 교체
                            ConnectCharacterOverwriteFragment characterOverwriteFragment = new ConnectCharacterOverwriteFragment();
                            characterOverwriteFragment.setArguments(bundle);
                            fActivity.getSupportFragmentManager()
                                    .beginTransaction()
                                    .replace(R.id.palmple_container, characterOverwriteFragment, TAG)
                                    .addToBackStack(null)
                                    .commit();

                        }
                    } catch (Exception e) {
                        // Outside module transfer mode a parse or cast failure is only logged. No
                        // alert is shown and the activity stays open with its progress bar already
                        // gone.
                        Log.e(TAG, "link_account Json Parsing Error...", e);
                        if (isLoginModule && isTransfer) {
                            // Result code -1 with message Fail marks a local failure here, while
                            // the rejection branch below forwards the server's own code.
                            BaseResult baseResult = new BaseResult(36, mRequestId, -1, "Fail");
                            StoveNotifier.notifyBaseModel(baseResult);
                            if (mContext instanceof Activity) {
                                // The local shadows the field so the cast Activity is used
                                // directly. finish is skipped when the activity is already
                                // finishing.
                                Activity mContext = (Activity) RegisterPresenter.this.mContext;
                                if (!mContext.isFinishing()) {
                                    mContext.finish();
                                }
                            }
                        }
                    }
                } else {
                    // Server rejection path. In module transfer mode with UI, the server message
                    // appears in an alert. Without UI, the server's return_code and message go to
                    // StoveNotifier and the activity closes. Outside module transfer mode, only
                    // the alert is shown.
                    if (isLoginModule && isTransfer) {
                        if (mTransferModuleUseUI) {
                            StoveUtils.showAlert(mContext, "", StoveUtils.getResultMessage(response));
                        } else {
                            BaseResult baseResult = new BaseResult(36, mRequestId, return_code, StoveUtils.getResultMessage(response));
                            StoveNotifier.notifyBaseModel(baseResult);
                            if (mContext instanceof Activity) {
                                Activity mContext = (Activity) RegisterPresenter.this.mContext;
                                if (!mContext.isFinishing()) {
                                    mContext.finish();
                                }
                            }
                        }
                    } else {
                        StoveUtils.showAlert(mContext, "", StoveUtils.getResultMessage(response));
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // Transport failure: the progress bar goes first, then the same three-way split as
                // a server rejection, except that no server message exists.
                StoveProgress.destroyProgressBar();
                StoveLogger.w(TAG, "Valid Register Error...", error);

                if (isLoginModule && isTransfer) {
                    if (mTransferModuleUseUI) {
                        AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
                        alert.setMessage(R.string.common_ui_label_networkcontents);
                        alert.setPositiveButton(android.R.string.ok, null);
                        alert.show();
                    } else {
                        // Without a server reply there is no return code, so 39001 with Network
                        // Error is reported in its place.
                        BaseResult baseResult = new BaseResult(36, mRequestId, 39001, "Network Error");
                        StoveNotifier.notifyBaseModel(baseResult);
                        if (mContext instanceof Activity) {
                            Activity mContext = (Activity) RegisterPresenter.this.mContext;
                            if (!mContext.isFinishing()) {
                                mContext.finish();
                            }
                        }
                    }
                } else {
                    // Outside module transfer mode a transport failure shows only the generic
                    // network alert and leaves the activity open.
                    AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
                    alert.setMessage(R.string.common_ui_label_networkcontents);
                    alert.setPositiveButton(android.R.string.ok, null);
                    alert.show();
                }
            }
        });

        if (request != null) {
            StoveProgress.createProgressBar(mContext, false);
            request.setTag(TAG);

            // Volley Library
            RequestManager.getInstance(mContext).addToRequestQueue(request);
        }

    }

    /**
     * Performs the character overwrite between the two sides described by the bundles. sBundle
     * supplies sourceAccessToken and nickname_no, and tBundle supplies targetAccessToken and
     * nickname_no. On success it merges the overwritten character into the transfer character list
     * and saves the transfer account as the login. It then clears guest tokens and shows a success
     * dialog that cannot be cancelled. Its OK button either opens the terms UI or reports success
     * and closes the activity.
     */
    public void requestCharacterOverwrite(Bundle sBundle, Bundle tBundle){

        final Bundle bundle = new Bundle();

        bundle.putString("game_id", OnlineSetting.getInstance().getGameId());
        bundle.putString("world_id", Stove.getWorld_id());
        bundle.putString("market_game_id", OnlineSetting.getInstance().getMarketGameId());
        bundle.putString("source_user_access_token", sBundle.getString("sourceAccessToken"));
        bundle.putString("target_user_access_token", tBundle.getString("targetAccessToken"));
        // Bundle.getInt returns 0 when nickname_no is absent or stored under another type. A
        // missing key therefore sends character number 0 instead of failing.
        bundle.putInt("source_character_no", sBundle.getInt("nickname_no"));
        bundle.putInt("target_character_no", tBundle.getInt("nickname_no"));

        // 요청을 보낸다.
        JsonObjectRequest request = StoveUtils.newStoveRequest(mContext,  StoveURL.STOVE_SERVER_API_MEMBER_CHARACTER_OVERWRITE,
                bundle, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(final JSONObject jsonResult) {

                        // Dismissed before any branch so every outcome below starts with the
                        // progress bar gone.
                        StoveProgress.destroyProgressBar();

                        int return_code = StoveUtils.getResultCode(jsonResult);
                        if (return_code == 0) {

                            // The file-stored guest refresh token is removed only when it matches
                            // the session's refresh token, ignoring case; a different stored token
                            // is kept.
                            if (Stove.getRefreshToken().equalsIgnoreCase(StoveFile.getGuestRefreshToken())) {
                                StoveFile.removeGuestRefreshToken();
                            }

                            // Without a transfer account there is nothing to save as the login.
                            // The server's success is then reported like a network failure, and
                            // the method returns before the login state changes.
                            AccountInfo accountInfo = StoveTransfer.getInstance().getAccountInfo();
                            if (accountInfo == null) {
                                if (isLoginModule && isTransfer) {
                                    if (mTransferModuleUseUI) {
                                        AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
                                        alert.setMessage(R.string.common_ui_label_networkcontents);
                                        alert.setPositiveButton(android.R.string.ok, null);
                                        alert.show();
                                    } else {
                                        BaseResult baseResult = new BaseResult(36, mRequestId, 39001, "Network Error");
                                        StoveNotifier.notifyBaseModel(baseResult);
                                        if (mContext instanceof Activity) {
                                            Activity mContext = (Activity) RegisterPresenter.this.mContext;
                                            if (!mContext.isFinishing()) {
                                                mContext.finish();
                                            }
                                        }
                                    }
                                } else {
                                    AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
                                    alert.setMessage(R.string.common_ui_label_networkcontents);
                                    alert.setPositiveButton(android.R.string.ok, null);
                                    alert.show();
                                }
                                return;
                            }

                            // The connect token comes from the transfer singleton and the refresh
                            // token from the transfer account; neither is taken from this
                            // response.
                            String connectToken = StoveTransfer.getInstance().getAccessToken();
                            String refreshToken = StoveTransfer.getInstance().getAccountInfo().getRefresh_token();

                            // Starts empty. If nothing below adds an entry, an empty list is
                            // passed to saveLoginInfo and to the result models.
                            ArrayList<CharacterInfoList> characterInfoList = new ArrayList<>();

                            // With no stored characters, the list is built only from
                            // value.overwrite_character_info. If that object is missing, the list
                            // stays empty.
                            if (StoveTransfer.getInstance().getCharacterInfoList() == null || StoveTransfer.getInstance().getCharacterInfoList().size() == 0) {

                                CharacterInfoList characterInfo = new CharacterInfoList();
                                if(jsonResult.has("value")) {
                                    JSONObject overwriteCharacterInfo = jsonResult.optJSONObject("value").optJSONObject("overwrite_character_info");
                                    if (overwriteCharacterInfo != null) {
                                        characterInfo.setNickname(overwriteCharacterInfo.optString("nickname"));
                                        characterInfo.setNickname_no(overwriteCharacterInfo.optLong("nickname_no"));
                                        // Each opt call has a default, so missing string fields
                                        // become empty strings and missing numbers become 0
                                        // instead of throwing.
                                        characterInfo.setWorld_id(overwriteCharacterInfo.optString("world_id", ""));
                                        characterInfo.setChannel_id(overwriteCharacterInfo.optString("channel_id", ""));
                                        characterInfo.setProfile_img_url(overwriteCharacterInfo.optString("profile_img_url", ""));
                                        characterInfo.setGame_id(overwriteCharacterInfo.optString("game_id", ""));
                                        characterInfo.setReg_dt(overwriteCharacterInfo.optLong("reg_dt"));
                                        characterInfo.setUpt_dt(overwriteCharacterInfo.optLong("upt_dt"));

                                        characterInfoList.add(characterInfo);
                                    }
                                }
                            } else {

                                // With stored characters, the entry for the current world is
                                // updated from the response, or a new entry is appended when no
                                // entry matches.
                                characterInfoList = StoveTransfer.getInstance().getCharacterInfoList();
                                if (characterInfoList != null && characterInfoList.size() > 0 && jsonResult.has("value")) {
                                    boolean isChange = false;
                                    // Only the first entry whose world_id equals the current world
                                    // is considered, and the loop stops there even if the response
                                    // has no overwrite info. Example: with stored worlds w1 and w2
                                    // and current world w2, the second entry is overwritten and
                                    // the list keeps two entries. With current world w3 nothing
                                    // matches, so one new entry is appended, giving three.
                                    for (CharacterInfoList characterInfo : characterInfoList) {
                                        if (characterInfo.getWorld_id().equals(Stove.getWorld_id())) {
                                            JSONObject overwriteCharacterInfo = jsonResult.optJSONObject("value").optJSONObject("overwrite_character_info");
                                            if (overwriteCharacterInfo != null) {
                                                characterInfo.setNickname(overwriteCharacterInfo.optString("nickname"));
                                                characterInfo.setNickname_no(overwriteCharacterInfo.optLong("nickname_no"));
                                                characterInfo.setWorld_id(overwriteCharacterInfo.optString("world_id", ""));
                                                characterInfo.setChannel_id(overwriteCharacterInfo.optString("channel_id", ""));
                                                characterInfo.setProfile_img_url(overwriteCharacterInfo.optString("profile_img_url", ""));
                                                characterInfo.setGame_id(overwriteCharacterInfo.optString("game_id", ""));
                                                characterInfo.setReg_dt(overwriteCharacterInfo.optLong("reg_dt"));
                                                characterInfo.setUpt_dt(overwriteCharacterInfo.optLong("upt_dt"));

                                                isChange = true;
                                            }
                                            break;
                                        }
                                    }

                                    // isChange stays false in two cases: when no world matched,
                                    // and when a world matched but the overwrite info was absent.
                                    // In the second case the re-read below is also null, so
                                    // nothing is appended.
                                    if (!isChange) {
                                        JSONObject overwriteCharacterInfo = jsonResult.optJSONObject("value").optJSONObject("overwrite_character_info");
                                        if (overwriteCharacterInfo != null) {
                                            CharacterInfoList characterInfo = new CharacterInfoList();

                                            characterInfo.setNickname(overwriteCharacterInfo.optString("nickname"));
                                            characterInfo.setNickname_no(overwriteCharacterInfo.optLong("nickname_no"));
                                            characterInfo.setWorld_id(overwriteCharacterInfo.optString("world_id", ""));
                                            characterInfo.setChannel_id(overwriteCharacterInfo.optString("channel_id", ""));
                                            characterInfo.setProfile_img_url(overwriteCharacterInfo.optString("profile_img_url", ""));
                                            characterInfo.setGame_id(overwriteCharacterInfo.optString("game_id", ""));
                                            characterInfo.setReg_dt(overwriteCharacterInfo.optLong("reg_dt"));
                                            characterInfo.setUpt_dt(overwriteCharacterInfo.optLong("upt_dt"));

                                            characterInfoList.add(characterInfo);
                                        }
                                    }
                                }
                            }

                            // saveLoginInfo is inherited; the transfer account, the merged list,
                            // the stored expiry and both tokens become the saved login.
                            // longValue() is called on the stored expiry directly, so it must have
                            // been stored non-null, as the four-argument saveTransferInfo does.
                            final LoginInfo loginInfo = RegisterPresenter.this.saveLoginInfo(accountInfo, characterInfoList, StoveTransfer.getInstance().getExpiresIn().longValue(), connectToken, refreshToken);
                            // Both guest-related tokens are cleared only after the new login has
                            // been saved.
                            StoveShare.removeGuestRefreshToken(mContext);
                            FeedBridge.getInstance().removeOnlineToken(mContext);
                            // Read now and captured as final for the click handler. A value of Y
                            // selects the terms route; any other value, including null, selects
                            // immediate success.
                            final String gameFirstPlayYn = StoveTransfer.getInstance().getAccountInfo().getGame_first_play_yn();

                            // characterInfoList is reassigned above, so it is not effectively
                            // final and the anonymous listener cannot capture it. This final alias
                            // is what the listener uses.
                            final ArrayList<CharacterInfoList> resultCharacterInfoList = characterInfoList;
                            // 알림창 처리
                            AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
                            alert.setMessage( mContext.getString(R.string.character_transfer_success_message) );
                            alert.setPositiveButton(R.string.character_transfer_ok, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    // "Y".equals is used so a null flag falls through to the
                                    // success branch without a NullPointerException.
                                    if ("Y".equals(gameFirstPlayYn)) {

                                        if (isLoginModule && isTransfer) {

                                            // In module transfer mode the full presenter state is
                                            // sent to the terms screen as one JSON string under
                                            // the TERMS action, with load_type CONNECT_CHARACTER.
                                            // The activity is not finished on this path unless the
                                            // conversion throws.
                                            Bundle b = new Bundle();
                                            try {
                                                b.putString("stove_request_id", mRequestId);
                                                b.putString("stove_member_id", mMemberId);
                                                b.putString("stove_password", mMemberId);
                                                b.putInt("stove_join_type", mLoginType);
                                                b.putBoolean("stove_transfer", isTransfer);
                                                b.putBoolean("stove_is_module_menu", isLoginModule);
                                                b.putBoolean("stove_module_ui_transfer", mTransferModuleUseUI);
                                                b.putString("load_type", LoadAccountFragment.LoadType.CONNECT_CHARACTER.name());
                                                String contents = JSONUtil.getBundleToJson(b).toString();

                                                StoveSdk.displayPalmpleUI(mContext, mRequestId, "com.palmple.action.TERMS", contents);
                                            } catch (JSONException e) {

                                                StoveLogger.w(TAG, e.getMessage(), e);
                                                if (mContext instanceof Activity) {
                                                    Activity mContext = (Activity) RegisterPresenter.this.mContext;
                                                    if (!mContext.isFinishing()) {
                                                        mContext.finish();
                                                    }
                                                }
                                            }
                                        } else {
                                            // Outside module transfer mode only the transfer flag
                                            // and load type are sent to the terms screen.
                                            Bundle b = null;
                                            try {
                                                b = new Bundle();
                                                b.putBoolean("stove_transfer", isTransfer);
                                                b.putString("load_type", LoadAccountFragment.LoadType.CONNECT_CHARACTER.name());
                                                StoveSdk.displayPalmpleUI(mContext, mRequestId, "com.palmple.action.TERMS", JSONUtil.getBundleToJson(b).toString());
                                            } catch (JSONException e) {
                                                StoveLogger.w(TAG, e.getMessage(), e);
                                                if (mContext instanceof Activity) {
                                                    Activity mContext = (Activity) RegisterPresenter.this.mContext;
                                                    if (!mContext.isFinishing()) {
                                                        mContext.finish();
                                                    }
                                                }
                                            }
                                        }
                                    } else {
                                        if (isLoginModule && isTransfer) {
                                            // This RegisterModel constructor takes the extra 36
                                            // argument only in module transfer mode; the other
                                            // branch uses the constructor without it.
                                            RegisterModel registerModel = new RegisterModel(36, mRequestId, 0, "Success", loginInfo, resultCharacterInfoList);
                                            try {

                                                // The model is turned into JSON with Gson and parsed
                                                // back so that ui_num can be dropped before the
                                                // string is sent. An absent ui_num reads as the
                                                // empty default and nothing is removed; any
                                                // non-empty ui_num value is removed.
                                                JSONObject jsonObject = new JSONObject(StoveGson.gson.toJson(registerModel));
                                                if (!jsonObject.optString("ui_num", "").equalsIgnoreCase("")) {
                                                    jsonObject.remove("ui_num");
                                                }
                                                StoveNotifier.notifyResult(jsonObject.toString());
                                            } catch (JSONException e) {
                                                StoveLogger.w(TAG, e.getMessage(), e);
                                                // If the round trip fails, a -1 Fail result replaces
                                                // the success notification. The toast and finish
                                                // below still run.
                                                BaseResult baseResult = new BaseResult(36, mRequestId, -1, "Fail");
                                                StoveNotifier.notifyBaseModel(baseResult);
                                            }
                                        } else {
                                            // notifyRegister carries the same success model
                                            // through a different StoveNotifier entry point than
                                            // module mode uses.
                                            StoveNotifier.notifyRegister(new RegisterModel(mRequestId, 0, "Success", loginInfo, resultCharacterInfoList));
                                        }
                                        // These steps run after either notification, so every
                                        // non-Y confirmation closes the host activity.
                                        StoveToast.showToast(mContext, "Success!");

                                        if (mContext instanceof Activity) {
                                            Activity mContext = (Activity) RegisterPresenter.this.mContext;
                                            if (!mContext.isFinishing()) {
                                                mContext.finish();
                                            }
                                        }
                                    }
                                }
                            });
                            // Not cancelable, so the back key or an outside tap cannot dismiss the
                            // dialog. The follow-up is reached only through the OK button.
                            alert.setCancelable(false);
                            alert.show();
                        } else {
                            // Server rejection of the overwrite is split three ways: alert with
                            // UI, notification plus finish without UI, and a plain alert outside
                            // module transfer mode.
                            if (isLoginModule && isTransfer) {
                                if (mTransferModuleUseUI){
                                    StoveUtils.showAlert(mContext, "", StoveUtils.getResultMessage(jsonResult));
                                } else {
                                    BaseResult baseResult = new BaseResult(36, mRequestId, return_code, StoveUtils.getResultMessage(jsonResult));
                                    StoveNotifier.notifyBaseModel(baseResult);
                                    if (mContext instanceof Activity) {
                                        Activity mContext = (Activity) RegisterPresenter.this.mContext;
                                        if (!mContext.isFinishing()) {
                                            mContext.finish();
                                        }
                                    }
                                }
                            } else {
                                StoveUtils.showAlert(mContext, "", StoveUtils.getResultMessage(jsonResult));
                            }
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                // The transport failure handling matches requestCharacterOverwriteCheck: progress
                // bar first, then alert or a 39001 notification with finish.
                StoveProgress.destroyProgressBar();
                StoveLogger.w(TAG, "Valid Register Error...", error);

                if (isLoginModule && isTransfer) {
                    if (mTransferModuleUseUI) {
                        AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
                        alert.setMessage(R.string.common_ui_label_networkcontents);
                        alert.setPositiveButton(android.R.string.ok, null);
                        alert.show();
                    } else {
                        BaseResult baseResult = new BaseResult(36, mRequestId, 39001, "Network Error");
                        StoveNotifier.notifyBaseModel(baseResult);
                        if (mContext instanceof Activity) {
                            Activity mContext = (Activity) RegisterPresenter.this.mContext;
                            if (!mContext.isFinishing()) {
                                mContext.finish();
                            }
                        }
                    }
                } else {
                    AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
                    alert.setMessage(R.string.common_ui_label_networkcontents);
                    alert.setPositiveButton(android.R.string.ok, null);
                    alert.show();
                }
            }
        });


        if (request != null) {
            StoveProgress.createProgressBar(mContext, false);
            request.setTag(TAG);

            // Volley Library
            RequestManager.getInstance(mContext).addToRequestQueue(request);
        }
    }

    /**
     * Completes a character transfer from the state already in StoveTransfer, without a server
     * call. It saves the transfer account as the login, clears the online token and shows the same
     * cannot-cancel success dialog as the two-bundle overload. The character list is used exactly
     * as stored, so it can be null or empty when it reaches saveLoginInfo and the result models.
     */
    public void requestCharacterOverwrite(){
        // This runs before the account check, so the guest token can be dropped even when the
        // method then stops on a missing transfer account.
        if (Stove.getRefreshToken().equalsIgnoreCase(StoveFile.getGuestRefreshToken())) {
            StoveFile.removeGuestRefreshToken();
        }

        AccountInfo accountInfo = StoveTransfer.getInstance().getAccountInfo();
        // With no transfer account, a local state gap is reported as a network error and nothing
        // is saved.
        if (accountInfo == null) {
            if (isLoginModule && isTransfer) {
                if (mTransferModuleUseUI) {
                    AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
                    alert.setMessage(R.string.common_ui_label_networkcontents);
                    alert.setPositiveButton(android.R.string.ok, null);
                    alert.show();
                } else {
                    BaseResult baseResult = new BaseResult(36, mRequestId, 39001, "Network Error");
                    StoveNotifier.notifyBaseModel(baseResult);
                    if (mContext instanceof Activity) {
                        Activity mContext = (Activity) RegisterPresenter.this.mContext;
                        if (!mContext.isFinishing()) {
                            mContext.finish();
                        }
                    }
                }
            } else {
                AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
                alert.setMessage(R.string.common_ui_label_networkcontents);
                alert.setPositiveButton(android.R.string.ok, null);
                alert.show();
            }
            return;
        }

        String connectToken = StoveTransfer.getInstance().getAccessToken();
        String refreshToken = StoveTransfer.getInstance().getAccountInfo().getRefresh_token();

        ArrayList<CharacterInfoList> characterInfoList = StoveTransfer.getInstance().getCharacterInfoList();

        // The stored expiry is unboxed with longValue() directly, so saveTransferInfo must already
        // have stored a non-null value.
        final LoginInfo loginInfo = RegisterPresenter.this.saveLoginInfo(accountInfo, characterInfoList, StoveTransfer.getInstance().getExpiresIn().longValue(), connectToken, refreshToken);
        FeedBridge.getInstance().removeOnlineToken(mContext);
        final String gameFirstPlayYn = StoveTransfer.getInstance().getAccountInfo().getGame_first_play_yn();

        // 알림창 처리
        AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
        alert.setMessage( mContext.getString(R.string.character_transfer_success_message) );
        alert.setPositiveButton(R.string.character_transfer_ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Same routing as the two-bundle overload: Y goes to the terms UI with load_type
                // CONNECT_CHARACTER, and anything else reports success and closes the activity.
                if ("Y".equals(gameFirstPlayYn)) {
                    if (isLoginModule && isTransfer) {

                        Bundle b = new Bundle();
                        try {
                            b.putString("stove_request_id", mRequestId);
                            b.putString("stove_member_id", mMemberId);
                            b.putString("stove_password", mMemberId);
                            b.putInt("stove_join_type", mLoginType);
                            b.putBoolean("stove_transfer", isTransfer);
                            b.putBoolean("stove_is_module_menu", isLoginModule);
                            b.putBoolean("stove_module_ui_transfer", mTransferModuleUseUI);
                            b.putString("load_type", LoadAccountFragment.LoadType.CONNECT_CHARACTER.name());
                            String contents = JSONUtil.getBundleToJson(b).toString();

                            StoveSdk.displayPalmpleUI(mContext, mRequestId, "com.palmple.action.TERMS", contents);
                        } catch (JSONException e) {

                            StoveLogger.w(TAG, e.getMessage(), e);
                            if (mContext instanceof Activity) {
                                Activity mContext = (Activity) RegisterPresenter.this.mContext;
                                if (!mContext.isFinishing()) {
                                    mContext.finish();
                                }
                            }
                        }
                    } else {
                        Bundle b = null;
                        try {
                            b = new Bundle();
                            b.putBoolean("stove_transfer", isTransfer);
                            b.putString("load_type", LoadAccountFragment.LoadType.CONNECT_CHARACTER.name());
                            StoveSdk.displayPalmpleUI(mContext, mRequestId, "com.palmple.action.TERMS", JSONUtil.getBundleToJson(b).toString());
                        } catch (JSONException e) {
                            StoveLogger.w(TAG, e.getMessage(), e);
                            if (mContext instanceof Activity) {
                                Activity mContext = (Activity) RegisterPresenter.this.mContext;
                                if (!mContext.isFinishing()) {
                                    mContext.finish();
                                }
                            }
                        }
                    }
                } else {
                    if (isLoginModule && isTransfer) {
                        // characterInfoList is never reassigned in this method, so the listener
                        // captures it directly without a final alias.
                        RegisterModel registerModel = new RegisterModel(36, mRequestId, 0, "Success", loginInfo, characterInfoList);
                        try {

                            JSONObject jsonObject = new JSONObject(StoveGson.gson.toJson(registerModel));
                            if (!jsonObject.optString("ui_num", "").equalsIgnoreCase("")) {
                                jsonObject.remove("ui_num");
                            }
                            StoveNotifier.notifyResult(jsonObject.toString());
                        } catch (JSONException e) {
                            StoveLogger.w(TAG, e.getMessage(), e);
                            BaseResult baseResult = new BaseResult(36, mRequestId, -1, "Fail");
                            StoveNotifier.notifyBaseModel(baseResult);
                        }
                    } else {
                        StoveNotifier.notifyRegister(new RegisterModel(mRequestId, 0, "Success", loginInfo, characterInfoList));
                    }
                    // Shown after the success notification and before the activity finishes.
                    StoveToast.showToast(mContext, "Success!");

                    if (mContext instanceof Activity) {
                        Activity mContext = (Activity) RegisterPresenter.this.mContext;
                        if (!mContext.isFinishing()) {
                            mContext.finish();
                        }
                    }
                }
            }
        });
        // Not cancelable, so the result is reported only once the user presses OK.
        alert.setCancelable(false);
        alert.show();
    }

    /**
     * Asks the server how the guest account can be linked to the transfer account, sending the
     * guest refresh token from StoveShare with the transfer token and account details. NEW with
     * characters listed for deletion opens ConnectOverwriteFragment for confirmation. NEW without
     * them, or OLD, goes straight to requestTransfer with that link type. Any other link_type ends
     * after the progress bar is dismissed, with no message. A transfer AccountInfo must already be
     * stored, because getAccount_type is called on it without a null check.
     */
    public void requestTransferCheck() {
        AccountInfo accountInfo = StoveTransfer.getInstance().getAccountInfo();

        final Bundle bundle = new Bundle();

        bundle.putString("refresh_token", StoveShare.getGuestRefreshToken(mContext));
        bundle.putString("access_token", StoveTransfer.getInstance().getAccessToken());
        bundle.putInt("account_type", accountInfo.getAccount_type());
        bundle.putString("market_game_id", OnlineSetting.getInstance().getMarketGameId());
        bundle.putString("member_id", accountInfo.getMemberId());
        Stove.setLoginAPIID(1);
        // 요청을 보낸다.
        JsonObjectRequest request = StoveUtils.newStoveRequest(mContext, StoveURL.STOVE_SERVER_API_MEMBER_LINK_ACCOUNT_CHECK, bundle, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        StoveProgress.destroyProgressBar();
                        // Read with optInt and default -1, so a response without return_code falls
                        // into the failure branch. There the message is optString's default if
                        // return_message is missing too.
                        int return_code = jsonObject.optInt("return_code", -1);

                        if (return_code == 0) {
                            String linkType = jsonObject.optString("link_type");

                            // Matched ignoring case, so new or New also select this branch.
                            if ("NEW".equalsIgnoreCase(linkType)) {
                                JSONArray jsonArray = jsonObject.optJSONArray("delete_character_infos");
                                if (jsonArray == null || jsonArray.length() == 0) {
                                    // requestTransfer shows its own progress bar; this request's
                                    // bar was already dismissed at the top of onResponse.
                                    requestTransfer(linkType);
                                } else {
                                    try {
                                        FragmentActivity fActivity = (FragmentActivity) mContext;

                                        // The whole response is converted into the fragment
                                        // arguments, not a value sub-object as in
                                        // requestCharacterOverwriteCheck.
                                        Bundle bundle = JSONUtil.getJsonToBundle(jsonObject);
                                        bundle.putBoolean("stove_is_module_menu", isLoginModule);
                                        bundle.putString("palmple_requestid", mRequestId);
                                        bundle.putBoolean("stove_transfer", isTransfer);
                                        bundle.putBoolean("stove_module_ui_transfer", mTransferModuleUseUI);

                                        // Fragment 교체
                                        ConnectOverwriteFragment connectOverwriteFragment = new ConnectOverwriteFragment();
                                        connectOverwriteFragment.setArguments(bundle);
                                        fActivity.getSupportFragmentManager()
                                                .beginTransaction()
                                                .replace(R.id.palmple_container, connectOverwriteFragment, TAG)
                                                .addToBackStack(null)
                                                .commit();
                                    } catch (Exception e) {
                                        // As in the overwrite check, a parse failure outside
                                        // module transfer mode is only logged and the screen stays
                                        // as it is.
                                        Log.e(TAG, "link_account Json Parsing Error...", e);
                                        if (isLoginModule && isTransfer) {
                                            BaseResult baseResult = new BaseResult(36, mRequestId, -1, "Fail");
                                            StoveNotifier.notifyBaseModel(baseResult);
                                            if (mContext instanceof Activity) {
                                                Activity mContext = (Activity) RegisterPresenter.this.mContext;
                                                if (!mContext.isFinishing()) {
                                                    mContext.finish();
                                                }
                                            }
                                        }
                                    }
                                }
                            } else if ("OLD".equalsIgnoreCase(linkType)) {
                                requestTransfer(linkType);
                            }
                        } else {
                            // Rejections take their message from return_message directly, where
                            // the overwrite calls use StoveUtils.getResultMessage.
                            if (isLoginModule && isTransfer) {
                                if (mTransferModuleUseUI) {
                                    StoveUtils.showAlert(mContext, "", jsonObject.optString("return_message"));
                                } else {
                                    BaseResult baseResult = new BaseResult(36, mRequestId, return_code, jsonObject.optString("return_message"));
                                    StoveNotifier.notifyBaseModel(baseResult);
                                    if (mContext instanceof Activity) {
                                        Activity mContext = (Activity) RegisterPresenter.this.mContext;
                                        if (!mContext.isFinishing()) {
                                            mContext.finish();
                                        }
                                    }
                                }
                            } else {
                                StoveUtils.showAlert(mContext, "", jsonObject.optString("return_message"));
                            }
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // Same transport failure handling as the other link and overwrite
                        // requests.
                        StoveProgress.destroyProgressBar();
                        StoveLogger.w(TAG, "Valid Register Error...", error);

                        if (isLoginModule && isTransfer) {
                            if (mTransferModuleUseUI) {
                                AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
                                alert.setMessage(R.string.common_ui_label_networkcontents);
                                alert.setPositiveButton(android.R.string.ok, null);
                                alert.show();
                            } else {
                                BaseResult baseResult = new BaseResult(36, mRequestId, 39001, "Network Error");
                                StoveNotifier.notifyBaseModel(baseResult);
                                if (mContext instanceof Activity) {
                                    Activity mContext = (Activity) RegisterPresenter.this.mContext;
                                    if (!mContext.isFinishing()) {
                                        mContext.finish();
                                    }
                                }
                            }
                        } else {
                            AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
                            alert.setMessage(R.string.common_ui_label_networkcontents);
                            alert.setPositiveButton(android.R.string.ok, null);
                            alert.show();
                        }
                    }
                });

        if (request != null) {
            StoveProgress.createProgressBar(mContext, false);
            request.setTag(TAG);

            // Volley Library
            RequestManager.getInstance(mContext).addToRequestQueue(request);
        }
    }

    /**
     * Performs the account link. The body is the same as in requestTransferCheck plus link_type.
     * On success, the AccountInfo held by Stove is updated with the server's tokens and the
     * transfer account's identity fields, then saved as the login with the response's expiry. A
     * cannot-cancel notice follows; its OK button opens the terms UI when game_first_play_yn is Y
     * and otherwise reports success and closes the activity. Return code 13004 gets its own
     * message naming games from game_list.
     */
    public void requestTransfer(String linkType) {

        AccountInfo accountInfo = StoveTransfer.getInstance().getAccountInfo();

        final Bundle bundle = new Bundle();

        bundle.putString("refresh_token", StoveShare.getGuestRefreshToken(mContext));
        bundle.putString("access_token", StoveTransfer.getInstance().getAccessToken());
        bundle.putInt("account_type", accountInfo.getAccount_type());
        bundle.putString("market_game_id", OnlineSetting.getInstance().getMarketGameId());
        bundle.putString("member_id", accountInfo.getMemberId());
        bundle.putString("link_type", linkType);
        Stove.setLoginAPIID(1);
        // 요청을 보낸다.
        JsonObjectRequest request = StoveUtils.newStoveRequest(mContext, StoveURL.STOVE_SERVER_API_MEMBER_LINK_ACCOUNT, bundle, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(final JSONObject jsonObject) {
                        StoveProgress.destroyProgressBar();
                        int return_code = jsonObject.optInt("return_code", -1);

                        if (return_code == 0) {

                            // The same guest-token match and removal as in the overwrite flow,
                            // done before the transfer account is checked.
                            if (Stove.getRefreshToken().equalsIgnoreCase(StoveFile.getGuestRefreshToken())) {
                                StoveFile.removeGuestRefreshToken();
                            }


                            // This is the object Stove returns, which the setters below modify
                            // before it is passed to saveLoginInfo. It is dereferenced without a
                            // null check, so Stove must hold an account when a link succeeds.
                            AccountInfo loginAccountInfo = Stove.getAccountInfo();
                            AccountInfo accountInfo = StoveTransfer.getInstance().getAccountInfo();
                            // A missing transfer account is reported as a network failure, and the
                            // method returns before the session account is changed.
                            if (accountInfo == null) {
                                if (isLoginModule && isTransfer) {
                                    if (mTransferModuleUseUI) {
                                        AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
                                        alert.setMessage(R.string.common_ui_label_networkcontents);
                                        alert.setPositiveButton(android.R.string.ok, null);
                                        alert.show();
                                    } else {
                                        BaseResult baseResult = new BaseResult(36, mRequestId, 39001, "Network Error");
                                        StoveNotifier.notifyBaseModel(baseResult);
                                        if (mContext instanceof Activity) {
                                            Activity mContext = (Activity) RegisterPresenter.this.mContext;
                                            if (!mContext.isFinishing()) {
                                                mContext.finish();
                                            }
                                        }
                                    }
                                } else {
                                    AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
                                    alert.setMessage(R.string.common_ui_label_networkcontents);
                                    alert.setPositiveButton(android.R.string.ok, null);
                                    alert.show();
                                }
                                return;
                            }
                            // All three tokens come from this response, unlike the overwrite flow,
                            // which reads them from StoveTransfer.
                            String gameAccessToken = jsonObject.optString("game_access_token");
                            String connectToken = jsonObject.optString("access_token");
                            String refreshToken = jsonObject.optString("refresh_token");

                            // Identity fields come from the transfer account and token fields from
                            // the response. Fields not set here keep the values the session
                            // account already had.
                            loginAccountInfo.setMember_id(accountInfo.getMember_id());
                            loginAccountInfo.setGame_access_token(gameAccessToken);
                            loginAccountInfo.setRefresh_token(refreshToken);

                            loginAccountInfo.setAccount_type(accountInfo.getAccount_type());
                            loginAccountInfo.setEmail(accountInfo.getEmail());

                            loginAccountInfo.setEmail_verify_yn(accountInfo.getEmail_verify_yn());
                            loginAccountInfo.setPerson_verify_yn(accountInfo.getPerson_verify_yn());

                            // Used only in the result models, because the four-argument
                            // saveLoginInfo called below takes no character list.
                            final ArrayList<CharacterInfoList> characterInfoList = StoveTransfer.getInstance().getCharacterInfoList();

                            // expires_in is read as a string and parsed, so it must be a decimal
                            // integer. Long.parseLong throws NumberFormatException otherwise, and
                            // this listener does not catch it.
                            final LoginInfo loginInfo = RegisterPresenter.this.saveLoginInfo(loginAccountInfo, Long.parseLong(jsonObject.optString("expires_in")), connectToken, refreshToken);

                            StoveShare.removeGuestRefreshToken(mContext);
                            FeedBridge.getInstance().removeOnlineToken(mContext);
                            // The first-play flag comes from this response rather than from the
                            // transfer account, as it does in the overwrite flows.
                            final String gameFirstPlayYn = jsonObject.optString("game_first_play_yn");

                            AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
                            alert.setMessage( mContext.getString(R.string.stovelink_alert_notice_all_game_link) );
                            alert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    if ("Y".equals(gameFirstPlayYn)) {
                                        // The module branch sends no load_type here, and the other
                                        // branch sends CONNECT where the overwrite flows send
                                        // CONNECT_CHARACTER.
                                        if (isLoginModule && isTransfer) {

                                            Bundle b = new Bundle();
                                            try {
                                                b.putString("stove_request_id", mRequestId);
                                                b.putString("stove_member_id", mMemberId);
                                                b.putString("stove_password", mMemberId);
                                                b.putInt("stove_join_type", mLoginType);
                                                b.putBoolean("stove_transfer", isTransfer);
                                                b.putBoolean("stove_is_module_menu", isLoginModule);
                                                b.putBoolean("stove_module_ui_transfer", mTransferModuleUseUI);

                                                StoveSdk.displayPalmpleUI(mContext, mRequestId, "com.palmple.action.TERMS", JSONUtil.getBundleToJson(b).toString());
                                            } catch (JSONException e) {

                                                StoveLogger.w(TAG, e.getMessage(), e);
                                                if (mContext instanceof Activity) {
                                                    Activity mContext = (Activity) RegisterPresenter.this.mContext;
                                                    if (!mContext.isFinishing()) {
                                                        mContext.finish();
                                                    }
                                                }
                                            }
                                        } else {
                                            Bundle b = null;
                                            try {
                                                b = new Bundle();
                                                b.putBoolean("stove_transfer", isTransfer);
                                                b.putString("load_type", LoadAccountFragment.LoadType.CONNECT.name());
                                                StoveSdk.displayPalmpleUI(mContext, mRequestId, "com.palmple.action.TERMS", JSONUtil.getBundleToJson(b).toString());
                                            } catch (JSONException e) {
                                                StoveLogger.w(TAG, e.getMessage(), e);
                                                if (mContext instanceof Activity) {
                                                    Activity mContext = (Activity) RegisterPresenter.this.mContext;
                                                    if (!mContext.isFinishing()) {
                                                        mContext.finish();
                                                    }
                                                }
                                            }
                                        }
                                    } else {
                                        if (isLoginModule && isTransfer) {
                                            // The same success reporting as the overwrite flow,
                                            // with the stored character list passed along as it
                                            // is.
                                            RegisterModel registerModel = new RegisterModel(36, mRequestId, 0, "Success", loginInfo, characterInfoList);
                                            try {

                                                // This local shadows the onResponse parameter; from
                                                // here on jsonObject is the serialized
                                                // RegisterModel.
                                                JSONObject jsonObject = new JSONObject(StoveGson.gson.toJson(registerModel));
                                                if (!jsonObject.optString("ui_num", "").equalsIgnoreCase("")) {
                                                    jsonObject.remove("ui_num");
                                                }
                                                StoveNotifier.notifyResult(jsonObject.toString());
                                            } catch (JSONException e) {
                                                StoveLogger.w(TAG, e.getMessage(), e);
                                                BaseResult baseResult = new BaseResult(36, mRequestId, -1, "Fail");
                                                StoveNotifier.notifyBaseModel(baseResult);
                                            }
                                        } else {
                                            StoveNotifier.notifyRegister(new RegisterModel(mRequestId, 0, "Success", loginInfo, characterInfoList));
                                        }
                                        // Every non-Y confirmation ends with this toast and the
                                        // activity closing, whichever notification was sent.
                                        StoveToast.showToast(mContext, "Success!");

                                        if (mContext instanceof Activity) {
                                            Activity mContext = (Activity) RegisterPresenter.this.mContext;
                                            if (!mContext.isFinishing()) {
                                                mContext.finish();
                                            }
                                        }
                                    }
                                }
                            });
                            // Not cancelable, so the link result is reported only through the OK
                            // button.
                            alert.setCancelable(false);
                            alert.show();

                        } else if (13004 == return_code) {

                            // Uses the local exist-account string when a context exists, and
                            // return_message otherwise, then appends game names. Example: with
                            // game_list [{game_nm: A}, {game_nm: B}] the text is that message, a
                            // newline, then A, B. A missing game_list adds nothing; an empty one
                            // adds only the newline.
                            StringBuilder sb = new StringBuilder();
                            if (mContext == null) {
                                sb.append(jsonObject.optString("return_message"));
                            } else {
                                sb.append(mContext.getString(R.string.stovelink_alert_notice_exist_account));
                            }
                            JSONArray jsonArray = jsonObject.optJSONArray("game_list");
                            if (jsonArray != null) {
                                sb.append("\n");
                                for (int i=0; i<jsonArray.length(); i++) {
                                    JSONObject jsonGame = jsonArray.optJSONObject(i);

                                    // A comma separator goes before every name except the first.
                                    if (i != 0) {
                                        sb.append(", ");
                                    }
                                    sb.append(jsonGame.optString("game_nm"));
                                }
                            }

                            if (isLoginModule && isTransfer) {
                                if (mTransferModuleUseUI) {
                                    StoveUtils.showAlert(mContext, "", sb.toString());
                                } else {
                                    // The server's return_code is forwarded together with the
                                    // message built above.
                                    BaseResult baseResult = new BaseResult(36, mRequestId, return_code, sb.toString());
                                    StoveNotifier.notifyBaseModel(baseResult);
                                    if (mContext instanceof Activity) {
                                        Activity mContext = (Activity) RegisterPresenter.this.mContext;
                                        if (!mContext.isFinishing()) {
                                            mContext.finish();
                                        }
                                    }
                                }
                            } else {
                                StoveUtils.showAlert(mContext, "", sb.toString());
                            }
                        } else {
                            // Any other nonzero code follows the usual rejection split, using
                            // return_message.
                            if (isLoginModule && isTransfer) {
                                if (mTransferModuleUseUI) {
                                    StoveUtils.showAlert(mContext, "", jsonObject.optString("return_message"));
                                } else {
                                    BaseResult baseResult = new BaseResult(36, mRequestId, return_code, jsonObject.optString("return_message"));
                                    StoveNotifier.notifyBaseModel(baseResult);
                                    if (mContext instanceof Activity) {
                                        Activity mContext = (Activity) RegisterPresenter.this.mContext;
                                        if (!mContext.isFinishing()) {
                                            mContext.finish();
                                        }
                                    }
                                }
                            } else {
                                StoveUtils.showAlert(mContext, "", jsonObject.optString("return_message"));
                            }
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // Same transport failure handling as the other link and overwrite
                        // requests.
                        StoveProgress.destroyProgressBar();
                        StoveLogger.w(TAG, "Valid Register Error...", error);

                        if (isLoginModule && isTransfer) {
                            if (mTransferModuleUseUI) {
                                AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
                                alert.setMessage(R.string.common_ui_label_networkcontents);
                                alert.setPositiveButton(android.R.string.ok, null);
                                alert.show();
                            } else {
                                BaseResult baseResult = new BaseResult(36, mRequestId, 39001, "Network Error");
                                StoveNotifier.notifyBaseModel(baseResult);
                                if (mContext instanceof Activity) {
                                    Activity mContext = (Activity) RegisterPresenter.this.mContext;
                                    if (!mContext.isFinishing()) {
                                        mContext.finish();
                                    }
                                }

                            }
                        } else {
                            AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
                            alert.setMessage(R.string.common_ui_label_networkcontents);
                            alert.setPositiveButton(android.R.string.ok, null);
                            alert.show();
                        }
                    }
                });

        if (request != null) {
            StoveProgress.createProgressBar(mContext, false);
            request.setTag(TAG);

            // Volley Library
            RequestManager.getInstance(mContext).addToRequestQueue(request);
        }
    }

    /**
     * Posts a full sign-up. The account and password each go through StoveSimpleCrypto.encryptRSA
     * with the client key from Stove. The body also carries member_no, the terms agreements, the
     * guest and join flags, device info, the SIGNIN view area code and the client key itself.
     * Success goes unchanged to volleyCallBack, which also owns dismissing the progress bar;
     * failure shows only the network alert.
     */
    public void requestRegister(String account, String password, int loginType, int guest_flag, int flag, int regist_flag, List<Bundle> terms_agreement_list, Response.Listener<JSONObject> volleyCallBack) {
        String client_key = Stove.getClient_key();

        final Bundle bundle = new Bundle();

        bundle.putString("market_game_id", OnlineSetting.getInstance().getMarketGameId());
        bundle.putLong("member_no", Stove.getMemberNo());
        // The raw cast needs the passed List to be an ArrayList at runtime. Any other List
        // implementation throws ClassCastException here, before a request exists.
        bundle.putParcelableArrayList("terms_agreement_list", (ArrayList) terms_agreement_list);
        bundle.putInt("guest_flag", guest_flag);
        bundle.putInt("flag", flag);
        bundle.putInt("join_type", loginType);
        bundle.putBundle("device_info", StoveUtils.getBundleDeviceInfo(mContext));
        // Both values are encrypted with the same client_key that is sent below, so the two fields
        // must stay in step.
        bundle.putString("member_id", StoveSimpleCrypto.encryptRSA(client_key, account));
        bundle.putString("password", StoveSimpleCrypto.encryptRSA(client_key, password));
        // regist_flag is added only when it equals 1; for 0 or any other value the key is left out
        // of the body.
        if (regist_flag == 1) {
            bundle.putInt("regist_flag", regist_flag);
        }

        bundle.putString("view_area_cd", StoveUtils.getViewAreaCd(StoveDefine.TermsTypePrefix.SIGNIN));
        bundle.putString("client_key", client_key);

        StoveLogger.d(TAG, "requestRegister(), body : " + bundle);

        String requestUrl = StoveURL.STOVE_SERVER_URL_MEMBER_REGISTER;
        StoveLogger.d(TAG, "requestRegister(), url : " + requestUrl);

        // 요청을 보낸다.
        JsonObjectRequest registerRequest = StoveUtils.newStoveRequest(mContext, JsonObjectRequest.Method.POST, requestUrl,
                bundle, volleyCallBack,
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // Dismissed on failure only; the success path relies on volleyCallBack.
                        StoveProgress.destroyProgressBar();
                        StoveLogger.w(TAG, "Valid Register Error...", error);

                        // 알림창 처리
                        AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
                        alert.setMessage(R.string.common_ui_label_networkcontents);
                        alert.setPositiveButton(android.R.string.ok, null);
                        alert.show();
                    }
                });
        // A null request means nothing is sent, no progress bar appears and volleyCallBack never
        // runs.
        if (registerRequest != null) {
            StoveProgress.createProgressBar(mContext, false);
            registerRequest.setTag(TAG);

            // Volley Library
            RequestManager.getInstance(mContext).addToRequestQueue(registerRequest);
        }
    }
}
