package com.fenvozo.stovesdk.feed.view;

import android.content.Context;
import android.widget.RelativeLayout;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.fenvozo.stovesdk.feed.view.listener.FeedViewListener;
import com.fenvozo.stovesdk.stovejsbridge.StoveJSBridge;
import com.fenvozo.stovesdk.stovejsbridge.StoveJSBridgeInterface;

/**
 * Base of the feed and community content views: a FeedWebView in a swipe-refresh layout, talking
 * to its page through StoveJSBridge and to its host through FeedViewListener. Subclasses inflate
 * the layout and fill the fields.
 */
public abstract class QosFeedView extends RelativeLayout implements StoveJSBridgeInterface {

    /**
     * What a feed content view lists: the time line, or an instance feed searched by tags.
     */
    public enum Feed {
        HOME_TYPE,
        INSTANCE_TYPE
    }

    /**
     * Instance field, so a subclass may reassign it; left alone it names this base class, not the
     * subclass.
     */
    protected String TAG = QosFeedView.class.getSimpleName();
    protected Context context;
    protected FeedViewListener feedViewListener;
    protected FeedWebView feedWebView;
    protected SwipeRefreshLayout layoutSwipeRefresh;
    protected StoveJSBridge bridge;
    protected String lastUrl;

    public QosFeedView(Context context) {
        super(context);
        this.context = context;
    }

    public QosFeedView(Context context, FeedViewListener listener) {
        this(context);
        this.feedViewListener = listener;
    }

    /**
     * Called once a valid access token is at hand; subclasses load their page.
     */
    protected void applyAccessToken() {
    }

    /**
     * Subclasses that show a create-feed button hide it here.
     */
    protected void hideButtonCreateFeed() {
    }

    /**
     * Stops and frees the web view; the view is not used afterwards.
     */
    public void destroy() {
        // Everything below runs only while a web view is held, and nulling it at the end makes a
        // second destroy() do nothing.
        if (feedWebView != null) {
            // Loading stops before the web view leaves the layout and is destroyed.
            feedWebView.stopLoading();
            // Takes every child off this layout, not only the web view, so nothing is shown
            // afterwards.
            removeAllViews();
            feedWebView.destroy();
            feedWebView = null;
        }
    }
}
