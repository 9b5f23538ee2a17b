/*
 * Shows a full-screen window that either opens the community content view directly or first
 * uploads the caller's media files one at a time and then opens the content view on the resulting
 * card. The constructor parses a JSON parameter string, and init adds this view straight to the
 * WindowManager and starts an access-token call on CommunityNetwork. Results come back through the
 * ResFromNet callbacks, which build or reload the content view, chain the next upload through
 * uploadMedia, or report a LaunchUIModel result and remove the window. mUpploadIndex and
 * mTempCardNo carry upload progress from one callback to the next.
 */
package com.fenvozo.stovesdk.feed.community;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.fenvozo.feed.listener.FeedViewCloseListener;
import com.fenvozo.stovesdk.feed.community.data.CommunityAccessTokenManager;
import com.fenvozo.stovesdk.feed.community.data.CommunityMedia;
import com.fenvozo.stovesdk.feed.community.data.CommunityParam;
import com.fenvozo.stovesdk.feed.data.FeedImageList;
import com.fenvozo.stovesdk.feed.utils.QosFeedPreference;
import com.fenvozo.stovesdk.feed.utils.QosFeedUtils;
import com.fenvozo.stovesdk.feed.view.listener.FeedViewListener;
import com.fenvozo.stovesdkcore.core.StoveNotifier;
import com.fenvozo.stovesdkcore.models.LaunchUIModel;
import com.fenvozo.stovesdkcore.models.online.OnlineSetting;
import com.fenvozo.stovesdkcore.utils.S;
import com.fenvozo.stovesdkcore.utils.StoveLogger;

import java.io.File;
import java.lang.reflect.Method;
import java.util.HashMap;

import org.json.JSONObject;

public class CommunityMainView extends RelativeLayout implements FeedViewListener, ResFromNet {
    final private static String TAG = CommunityMainView.class.getSimpleName();
    private Context mContext;
    private LinearLayout contentLayout;
    private RelativeLayout layoutRoot;
    private RelativeLayout layoutProgressBar;
    private ProgressBar progressBar;
    private WindowManager mWindowManager;
    private CommunityNetwork mCommunityNetwork;
    /**
     * Echoed back in every LaunchUIModel this view reports; stays null when the parameter string
     * has no "requestId" key.
     */
    private String mRequestId;
    /**
     * Stays 0 when "ui_num" is absent; QosFeedUtils.isCommunityMode on this value picks between
     * showing content directly and uploading media first.
     */
    private int mUiId;
    private FeedViewCloseListener viewCloseListener;
    private ProgressBarDialog mProgressBarDialog;
    private CommunityParam mCommunityParam;
    private CommnunityContentView contentView;
    /**
     * Set only after this view is added to the window; stays null when findUnityPlayer finds
     * nothing.
     */
    private View mUnityPlayer=null;
    /**
     * Card number returned by the previous upload and sent as temp_card_no with the next one;
     * cleared to "" after the last file of a run.
     */
    private String mTempCardNo = "";
    /**
     * Compression quality passed to compressImageFile for IMAGE media; init may replace the
     * default 70 with a configured value.
     */
    private Integer mQuality = 70;
    /**
     * Position in the media list of the file being uploaded; reset to 0 when the last file's
     * response arrives.
     */
    private int mUpploadIndex = 0;

