/*
 * Shows a screen where the user picks a sign-in method (email or a third-party provider) either to
 * load an existing account or to connect one, depending on the load type. onCreate builds a
 * SocialLoginPresenter and gives it the request id from the activity's intent. layoutInit then
 * configures the presenter for the load type and fills a row of button slots: the first slot is
 * always email, and the rest take provider keys in queue order. Provider buttons call the
 * presenter, which gets this fragment as its listener only in LOAD mode. OnResult saves login or
 * transfer info and routes on to notices, password change, terms or login notification.
 * setLoadType has to be called before the view is created, because layoutInit reads it.
 */
package com.fenvozo.stovesdk.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.google.gson.reflect.TypeToken;
import com.fenvozo.stovesdk.R;
import com.fenvozo.stovesdkcore.StoveConfig;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.fragment.StoveCoreFragment;
import com.fenvozo.stovesdkcore.models.AccountInfo;
import com.fenvozo.stovesdkcore.models.CharacterInfoList;
import com.fenvozo.stovesdkcore.presenter.SocialLoginPresenter;
import com.fenvozo.stovesdkcore.service.HeartbeatService;
import com.fenvozo.stovesdkcore.utils.StoveGson;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveUtils;

import java.util.ArrayList;
import java.util.Queue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoadAccountFragment extends StoveCoreFragment implements SocialLoginPresenter.OnSocialLoginListener {

    /**
     * Used for log tags and also as the back-stack name when the email screen is pushed.
     */
    public final static String TAG = "LoadAccountFragment";

    /**
     * Set in onAttach and cleared in onDestroy; the back button casts it to Activity.
     */
    private Context mContext;
    private SocialLoginPresenter mPresenter;

    /**
     * Both CONNECT types put the presenter into transfer mode. On success, CONNECT triggers a
     * transfer check and CONNECT_CHARACTER triggers a character overwrite check.
     */
    public enum LoadType {
        CONNECT, CONNECT_CHARACTER, LOAD
    }

    private LoadType mLoadType = LoadType.LOAD;            // Default LoadType.LOAD
    /**
     * Stays empty unless the intent carries a non-empty "palmple_requestid" extra. It is handed to
     * the presenter and to each provider login call.
     */
    private String mRequestId = "";

    /**
     * Must run before onViewCreated, since layoutInit reads the type to configure the presenter.
     * It is also forwarded to the email fragment.
     */
    public void setLoadType(LoadType LoadType) {
        mLoadType = LoadType;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        StoveLogger.d(TAG, "onCreate()");

        mPresenter = new SocialLoginPresenter(getActivity());
        mPresenter.setUseUI(true);
        // Only a non-empty extra replaces the default, so a null or empty extra leaves the request
        // id as "".
        if (getActivity().getIntent() != null) {
            if (!TextUtils.isEmpty(getActivity().getIntent().getStringExtra("palmple_requestid"))) {
                mRequestId = getActivity().getIntent().getStringExtra("palmple_requestid");
            }
        }
        mPresenter.setRequestId(mRequestId);
    }

    @Override
    public void onAttach(Activity activity) {
        StoveLogger.d(TAG, "onAttach()");

        super.onAttach(activity);
        mContext = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        StoveLogger.d(TAG, "onCreateView()");

        return inflater.inflate(R.layout.fragment_settings_loadaccount, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        StoveLogger.d(TAG, "onViewCreated()");

        layoutInit(view);
    }

    /**
     * Also rerun from onConfigurationChanged on a freshly inflated view, so the presenter settings
     * and all button wiring are applied again each time.
     */
    private void layoutInit(View view) {
        StoveLogger.d(TAG, "layoutInit()");

        // The connect modes turn on transfer and forward the load type to the presenter; LOAD only
        // turns off auto join.
        if (mLoadType == LoadType.CONNECT || mLoadType == LoadType.CONNECT_CHARACTER) {
            mPresenter.setTransfer(true);
            mPresenter.setLoadType(mLoadType);
        } else {
            mPresenter.setAutoJoin(false);
        }

        // A clickable root receives taps on empty space, and the listener uses them to hide the
        // soft keyboard.
        view.setClickable(true);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StoveUtils.hideKeyboard(getActivity(), v);
            }
        });

        ImageButton btnBack = (ImageButton) view.findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((Activity) mContext).onBackPressed();
            }
        });

        ImageButton btnClose = (ImageButton) view.findViewById(R.id.btn_close);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        TextView txtGuide = (TextView) view.findViewById(R.id.txt_guide);
        // The guide text is the load wording only for LOAD; both connect modes share the link
        // wording.
        txtGuide.setText(mLoadType == LoadType.LOAD ? R.string.stoveload_ui_label_select_info : R.string.stovelink_ui_label_select_info);

        // Holds provider keys in priority order. Keys are polled below, so each key fills at most
        // one slot and extra keys beyond the slot count are not shown.
        Queue<String> priorityQueue = StoveUtils.loadThirdPartyAuthWithPriority(getActivity());

        // Landscape uses five slots hidden with GONE, so unused ones collapse. Portrait uses six
        // slots hidden with INVISIBLE, so unused ones keep their space.
        if (StoveUtils.isLandscape(getActivity())) {

            ArrayList<LinearLayout> arrLl = new ArrayList<>();

            for (int i = 0; i < 5; i++) {
                // Slot views are looked up by resource name, "layout_button_0" through
                // "layout_button_4" here.
                LinearLayout ll = (LinearLayout) view.findViewById(getContext().getResources().getIdentifier("layout_button_" + i, "id", getContext().getPackageName()));
                ll.setVisibility(View.GONE);
                arrLl.add(ll);
            }

            for (int i = 0; i < arrLl.size(); i++) {
                LinearLayout ll = arrLl.get(i);

                ImageButton imageButton = (ImageButton) ll.findViewById(R.id.btn);
                TextView textView = (TextView) ll.findViewById(R.id.txt);

                // 이메일 설정
                if (i == 0) {
                    // Slot 0 is always email whatever the queue holds, and continue keeps it from
                    // consuming a key. For example, with queue [google, facebook], slot 0 is
                    // email, slots 1–2 are google and facebook, and slots 3–4 are cleared and
                    // GONE.
                    imageButton.setBackgroundResource(R.drawable.email_new);
                    textView.setText(R.string.signin_with_email);
                    imageButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadAccountLoginByEmail();
                        }
                    });
                    ll.setVisibility(View.VISIBLE);
                    continue;
                }

                if (!priorityQueue.isEmpty()) {
                    String key = priorityQueue.poll(); // 우선순위에 따라

                    setThirdPartyAuthButton(key, imageButton, textView);
                    ll.setVisibility(View.VISIBLE);
                } else {
                    // Empty slots lose their background, label and click handler, so they cannot
                    // start a login.
                    imageButton.setBackgroundColor(Color.TRANSPARENT);
                    textView.setText("");
                    imageButton.setOnClickListener(null);
                    ll.setVisibility(View.GONE);
                }
            }

        } else {
            ArrayList<LinearLayout> arrLl = new ArrayList<>();

            // Portrait looks up one more slot, "layout_button_5", than landscape.
            for (int i = 0; i < 6; i++) {
                LinearLayout ll = (LinearLayout) view.findViewById(getContext().getResources().getIdentifier("layout_button_" + i, "id", getContext().getPackageName()));
                ll.setVisibility(View.INVISIBLE);
                arrLl.add(ll);
            }

            View ll = view.findViewById(R.id.layout_bottom);

            // The size is read before any key is polled. For example, three keys show the bottom
            // row and two keys hide it.
            ll.setVisibility(priorityQueue.size() > 2 ? View.VISIBLE : View.GONE);

            for (int i = 0; i < arrLl.size(); i++) {
                LinearLayout ll2 = arrLl.get(i);

                ImageButton imageButton = (ImageButton) ll2.findViewById(R.id.btn);
                TextView textView = (TextView) ll2.findViewById(R.id.txt);

                // 이메일 설정
                if (i == 0) {
                    imageButton.setBackgroundResource(R.drawable.email_new);
                    textView.setText(R.string.signin_with_email);
                    imageButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadAccountLoginByEmail();
                        }
                    });
                    ll2.setVisibility(View.VISIBLE);
                    continue;
                }

                if (!priorityQueue.isEmpty()) {
                    String key = priorityQueue.poll(); // 우선순위에 따라

                    setThirdPartyAuthButton(key, imageButton, textView);
                    ll2.setVisibility(View.VISIBLE);
                } else {
                    imageButton.setBackgroundColor(Color.TRANSPARENT);
                    textView.setText("");
                    imageButton.setOnClickListener(null);
                    // INVISIBLE rather than GONE keeps the portrait grid positions fixed when
                    // there are fewer providers than slots.
                    ll2.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * Maps a provider key to its drawable, label and login call. A key other than the three cases
     * leaves the inflated button without a listener, although the caller still makes the slot
     * visible.
     */
    private void setThirdPartyAuthButton(String key, ImageButton imageButton, TextView textView) {
        switch (key) {
            case "google":
                imageButton.setBackgroundResource(R.drawable.google_new);
                imageButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The fragment is passed as listener only in LOAD mode; the connect modes
                        // pass null. The same rule is used for all three providers.
                        mPresenter.loginByGoogle(mRequestId, mLoadType == LoadType.LOAD ? LoadAccountFragment.this : null);
                    }
                });
                textView.setText(R.string.signin_with_google);
                break;
            case "facebook":
                imageButton.setBackgroundResource(R.drawable.facebook_new);
                imageButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mPresenter.loginByFacebook(mRequestId, mLoadType == LoadType.LOAD ? LoadAccountFragment.this : null);
                    }
                });
                textView.setText(R.string.signin_with_facebook);
                break;
            case "twitter":
                imageButton.setBackgroundResource(R.drawable.twitter_new);
                imageButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mPresenter.loginByTwitter(mRequestId, mLoadType == LoadType.LOAD ? LoadAccountFragment.this : null);
                    }
                });
                textView.setText(R.string.signin_with_twitter);
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        StoveLogger.d(TAG, "onConfigurationChanged()");

        // The view returned by onCreateView is cast to ViewGroup so its children can be replaced
        // in place.
        ViewGroup vg = (ViewGroup) getView();
        vg.removeAllViewsInLayout();
        // With attach set to true, inflate returns the root itself, so layoutInit rewires the new
        // children inside the existing root.
        layoutInit(LayoutInflater.from(getActivity()).inflate(R.layout.fragment_settings_loadaccount, vg, true));
    }

    private void loadAccountLoginByEmail() {
        // The transfer flag travels in the arguments bundle, while the load type is set directly
        // on the new fragment.
        LoadAccountLoginByEmailFragment fragment = new LoadAccountLoginByEmailFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("stove_transfer", mPresenter.isTransfer());
        fragment.setArguments(bundle);
        fragment.setLoadType(mLoadType);

        // Replacing with addToBackStack lets back navigation return to this selection screen.
        getFragmentManager().beginTransaction()
                .replace(R.id.palmple_container, fragment, LoadAccountLoginByEmailFragment.TAG)
                .addToBackStack(TAG)
                .commit();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        StoveLogger.d(TAG, "onActivityResult()");

        // Each result is forwarded to the presenter before the superclass handles it.
        mPresenter.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        StoveLogger.d(TAG, "onDestroy()");

        mContext = null;

        // The presenter is released here, while mContext is cleared so click handlers no longer
        // hold the activity.
        mPresenter.destroy();

        super.onDestroy();
    }

    @Override
    public void OnResult(JSONObject result) {
        StoveLogger.d(TAG, "OnResult()");

        // optInt returns 0 when return_code is absent, so a result without that field takes the
        // success branch.
        int returnCode = result.optInt("return_code");

        if (returnCode == 0) {

            String accessToken = result.optString("access_token");

            AccountInfo accountInfo = null;
            // account_info is optional; when it is absent, accountInfo stays null and is passed on
            // as null.
            JSONObject accountinfoObject = result.optJSONObject("account_info");
            if (accountinfoObject != null) {
                accountInfo = StoveGson.gson.fromJson(accountinfoObject.toString(), AccountInfo.class);
            }

            ArrayList<CharacterInfoList> characterInfoList = null;
            // The list is parsed with a Gson TypeToken and stored globally in Stove. If the field
            // is not an array, getJSONArray throws; the exception is logged and the list stays
            // null.
            if (result.has("character_info_list")) {
                try {
                    JSONArray charlistObject = result.getJSONArray("character_info_list");
                    characterInfoList = StoveGson.gson.fromJson(charlistObject.toString(), new TypeToken<ArrayList<CharacterInfoList>>() {
                    }.getType());

                    // set character info
                    Stove.setCharacterInfoList(characterInfoList);
                } catch (JSONException e) {
                    StoveLogger.w(TAG, e.getMessage(), e);
                }
            }

            if (mLoadType == LoadType.LOAD) {
                // LOAD saves full login info, including the refresh token; the connect branches
                // below save transfer info without one.
                mPresenter.saveLoginInfo(accountInfo, characterInfoList, Long.parseLong(result.optString("expires_in")), accessToken, result.optString("refresh_token"));

                // When checkNotice returns true, the heartbeat update and the navigation below are
                // both skipped.
                if (!checkNotice("", result)) {
                    if (!StoveConfig.STOVE_FLAG_FIX_HEARTBEAT_TIME) {
                        // The heartbeat interval becomes half of expires_in, rounded. For example,
                        // "3600" gives 1800 and "3601" gives 1800.5, which rounds to 1801. The
                        // update is skipped when the fixed-heartbeat flag is set.
                        HeartbeatService.HEART_BEAT_TIME = Math.round(Long.parseLong(result.optString("expires_in")) / 2.0f);
                        StoveLogger.i(TAG, "HEART_BEAT_TIME is changed -> " + HeartbeatService.HEART_BEAT_TIME);
                    }

                    // The order matters: a password policy of "N" wins over a first play of "Y".
                    // Only when neither applies is login notified, using Stove.getAccountInfo()
                    // rather than the locally parsed object.
                    if (null != accountInfo && "N".equals(accountInfo.getPwd_policy_yn())) {
                        listener.onReceive("", "com.palmple.action.CHANGE_PASSWD", null);
                    } else if (null != accountInfo && "Y".equals(accountInfo.getGame_first_play_yn())) {
                        Bundle bundle = new Bundle();
                        bundle.putString("load_type", LoadType.LOAD.name());
                        listener.onReceive("", "com.palmple.action.TERMS", bundle);
                    } else {
                        notifyLogin(getContext(), true, "", returnCode, "Success", Stove.getAccountInfo());
                    }
                }

            } else if (mLoadType == LoadType.CONNECT) {
                // Both connect modes store the same transfer info and differ only in the follow-up
                // check.
                mPresenter.saveTransferInfo(accountInfo, characterInfoList, accessToken, Long.parseLong(result.optString("expires_in")));
                mPresenter.requestTransferCheck();

            } else if (mLoadType == LoadType.CONNECT_CHARACTER) {
                mPresenter.saveTransferInfo(accountInfo, characterInfoList, accessToken, Long.parseLong(result.optString("expires_in")));
                mPresenter.requestCharacterOverwriteCheck();
            }

        } else if (returnCode == 10102) {
            // Code 10102 gets a fixed mismatch message instead of the server's text.
            new AlertDialog.Builder(getActivity())
                    .setMessage(R.string.stoveload_alert_error_mismatch)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        } else if (returnCode == 10122) {
            // Code 10122 is shown through StoveUtils.showAlert with a fixed punishment message.
            StoveUtils.showAlert(mContext, "", R.string.stoveload_alert_error_punish, null);

        } else {
            // Any other code shows the server's return_message, which is empty when that field is
            // missing.
            new AlertDialog.Builder(getActivity())
                    .setMessage(result.optString("return_message"))
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        }
    }
}
