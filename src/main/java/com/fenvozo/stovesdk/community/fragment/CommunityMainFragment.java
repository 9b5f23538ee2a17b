/*
 * Hosts either community web content or a media-upload flow on top of the current activity, and
 * reports one result per use when it is destroyed. newInstance maps the JSON params into a
 * CommunityParam and an arguments bundle, then pushes the fragment into a full-screen container on
 * the decor view through the back stack. onViewCreated checks the media files and then issues or
 * refreshes an online access token through CommunityNetwork. The network answers through the
 * ResFromNet callbacks: community mode builds a CommnunityContentView, while upload mode sends the
 * files one at a time, passing each returned number into the next upload. Every exit path stores
 * mReturnCode and mReturnMsg and pops the back stack, and onDestroy passes them to
 * StoveNotifier.notifyLaunchUI.
 */
package com.fenvozo.stovesdk.community.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.fenvozo.feed.listener.FeedViewCloseListener;
import com.fenvozo.stovesdk.api.StoveSdk;
import com.fenvozo.stovesdk.feed.R;
import com.fenvozo.stovesdk.feed.community.CommnunityContentView;
import com.fenvozo.stovesdk.feed.community.CommunityNetwork;
import com.fenvozo.stovesdk.feed.community.ProgressBarDialog;
import com.fenvozo.stovesdk.feed.community.ResFromNet;
import com.fenvozo.stovesdk.feed.community.data.CommunityAccessTokenManager;
import com.fenvozo.stovesdk.feed.community.data.CommunityParam;
import com.fenvozo.stovesdk.feed.community.data.GuestBookInfo;
import com.fenvozo.stovesdk.feed.utils.QosFeedPreference;
import com.fenvozo.stovesdk.feed.utils.QosFeedUtils;
import com.fenvozo.stovesdk.feed.view.listener.FeedViewListener;
import com.fenvozo.stovesdkcore.StoveAPI;
import com.fenvozo.stovesdkcore.core.StoveNotifier;
import com.fenvozo.stovesdkcore.models.LaunchUIModel;
import com.fenvozo.stovesdkcore.models.online.OnlineSetting;
import com.fenvozo.stovesdkcore.utils.JSONUtil;
import com.fenvozo.stovesdkcore.utils.StoveGson;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveUtils;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * FeedViewListener supplies closeContentView, which the content view calls. ResFromNet supplies
 * the three callbacks mNetwork uses to deliver results for each request id.
 */
public class CommunityMainFragment extends Fragment implements FeedViewListener, ResFromNet {
    private static final String TAG = "CommunityMainFragment";


    /**
     * These default values are what onDestroy reports when the user leaves by back navigation. Any
     * closeContentView call overwrites them, and the last call wins.
     */
    private int mReturnCode = 0;
    private String mReturnMsg = "Success";

    private CommunityNetwork mNetwork;
    private CommunityParam mParam;
    private GuestBookInfo mInfo;
    private FrameLayout mFlRoot;
    private CommnunityContentView mCvContent;
    private ProgressBarDialog mPbDialog;

    /**
     * Compression quality passed to QosFeedUtils.compressImageFile for IMAGE items. A
     * COMMUNITY_IMAGE_QUALITY config value of "85" makes it 85; if the key is absent or empty it
     * stays 70.
     */
    private int mQuality = 70;
    /**
     * Index into mParam.getMedia() of the item being uploaded. It is advanced on each successful
     * intermediate upload and reset to 0 after the last one.
     */
    private int mUpploadIndex = 0;
    private String mRequestId;
    private int mUiId;
    /**
     * Holds the string returned by the previous upload and is sent as temp_card_no with the next
     * one. It is null for the first upload of a fragment and empty after a finished batch.
     */
    private String mTempCardNo;
    /**
     * Output URI of a camera capture, set by startAttach. onActivityResult substitutes it when the
     * result carries no data URI, then always clears it.
     */
    private Uri mMediaUri;