    public void onWindowFocusChanged(final boolean hasFocus) {
        // Hand focus back to the Unity player, if one is present
        if (hasFocus && mUnityPlayer != null) {
            try {
                // Reflection is used because mUnityPlayer is only known as a View; the branch runs
                // only when hasFocus is true, so passing true matches it, and any lookup or call
                // failure is swallowed so only the normal focus handling runs.
                Class clazz = mUnityPlayer.getClass();
                Method m = clazz.getMethod("windowFocusChanged", new Class[] {Boolean.TYPE});
                m.invoke(mUnityPlayer, new Object[]{Boolean.valueOf(true)});
            } catch (Exception e) {}
        }
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Returns null when the context is not an Activity (the cast throws and is caught) or when no
     * view has that id.
     */
    private View findUnityPlayer() {
        View v = null;
        try{
            Activity oActivity = (Activity) mContext;
            v = oActivity.findViewById(S.getIdsId(mContext,"unity_player"));
        }  catch (Exception e) {}

        return v;
    }

    /**
     * Each JSON key is optional, and a malformed string is only logged, leaving mCommunityParam
     * null and mUiId 0; init runs in every case.
     */
    public CommunityMainView(Context context, boolean isFullMode, String param, FeedViewCloseListener listener) {
        super(context);
        this.mContext = context;
        viewCloseListener = listener;

        if (QosFeedUtils.isNotEmptyOrNullString(param)) {
            StoveLogger.d(TAG, "params: " + param);

            try {
                JSONObject jsonObj = new JSONObject(param);

                if(jsonObj.has("requestId"))
                    mRequestId = jsonObj.getString("requestId");
                if(jsonObj.has("ui_num"))
                    mUiId = jsonObj.getInt("ui_num");

                // optString yields "" when the key is missing, so the stored community URL is
                // never null from this call.
                QosFeedUtils.setCommunityUrl(jsonObj.optString("commnunity_url"));
                Gson mGson = new Gson();
                // The whole JSON object is mapped onto CommunityParam, so the media list and board
                // key come from the same string as requestId and ui_num.
                mCommunityParam = mGson.fromJson(jsonObj.toString(),CommunityParam.class);
                StoveLogger.d(TAG,"getBoardKey : " + mCommunityParam.getBoardKey());

            } catch (Exception e) {
                StoveLogger.e(TAG, "", e);
            }
        }

        init();
    }

    public CommunityMainView(Context context, String param, FeedViewCloseListener listener) {
        this(context, false, param, listener);
    }

    private void init() {
        setClipChildren(false);

        if (Build.VERSION.SDK_INT >= 14) {
            setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }

        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(S.getLayoutId(getContext(), "relative_layout_community_main"), this);

        layoutRoot = (RelativeLayout) findViewById(S.getIdsId(getContext(), "layout_community_main_root"));
        contentLayout = (LinearLayout) findViewById(S.getIdsId(getContext(), "layout_content"));

        // The view goes into the window before any token call, so each later removal path finds a
        // window token to act on.
        addViewToWindow(this, null);

        mCommunityNetwork = new CommunityNetwork(mContext, this);

        if (OnlineSetting.getInstance().getConfigInfo().containsKey("COMMUNITY_IMAGE_QUALITY") && !TextUtils.isEmpty(OnlineSetting.getInstance().getConfigInfo().get("COMMUNITY_IMAGE_QUALITY"))) {
            // A configured value such as "85" replaces the default of 70; a non-numeric value
            // makes Integer.valueOf throw out of init.
            mQuality = Integer.valueOf(OnlineSetting.getInstance().getConfigInfo().get("COMMUNITY_IMAGE_QUALITY"));
        }

        StoveLogger.i(TAG, "mQuality : " + mQuality);

        // Outside community mode, media is required; removal is posted so it runs after init
        // returns, because removeViewFromWindow does nothing while the window token is null.
        if (!QosFeedUtils.isCommunityMode(mUiId) && !hasMediaFile()) {
            StoveNotifier.notifyLaunchUI(new LaunchUIModel(mRequestId, 39002, S.getString(mContext,"community_alert_error_not_found_file"), 200));
            post(new Runnable() {
                @Override
                public void run() {
                    removeViewFromWindow(CommunityMainView.this);
                }
            });
        } else {
            String refreshToken = CommunityAccessTokenManager.getOnlineRefreshToken(mContext);
            StoveLogger.i(TAG, "has online refresh token : " + QosFeedUtils.isNotEmptyOrNullString(refreshToken));
            // The size check applies only when media exists, so community mode without media goes
            // straight to a token call.
            if (hasMediaFile() && isExcesedFileSize()) {
                StoveNotifier.notifyLaunchUI(new LaunchUIModel(mRequestId, -1, "media size exceed.", 200));
                post(new Runnable() {
                    @Override
                    public void run() {
                        removeViewFromWindow(CommunityMainView.this);
                    }
                });
            } else if (QosFeedUtils.isNotEmptyOrNullString(refreshToken)) {
                mCommunityNetwork.refreshOnlineAccessToken();
            } else {
                mCommunityNetwork.issueOnlineAccessToken();
            }
        }
    }

    /**
     * The limit is 10 × 1024 × 1024 = 10,485,760 bytes, so a file of exactly that size passes; the
     * first larger file shows a toast and ends the scan. Callers reach this only after
     * hasMediaFile returned true, so the list is non-null.
     */
    private boolean isExcesedFileSize() {
        for (int i = 0; i < mCommunityParam.getMedia().size(); i++) {
            File file = new File(mCommunityParam.getMedia().get(i).getPath());
            long filelength = file.length();
            // Files larger than 10 MB are rejected
            if (filelength > 10 * 1024 * 1024)
            {
                String message = "너무 큰 파일은 등록 할 수 없습니다.";
                Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
                return true;
            }
        }

        return false;
    }

    private boolean hasMediaFile() {
        // A missing param, or a null or empty media list, counts as having no media. A single
        // missing path makes the whole set fail.
        if (mCommunityParam == null || mCommunityParam.getMedia() == null || mCommunityParam.getMedia().size() == 0) {
            return false;
        }
        for (int i = 0; i < mCommunityParam.getMedia().size(); i++) {
            // Every listed path must exist; media entries are not checked for type here.
            File file = new File(mCommunityParam.getMedia().get(i).getPath());
            if (!file.exists()) {
                return false;
            }
        }

        return true;
    }

    /**
     * Reports code 0 with mUiId as the last LaunchUIModel argument, where the failure paths pass
     * 200.
     */
    private void closeView() {
        if (contentView != null){
            contentView.ifPlayingYoutubeThenStop();
        }
        StoveNotifier.notifyLaunchUI(new LaunchUIModel(mRequestId, 0, "Success", mUiId));
        removeViewFromWindow(this);
    }


    /**
     * The close listener is told before the result is reported and the window removed.
     */
    public void destory() {
        if(viewCloseListener != null) {
            viewCloseListener.onClose(this);
        }
        closeView();
    }

    private void addViewToWindow(ViewGroup parent, WindowManager.LayoutParams windowParams) {
        if (parent != null) {
            if (windowParams == null) {
                // The default parameters cover the whole screen with a translucent pixel format
                // and the fullscreen flag.
                windowParams = new WindowManager.LayoutParams(
                        ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT,
                        WindowManager.LayoutParams.TYPE_APPLICATION,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        PixelFormat.TRANSLUCENT);
            }

            if (mWindowManager == null) {
                mWindowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
            }

            // A parent that already has a window token is not added again, so a second call with
            // the same view adds nothing.
            if (parent != null && parent.getWindowToken() == null && windowParams != null) {
                mWindowManager.addView(parent, windowParams);
                mUnityPlayer = findUnityPlayer();
            }
        }
    }

    /**
     * Does nothing while the view is not attached, so the several error paths that call it only
     * act once; the content view is destroyed before removeViewImmediate detaches the window
     * synchronously.
     */
    private void removeViewFromWindow(ViewGroup parent) {
        if (parent != null && parent.getWindowToken() != null) {
            if (contentView != null) {
                contentView.destroy();
            }

            mWindowManager.removeViewImmediate(parent);
        }
    }

    @Override
    public void dispatchConfigurationChanged(Configuration newConfig) {
        super.dispatchConfigurationChanged(newConfig);

        layoutChange(newConfig.orientation);
    }

    /**
     * Re-applying the current layout params requests a new layout after an orientation change; the
     * orientation value itself is not read.
     */
    private void layoutChange(int orientation) {
        ViewGroup.LayoutParams p = getLayoutParams();
        setLayoutParams(p);
    }

    @Override
    public void closeContentView(final int return_code, final String return_message) {
        // The result is reported at once, while removal is posted to run on a later pass of the
        // message loop.
        StoveNotifier.notifyLaunchUI(new LaunchUIModel(mRequestId, return_code, return_message, mUiId));

        post(new Runnable() {
            @Override
            public void run() {
                removeViewFromWindow(CommunityMainView.this);
            }
        });
    }

    /**
     * These FeedViewListener hooks have no behaviour in this view.
     */
    @Override
    public void openImageViewer(FeedImageList images) {

    }

    @Override
    public void enableBackButton(boolean enable) {
    }

    @Override
    public void enableToggleButton(boolean enable) {
    }

    @Override
    public void resetHeightRuler() {

    }

    @Override
    public void showProgressBar() {
        // The dimmed overlay with a large centred spinner is built once on first use and reused on
        // later calls.
        if (layoutProgressBar == null) {
            RelativeLayout.LayoutParams layoutParams_matchParent = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            layoutParams_matchParent.addRule(RelativeLayout.CENTER_IN_PARENT);
            layoutProgressBar = new RelativeLayout(getContext());
            layoutProgressBar.setLayoutParams(layoutParams_matchParent);
            layoutProgressBar.setBackgroundResource(S.getDrawableId(getContext(), "dimmed_80_black"));

            RelativeLayout.LayoutParams layoutParams_wrapContent = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams_wrapContent.addRule(RelativeLayout.CENTER_IN_PARENT);

            progressBar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleLarge);
            progressBar.setLayoutParams(layoutParams_wrapContent);
            layoutProgressBar.addView(progressBar);
        }

        progressBar.setProgress(0);
        // Each call attaches the overlay to layoutRoot; hideProgressBar detaches it again.
        layoutRoot.addView(layoutProgressBar);
    }

