/*
 * Shows the event, game news or coupon web page inside a layer and drives the page with back,
 * forward, refresh and home buttons. onCreateView binds the shared web view and the buttons and
 * loads the page chosen by mUIID; IDs other than 1, 3 and 6 load nothing. The base class reports
 * navigation state through invalidateNavigation, which enables or disables the buttons.
 * onBackKeyPressed only reports the closing to the game.
 */
package com.fenvozo.stovesdk.fragment.layer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import com.fenvozo.stovesdk.R;
import com.fenvozo.stovesdk.fragment.BaseWebAppFragment;
import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.core.StoveNotifier;
import com.fenvozo.stovesdkcore.models.LaunchUIModel;
import com.fenvozo.stovesdkcore.utils.StoveToast;
import com.fenvozo.stovesdkcore.view.StoveSingleClickListener;

/**
 * In-game layer page for launch UI 1 (event), 3 (game news) and 6 (coupon), shown inside
 * PopupLayerMainFragment, which closes the layer and calls onBackKeyPressed.
 */
public class WebViewLayerFragment extends BaseWebAppFragment {

    private ImageButton mIbBack, mIbForward, mIbRefresh, mIbHome;

    private StoveSingleClickListener onClickListener = new StoveSingleClickListener() {
        @Override
        public void onSingleClick(View view) {
            if (view == mIbBack) {
                // Back and forward act only when the web view has history in that direction, so a
                // press at either end does nothing.
                if (mWvContent.canGoBack()) {
                    mWvContent.goBack();
                }
            } else if (view == mIbForward) {
                if (mWvContent.canGoForward()) {
                    mWvContent.goForward();
                }
            } else if (view == mIbRefresh) {
                mWvContent.reload();
            } else if (view == mIbHome) {
                // Home reloads the first URL the page started from, not the web view's history
                // root.
                loadUrl(mFirstUrl);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_layer_webview, container, false);
        mWvContent = (WebView) view.findViewById(R.id.webview);

        mIbBack = (ImageButton) view.findViewById(R.id.ib_back);
        mIbBack.setOnClickListener(onClickListener);
        mIbForward = (ImageButton) view.findViewById(R.id.ib_forward);
        mIbForward.setOnClickListener(onClickListener);
        mIbRefresh = (ImageButton) view.findViewById(R.id.ib_refresh);
        mIbRefresh.setOnClickListener(onClickListener);
        mIbHome = (ImageButton) view.findViewById(R.id.ib_home);
        mIbHome.setOnClickListener(onClickListener);

        // The layer's own close button in PopupLayerMainFragment closes this page.
        Button btClose = (Button) view.findViewById(R.id.bt_close);
        if (btClose != null) {
            // This page's own close button is hidden, if the layout has one.
            btClose.setVisibility(View.GONE);
        }

        if (mUIID == 1) {
            loadUrl(StoveURL.STOVE_SERVER_URL_SDKWEB_EVENT);
        } else if (mUIID == 3) {
            loadUrl(StoveURL.STOVE_SERVER_URL_SDKWEB_GAMENEWS);
        } else if (mUIID == 6) {
            loadUrl(StoveURL.STOVE_SERVER_URL_SDKWEB_COUPON);
        }
        return view;
    }

    @Override
    public void invalidateNavigation(boolean home, boolean back, boolean forward) {
        // Calls that arrive before onCreateView has set the web view are ignored; the buttons are
        // bound in that same method.
        if (mWvContent != null) {
            mIbHome.setEnabled(home);
            mIbBack.setEnabled(back);
            mIbForward.setEnabled(forward);
        }
    }

    /**
     * Reports the closed page to the game; the caller removes the layer.
     */
    public void onBackKeyPressed(String requestId) {
        StoveToast.showDevToast(getActivity(), "LaunchUI", Toast.LENGTH_SHORT, "Closed UI : " + mUIID);
        // The report carries code 0 and names the closed page; for example, mUIID 3 gives "Closed
        // UI - 3".
        StoveNotifier.notifyLaunchUI(new LaunchUIModel(requestId, 0, "Closed UI - " + mUIID, mUIID));
    }
}
