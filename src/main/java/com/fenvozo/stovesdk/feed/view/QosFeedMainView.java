/*
 * Builds and runs the feed screen as a RelativeLayout. In fullscreen mode it is laid out inside
 * the fullscreen activity; otherwise it adds itself to the window as a full-window overlay. The
 * constructors read optional JSON launch parameters into a request id, UI number, community URL
 * and a QosFeedParameter, then init() inflates the layout and asks for an access token. Once the
 * token is valid, the view loads either fixed-tag instance content (looking up tags on the server
 * when a tag group key is given) or the home timeline. The content view and image viewer call back
 * through the listener methods, which post most widget changes to a main-thread Handler. Every
 * close path reports the request id and UI number back through StoveNotifier.
 */
package com.fenvozo.stovesdk.feed.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.fenvozo.feed.listener.FeedViewCloseListener;
import com.fenvozo.stovesdk.feed.FeedFullscreenActivity;
import com.fenvozo.stovesdk.feed.data.FeedImageList;
import com.fenvozo.stovesdk.feed.data.QosFeedParameter;
import com.fenvozo.stovesdk.feed.data.TagGroup;
import com.fenvozo.stovesdk.feed.data.TagGroupInfoResponse;
import com.fenvozo.stovesdk.feed.network.QosHttpManager;
import com.fenvozo.stovesdk.feed.utils.QosFeedAccessTokenManager;
import com.fenvozo.stovesdk.feed.utils.QosFeedUtils;
import com.fenvozo.stovesdk.feed.view.listener.FeedViewListener;
import com.fenvozo.stovesdk.feed.view.listener.QosImageViewerListener;
import com.fenvozo.stovesdkcore.core.StoveNotifier;
import com.fenvozo.stovesdkcore.models.LaunchUIModel;
import com.fenvozo.stovesdkcore.utils.S;
import com.fenvozo.stovesdkcore.utils.StoveLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class QosFeedMainView extends RelativeLayout implements View.OnClickListener, FeedViewListener, QosImageViewerListener {
    
    private static final String TAG = QosFeedMainView.class.getSimpleName();
    
    private ImageButton buttonClose;
    private ImageButton buttonHistoryBack;
    private Button buttonMyPage;
    private LinearLayout contentLayout;
    
    private QosFeedContentView contentView;
    private FeedViewCloseListener viewCloseListener;
    /**
     * Chooses what switchContent() loads. initLayout() sets it to TIME_LINE, and each My Page
     * button click flips it between the two values.
     */
    private ContentType contentType;
    
    private RelativeLayout layoutProgressBar;
    private ProgressBar progressBar;
    
    private RelativeLayout layoutRoot;
    
    /**
     * Copied from the launch parameters and sent back in every LaunchUIModel. It stays null (and
     * mUiId stays 0) when no parameters are given or when the keys are missing.
     */
    private String mRequestId;
    private int mUiId;
    
    /**
     * The two sentinels are deliberately inverted (minimum starts high, maximum starts at 0), so
     * the first measured height always counts as a new maximum. See the layout listener in init().
     */
    protected static final int MIN_HEIGHT = 10000;
    protected static final int MAX_HEIGHT = 0;
    private int minHeight;
    private int maxHeight;
    private WindowManager mWindowManager;
    private QosImageViewer imageViewer;
    
    private Context mContext;
    
    /**
     * Fixed at construction. It decides whether this view is added to and removed from the
     * WindowManager, or left to the fullscreen activity.
     */
    private final boolean isFullscreen;
    
    private QosHttpManager qosHttpManager;
    /**
     * Filled by Gson from the whole launch JSON. It stays null when params are empty or parsing
     * fails earlier, and then init() falls back to the timeline.
     */
    private QosFeedParameter instanceParameter;
    
    private enum ContentType {
        TIME_LINE,
        MY_PAGE
    }
    
    public QosFeedMainView(Context context, FeedViewCloseListener listener) {
        this(context, false, listener);
    }
    
    /**
     * Fields must be assigned before init(), because initLayout() reads isFullscreen to decide
     * whether to add this view to the window.
     */
    public QosFeedMainView(Context context, boolean isFullscreen, FeedViewCloseListener listener) {
        super(context);
        this.mContext = context;
        this.isFullscreen = isFullscreen;
        this.viewCloseListener = listener;
        
        init();
    }
    
    public QosFeedMainView(Context context, String params, FeedViewCloseListener listener) {
        this(context, false, params, listener);
    }
    
    /**
     * Parses params before init() so that instanceParameter is ready when the token callback
     * chooses between instance and timeline content. Any parse exception is only logged, and
     * init() still runs with whatever fields were already set.
     */
    public QosFeedMainView(Context context, boolean isFullscreen, String params, FeedViewCloseListener listener) {
        super(context);
        this.mContext = context;
        this.isFullscreen = isFullscreen;
        this.viewCloseListener = listener;
        
        if (QosFeedUtils.isNotEmptyOrNullString(params)) {
            StoveLogger.d(TAG, "params: " + params);
            try {
                JSONObject json = new JSONObject(params);
                if (json.has("requestId")) {
                    mRequestId = json.getString("requestId");
                }
                if (json.has("ui_num")) {
                    mUiId = json.getInt("ui_num");
                }
                // optString yields an empty string when the key is absent, so the community URL is
                // always overwritten when params are present.
                QosFeedUtils.setCommunityUrl(json.optString("commnunity_url"));
                
                Gson gson = new Gson();
                // The JSON is re-serialized so Gson can map every key, including those already
                // read above, onto QosFeedParameter.
                instanceParameter = gson.fromJson(json.toString(), QosFeedParameter.class);
                StoveLogger.d(TAG + "_parameter", "key: " + instanceParameter.getTag_group_key());
            } catch (Exception e) {
                StoveLogger.e(TAG, "", e);
            }
        }
        
        init();
    }

    @Override
    protected void onDetachedFromWindow() {
        StoveLogger.d(TAG, "remove mainView");
        
        // Drops all children when the view leaves its window, so a detached instance cannot be
        // shown again without rebuilding.
        removeAllViews();
        
        super.onDetachedFromWindow();
    }
    
    /**
     * Bound to the main looper so runnables posted from callbacks run on the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * When true, the toggle button is kept hidden and closing the image viewer restores only the
     * close button.
     */
    private boolean mIsDetailFeed = false;
    private void initLayout() {
        setClipChildren(false);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }
        
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflates with this view as the parent, so every findViewById below searches the inflated
        // hierarchy.
        inflater.inflate(S.getLayoutId(getContext(), "relative_layout_qos_feed_main"), this);
        
        contentLayout = (LinearLayout) findViewById(S.getIdsId(getContext(), "layout_content"));
        
        buttonMyPage = (Button) findViewById(S.getIdsId(getContext(), "button_mypage"));
        buttonMyPage.setOnClickListener(this);
        
        buttonClose = (ImageButton) findViewById(S.getIdsId(getContext(), "button_close"));
        buttonClose.setOnClickListener(this);
        
        buttonHistoryBack = (ImageButton) findViewById(S.getIdsId(getContext(), "button_history_back"));
        buttonHistoryBack.setOnClickListener(this);
        // Starts hidden; it appears when My Page is opened or when the content view calls
        // enableBackButton(true).
        buttonHistoryBack.setVisibility(INVISIBLE);
        
        /* default time line view */
        contentType = ContentType.TIME_LINE;
        
        layoutRoot = (RelativeLayout) findViewById(S.getIdsId(getContext(), "layout_feed_main_root"));
        
        // In fullscreen mode the activity owns the window, so the content only needs to fill its
        // parent. Otherwise this view must attach itself with default overlay params.
        if (isFullscreen) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            contentLayout.setLayoutParams(params);
        } else {
            addViewToWindow(this, null);  
        }
    }
    
    private void init() {

        initLayout();    
        // Resets the height rulers before the first layout pass, so the listener below starts from
        // the sentinel values.
        resetHeightRuler();
        
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int h = getHeight();
                StoveLogger.d(TAG, "height: " + h);
                // Example: a first layout of 1800 beats maxHeight 0, so max becomes 1800 and the
                // toggle shows. A later 1000 is below max and not above minHeight 10000, so min
                // becomes 1000 and the toggle hides. A return to 1800 shows it again. A height
                // strictly between min and max changes nothing.
                if (maxHeight <= h) {
                    maxHeight = h;
                    StoveLogger.d(TAG, "update max height: " + maxHeight);
                    
                    /* show toggle button */
                    enableToggleButton(true);
                } else if (minHeight >= h) {
                    minHeight = h;
                    StoveLogger.d(TAG, "update min height: " + minHeight);
                    
                    /* hide toggle button */
                    enableToggleButton(false);
                }
            }
        });
        
        StoveLogger.d(TAG, "stoveAT: " + QosFeedUtils.getStoveAccessToken(mContext));
        QosFeedAccessTokenManager accessTokenManager = new QosFeedAccessTokenManager(getContext(), new QosFeedAccessTokenManager.QosFeedAccessTokenListener() {
            
            @Override
            public void validAccessToken(String accessToken) {
                // A tag group key takes priority and needs a server round trip. Failing that, a
                // non-empty extension read list builds instance content directly, with empty tags,
                // so the parameter's own tag list is kept. Only when neither applies does the
                // default timeline load.
                boolean isInstance = false;
                if (instanceParameter != null) {
                    if (QosFeedUtils.isNotEmptyOrNullString(instanceParameter.getTag_group_key())) {
                        // Request to server for instance tag information
                        isInstance = true;
                        requestTagsWithKey(instanceParameter.getTag_group_key());
                    } else if ((instanceParameter.getExtensionTag() != null)
                            && (instanceParameter.getExtensionTag().getRead() != null)
                            && QosFeedUtils.isNotEmptyOrNullList(instanceParameter.getExtensionTag().getRead())) {
                        isInstance = true;
                        updateFixedTags("", "");
                    }
                }

                if (!isInstance) {
                    switchContent();
                }

            }
            
            @Override
            public void onError(String errorMessage) {
                StoveLogger.e(TAG, errorMessage);
            }
        });
        // Nothing is loaded until this request reports a valid token; on error only a log line is
        // written and the content area stays empty.
        accessTokenManager.request();
    }
        
    @Override
    public void resetHeightRuler() {
        maxHeight = MAX_HEIGHT;
        minHeight = MIN_HEIGHT;
    }
    
    @Override
    public void onClick(View v) {
        // Each click flips between timeline and My Page and reloads through switchContent(), which
        // swaps the button background to show the other mode.
        if (v.equals(buttonMyPage)) {
            if (contentType == ContentType.TIME_LINE) {
                contentType = ContentType.MY_PAGE;
            } else {
                contentType = ContentType.TIME_LINE;
            }
            switchContent();
        } else if (v.equals(buttonClose)) {
            closeView();
        } else if (v.equals(buttonHistoryBack)) {
            if (contentView != null) {
                contentView.historyBack();
                /* try enable time line button */
                enableToggleButton(true);
            }
        }
    }
    
    private void switchContent() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Each call posts a fresh Runnable, so this only clears a still-queued post of
                // this same instance.
                mHandler.removeCallbacks(this);
                
                // The home content view is created once and reused. Later toggles only change what
                // it loads.
                if (contentView == null) {
                    contentView = new QosFeedContentView(getContext(), QosFeedMainView.this);
                    contentView.setFeedListType(QosFeedView.Feed.HOME_TYPE);
                    contentLayout.addView(contentView);
                }
                
                // The background shows the mode a click would switch to: the my-page image while
                // on the timeline and the timeline image while on My Page. Only the My Page branch
                // shows the back button.
                switch (contentType) {
                    case TIME_LINE: {
                        contentView.loadingFeed();
                        
                        /* change button background */
                        buttonMyPage.setBackgroundResource(S.getDrawableId(mContext, "button_mypage_landscape"));
                    }
                    break;
                    
                    case MY_PAGE: {
                        enableBackButton(true);
                        
                        contentView.loadingMyPage();
                        
                        /* change button background */
                        buttonMyPage.setBackgroundResource(S.getDrawableId(mContext, "button_timeline_landscape"));
                    }
                    break;
                }
            }
        });
    }
    
    /**
     * Stops any playing YouTube video, then reports code 0 and "Success". In fullscreen the window
     * removal is skipped and the activity is finished instead.
     */
    private void closeView() {
        if (contentView != null) {
            contentView.ifPlayingYoutubeThenStop();
        }
        
        StoveNotifier.notifyLaunchUI(new LaunchUIModel(mRequestId, 0, "Success", mUiId));
        removeViewFromWindown(this);
        if (isFullscreen && FeedFullscreenActivity.feedFullscreenActivity != null) {
            FeedFullscreenActivity.feedFullscreenActivity.finish();
        }
    }
    
    /**
     * The close listener is told before closeView() runs, so it sees this view while it is still
     * attached.
     */
    public void destory() {
        if (viewCloseListener != null) {
            viewCloseListener.onClose(this);
        }
        
        closeView();
    }
    
    /**
     * Hides only the buttons that are currently visible; used while the image viewer covers the
     * screen.
     */
    private void hideViewWidget() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mHandler.removeCallbacks(this);
                
                if (buttonClose.getVisibility() == View.VISIBLE) {
                    buttonClose.setVisibility(View.INVISIBLE);
                }
                
                if (buttonMyPage.getVisibility() == View.VISIBLE) {
                    buttonMyPage.setVisibility(View.INVISIBLE);
                }
                
                if (buttonHistoryBack.getVisibility() == View.VISIBLE) {
                    buttonHistoryBack.setVisibility(View.INVISIBLE);
                }
            }
        });
    }
    
    /**
     * Restores all three buttons unconditionally, including the back button, whatever page the
     * content is on.
     */
    private void showViewWidget() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mHandler.removeCallbacks(this);
                
                buttonClose.setVisibility(View.VISIBLE);
                buttonMyPage.setVisibility(View.VISIBLE);
                buttonHistoryBack.setVisibility(View.VISIBLE);
                
            }
        });
    }
    
    /**
     * Builds an INSTANCE_TYPE content view from instanceParameter and adds it beside the layout,
     * without going through switchContent(). Non-empty tags replace the parameter's tag list
     * first; an empty string leaves it as parsed.
     */
    private void updateFixedTags(String tags, String searchType) {
        if (QosFeedUtils.isNotEmptyOrNullString(tags)) {
            instanceParameter.setTagList(tags);
        }
        contentView = new QosFeedContentView(getContext(), this, QosFeedView.Feed.INSTANCE_TYPE, searchType, instanceParameter);
        contentLayout.addView(contentView);
        StoveLogger.d(TAG, "tags: " + tags);
    }
    
    /**
     * With null params it uses a full-window, translucent, fullscreen application window. A view
     * that already has a window token is not added again, so repeated calls are harmless.
     */
    private void addViewToWindow(ViewGroup view, WindowManager.LayoutParams params) {
        if (view != null) {
            if (params == null) {
                params = new WindowManager.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.TYPE_APPLICATION,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN, PixelFormat.TRANSLUCENT);
            }
            
            // Created lazily; removeViewFromWindown() relies on this having run for any view it
            // removes.
            if (mWindowManager == null) {
                mWindowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
            }
            
            if ((view != null) && (view.getWindowToken() == null) && (params != null)) {
                mWindowManager.addView(view, params);
            }
            
            StoveLogger.d(TAG, "add view: " + view.getClass().getSimpleName());
        }
    }
    
    /**
     * In fullscreen mode this main view is not removed here, because it belongs to the activity.
     * Views without a window token are also skipped.
     */
    private void removeViewFromWindown(ViewGroup view) {
        if ((view != null) && (!isFullscreen || view != this)) {
            if (view.getWindowToken() != null) {
                mWindowManager.removeView(view);
            }
        }
    }
    
    /**
     * Sends a "TagGroupInfo" request with body {"tag_group_key": key}. The listener is replaced on
     * every call, so only the latest request's handler is active on the shared manager.
     */
    private void requestTagsWithKey(String tag_group_key) {
        if (this.qosHttpManager == null) {
            this.qosHttpManager = new QosHttpManager((this.mContext == null) ? getContext() : this.mContext);
        }
        this.qosHttpManager.setQosHttpListener(new QosHttpManager.QosHttpListener() {
            @Override
            public void willRequest() {
            }

            @Override
            public void didFinishLoading(String responseString) {
                if (!QosFeedUtils.isEmptyOrNullString(responseString)) {
                    StoveLogger.i(TAG, "requestTagsWithKey url : " + responseString);
                    Gson gson = new Gson();
                    TagGroupInfoResponse resObject = gson.fromJson(responseString, TagGroupInfoResponse.class);
                    // Code 0 with a tag group builds instance content. The tag_list array wins
                    // over the single tag field, which is split on commas. A nonzero code shows
                    // the server message as a toast, and an empty response or missing group leaves
                    // the content area empty.
                    if (resObject.getCode() == 0) {
                        TagGroup tagGroup = resObject.getContext();
                        if (tagGroup != null) {
                            String tags = "";
                            if (QosFeedUtils.isNotEmptyOrNullList(tagGroup.getTag_list())) {
                                tags = QosFeedUtils.streamString(tagGroup.getTag_list());
                            } else if (QosFeedUtils.isNotEmptyOrNullString(tagGroup.getTag())) {
                                tags = QosFeedUtils.buildTagFrom(tagGroup.getTag(), ",");
                            }

                            QosFeedMainView.this.updateFixedTags(tags, tagGroup.getSearch_type());
                        }
                    } else {
                        Toast.makeText((QosFeedMainView.this.mContext == null) ? QosFeedMainView.this.getContext() : QosFeedMainView.this.mContext, resObject.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            }
            
            @Override
            public void onError(String error) {
                StoveLogger.e(TAG, error);
            }
        });
        JSONObject param = new JSONObject();
        try {
            param.put("tag_group_key", tag_group_key);
        } catch (JSONException e) {
            StoveLogger.e(TAG, "", e);
        }
        this.qosHttpManager.request("TagGroupInfo", param);
    }
    
    @Override
    public void enableBackButton(final boolean enable) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mHandler.removeCallbacks(this);
                
                if (enable) {
                    buttonHistoryBack.setVisibility(View.VISIBLE);
                } else {
                    buttonHistoryBack.setVisibility(View.INVISIBLE);
                }
            }
        });
    }
    
    @Override
    public void enableToggleButton(final boolean enable) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mHandler.removeCallbacks(this);
                
                if(mIsDetailFeed) {
                    buttonMyPage.setVisibility(View.INVISIBLE);
                } else {
                    if (enable) {
                        buttonMyPage.setVisibility(View.VISIBLE);
                    } else {
                        buttonMyPage.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });
    }

    @Override
    public void openImageViewer(final FeedImageList imageList) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                QosImageViewer imageViewer = new QosImageViewer((mContext == null) ? getContext() : mContext, imageList);
                imageViewer.setViewerListener(QosFeedMainView.this);
                
                addViewToWindow(imageViewer, null);
                // Kept so closeImageViewer() can remove this exact instance from the
                // WindowManager.
                QosFeedMainView.this.imageViewer = imageViewer;
            }
        });
        
        hideViewWidget();
    }
    
    @Override
    public void closeImageViewer() {
        removeViewFromWindown(imageViewer);

        if(mIsDetailFeed) {
            buttonClose.setVisibility(View.VISIBLE);
        } else {
            showViewWidget();
        }
    }
    
    @Override
    public void showProgressBar() {
        if (layoutProgressBar == null) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            layoutProgressBar = new RelativeLayout(getContext());
            layoutProgressBar.setLayoutParams(params);
            layoutProgressBar.setBackgroundResource(S.getDrawableId(getContext(), "dimmed_80_black"));
            params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            progressBar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleLarge);
            progressBar.setLayoutParams(params);
            layoutProgressBar.addView(progressBar);
        }
        progressBar.setProgress(0);
        layoutRoot.addView(layoutProgressBar);
    }

    @Override
    public void hideProgressBar() {
        // Does nothing before the first showProgressBar(), since the spinner is only created
        // there.
        if (layoutRoot != null && progressBar != null) {
            layoutRoot.removeView(layoutProgressBar);
            progressBar.setProgress(100);
        }
    }
    
    @Override
    public void dispatchConfigurationChanged(Configuration newConfig) {
        super.dispatchConfigurationChanged(newConfig);
        
        minHeight = MIN_HEIGHT;
        maxHeight = MAX_HEIGHT;
        
        layoutChange(newConfig.orientation);
    }
    
    private void layoutChange(int orientation) {
        ViewGroup.LayoutParams params = getLayoutParams();
        
        setLayoutParams(params);
    }

    @Override
    public void closeContentView(int return_code, String return_message) {
        StoveNotifier.notifyLaunchUI(new LaunchUIModel(mRequestId, return_code, return_message, mUiId));
        
        if(this.isFullscreen) {
            FeedFullscreenActivity.feedFullscreenActivity.finish();
        } else {
            removeViewFromWindown(this);
        }
    }
}