    /**
     * Created at most once per fragment in addFragment. It unregisters itself when the back stack
     * becomes empty.
     */
    private FragmentManager.OnBackStackChangedListener mOnBackStackListener = null;
    private FeedViewCloseListener mCloseListener = null;
    private final int REQUEST_FILE_ATTACH = 0;


    /**
     * setParams runs before addFragment so the arguments bundle is already set when the committed
     * transaction later runs onViewCreated. The transaction commits asynchronously, so the
     * fragment is returned before its view exists.
     */
    public static Fragment newInstance(Activity activity, FeedViewCloseListener closeListener, JSONObject params) {
        CommunityMainFragment fragment = new CommunityMainFragment();
        fragment.setCloseListener(closeListener);
        fragment.setParams(params);
        fragment.addFragment(activity);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The root is built in code, with no layout resource, and stays transparent until a
        // content view is added.
        mFlRoot = new FrameLayout(getActivity());
        mFlRoot.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mFlRoot.setBackgroundColor(Color.TRANSPARENT);
        // Passing null still marks the view clickable. Touches on the transparent overlay are
        // therefore consumed and do not reach the activity's views underneath.
        mFlRoot.setOnClickListener(null);
        return mFlRoot;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The bundle comes from the same JSON as mParam. If setParams failed it is null, mUiId
        // stays 0 and mInfo stays null.
        Bundle bundle = getArguments();
        if (bundle != null) {
            mRequestId = bundle.getString("requestId");
            mUiId = bundle.getInt("ui_num");

            // Member and nickname numbers are copied only when the guest book belongs to another
            // member.
            if (mUiId == StoveAPI.LAUNCHUI_VALUE_GUEST_BOOK) { //방명록일 경우 세팅값 적용.
                mInfo = new GuestBookInfo();
                mInfo.setIs_mine(bundle.getBoolean("is_mine"));
                if (!mInfo.is_mine()) {
                    mInfo.setMember_no(bundle.getString("member_no"));
                    mInfo.setNickname_no(bundle.getString("nickname_no"));
                }
            }
            // Stored in QosFeedUtils before mNetwork is created, so the requests below can use it.
            QosFeedUtils.setCommunityUrl(bundle.getString("commnunity_url"));
        }

        mNetwork = new CommunityNetwork(getActivity(), this);

        //이미지 퀄리티 설정 - 이미지 첨부시 압축 품질. default : 70
        Map map = OnlineSetting.getInstance().getConfigInfo();
        if (map != null && map.containsKey("COMMUNITY_IMAGE_QUALITY") && !TextUtils.isEmpty((CharSequence) map.get("COMMUNITY_IMAGE_QUALITY"))) {
            mQuality = Integer.valueOf((String) map.get("COMMUNITY_IMAGE_QUALITY"));
        }

        // Outside community mode, a missing, empty or partly nonexistent media list closes at once
        // with code 39002 and no network call. In community mode the fragment goes on to the token
        // step even without media.
        if (!QosFeedUtils.isCommunityMode(mUiId) && !hasMediaFile()) {
            closeContentView(39002, getString(R.string.community_alert_error_not_found_file));

        } else {
            // The token step runs only after the size check passes, so oversized media never
            // reaches the network. An existing refresh token selects refresh, otherwise a new
            // token is issued. Both answer in onResponse under their own request ids.
            String refreshToken = CommunityAccessTokenManager.getOnlineRefreshToken(getActivity());
            // hasMediaFile is evaluated first, so isExcesedFileSize only runs when the media list
            // is non-null and non-empty. It relies on this because it does not check the list
            // itself.
            if (hasMediaFile() && isExcesedFileSize()) {
                closeContentView(-1, "media size exceed.");
            } else if (QosFeedUtils.isNotEmptyOrNullString(refreshToken)) {
                mNetwork.refreshOnlineAccessToken();
            } else {
                mNetwork.issueOnlineAccessToken();
            }
        }

        // Finds the platform's action_mode_bar_stub by its resource id and re-adds it as the last
        // child of the decor view. This places it after the overlay container that addFragment
        // appended there. Any failure is only logged.
        try { //액션 모드 바를 DecorView 최상단으로 이동
            int actionBarResourceId = Resources.getSystem().getIdentifier("action_mode_bar_stub", "id", "android");
            View view1 = getActivity().getWindow().getDecorView().findViewById(actionBarResourceId);
            if (view1 != null) {
                ViewParent viewParent = view1.getParent();
                if (viewParent instanceof ViewGroup) {
                    ((ViewGroup) viewParent).removeView(view1);
                    ((ViewGroup) getActivity().getWindow().getDecorView()).addView(view1);
                }

            }
        } catch (Exception e) {
            StoveLogger.w(TAG, "ActionBar Setting Error...", e);
        }
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        // The teardown order is: stop the content view's playback, notify the close listener,
        // clear the SDK's community view listener, and only then report the stored result.
        if (mCvContent != null) {
            mCvContent.ifPlayingYoutubeThenStop();
        }
        if (mCloseListener != null) {
            mCloseListener.onClose(null);
        }

        if (StoveSdk.getInstance().getCommunityViewListener() != null)
            StoveSdk.getInstance().setCommunityViewListener(null);

        // Runs on every destroy, whether it came from closeContentView or a plain back press, so
        // each fragment reports exactly one LaunchUIModel.
        StoveNotifier.notifyLaunchUI(new LaunchUIModel(this.mRequestId, this.mReturnCode, this.mReturnMsg, this.mUiId));
        super.onDestroy();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // When the picker returns no intent, or an intent without a data URI, mMediaUri is put in
        // its place. This covers a camera capture written to EXTRA_OUTPUT.
        if (requestCode == REQUEST_FILE_ATTACH) {
            if (data == null) {
                data = new Intent();
                data.setData(mMediaUri);
            } else if (data != null && data.getData() == null) {
                data.setData(mMediaUri);
            }

            // The result is forwarded whatever the resultCode, so the content view decides how to
            // treat cancellation. With no camera URI set, the data may still be null.
            if (mCvContent != null && data != null)
                mCvContent.onAttachResult(resultCode, data);
        }
        // Cleared after every result, whatever the request code, so a stale capture URI cannot be
        // reused.
        mMediaUri = null;
    }


