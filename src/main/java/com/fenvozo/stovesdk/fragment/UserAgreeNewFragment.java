/*
 * Fetches the terms list for the current game from the server, groups and sorts it by service, and
 * shows it as checkable rows; the start button turns on only once every required term is checked.
 * Pressing it calls goNext, which uses the "uiID" argument to post the agreements
 * (callApiSetTerms), open JoinFragment, start a guest or social join through the presenter, or
 * open RegisterFragment. mValue holds the last server payload and mAdapter holds the check state.
 * getDataForSetTerms combines the two into the agreement Bundles that every route sends. Flags
 * read from the arguments in onCreate decide whether results go out through notifyRegisterModel or
 * StoveNotifier.notifyLogin. A configuration change re-runs init, which rebuilds the screen from
 * mValue instead of fetching again.
 */
package com.fenvozo.stovesdk.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.fenvozo.stovesdk.R;
import com.fenvozo.stovesdk.adapter.TermsAdapter;
import com.fenvozo.stovesdk.adapter.TermsAdapterListener;
import com.fenvozo.stovesdk.manager.RequestManager;
import com.fenvozo.stovesdkcore.StoveConfig;
import com.fenvozo.stovesdkcore.StoveCode;
import com.fenvozo.stovesdkcore.StoveDefine;
import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.core.StoveNotifier;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.data.StoveLoginInfoManager;
import com.fenvozo.stovesdkcore.data.StoveShare;
import com.fenvozo.stovesdkcore.fragment.StoveCoreFragment;
import com.fenvozo.stovesdkcore.models.AccountInfo;
import com.fenvozo.stovesdkcore.models.BaseResult;
import com.fenvozo.stovesdkcore.models.CharacterInfoList;
import com.fenvozo.stovesdkcore.models.LoginInfo;
import com.fenvozo.stovesdkcore.models.RegisterModel;
import com.fenvozo.stovesdkcore.models.UserInfo;
import com.fenvozo.stovesdkcore.models.new_terms.GetTerms;
import com.fenvozo.stovesdkcore.models.new_terms.SetTerms;
import com.fenvozo.stovesdkcore.models.online.OnlineSetting;
import com.fenvozo.stovesdkcore.presenter.SocialLoginPresenter;
import com.fenvozo.stovesdkcore.utils.StoveGson;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveProgress;
import com.fenvozo.stovesdkcore.utils.StoveToast;
import com.fenvozo.stovesdkcore.utils.StoveUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 신규 약관 동의 화면
 */
public class UserAgreeNewFragment extends StoveCoreFragment {

    /**
     * Log tag used by every StoveLogger call in this class.
     */
    private final String TAG = UserAgreeNewFragment.class.getSimpleName();

    /**
     * init looks up these three views again each time it runs, so they point at the current layout
     * after onConfigurationChanged re-inflates it.
     */
    private LinearLayout mContainer = null;
    private Button mBtnStart = null;
    private TextView mTxtAnimationMessage = null;

    /**
     * Created on the first setData that reaches the list stage and reused afterwards. Whether it
     * is null decides whether init fetches from the network or rebuilds from mValue.
     */
    private TermsAdapter mAdapter = null;
    /**
     * Unmodified server payload. setData works on a copy, so later USEAGREE removal and title
     * rewrites do not show up here. getDataForSetTerms and getTermsInfoTitle depend on that.
     */
    private GetTerms.Value mValue = null;

    /**
     * Read from "stove_transfer". It routes callApiSetTerms results and the join success handling
     * toward the transfer path.
     */
    private boolean mIsTransfer = false;

    /**
     * Defaults to CONNECT. setLoadType or a matching "load_type" argument in onCreate can replace
     * it. requestTransfer, callApiSetTerms and notifyRegisterModel branch on it.
     */
    private LoadAccountFragment.LoadType mLoadType = LoadAccountFragment.LoadType.CONNECT;

    /**
     * Read from "stove_is_module_menu". Combined with mIsTransfer, it sends results through
     * notifyRegisterModel.
     */
    private boolean mIsModule = false;
    /**
     * Set from the server's guest push popup flag. When true, setData shows only the yes/no dialog
     * and skips the list.
     */
    private boolean mUseGuestPushPopup = false;
    /**
     * Read from "stove_module_ui_transfer". Its only use here is to be handed to RegisterFragment
     * in goNext.
     */
    private boolean mTransferModuleUseUI = false;
    /**
     * Passed to JoinFragment only when not empty.
     */
    private String mAge;

    /**
     * Type tokens that hasTermsType looks for after a "|" inside a terms_type_id.
     */
    private final String TERMS_TYPE_SERVICE = "SERVICE";
    private final String TERMS_TYPE_USEAGREE = "USEAGREE";
    private final String TERMS_TYPE_PUSH = "PUSH";
    private final String TERMS_TYPE_NIGHTPUSH = "NIGHTPUSH";

    /**
     * When true, a guest join in goNext calls requestJoin with mAuthCode instead of
     * requestGuestJoin.
     */
    private boolean mIsPlayGameGuest = false;
    private String mAuthCode;
    /**
     * Created in onCreate and destroyed in onDestroy. It runs the guest, social and login requests
     * and the transfer checks.
     */
    private SocialLoginPresenter mPresenter;

    /**
     * Must be called before setData or goNext builds JoinFragment, because the value is only
     * copied into the fragment at that point.
     */
    public void setAge(String age) {
        mAge = age;
    }

    public UserAgreeNewFragment() {
    }