    @Override
    public void hideProgressBar() {
        if (layoutRoot != null && progressBar != null) {
            layoutRoot.removeView(layoutProgressBar);
            progressBar.setProgress(100);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        StoveLogger.d(TAG, "remove mainView");
        // Child views are dropped when the window goes away, so a detached instance keeps no
        // inflated layout.
        removeAllViews();
        super.onDetachedFromWindow();
    }

    @Override
    public void onResponse(int reqID, Object object) {
        StoveLogger.i(TAG, "onResponse reqID : " + reqID);

        // Issue and refresh responses are handled the same way: in community mode the content view
        // is built on the first token and reloaded on later ones; otherwise the upload chain
        // starts at mUpploadIndex.
        if (reqID == CommunityNetwork.NET_GET_ONLINE_ACCESS_TOKEN_REQ){
            StoveLogger.d(TAG, "response issueAT");
            if (QosFeedUtils.isCommunityMode(mUiId)) {
                if (contentView == null) {
                    contentView = new CommnunityContentView(getContext(), mUiId, mCommunityParam, this);
                    contentLayout.setBackgroundColor(Color.TRANSPARENT);
                    contentLayout.addView(contentView);
                } else {
                    contentView.loadWebView();
                }
            } else {
                uploadMedia();
            }
        } else if (reqID == CommunityNetwork.NET_REFRESH_ACCESS_TOKEN_REQ){
            StoveLogger.d(TAG, "onResponse refreshAT");
            if (QosFeedUtils.isCommunityMode(mUiId)) {
                if (contentView == null) {
                    contentView = new CommnunityContentView(getContext(), mUiId, mCommunityParam, this);
                    contentLayout.setBackgroundColor(Color.TRANSPARENT);
                    contentLayout.addView(contentView);
                } else {
                    contentView.loadWebView();
                }
            } else {
                uploadMedia();
            }
        } else if (reqID == CommunityNetwork.CREEATE_FEED_MEDIA){
            StoveLogger.i(TAG, "CREEATE_FEED_MEDIA mUpploadIndex : " + mUpploadIndex +"  mTempCardNo : " + (String) object);
            // compressImageFile produces a temporary file for each IMAGE upload, and it is deleted
            // once that upload succeeds.
            if (mCommunityParam.getMedia().get(mUpploadIndex).getType().equals("IMAGE")) {
                QosFeedUtils.deleteTempImageFile();
            }
            // With three media files, the responses for indexes 0 and 1 store the returned card
            // number and advance the index; the response for index 2 loads the content view with
            // that card number, then resets the index to 0 and clears mTempCardNo so a later run
            // starts fresh.
            if (mUpploadIndex == mCommunityParam.getMedia().size() - 1) {
                mTempCardNo = (String) object;
                mUpploadIndex = 0;
                if (mProgressBarDialog != null && mProgressBarDialog.isShowing()) {
                    mProgressBarDialog.dismiss();
                }
                if (contentView == null) {
                    contentView = new CommnunityContentView(getContext(), mUiId, mCommunityParam, this);
                    contentLayout.addView(contentView);
                    contentView.loadWebView(mTempCardNo);
                } else {
                    contentView.loadWebView(mTempCardNo);
                }
                mTempCardNo = "";
            } else {
                mUpploadIndex++;
                mTempCardNo = (String) object;
                uploadMedia();
            }
        }
    }

    /**
     * A failed issue call ends the flow, while a failed refresh falls back to issuing a new token.
     */
    @Override
    public void onErrorResponse(int reqID, Object object) {
        StoveLogger.i(TAG, "onErrorResponse reqID : " + reqID);
        if (reqID == CommunityNetwork.NET_GET_ONLINE_ACCESS_TOKEN_REQ){
            StoveLogger.d(TAG,"onError issueAT");
            if (QosFeedUtils.isCommunityMode(mUiId)) {
                try {
                    if (object instanceof  JSONObject) {
                        JSONObject jsonObject = (JSONObject)object;
                        // The server's return_code and return_message become the reported result;
                        // a body that is not a JSONObject or fails to parse reports -1 instead.
                        int code = Integer.parseInt(jsonObject.getString("return_code"));
                        String message = jsonObject.getString("return_message");

                        closeContentView(code, message);
                    } else {
                        closeContentView(-1, "can't refresh token");
                    }
                } catch(Exception e) {
                    StoveLogger.e(TAG, "error", e);
                    closeContentView(-1, "can't refresh token");
                }
            } else {
                // Outside community mode, the dialog is dismissed, the server message is shown in
                // a toast, 39001 is reported and the window is removed without posting.
                if (mProgressBarDialog != null && mProgressBarDialog.isShowing()) {
                    mProgressBarDialog.dismiss();
                }
                try {
                    if (object instanceof  JSONObject) {
                        JSONObject jsonObject = (JSONObject)object;
                        // If return_code is missing, getString throws and the toast is skipped,
                        // but the failure is still reported below.
                        jsonObject.getString("return_code");
                        String errorMsg = jsonObject.getString("return_message");
                        String message = S.getString(mContext, "community_alert_error_upload_media", errorMsg);
                        Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                StoveNotifier.notifyLaunchUI(new LaunchUIModel(mRequestId, 39001, "Network Error", 200));
                removeViewFromWindow(CommunityMainView.this);
            }
        } else if (reqID == CommunityNetwork.NET_REFRESH_ACCESS_TOKEN_REQ) {
            StoveLogger.d(TAG, "onErrorResponse refreshAT");
            mCommunityNetwork.issueOnlineAccessToken();
        } else if (CommunityNetwork.CREEATE_FEED_MEDIA == reqID) {
            if (mProgressBarDialog != null && mProgressBarDialog.isShowing()) {
                mProgressBarDialog.dismiss();
            }
            try {
                // A non-JSONObject body makes the cast throw; the exception is caught, so the
                // failure is still reported and the window removed.
                JSONObject jsonObject = (JSONObject)object;
                String errorMsg = jsonObject.getString("return_message");
                String message = S.getString(mContext, "community_alert_error_upload_media", errorMsg);
                Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
            StoveNotifier.notifyLaunchUI(new LaunchUIModel(mRequestId, 39001, "Network Error", 200));
            removeViewFromWindow(CommunityMainView.this);
        }
    }

    @Override
    public void onCommonError(int reqID, Object object) {
        StoveLogger.i(TAG, "onCommonError reqID : " + reqID);
        // The upload dialog is dismissed for every request type before the mode decides the rest.
        if (mProgressBarDialog != null && mProgressBarDialog.isShowing()) {
            mProgressBarDialog.dismiss();
        }

        if (QosFeedUtils.isCommunityMode(mUiId)) {
            // In community mode an issue failure reports the body's code, 39001 when the body is
            // not a JSONObject, or 39002 when parsing throws; a refresh failure retries with a new
            // token, and other request ids do nothing further.
            if (reqID == CommunityNetwork.NET_GET_ONLINE_ACCESS_TOKEN_REQ) {
                StoveLogger.d(TAG, "onCommonError issueAT");
                try {
                    if (object instanceof  JSONObject) {
                        JSONObject jsonObject = (JSONObject)object;
                        int code = Integer.parseInt(jsonObject.getString("return_code"));
                        String message = jsonObject.getString("return_message");

                        closeContentView(code, message);
                    } else {
                        closeContentView(39001, "Network Error");
                    }
                } catch (Exception e) {
                    StoveLogger.e(TAG, "error", e);
                    closeContentView(39002, "Invalid Param");
                }
            } else if (reqID == CommunityNetwork.NET_REFRESH_ACCESS_TOKEN_REQ) {
                StoveLogger.d(TAG,"onCommonError - refreshAT");
                mCommunityNetwork.issueOnlineAccessToken();
            }
        } else  {
            StoveNotifier.notifyLaunchUI(new LaunchUIModel(mRequestId, 39001, "Network Error", 200));
            try{
                // Removal goes straight to the WindowManager and the exception is caught, so this
                // path still ends quietly when the view is no longer attached.
                mWindowManager.removeViewImmediate(this);
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void uploadMedia() {
        // Only the dialog display is posted; file preparation and the request below continue at
        // once on the calling thread.
        post(new Runnable() {
            @Override
            public void run() {
                if (mProgressBarDialog == null) {
                    mProgressBarDialog = new ProgressBarDialog(mContext);
                }

                if (!mProgressBarDialog.isShowing()) {
                    mProgressBarDialog.show();
                }
            }
        });
        File file;
        // IMAGE media is recompressed at mQuality into a temporary file, and every other type is
        // sent from its original path.
        if (mCommunityParam.getMedia().get(mUpploadIndex).getType().equals("IMAGE")) {
            file = QosFeedUtils.compressImageFile(mContext, mCommunityParam.getMedia().get(mUpploadIndex).getPath(), mQuality);
        } else {
            String filePath = mCommunityParam.getMedia().get(mUpploadIndex).getPath();
            StoveLogger.d(TAG, "filePath : " + filePath);

            file = new File(filePath);
        }

        StoveLogger.d(TAG, "file.exists() : " + file.exists());
        StoveLogger.d(TAG, "file.length() : " + file.length());

        String json = "";
        if(mCommunityParam.getMedia().get(mUpploadIndex).getMetaContent() != null) {
            JsonObject jsonObject = mCommunityParam.getMedia().get(mUpploadIndex).getMetaContent();
            json = jsonObject.toString();

        }

        // A null metadata object, or one whose text is "null", is sent as an empty meta_content.
        if (json == null || json.equals("") || json.equals("null")) {
            json = "";
        }

        StoveLogger.d(TAG, "getExtraData  json : " + json);

        String accessToken = CommunityAccessTokenManager.getOnlineAccessToken(mContext);
        QosFeedPreference.getFeedAccessToken(getContext());

        HashMap<String, String> reqMap = new HashMap<String, String>();
        reqMap.put("access_token", accessToken);
        reqMap.put("card_no", "");
        reqMap.put("media_type", mCommunityParam.getMedia().get(mUpploadIndex).getType());
        reqMap.put("media_file_size", String.valueOf(file.length()));
        // Empty for the first file of a run; later files carry the card number from the previous
        // response so the uploads join one card.
        reqMap.put("temp_card_no", mTempCardNo);
        reqMap.put("game_no", QosFeedUtils.getGameNo());
        reqMap.put("reg_type", "SYS");
        reqMap.put("meta_content", json);
        // board_key is sent only when the parameter supplied a non-empty value.
        if(!TextUtils.isEmpty(mCommunityParam.getBoardKey())) {
            reqMap.put("board_key",  mCommunityParam.getBoardKey());
        }
        mCommunityNetwork.createFeedMedia(reqMap,file);
    }
}