    private void setCloseListener(FeedViewCloseListener listener) {
        this.mCloseListener = listener;
    }

    /**
     * Gson maps the JSON into CommunityParam, then the same JSON becomes the arguments bundle. Any
     * exception is only logged. If parsing throws, mParam and the arguments stay unset, and later
     * checks treat a null mParam as having no media.
     */
    public void setParams(JSONObject params) {
        try {
            mParam = StoveGson.gson.fromJson(params.toString(), CommunityParam.class);
            setArguments(JSONUtil.getJsonToBundle(params));

        } catch (Exception ex) {
            StoveLogger.w(TAG, ex.getMessage(), ex);
        }
    }


    /**
     * The stove_content container is added to the decor view only when the fragment manager holds
     * no fragment there. Otherwise the existing container is reused and its fragment replaced.
     */
    private void addFragment(Activity activity) {
        final FragmentManager fm = activity.getFragmentManager();

        if (fm.findFragmentById(R.id.stove_content) == null) {
            FrameLayout fl = new FrameLayout(activity);
            fl.setId(R.id.stove_content);
            ViewGroup activityRoot = (ViewGroup) activity.getWindow().getDecorView();
            activityRoot.addView(fl, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        if (mOnBackStackListener == null) {
            mOnBackStackListener = new FragmentManager.OnBackStackChangedListener() {
                public void onBackStackChanged() {
                    // Fires after every back stack change. Once the last entry is popped, for
                    // example by closeContentView, the overlay container is removed from the decor
                    // view and the listener unregisters itself.
                    if (fm.getBackStackEntryCount() < 1) {
                        ViewGroup root = (ViewGroup) activity.getWindow().getDecorView();
                        if (root != null) {
                            View v = root.findViewById(R.id.stove_content);
                            root.removeView(v);
                        }
                        fm.removeOnBackStackChangedListener(mOnBackStackListener);
                    }
                }
            };
            fm.addOnBackStackChangedListener(mOnBackStackListener);
        }
        FragmentTransaction trans = fm.beginTransaction();
        // Adding to the back stack is what lets closeContentView remove this fragment with a
        // single popBackStack.
        trans.replace(R.id.stove_content, this).addToBackStack(null).commit();
    }


    /**
     * 첨부 파일이 모두 존재하는지 확인한다.
     */
    private boolean hasMediaFile() {
        // Returns true only when every listed path exists. For two paths where the second is
        // missing, the loop returns false at index 1. A null param, a null list or an empty list
        // also give false.
        if (mParam == null || mParam.getMedia() == null || mParam.getMedia().size() == 0)
            return false;
        for (int i = 0; i < mParam.getMedia().size(); i++) {
            File file = new File(mParam.getMedia().get(i).getPath());
            if (!file.exists()) return false;
        }
        return true;
    }

    /**
     * The limit applies to each file on its own, at 10 * 1024 * 1024 = 10,485,760 bytes, and only
     * sizes strictly above it fail. The first offending file shows a toast and stops the scan. A
     * missing file reports length 0 and passes.
     */
    private boolean isExcesedFileSize() {
        if (mParam == null) return false;

        for (int i = 0; i < mParam.getMedia().size(); i++) {
            File file = new File(mParam.getMedia().get(i).getPath());
            if (file.length() > 10 * 1024 * 1024) {
                Toast.makeText(getActivity(), R.string.too_big_image_file, Toast.LENGTH_SHORT).show();
                return true;
            }
        }
        return false;
    }


    /**
     * Uploads only the item at mUpploadIndex. onResponse calls this again for each following item,
     * so the progress dialog is created once and stays shown across the whole chain.
     */
    private void uploadMedia() {
        if (mParam == null) return;

        if (mPbDialog == null) {
            mPbDialog = new ProgressBarDialog(getActivity());
        }
        if (!mPbDialog.isShowing()) {
            mPbDialog.show();
        }

        File file;
        // The type match is case-sensitive. IMAGE items are uploaded as a compressed temporary
        // copy, which onResponse deletes after a successful upload. Every other type is sent from
        // its original path.
        if (mParam.getMedia().get(mUpploadIndex).getType().equals("IMAGE")) {
            file = QosFeedUtils.compressImageFile(getActivity(), mParam.getMedia().get(mUpploadIndex).getPath(), mQuality);
        } else {
            String filePath = mParam.getMedia().get(mUpploadIndex).getPath();
            StoveLogger.d(TAG, "filePath : " + filePath);
            file = new File(filePath);
        }

        StoveLogger.d(TAG, "file.exists() : " + file.exists());
        StoveLogger.d(TAG, "file.length() : " + file.length());

        // A null meta object, an empty string or the literal text "null" all become an empty
        // meta_content.
        String metaContent = "";
        if (mParam.getMedia().get(mUpploadIndex).getMetaContent() != null) {
            metaContent = mParam.getMedia().get(mUpploadIndex).getMetaContent().toString();
        }
        if (metaContent == null || metaContent.equals("") || metaContent.equals("null")) {
            metaContent = "";
        }

        StoveLogger.d(TAG, "getExtraData  json : " + metaContent);

        // Read after the token response, so it holds the value that the issue or refresh request
        // just stored.
        String onlineAAccessToken = CommunityAccessTokenManager.getOnlineAccessToken(getActivity());
        QosFeedPreference.getFeedAccessToken(getActivity());

        HashMap<String, String> params = new HashMap<String, String>();

        params.put("access_token", onlineAAccessToken);
        params.put("card_no", "");
        params.put("media_type", mParam.getMedia().get(mUpploadIndex).getType());
        // media_file_size is the size of the file actually sent, which for images is the
        // compressed copy.
        params.put("media_file_size", String.valueOf(file.length()));
        params.put("temp_card_no", mTempCardNo);
        params.put("game_no", QosFeedUtils.getGameNo());
        params.put("reg_type", "SYS");
        params.put("meta_content", metaContent);

        //"board_key" 태그는 값이 있는 경우에만 HashMap에 추가
        if (!TextUtils.isEmpty(mParam.getBoardKey())) {
            // board_key is included only when it is non-empty. Otherwise the key is absent, not
            // empty.
            params.put("board_key", mParam.getBoardKey());
        }

        // The outcome arrives asynchronously as CREEATE_FEED_MEDIA in onResponse, onErrorResponse
        // or onCommonError.
        mNetwork.createFeedMedia(params, file);
    }


    /**************************************************************
     * [Feed] ResFromNet -> 응답 처리
     **************************************************************/
    @Override
    public void onResponse(int reqID, Object response) {
        StoveLogger.i(TAG, "onResponse reqID : " + reqID);


        // The issue and refresh success branches behave the same way. If no content view exists,
        // the first success in community mode creates one, provided the activity is alive. A later
        // success reloads the existing view instead of adding a second one. Upload mode starts at
        // the current index.
        if (reqID == CommunityNetwork.NET_GET_ONLINE_ACCESS_TOKEN_REQ) {
            StoveLogger.d(TAG, "response issueAT");
            if (QosFeedUtils.isCommunityMode(mUiId)) {
                if (mCvContent == null) {
                    Activity activity = getActivity();
                    if (activity != null && !activity.isFinishing()) {
                        // Only the guest book variant receives mInfo. The other community screens
                        // are built from mParam alone.
                        if (mUiId == StoveAPI.LAUNCHUI_VALUE_GUEST_BOOK) {
                            mCvContent = new CommnunityContentView(activity, mUiId, mParam, mInfo, this);
                        } else {
                            mCvContent = new CommnunityContentView(activity, mUiId, mParam, this);
                        }
                        mFlRoot.setBackgroundColor(Color.TRANSPARENT);
                        mFlRoot.addView(mCvContent);
                    }
                } else {
                    mCvContent.loadWebView();
                }
            } else {
                uploadMedia();
            }
        } else if (reqID == CommunityNetwork.NET_REFRESH_ACCESS_TOKEN_REQ) {
            StoveLogger.d(TAG, "onResponse refreshAT");
            if (QosFeedUtils.isCommunityMode(mUiId)) {
                if (mCvContent == null) {
                    Activity activity = getActivity();
                    if (activity != null && !activity.isFinishing()) {
                        if (mUiId == StoveAPI.LAUNCHUI_VALUE_GUEST_BOOK) {
                            mCvContent = new CommnunityContentView(activity, mUiId, mParam, mInfo, this);
                        } else {
                            mCvContent = new CommnunityContentView(activity, mUiId, mParam, this);
                        }
                        mFlRoot.setBackgroundColor(Color.TRANSPARENT);
                        mFlRoot.addView(mCvContent);
                    }
                } else {
                    mCvContent.loadWebView();
                }
            } else {
                uploadMedia();
            }
        } else if (reqID == CommunityNetwork.CREEATE_FEED_MEDIA) {
            StoveLogger.i(TAG, "CREEATE_FEED_MEDIA mUpploadIndex : " + mUpploadIndex + "  mTempCardNo : " + response);

            // Removes the compressed temporary copy made for this image, before the index moves
            // on.
            if (mParam != null && mParam.getMedia().get(mUpploadIndex).getType().equals("IMAGE")) {
                QosFeedUtils.deleteTempImageFile();
            }
            // With three items, the responses at indices 0 and 1 take the else branch and chain.
            // The response at index 2 becomes the number loaded into the web view. A single item
            // is the last one straight away.
            if (mParam != null && mUpploadIndex == mParam.getMedia().size() - 1) {
                // The response is cast to String, so this request is expected to deliver a string.
                mTempCardNo = (String) response;
                mUpploadIndex = 0;
                if (mPbDialog != null && mPbDialog.isShowing())
                    mPbDialog.dismiss();

                if (mCvContent == null) {
                    Activity activity = getActivity();
                    if (activity != null && !activity.isFinishing()) {
                        // The content view built after an upload gets no guest book info and is
                        // loaded with the final number instead of a plain load.
                        mCvContent = new CommnunityContentView(activity, mUiId, mParam, this);
                        mFlRoot.addView(mCvContent);
                        mCvContent.loadWebView(mTempCardNo);
                    }
                } else {
                    mCvContent.loadWebView(mTempCardNo);
                }
                // Cleared after being handed to the web view, so a later uploadMedia call sends no
                // previous number with its first item.
                mTempCardNo = "";
            } else {
                // The index advances before the next call, and this response becomes the
                // temp_card_no that the next item sends.
                mUpploadIndex++;
                mTempCardNo = (String) response;
                uploadMedia();
            }

        }
    }


    /**************************************************************
     * [Feed] ResFromNet -> 에러 처리
     **************************************************************/
    @Override
    public void onErrorResponse(int reqID, Object response) {
        // A failed refresh falls back to issuing a new token, so one refresh error costs one extra
        // request. A failed issue, or a failed upload, closes the fragment.
        StoveLogger.i(TAG, "onErrorResponse reqID : " + reqID);

        if (reqID == CommunityNetwork.NET_GET_ONLINE_ACCESS_TOKEN_REQ) {
            StoveLogger.d(TAG, "onError issueAT");

            if (QosFeedUtils.isCommunityMode(mUiId)) {
                try {
                    if (response instanceof JSONObject) {
                        JSONObject json = (JSONObject) response;
                        // return_code is read as a string and then parsed. A non-numeric code or a
                        // missing key goes to the catch and closes with -1.
                        closeContentView(Integer.parseInt(json.getString("return_code")), json.getString("return_message"));
                    } else {
                        closeContentView(-1, "can't refresh token");
                    }
                } catch (Exception e) {
                    StoveLogger.w(TAG, "error", e);
                    closeContentView(-1, "can't refresh token");
                }
            } else {
                // Upload mode shows the server message inside a localized toast and reports that
                // same text as the result message.
                if (mPbDialog != null && mPbDialog.isShowing()) {
                    mPbDialog.dismiss();
                }
                // A non-JSONObject response here closes the fragment as a network error.
                try {
                    if (response instanceof JSONObject) {
                        JSONObject errorObj = (JSONObject) response;
                        String return_message = errorObj.getString("return_message");
                        int return_code = errorObj.getInt("return_code");
                        String message = getString(R.string.community_alert_error_upload_media, return_message);
                        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                        closeContentView(return_code, message);
                    } else {
                        closeContentView(39001, "Network Error");
                    }
                } catch (Exception e1) {
                    StoveLogger.w(TAG, e1.getMessage(), e1);
                    closeContentView(39001, "Network Error");
                }
            }
        } else if (reqID == CommunityNetwork.NET_REFRESH_ACCESS_TOKEN_REQ) {
            StoveLogger.d(TAG, "onErrorResponse refreshAT");
            mNetwork.issueOnlineAccessToken();
        } else if (CommunityNetwork.CREEATE_FEED_MEDIA == reqID) {
            if (mPbDialog != null && mPbDialog.isShowing()) {
                mPbDialog.dismiss();
            }
            try {
                // A non-JSON response fails the cast, and a missing key fails the lookup. Both
                // land in the catch and close with 39001.
                JSONObject errorObj = (JSONObject) response;
                String return_message = errorObj.getString("return_message");
                int return_code = errorObj.getInt("return_code");
                String message = getString(R.string.community_alert_error_upload_media, return_message);
                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                closeContentView(return_code, message);
            } catch (Exception e1) {
                StoveLogger.w(TAG, e1.getMessage(), e1);
                closeContentView(39001, "Network Error");
            }
        }
    }

    //Network Error 처리
    @Override
    public void onCommonError(int reqID, Object response) {
        // The dialog is dismissed for every request id. In community mode a failed issue closes
        // the fragment and a failed refresh retries with issue. Other ids in community mode close
        // nothing, while upload mode closes on any id.
        StoveLogger.i(TAG, "onCommonError reqID : " + reqID);

        if (mPbDialog != null && mPbDialog.isShowing()) {
            mPbDialog.dismiss();
        }

        if (QosFeedUtils.isCommunityMode(mUiId)) {
            if (reqID == CommunityNetwork.NET_GET_ONLINE_ACCESS_TOKEN_REQ) {
                StoveLogger.d(TAG, "onCommonError issueAT");
                try {
                    if (response instanceof JSONObject) {
                        JSONObject json = (JSONObject) response;
                        closeContentView(Integer.parseInt(json.getString("return_code")), json.getString("return_message"));
                    } else {
                        closeContentView(39001, "Network Error");
                    }
                } catch (Exception e) {
                    StoveLogger.w(TAG, "error", e);
                    closeContentView(39001, "Network Error");
                }
            } else if (reqID == CommunityNetwork.NET_REFRESH_ACCESS_TOKEN_REQ) {
                StoveLogger.d(TAG, "onCommonError - refreshAT");
                mNetwork.issueOnlineAccessToken();
            }
        } else {
            closeContentView(39001, "Network Error");
        }
    }


    /**
     * Only stores the result and pops the back stack. The result is reported later by onDestroy.
     * Exceptions from the pop are swallowed, so when the fragment has no usable manager it stays
     * in place and nothing is reported yet.
     */
    @Override
    public void closeContentView(int returnCode, String returnMessage) {
        this.mReturnCode = returnCode;
        this.mReturnMsg = returnMessage;
        try {
            getFragmentManager().popBackStack();
        } catch (Exception ignored) {
        }
    }

    /**
     * 첨부 시작 - 카메라/갤러리
     */
    public void startAttach(String type) {

        // type must be non-null. The image branch offers a multi-select gallery pick plus a camera
        // capture, and launches only if some activity resolves the chooser.
        if (type.equals("image/*")) {

            Intent galleryIntent = new Intent(Intent.ACTION_PICK);
            galleryIntent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
            galleryIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            galleryIntent.setType(type);

            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // Set before launching even if the user then picks from the gallery. onActivityResult
            // uses it only when the result lacks a data URI.
            mMediaUri = crateMediaUri(".JPG");
            intent.putExtra(MediaStore.EXTRA_OUTPUT, mMediaUri);

            Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
            chooserIntent.putExtra(Intent.EXTRA_INTENT, galleryIntent);
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{intent});

            if (chooserIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                startActivityForResult(chooserIntent, REQUEST_FILE_ATTACH);
            }

        } else if (type.equals("video/*")) {
            // The video branch pairs a gallery pick with a video capture in a chooser. Unlike the
            // image branch, it launches without a resolve check.
            Intent galleryIntent = new Intent();
            galleryIntent.setType(type);
            galleryIntent.setAction(Intent.ACTION_PICK);
            galleryIntent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);

            //카메라
            Intent cameraIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
            mMediaUri = crateMediaUri(".mp4");
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, mMediaUri);

            Intent chooser = Intent.createChooser(galleryIntent, "");
            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{cameraIntent});