    /**
     * A "load_type" argument read later in onCreate overrides this value when it matches one of
     * the three enum names.
     */
    public void setLoadType(LoadAccountFragment.LoadType loadType) {
        mLoadType = loadType;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StoveLogger.d(TAG, "onCreate()");
        // The presenter is built here, before onCreateView, because onCreateView passes it the
        // request id.
        mPresenter = new SocialLoginPresenter(getActivity());
        mPresenter.setUseUI(true);
        // Each flag is read only when its key is present, so a missing key keeps the field's
        // default.
        if (getArguments() != null) {
            if (getArguments().containsKey("stove_transfer")) {
                mIsTransfer = getArguments().getBoolean("stove_transfer");
            }

            if (getArguments().containsKey("stove_is_module_menu")) {
                mIsModule = getArguments().getBoolean("stove_is_module_menu", false);
            }

            if (getArguments().containsKey("stove_module_ui_transfer")) {
                mTransferModuleUseUI = getArguments().getBoolean("stove_module_ui_transfer");
            }

            if (getArguments().containsKey("stove_is_play_game_guest")) {
                mIsPlayGameGuest = getArguments().getBoolean("stove_is_play_game_guest");
            }

            if (getArguments().containsKey("stove_play_game_auth_code")) {
                mAuthCode = getArguments().getString("stove_play_game_auth_code");
            }

            if (getArguments().containsKey("load_type")) {
                // The argument is compared with the enum names, so it has to be stored as a String
                // such as "LOAD". Any other value leaves mLoadType unchanged.
                if (getArguments().get("load_type").equals(LoadAccountFragment.LoadType.CONNECT_CHARACTER.name())) {
                    mLoadType = LoadAccountFragment.LoadType.CONNECT_CHARACTER;
                } else if (getArguments().get("load_type").equals(LoadAccountFragment.LoadType.CONNECT.name())) {
                    mLoadType = LoadAccountFragment.LoadType.CONNECT;
                } else if (getArguments().get("load_type").equals(LoadAccountFragment.LoadType.LOAD.name())) {
                    mLoadType = LoadAccountFragment.LoadType.LOAD;
                }
            }

            // The presenter gets the transfer and module flags only when arguments exist;
            // otherwise it keeps its own defaults.
            mPresenter.setTransfer(mIsTransfer);
            mPresenter.setLoginModule(mIsModule);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        StoveLogger.d(TAG, "onCreateView()");
        // The request id comes from the activity intent's "palmple_requestid" extra and is null
        // when that extra is missing.
        if (getActivity().getIntent() != null) {
            mPresenter.setRequestId(getRequestId());
        }
        View view = inflater.inflate(R.layout.fragment_new_terms, container, false);
        // The root stays hidden until setData has finished building the list and sets it visible
        // again. This keeps a half-built screen from showing during the request.
        view.findViewById(R.id.layoutNewTerms).setVisibility(View.GONE);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        StoveLogger.d(TAG, "onViewCreated()");

        // init also runs after a configuration change, so view lookups and the fetch-or-rebuild
        // choice live there rather than here.
        init(view);
    }

    private void init(View view) {
        mContainer = (LinearLayout) view.findViewById(R.id.containerTerms);
        // Emptied first because init also runs on a re-inflated layout, where a previous build
        // could leave views behind.
        mContainer.removeAllViews();

        mBtnStart = (Button) view.findViewById(R.id.btnStart);
        // The button starts disabled with no click handler. checkStartButtonEnable turns it on
        // once all required terms are agreed.
        mBtnStart.setEnabled(false);
        mBtnStart.setOnClickListener(null);

        mTxtAnimationMessage = (TextView) view.findViewById(R.id.txtAnimationMessage);

        // On first entry the terms are fetched. Once an adapter exists (after a configuration
        // change), the cached mValue is rebuilt without a request.
        if (mAdapter == null) {
            callApiGetTerms();
        } else {
            setData(mValue);
        }
    }

    /**
     * Defaults to 20 when "uiID" is absent. goNext handles only 1, 25 and 22, so with the default
     * it does nothing.
     */
    private int getUiId() {
        return getArguments() != null && getArguments().containsKey("uiID") ? getArguments().getInt("uiID") : 20;
    }

    /**
     * Returns null when the intent has no "palmple_requestid" extra. The value is passed to every
     * StoveNotifier call.
     */
    private String getRequestId() {
        String requestId = null;
        Intent intent = getActivity().getIntent();
        if (intent != null && intent.hasExtra("palmple_requestid")) {
            requestId = intent.getStringExtra("palmple_requestid");
        }
        return requestId;
    }

    /**
     * Defaults to 1 when "stove_term_type" is absent. Only the STOVE_TERM_NEW_USER value makes
     * isNewUser true.
     */
    private int getTermType() {
        int termType = 1;
        if (getArguments() != null && getArguments().containsKey("stove_term_type")) {
            termType = getArguments().getInt("stove_term_type");
        }
        return termType;
    }

    private boolean isNewUser() {
        return getTermType() == StoveDefine.STOVE_TERM_NEW_USER;
    }

    /**
     * Bundle.getInt returns 0 for a missing key, so when arguments exist but have no
     * "stove_join_type", the user counts as a guest.
     */
    private boolean isGuest() {
        return getArguments() != null && getArguments().getInt("stove_join_type") == 0;
    }

    private void callApiGetTerms() {
        // Cleared first so that a failed fetch or a retry does not leave the previous payload for
        // init or getDataForSetTerms.
        mValue = null;

        // New users get no authorization header and ask for the SIGNIN view area. Existing users
        // send their access token and ask for AGREE.
        boolean isNew = isNewUser();

        HashMap<String, String> headers = new HashMap<>();

        // 신규 유저 아님
        if (!isNew) {
            String token = Stove.getAccessToken(getContext());
            if (!TextUtils.isEmpty(token)) {
                headers.put("authorization", token);
            }
        }

        // 테스트 세팅시에 약관 동의 화면에 해외 IP 적용
        if (StoveConfig.STOVE_TEST_FLAG_TERMS_GLOBAL_IP_ADDRESS) {
            headers.put("x-forwarded-for", "203.0.113.1");
        }

        Locale locale = Locale.getDefault();
        if (locale != null) {
            // Built from the default locale; language "en" with country "US" gives "en-US". Note
            // that the lang_cd path segment below uses StoveUtils.getCurrentLocale instead.
            headers.put("Accept-Language", locale.getLanguage().toLowerCase() + "-" + locale.getCountry());
        }

        StoveLogger.d(TAG, "callApiGetTerms(), headers : " + headers);

        JSONObject body = new JSONObject();
        StoveLogger.d(TAG, "callApiGetTerms(), body : " + body);

        String serviceId = OnlineSetting.getInstance().getGameId();
        String viewAreaCd = StoveUtils.getViewAreaCd(
                isNew ? StoveDefine.TermsTypePrefix.SIGNIN : StoveDefine.TermsTypePrefix.AGREE);
        String langCd = StoveUtils.getCurrentLocale(getContext()).getLanguage().toLowerCase();
        // For new users the guest flag comes from the "stove_join_type" argument. For existing
        // users it comes from the stored login type, where 0 means guest.
        String guestYn = isNew
                ? (isGuest()
                    ? "Y"
                    : "N")
                : StoveShare.getLoginType(getContext()) == 0
                    ? "Y"
                    : "N";
        // With game id "g1", view area "A" and language "en", the result is the base URL +
        // "/service_id/g1/view_area_cd/A/lang_cd/en?platform=MOBILE&guest_yn=N".
        String url = StoveURL.STOVE_SERVER_URL_MEMBER_GET_TERMS_NEW
                + "/service_id/" + serviceId
                + "/view_area_cd/" + viewAreaCd
                + "/lang_cd/" + langCd
                + "?platform=MOBILE"
                + "&guest_yn=" + guestYn;
        StoveLogger.d(TAG, "callApiGetTerms(), url : " + url);

        // Both the success and the error listener remove this progress bar before doing anything
        // else.
        StoveProgress.createProgressBar(getContext(), false);

        // Request a JSONObject response from the provided URL.
        JsonObjectRequest request = StoveUtils.newStoveRequest(getContext(), "", 0, url, headers, body,
        new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                StoveProgress.destroyProgressBar();

                StoveLogger.d(TAG, "callApiGetTerms(), response : " + (response == null ? "null" : response.toString()));

                // A null response is parsed from an empty string, which Gson turns into null. That
                // case then falls through to the failure notification below.
                GetTerms getTerms = StoveGson.gson.fromJson(response == null ? "" : response.toString(), GetTerms.class);
                if (getTerms != null) {
                    int responseCode = getTerms.getResponse_code();
                    StoveLogger.d(TAG, "callApiGetTerms(), getTerms.getResponse_code() : " + responseCode);

                    // Only response code 0 with a non-null value continues to setData. Every other
                    // outcome reports -1 "Fail" to the login listener and closes the screen.
                    if (responseCode == 0) {
                        if (getTerms.getValue() != null) {
                            mValue = getTerms.getValue();
                            setData(mValue);

                            return;
                        }
                    }
                }

                // 응답 실패 또는 약관 정보 없음
                StoveNotifier.notifyLogin(getContext(), getRequestId(), -1, "Fail");
                finish();
            }
        }, new Response.ErrorListener() {
            // On a network error a non-cancelable dialog offers only a retry, which runs the whole
            // request again. If the activity is gone, no dialog appears and the screen stays as it
            // is.
            @Override
            public void onErrorResponse(VolleyError error) {
                StoveProgress.destroyProgressBar();

                StoveLogger.w(TAG, error.getMessage(), error);

                if (getActivity() != null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(R.string.common_ui_label_pagetitle);
                    builder.setMessage(R.string.profilesetting_ui_alert_error_networkerror);
                    builder.setCancelable(false);
                    builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            callApiGetTerms();
                        }
                    });
                    builder.show();
                }
            }
        });

        // Add the request to the RequestQueue.
        RequestManager.getInstance(getContext()).addToRequestQueue(request);
    }

    /**
     * Rebuilds the screen from one server payload. It runs on the first fetch and again on every
     * init after a configuration change. It may instead skip to the guest push dialog,
     * JoinFragment or goNext without showing the list.
     */
    private void setData(GetTerms.Value value) {
        StoveLogger.d(TAG, "setData()");

        // Rows from an earlier build are dropped first so a rebuild does not add duplicates.
        if (mAdapter != null) {
            mAdapter.clear();
        }

        if (value == null) {
            StoveLogger.d(TAG, "setData(), value is null.");

            StoveNotifier.notifyLogin(getContext(), getRequestId(), -1, "Fail");
            finish();
            return;
        }

        // A Gson round trip gives a copy, so the renaming and USEAGREE removal below leave mValue
        // untouched. getDataForSetTerms still reads the original items from mValue, and
        // getTermsInfoTitle still finds the original titles there.
        GetTerms.Value copyValue = null;
        try {
            copyValue = StoveGson.gson.fromJson(StoveGson.gson.toJson(value), GetTerms.Value.class);
        } catch (Exception e) {
            StoveLogger.w(TAG, "Value copy error.", e);
        }

        if (copyValue == null) {
            StoveLogger.d(TAG, "setData(), copied value is null.");

            StoveNotifier.notifyLogin(getContext(), getRequestId(), -1, "Fail");
            finish();
            return;
        }

        // 비회원 생성시 Push 최초 한번 동의받는 팝업 생성 플래그
        mUseGuestPushPopup = "Y".equals(copyValue.getGuest_push_popup_use_yn());
        // In this case the list layout stays hidden and the unsorted copied list goes straight to
        // the guest join dialog.
        if (mUseGuestPushPopup) {
            showGuestPushAlert(copyValue.getTerms_info_list());
            return;
        }

        // A missing list is treated as empty. That leaves no keys and no rows, and the code below
        // goes straight to goNext.
        ArrayList<GetTerms.Value.TermsInfo> termsInfoList = copyValue.getTerms_info_list();
        if (termsInfoList == null) {
            termsInfoList = new ArrayList<>();
        }

        /* 서비스 정렬 */
        sortAsc(termsInfoList);

        /* 서비스별 분리 */
        HashMap<String, ArrayList<GetTerms.Value.TermsInfo>> map = new HashMap<>();

        ArrayList<String> keys = new ArrayList<>();
        for (GetTerms.Value.TermsInfo termsInfo : termsInfoList) {
            String serviceId = termsInfo.getService_id().toUpperCase();
            if (!map.containsKey(serviceId)) {
                map.put(serviceId, new ArrayList<GetTerms.Value.TermsInfo>());

                // The map and the keys both use the upper-cased service id, so map.get(key) finds
                // every group whatever case the server sends. For example "stove" is stored and
                // found under "STOVE".
                keys.add(serviceId);
            }

            map.get(serviceId).add(termsInfo);
        }

        StoveLogger.d(TAG, "setData(), serviceKeys : " + keys.toString());

        // Only a view country of exactly "KR" counts as local. Every other value, including null,
        // takes the global layout and the coupling below.
        boolean isLocal = "KR".equals(copyValue.getView_country_cd());
        // True when there is exactly one service group, whatever its name. The direct-join check
        // below tests separately that this group is STOVE.
        boolean isStoveOnly = keys.size() == 1;
        StoveLogger.d(TAG, "setData(), isLocal : " + isLocal);
        StoveLogger.d(TAG, "setData(), isStoveOnly : " + isStoveOnly);

        // Maps a SERVICE item's contents seq no to the USEAGREE item hidden behind it. The adapter
        // gets this map, and getDataForSetTerms sends the coupled item together with its SERVICE
        // row.
        HashMap<Integer, GetTerms.Value.TermsInfo> coupledMap = new HashMap<>();

        // 글로벌인 경우 SERVICE와 USEAGREE를 하나로 표시하게 한다. (USEAGREE는 coupledItem으로 이동)
        if (!isLocal) {
            for (String key : keys) {
                ArrayList<GetTerms.Value.TermsInfo> list = map.get(key);

                int seqNoForService = -1;
                GetTerms.Value.TermsInfo serviceInfo = null;
                GetTerms.Value.TermsInfo useItem = null;

                // If a group has several SERVICE items, the last one in sort order is the one that
                // gets coupled and renamed.
                for (GetTerms.Value.TermsInfo item : list) {
                    if (hasTermsType(item, TERMS_TYPE_SERVICE)) {
                        seqNoForService = item.getTerms_contents_seq_no();
                        serviceInfo = item;
                    } else if (hasTermsType(item, TERMS_TYPE_USEAGREE)) {
                        useItem = item;
                    }
                }

                // Stove service는 '이용약관 및 개인정보처리방침' 으로 보여지고, 나머지는 '서비스 이용약관 및 개인정보처리방침' 으로 보여진다
                boolean isStoveService = key.equals("STOVE");

                // A group is coupled only when it has both a SERVICE and a USEAGREE item and the
                // activity is still attached; otherwise both rows stay separate.
                if (getActivity() != null && serviceInfo != null && useItem != null) {
                    serviceInfo.setTerms_title(getActivity().getResources().getString(isStoveService
                            ? R.string.agree_terms_of_use_and_privacy_policy
                            : R.string.agree_terms_of_service_and_privacy_policy));
                    // Taking the USEAGREE item out of the group's list leaves one combined row on
                    // screen, and coupledMap keeps the hidden item.
                    list.remove(useItem);
                    coupledMap.put(seqNoForService, useItem);
                }
            }
        }

        // 스토브 서비스만 있는 글로벌 가입인 경우 회원가입 화면으로 바로 이동
        if (getUiId() == 25
                && !isLocal && isStoveOnly && keys.get(0).equals("STOVE")
                && getArguments() != null
                && getArguments().getInt("stove_join_type") == 1) {
            StoveLogger.d(TAG, "setData(), 회원가입 화면으로 바로 이동.");

            Bundle args = new Bundle();
            args.putBoolean("enable_auth_credentials", true);
            JoinFragment fragment = new JoinFragment();
            fragment.setArguments(args);
            fragment.setTermsInfoList(termsInfoList);
            fragment.setIsMainLaunch(getArguments().getBoolean("is_launch_ui", false));
            if (!TextUtils.isEmpty(mAge)) {
                fragment.setAge(mAge);
            }

            // When started from the launch UI, this screen is replaced directly. Otherwise the
            // back stack is popped to the entry tagged with this class name.
            if(getArguments().getBoolean("is_launch_ui",false))
                replaceFragment(R.id.palmple_container, fragment);
            else
                replaceFragmentWithPopBackStack(R.id.palmple_container, fragment, UserAgreeNewFragment.class.getName());
            return;
        }

        // 화면 구성
        mContainer.removeAllViews();

        // Local and global build the row list the same way and differ only in layout. With one
        // service, termsList is the group's own list. With several, the groups are joined in keys
        // order, and each group stays ascending by sort.
        View v = null;
        ArrayList<GetTerms.Value.TermsInfo> termsList = new ArrayList<>();

        if (isLocal) { // 국내
            v = View.inflate(getContext(), R.layout.item_new_terms_local, null);

            if (isStoveOnly) { // 스토브 서비스만
                termsList = map.get(keys.get(0));
            } else { // 파트너 약관
                for (String key : keys) {
                    ArrayList<GetTerms.Value.TermsInfo> temp = map.get(key);
                    sortAsc(temp);

                    termsList.addAll(temp);
                }
            }
        } else { // 글로벌
            v = View.inflate(getContext(), R.layout.item_new_terms_global, null);

            if (isStoveOnly) { // 스토브 서비스만
                termsList = map.get(keys.get(0));
            } else { // 파트너 약관
                for (String key : keys) {
                    ArrayList<GetTerms.Value.TermsInfo> temp = map.get(key);
                    sortAsc(temp);

                    termsList.addAll(temp);
                }
            }
        }

        // The adapter is created once and reused, so its check state and listener survive
        // rebuilds.
        if (mAdapter == null) {
            mAdapter = new TermsAdapter(getActivity());
        }

        // 표시할 약관이 없으면 바로 다음 단계로 진행
        if (termsList.size() == 0) {
            goNext();
            return;
        }

        // isLocal goes to the adapter together with the rows. coupledMap lets a global SERVICE row
        // also stand for its hidden USEAGREE item.
        mAdapter.setTermsInfoList(R.layout.row_new_agreement, termsList, isLocal);
        mAdapter.setCoupledMap(coupledMap); // 상세 정보 연결
        mAdapter.setListener(new TermsAdapterListener() {
            @Override
            public void onFooterItemChecked(boolean isChecked) { // 푸시 동의 전체 체크 처리
                StoveLogger.d(TAG, "onFooterItemChecked(), isChecked : " + isChecked);

                boolean hasAll = hasTermsTypesAll(mAdapter.getItems(), TERMS_TYPE_PUSH, TERMS_TYPE_NIGHTPUSH);
                if (hasAll) {
                    Toast.makeText(getContext(), getDayAndNightPushAgreedMessage(isChecked), Toast.LENGTH_SHORT).show();
                } else {
                    for (GetTerms.Value.TermsInfo item : mAdapter.getItems()) {
                        if (hasTermsType(item, TERMS_TYPE_PUSH)) {
                            showMessageWithAnimation(mTxtAnimationMessage, getPushAgreedMessage(isChecked));
                            break;
                        } else if (hasTermsType(item, TERMS_TYPE_NIGHTPUSH)) {
                            showMessageWithAnimation(mTxtAnimationMessage, getNightPushAgreedMessage(isChecked));
                            break;
                        }
                    }
                }

                checkStartButtonEnable();
            }

            @Override
            public void onItemChecked(GetTerms.Value.TermsInfo termsInfo, boolean isChecked) {
                StoveLogger.d(TAG, "onItemChecked(), isChecked : " + isChecked + ", termsInfoList : " +
                        StoveGson.gson.toJson(termsInfo, GetTerms.Value.TermsInfo.class));

                // Unchecking day push also unchecks the paired night push. If night push was
                // checked, a toast reports both; otherwise the banner reports only day push.
                // notifyDataSetChanged redraws the night row.
                if (hasTermsType(termsInfo, TERMS_TYPE_PUSH)) { // 주간
                    if (isChecked) {
                        showMessageWithAnimation(mTxtAnimationMessage, getPushAgreedMessage(true));
                    } else {
                        boolean isCheckedNightPushItem = mAdapter.isCheckedNightPushItem(termsInfo);
                        mAdapter.setCheckedNightPushItem(termsInfo, false);

                        if (isCheckedNightPushItem) {
                            Toast.makeText(getContext(), getDayAndNightPushAgreedMessage(false), Toast.LENGTH_SHORT).show();
                        } else {
                            showMessageWithAnimation(mTxtAnimationMessage, getPushAgreedMessage(false));
                        }
                    }

                    mAdapter.notifyDataSetChanged();
                } else if (hasTermsType(termsInfo, TERMS_TYPE_NIGHTPUSH)) { // 야간
                    showMessageWithAnimation(mTxtAnimationMessage, getNightPushAgreedMessage(isChecked));
                }

                // Every check change recomputes the start button, because required agreements may
                // have changed.
                checkStartButtonEnable();
            }

            @Override
            public void onItemClickTermsDetail(GetTerms.Value.TermsInfo termsInfo) {
                StoveLogger.d(TAG, "onItemClickTermsDetail(), termsInfoList : " + StoveGson.gson.toJson(termsInfo, GetTerms.Value.TermsInfo.class));

                if (termsInfo == null) {
                    return;
                }

                // A global SERVICE row shows the combined title, but its detail page uses the
                // original title looked up by seq no in mValue. If nothing matches, the empty
                // title makes showTermsDetail do nothing.
                if (isLocal || !hasTermsType(termsInfo, TERMS_TYPE_SERVICE)) {
                    // 1. 국내 약관
                    // 2. SERVICE 이외의 약관
                    showTermsDetail(termsInfo.getTerms_title(),
                            termsInfo.getTerms_url());
                } else {
                    // 글로벌 SERVICE 약관은 원래 제목으로 표시
                    String title = getTermsInfoTitle(termsInfo.getTerms_contents_seq_no());
                    showTermsDetail(title, termsInfo.getTerms_url());
                }
            }
        });

        // The empty header and footer are given to both the adapter and the ListView. They are
        // added before setAdapter, which older platform versions require for header and footer
        // views.
        ListView lv = (ListView) v.findViewById(R.id.list);

        // 리스트의 위, 아래에 빈 영역용 뷰
        LinearLayout header = new LinearLayout(getContext());
        header.setLayoutParams(new ListView.LayoutParams(ListView.LayoutParams.MATCH_PARENT, ListView.LayoutParams.WRAP_CONTENT));
        mAdapter.setHeaderView(header);
        lv.addHeaderView(header);

        LinearLayout footer = new LinearLayout(getContext());
        footer.setLayoutParams(new ListView.LayoutParams(ListView.LayoutParams.MATCH_PARENT, ListView.LayoutParams.WRAP_CONTENT));
        mAdapter.setFooterView(footer);
        lv.addFooterView(footer);

        lv.setAdapter(mAdapter);
        // With splitting off, touches are not spread over several rows at once, so two checkboxes
        // cannot be toggled by simultaneous touches.
        lv.setMotionEventSplittingEnabled(false);

        // The button state is set from the adapter before the list is shown, because rows may
        // already count as agreed.
        checkStartButtonEnable();

        mContainer.addView(v, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        // Reveals the root that onCreateView hid, now that the list is attached.
        getView().findViewById(R.id.layoutNewTerms).setVisibility(View.VISIBLE);
    }

    /**
     * Formats the current date with the pattern from useragree_date_format and fills it into the
     * on or off string resource. The message therefore records when the change was made.
     */
    private String getPushAgreedMessage(boolean isAgreed) {
        String message = "";
        String date = new SimpleDateFormat(getString(R.string.useragree_date_format)).format(new Date());

        if (isAgreed) {
            message = getString(R.string.useragree_alert_push_pushagree_on, date);
        } else {
            message = getString(R.string.useragree_alert_push_pushagree_off, date);
        }

        return message;
    }

    private String getNightPushAgreedMessage(boolean isAgreed) {
        String message = "";
        String date = new SimpleDateFormat(getString(R.string.useragree_date_format)).format(new Date());

        if (isAgreed) {
            message = getString(R.string.useragree_alert_push_nightpushagree_on, date);
        } else {
            message = getString(R.string.useragree_alert_push_nightpushagree_off, date);
        }

        return message;
    }

    /**
     * Joins the day and night messages with a blank line, using the same date for both, for the
     * toast shown when both push types change together.
     */
    private String getDayAndNightPushAgreedMessage(boolean isAgreed) {
        String message = "";
        String date = new SimpleDateFormat(getString(R.string.useragree_date_format)).format(new Date());

        if (isAgreed) {
            message = getString(R.string.useragree_alert_push_pushagree_on, date) + "\n\n" + getString(R.string.useragree_alert_push_nightpushagree_on, date);
        } else {
            message = getString(R.string.useragree_alert_push_pushagree_off, date) + "\n\n" + getString(R.string.useragree_alert_push_nightpushagree_off, date);
        }

        return message;
    }

    /**
     * A click listener is attached only when the button is enabled; otherwise it is cleared, so a
     * disabled button has no handler.
     */
    private void checkStartButtonEnable() {
        if (mAdapter == null) {
            return;
        }

        final boolean isAllChecked = mAdapter.isAllRequiredTermsAgreed();
        mBtnStart.setEnabled(isAllChecked);
        mBtnStart.setOnClickListener(isAllChecked ? new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goNext();
            }
        } : null);
    }

    /**
     * Orders by the long sort value, comparing explicitly rather than by subtraction.
     * Collections.sort is stable, so items with equal sort values keep the server's order.
     */
    private void sortAsc(ArrayList<GetTerms.Value.TermsInfo> list) {
        Collections.sort(list, new Comparator<GetTerms.Value.TermsInfo>() {
            @Override
            public int compare(GetTerms.Value.TermsInfo o1, GetTerms.Value.TermsInfo o2) {
                long left = o1.getSort();
                long right = o2.getSort();

                return left > right ? 1 : (left < right ? -1 : 0);
            }
        });
    }

    /**
     * The URL is used as a format string with the game id as argument; with game id "g1",
     * ".../terms/%s" becomes ".../terms/g1". An empty title or URL opens nothing.
     */
    private void showTermsDetail(String title, String url) {
        if (TextUtils.isEmpty(title) || TextUtils.isEmpty(url)) {
            return;
        }

        SmallWebViewFragment fragment = new SmallWebViewFragment();
        fragment.setTitleWithUrl(title, String.format(url, OnlineSetting.getInstance().getGameId()));
        replaceFragment(R.id.palmple_container, fragment, UserAgreeNewFragment.class.getName());
    }

    /**
     * Slides the banner down and makes it visible, slides it back up as soon as the first
     * animation ends, and then hides it. A new call replaces the text and starts again.
     */
    private void showMessageWithAnimation(final TextView tv, String message) {
        if (tv == null || TextUtils.isEmpty(message)) {
            return;
        }

        final Animation slideDown = AnimationUtils.loadAnimation(getContext(), R.anim.slide_down);
        final Animation slideUp = AnimationUtils.loadAnimation(getContext(), R.anim.slide_up);

        slideDown.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                tv.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                tv.startAnimation(slideUp);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        slideUp.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                tv.setVisibility(View.GONE);
                tv.clearAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        tv.setText(message);
        tv.startAnimation(slideDown);
    }

    /**
     * Stops any running banner animation and hides the banner. onConfigurationChanged calls this
     * before it discards the old views.
     */
    private void clearAnimationMessage() {
        if (mTxtAnimationMessage != null) {
            mTxtAnimationMessage.clearAnimation();
            mTxtAnimationMessage.setVisibility(View.GONE);
        }
    }

    /**
     * Posts the user's choices from getDataForSetTerms for the AGREE view area. member_no is -1
     * when no account info is present. If building the body throws, the error is logged and
     * whatever fields were already added are still sent.
     */
    private void callApiSetTerms() {
        HashMap<String, String> headers = new HashMap<>();
        String token = Stove.getAccessToken(getContext());
        if (!TextUtils.isEmpty(token)) {
            headers.put("authorization", token);
        }

        headers.put("Content-Type", "application/json");

        Locale locale = Locale.getDefault();
        if (locale != null) {
            // ko-KR
            headers.put("Accept-Language", locale.getLanguage().toLowerCase() + "-" + locale.getCountry());
        }

        StoveLogger.d(TAG, "callApiSetTerms(), headers : " + headers);

        JSONObject body = new JSONObject();
        try {
            String serviceId = OnlineSetting.getInstance().getGameId();
            String viewAreaCd = StoveUtils.getViewAreaCd(StoveDefine.TermsTypePrefix.AGREE);
            AccountInfo accountInfo = Stove.getAccountInfo();
            long memberNo = -1;
            if (accountInfo != null) {
                memberNo = accountInfo.getMember_no();
            }
            // The player id is written into the account info object returned by
            // Stove.getAccountInfo before the request is built.
            if (accountInfo != null && getArguments() != null && getArguments().containsKey("player_id")) {
                accountInfo.setPlayer_id(getArguments().getString("player_id", null));
            }

            ArrayList<Bundle> list = getDataForSetTerms();

            JSONArray termsAgreementList = new JSONArray();
            for (Bundle bundle : list) {
                JSONObject termsAgreementItem = new JSONObject();
                termsAgreementItem.put("terms_type_id", bundle.getString("terms_type_id"));
                termsAgreementItem.put("view_country_cd", bundle.getString("view_country_cd"));
                termsAgreementItem.put("version", bundle.getInt("version"));
                termsAgreementItem.put("terms_contents_seq_no", bundle.getInt("terms_contents_seq_no"));
                termsAgreementItem.put("agree_yn", bundle.getString("agree_yn"));
                termsAgreementList.put(termsAgreementItem);
            }

            body.put("service_id", serviceId);
            body.put("view_area_cd", viewAreaCd);
            body.put("platform", "MOBILE");
            body.put("member_no", memberNo);
            body.put("terms_agreement_list", termsAgreementList);
        } catch (Exception e) {
            StoveLogger.w(TAG, "callApiSetTerms(), Can't create params body.", e);
        }

        StoveLogger.d(TAG, "callApiSetTerms(), body : " + body);

        String url = StoveURL.STOVE_SERVER_URL_MEMBER_SET_TERMS_NEW;
        StoveLogger.d(TAG, "callApiSetTerms(), url : " + url);

        StoveProgress.createProgressBar(getContext(), false);

        // Request a JSONObject response from the provided URL.
        JsonObjectRequest request = StoveUtils.newStoveRequest(getContext(), "", 1, url, headers, body,
        new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                StoveProgress.destroyProgressBar();

                StoveLogger.d(TAG, "callApiSetTerms(), response : " + (response == null ? "null" : response.toString()));

                SetTerms setTerms = StoveGson.gson.fromJson(response == null ? "" : response.toString(), SetTerms.class);

                int resultCode = -1;
                String resultMessage = "Fail";

                // Only a parsed response with code 0 counts as success. A null or unparsable
                // response reports -1 "Fail".
                if (setTerms != null && setTerms.getResponse_code() == 0) {
                    resultCode = 0;
                    resultMessage = "Success";
                }

                // Module transfers and transfers with load type CONNECT or CONNECT_CHARACTER
                // report through notifyRegisterModel. All other cases report login, and LOAD first
                // sets the login API id. Every response path closes the screen afterwards.
                if (mIsModule && mIsTransfer) {
                    notifyRegisterModel(resultCode, resultMessage);
                } else if (mIsTransfer && (mLoadType == LoadAccountFragment.LoadType.CONNECT_CHARACTER || mLoadType == LoadAccountFragment.LoadType.CONNECT)) {
                    notifyRegisterModel(resultCode, resultMessage);
                } else {
                    if (mLoadType == LoadAccountFragment.LoadType.LOAD) {
                        Stove.setLoginAPIID(18);
                    }

                    StoveNotifier.notifyLogin(getContext(), getRequestId(), resultCode, resultMessage);
                }

                finish();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                StoveProgress.destroyProgressBar();

                StoveLogger.w(TAG, error.getMessage(), error);

                // Reports failure the same way as a failed response. The screen closes only if
                // nothing is displayed, so with rows present the user can press start again.
                if (mIsModule && mIsTransfer) {
                    notifyRegisterModel(-1, "Fail");
                } else {
                    StoveNotifier.notifyLogin(getContext(), getRequestId(), -1, "Fail");
                }

                finishIfEmptyDisplay();
            }
        });

        // Add the request to the RequestQueue.
        RequestManager.getInstance(getContext()).addToRequestQueue(request);
    }

    /**
     * Matches only when terms_type_id starts with the item's service id and contains "|" plus the
     * type, ignoring case. "STOVE|PUSH" with service "stove" matches PUSH. "STOVE|NIGHTPUSH" does
     * not, because the "|" is followed by N.
     */
    private boolean hasTermsType(GetTerms.Value.TermsInfo termsInfo, String type) {
        if (termsInfo == null || TextUtils.isEmpty(type)) {
            return false;
        }

        String termsTypeId = termsInfo.getTerms_type_id();
        String serviceId = termsInfo.getService_id();
        if (TextUtils.isEmpty(termsTypeId)) {
            return false;
        }

        if (TextUtils.isEmpty(serviceId)) {
            return false;
        }

        if (!termsTypeId.toUpperCase().startsWith(serviceId.toUpperCase())) {
            return false;
        }

        return termsTypeId.toUpperCase().contains("|" + type.toUpperCase());
    }

    /**
     * True only if every requested type matches at least one item. An empty or null list or no
     * types gives false.
     */
    private boolean hasTermsTypesAll(ArrayList<GetTerms.Value.TermsInfo> list, String... types) {
        if (list == null || list.size() == 0) {
            return false;
        }

        if (types == null || types.length == 0) {
            return false;
        }

        for (String type : types) {
            boolean founded = false;

            for (GetTerms.Value.TermsInfo termsInfo : list) {
                if (hasTermsType(termsInfo, type)) {
                    founded = true;
                    break;
                }
            }

            if (!founded) {
                return false;
            }
        }

        return true;
    }

    /**
     * Builds one Bundle per item in mValue's list, in server order. When the adapter has a coupled
     * item, USEAGREE items are skipped and sent right after their SERVICE item. For example, an
     * agreed SERVICE coupled to USEAGREE gives SERVICE "Y", then USEAGREE "Y".
     */
    private ArrayList<Bundle> getDataForSetTerms() {
        ArrayList<Bundle> termsAgreementList = new ArrayList<>();

        if (mAdapter == null) {
            return termsAgreementList;
        }

        if (mValue == null) {
            return termsAgreementList;
        }

        ArrayList<GetTerms.Value.TermsInfo> termsInfoList = mValue.getTerms_info_list();
        if (termsInfoList == null || termsInfoList.size() == 0) {
            return termsAgreementList;
        }

        boolean hasCoupledItem = mAdapter.hasCoupledItem();

        for (GetTerms.Value.TermsInfo item : termsInfoList) {
            // 연결된 항목이 있으면 USEAGREE는 SERVICE 항목과 함께 전송되므로 건너뛴다
            if (hasTermsType(item, TERMS_TYPE_USEAGREE) && hasCoupledItem) {
                continue;
            }

            Bundle bundle = new Bundle();

            bundle.putString("terms_type_id", item.getTerms_type_id());
            bundle.putString("view_country_cd", item.getView_country_cd());
            bundle.putInt("version", item.getVersion());
            bundle.putInt("terms_contents_seq_no", item.getTerms_contents_seq_no());

            boolean isAgreed = mAdapter.isAgreed(item);
            bundle.putString("agree_yn", isAgreed ? "Y" : "N");
            termsAgreementList.add(bundle);

            // SERVICE인 경우 연결된 USEAGREE항목이 있으면 해당 항목도 별도로 전송
            if (hasTermsType(item, TERMS_TYPE_SERVICE) && mAdapter.getCoupledItem(item) != null) {
                GetTerms.Value.TermsInfo coupledItem = mAdapter.getCoupledItem(item);

                Bundle bundleForCoupledItem = new Bundle();

                bundleForCoupledItem.putString("terms_type_id", coupledItem.getTerms_type_id());
                bundleForCoupledItem.putString("view_country_cd", coupledItem.getView_country_cd());
                bundleForCoupledItem.putInt("version", coupledItem.getVersion());
                bundleForCoupledItem.putInt("terms_contents_seq_no", coupledItem.getTerms_contents_seq_no());
                // The coupled USEAGREE item has no row of its own, so it takes the SERVICE item's
                // agreement.
                bundleForCoupledItem.putString("agree_yn", isAgreed ? "Y" : "N");
                termsAgreementList.add(bundleForCoupledItem);
            }
        }

        return termsAgreementList;
    }

    /**
     * Returns the title of the first mValue item with this seq no. Because setData renames only
     * the copy, this is the server's original title. Returns "" when no item matches.
     */
    private String getTermsInfoTitle(int seqNo) {
        if (mValue == null || mValue.getTerms_info_list() == null) {
            return "";
        }

        for (GetTerms.Value.TermsInfo info : mValue.getTerms_info_list()) {
            if (info.getTerms_contents_seq_no() == seqNo) {
                return info.getTerms_title();
            }
        }

        return "";
    }

	/**
	 * Dispatches on the "uiID" argument: 1 posts agreements, 25 joins, and 22 opens registration.
	 * It runs from the start button or directly when setData finds no rows to show.
	 */
	private void goNext() {
        final int uiId = getUiId();

        /* 게임 첫 실행 or 약관 재동의 */
        if (uiId == 1) {
            StoveLogger.d(TAG, "goNext(), 게임 첫 실행 or 약관 재동의");

            if (mAdapter == null) {
                StoveLogger.d(TAG, "goNext(), StoveUI.SUI_TERMS -> mAdapter is null.)");

                StoveNotifier.notifyLogin(getContext(), getRequestId(), -1, "Fail");
                finish();
                return;
            }

            // With no rows to agree to, success is reported without contacting the server.
            if (mAdapter.getCount() == 0) {
                if (mIsModule && mIsTransfer) {
                    notifyRegisterModel(0, "Success");
                } else {
                    StoveNotifier.notifyLogin(getContext(), getRequestId(), 0, "Success");
                }

                finish();
            } else {
                callApiSetTerms();
            }
        } /* 가입 */
        else if (uiId == 25) {
            StoveLogger.d(TAG, "goNext(), 가입");

            // The join path reads credentials and the join type from the arguments, so without
            // them it reports failure and closes.
            if (getArguments() == null) {
                StoveLogger.d(TAG, "goNext(), StoveUI.SUI_TERMS_JOIN -> 'getArguments()' is null.");

                StoveNotifier.notifyLogin(getContext(), getRequestId(), -1, "Fail");
                finish();
                return;
            }

            String requestId = getArguments().getString("stove_request_id");
            String memberId = getArguments().getString("stove_member_id");
            String password = getArguments().getString("stove_password");
            int accountType = getArguments().getInt("stove_join_type");
            String verify = getArguments().getString("stove_email_verify", "N");

            ArrayList<Bundle> list = getDataForSetTerms();
            String email = "";
            String accountId = "";
            String age = "";

            // "stove_user_info" may be a Bundle or a UserInfo. Only the Bundle form supplies age.
            // Any other type leaves email, account id and age as empty strings.
            if (getArguments().containsKey("stove_user_info")) {
                Object o = getArguments().get("stove_user_info");
                if (o instanceof Bundle) {
                    Bundle args = (Bundle) o;
                    email = args.getString("email");
                    accountId = args.getString("account_id");
                    age = args.getString("age");
                } else if (o instanceof UserInfo) {
                    UserInfo userInfo = (UserInfo) o;
                    email = userInfo.getEmail();
                    accountId = userInfo.getAccount_id();
                }
            }

            // Join type 1 continues to JoinFragment with the agreement Bundles. Type 0 runs a
            // guest join, with the auth code when mIsPlayGameGuest is set. Any other type runs a
            // social join with the response handler below.
            if (accountType == 1) {
                Bundle args = new Bundle();
                args.putBoolean("enable_auth_credentials", true);

                JoinFragment fragment = new JoinFragment();
                fragment.setArguments(args);
                fragment.setBundleList(list);
                fragment.setIsMainLaunch(getArguments().getBoolean("is_launch_ui",false));
                if (!TextUtils.isEmpty(mAge)) {
                    fragment.setAge(mAge);
                }
                if(getArguments().getBoolean("is_launch_ui",false))
                    replaceFragment(R.id.palmple_container, fragment);
                else
                replaceFragmentWithPopBackStack(R.id.palmple_container, fragment, UserAgreeNewFragment.class.getName());
            } else if (accountType == 0) {
                if(mIsPlayGameGuest) {
                    mPresenter.setUseUI(true);
                    mPresenter.setRequestId(requestId);
                    mPresenter.requestJoin(mAuthCode, list);
                } else {
                    mPresenter.setUseUI(true);
                    mPresenter.requestGuestJoin(list);
                }
            } else {
                ArrayList fbAccountInfoList = getArguments().getParcelableArrayList("stove_fb_account_info");

                mPresenter.requestJoin(
                        memberId,
                        password,
                        accountType,
                        email,
                        accountId,
                        age,
                        mIsTransfer ? 1 : 0,
                        verify,
                        list,
                        fbAccountInfoList,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                StoveProgress.destroyProgressBar();

                                String message = response.optString("return_message");
                                int responseCode = response.optInt("return_code");
                                AccountInfo accountInfo = null;

                                // On code 0 the account info is parsed. A transfer stores the
                                // whole response, and a normal join stores the tokens and expiry.
                                if (responseCode == 0) {
                                    JSONObject accountInfoJson = response.optJSONObject("account_info");
                                    if (accountInfoJson != null) {
                                        accountInfo = StoveGson.gson.fromJson(accountInfoJson.toString(), AccountInfo.class);

                                        if (mIsTransfer) {
                                            mPresenter.saveTransferInfo(response);
                                        } else {
                                            mPresenter.saveLoginInfo(accountInfo, Long.parseLong(response.optString("expires_in")),
                                                    response.optString("access_token"), response.optString("refresh_token"));
                                        }
                                    }

                                    // 회원가입 완료 후 공지 출력이 있으면 공지 출력
                                    if (!checkNotice(message, response)) {
                                        if (mIsTransfer) {
                                            requestTransfer();
                                        } else {
                                            notifyLogin(getActivity(), requestId, responseCode, message, accountInfo);
                                        }
                                    }
                                } else if (responseCode == StoveCode.Server.AUTH_ALREADY_EXIST_MEMBERID) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                    builder.setMessage(R.string.register_alert_error_emailexist);
                                    builder.setCancelable(false);
                                    builder.setPositiveButton(R.string.register_alert_error_emailexist_button_login, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            if (getArguments() == null) {
                                                StoveLogger.d(TAG, "goNext(), requestJoin.onResponse(), StoveCode.Server.AUTH_ALREADY_EXIST_MEMBERID -> 'getArguments()' is null.");

                                                dialog.dismiss();
                                                finishIfEmptyDisplay();
                                                return;
                                            }

                                            ArrayList fbAccountInfoList = getArguments().getParcelableArrayList("stove_fb_account_info");
                                            mPresenter.requestLogin(requestId, memberId, password, accountType, fbAccountInfoList);
                                            dialog.dismiss();
                                        }
                                    }).setNegativeButton(R.string.register_alert_error_emailexist_button_anotheremail, null);
                                    builder.show();
                                } else {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                    builder.setMessage(message);
                                    builder.setCancelable(false);
                                    builder.setPositiveButton(R.string.register_ui_button_confirm, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            finishIfEmptyDisplay();
                                        }
                                    });
                                    builder.show();
                                }
                            }
                        }
                );
            }
        } // 정회원 전환(계정 연결하기, 캐릭터 연결하기 등)
        else if (uiId == 22) {
            StoveLogger.d(TAG, "goNext(), 정회원 전환 (계정 연결하기, 캐릭터 연결하기 등)");

            if (getArguments() == null) {
                StoveLogger.d(TAG, "goNext(), StoveUI.SUI_AGREE_REGISTER -> 'getArguments()' is null.");

                finishIfEmptyDisplay();
                return;
            }

            String requestId = getArguments().getString("stove_request_id");
            // Read straight from the arguments with default false, the same key and default as
            // mIsTransfer. It picks CONNECT for a transfer and LOAD otherwise.
            boolean isTransfer = getArguments().getBoolean("stove_transfer", false);

            ArrayList<Bundle> list = getDataForSetTerms();

            RegisterFragment fragment = new RegisterFragment();
            fragment.setRequestId(requestId);
            fragment.setTermsList(list);
            fragment.setTransferModuleUseUI(mTransferModuleUseUI);
            if (isTransfer) {
                fragment.setLoadType(LoadAccountFragment.LoadType.CONNECT);
            } else {
                fragment.setLoadType(LoadAccountFragment.LoadType.LOAD);
            }
            replaceFragmentWithPopBackStack(R.id.palmple_container, fragment, UserAgreeNewFragment.class.getName());
        }
    }

    /**
     * Starts the check that matches the load type after showing a progress bar. For LOAD no
     * request is made here.
     */
    private void requestTransfer() {
        StoveProgress.createProgressBar(getActivity(), false);

        if (mLoadType == LoadAccountFragment.LoadType.CONNECT) {
            mPresenter.requestTransferCheck();
        } else if (mLoadType == LoadAccountFragment.LoadType.CONNECT_CHARACTER) {
            mPresenter.requestCharacterOverwriteCheck();
        }
    }

    /**
     * On success with account info, saves the refresh token and login type, updates the
     * recent-login list or the guest token depending on account type, and fills a LoginInfo. That
     * LoginInfo is sent either as a module result (with the character list for CONNECT_CHARACTER)
     * or as a plain register result. Any other case reports "Fail".
     */
    private void notifyRegisterModel(int resultCode, String message) {
        AccountInfo accountInfo = Stove.getAccountInfo();
        if(accountInfo != null && resultCode == 0) {
            StoveShare.setLoginRefreshToken(getActivity(), accountInfo.getRefresh_token());
            StoveShare.setLoginType(getActivity(), accountInfo.getAccount_type());

            LoginInfo loginInfo = new LoginInfo();
            loginInfo.setAccountType(accountInfo.getAccount_type());
            int loginType = accountInfo.getAccount_type();
            switch (loginType) {
                case 1:
                case 10:
                case 2:
                case 9:
                case 6:
                case 3: {
                    StoveLoginInfoManager.addRecentLoginInfo(getActivity(), accountInfo, true);
                    break;
                }
                case 0: {
                    StoveShare.setGuestRefreshToken(getActivity(), accountInfo.getRefresh_token());
                    break;
                }
                default: {
                    break;
                }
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

            RegisterModel model;
            if (mIsModule && mIsTransfer) {
                if (mLoadType == LoadAccountFragment.LoadType.CONNECT_CHARACTER) {
                    ArrayList<CharacterInfoList> notiCharacterInfo = Stove.getCharacterInfoList();
                    model = new RegisterModel(36, getRequestId(), 0,
                            "Success", loginInfo, notiCharacterInfo);
                } else {
                    model = new RegisterModel(36, getRequestId(), 0,
                            "Success", loginInfo);
                }

                try {
                    JSONObject jsonObject = new JSONObject(StoveGson.gson.toJson(model));
                    // "ui_num" is removed only when present with a non-empty value. If the JSON
                    // cannot be parsed, a failure result is sent instead.
                    if (!jsonObject.optString("ui_num", "").equalsIgnoreCase("")) {
                        jsonObject.remove("ui_num");
                    }
                    StoveNotifier.notifyResult(jsonObject.toString());
                } catch (JSONException e) {
                    StoveLogger.w(TAG, e.getMessage(), e);
                    StoveNotifier.notifyBaseModel(new BaseResult(36, getRequestId(),
                            -1, "Fail"));
                }
            } else {
                ArrayList<CharacterInfoList> notiCharacterInfo = Stove.getCharacterInfoList();
                model = new RegisterModel(4, getRequestId(), 11,
                        0, "Success", loginInfo, notiCharacterInfo);
                StoveNotifier.notifyResult(StoveGson.gson.toJson(model));
            }
        } else {
            StoveToast.showDevToast(getActivity(), "notifyRegisterModel", resultCode, message);
            StoveNotifier.notifyBaseModel(new BaseResult(36, getRequestId(),
                    -1, "Fail"));
        }
    }

    /**
     * Called with the copied list before sorting, so items go out in server order. Every item gets
     * the same agree value: "Y" for yes and "N" for no. The dialog cannot be cancelled, so one
     * button has to be chosen.
     */
    private void showGuestPushAlert(final ArrayList<GetTerms.Value.TermsInfo> termsInfoList) {
        // 예/아니오 선택에 따라 모든 약관을 동의/비동의로 보내고 게스트 가입을 진행한다
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                boolean isAgreed = (which == DialogInterface.BUTTON_POSITIVE);

                ArrayList<Bundle> list = new ArrayList<>();
                if (termsInfoList != null && termsInfoList.size() > 0) {
                    for (GetTerms.Value.TermsInfo item : termsInfoList) {
                        Bundle bundle = new Bundle();

                        bundle.putString("terms_type_id", item.getTerms_type_id());
                        bundle.putString("view_country_cd", item.getView_country_cd());
                        bundle.putInt("version", item.getVersion());
                        bundle.putInt("terms_contents_seq_no", item.getTerms_contents_seq_no());
                        bundle.putString("agree_yn", isAgreed ? "Y" : "N");
                        list.add(bundle);
                    }
                }

                mPresenter.setUseUI(true);
                mPresenter.requestGuestJoin(list);
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(getString(R.string.login_autoguest_pushagree, StoveUtils.getAppLabel(getActivity())));
        builder.setPositiveButton(R.string.login_autoguest_pushagree_button_yes, listener);
        builder.setNegativeButton(R.string.login_autoguest_pushagree_button_no, listener);
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Only logs; nothing here closes the screen or pops the back stack.
     */
    public void onBackPressed() {
        StoveLogger.d(TAG, "onBackPressed()");
    }

    /**
     * 표시할 내용이 없을 경우 화면을 종료한다
     */
    public void finishIfEmptyDisplay() {
        if (mAdapter == null || mAdapter.isEmpty()) {
            finish();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        StoveLogger.d(TAG, "onConfigurationChanged()");

        super.onConfigurationChanged(newConfig);
        // The old banner animation is stopped before its views are removed. Then the layout is
        // inflated into the existing root and init rebuilds it from mValue without a new request.
        clearAnimationMessage();
        ((ViewGroup) getView()).removeAllViewsInLayout();

        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_new_terms, (ViewGroup) getView());
        init(rootView);
    }

    @Override
    public void onDestroy() {
        StoveLogger.d(TAG, "onDestroy()");
        // The presenter is released before the superclass tears the fragment down.
        mPresenter.destroy();
        super.onDestroy();
    }
}