            startActivityForResult(chooser, REQUEST_FILE_ATTACH);

        } else {
            // Any other type opens a single pick intent whose MIME types StoveUtils.setMimeTypes
            // sets from type. No camera URI is prepared.
            Intent pickOrCaptureIntent = new Intent();
            pickOrCaptureIntent.setAction(Intent.ACTION_PICK);
            pickOrCaptureIntent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
            StoveUtils.setMimeTypes(pickOrCaptureIntent, type);
            startActivityForResult(pickOrCaptureIntent, REQUEST_FILE_ATTACH);
        }
    }

    /**
     * 이미지 첨부시 - 카메라로 촬영할 경우 이미지가 저장된 uri를 생성한다.
     */
    private Uri crateMediaUri(String ex) {

        // Targets the Camera folder under the public DCIM directory. mkdirs is allowed to fail
        // when the folder already exists, and its result is not checked.
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString() + "/Camera");
        // The pattern uses hh, a 12-hour clock. A capture at 2:05:09 PM gets a name ending
        // _020509.JPG, the same as one at 2:05:09 AM on that day.
        String saveFileName = DateFormat.format("yyyyMMdd_hhmmss", new Date()).toString() + ex;

        dir.mkdirs();

        return Uri.fromFile(new File(dir.toString() + "/" + saveFileName));
    }


}
