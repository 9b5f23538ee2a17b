/*
 * Shows a page in a WebView under a title bar inflated from fragment_terms_detail, with a back
 * button that forwards to the activity's back handling. setTitleWithUrl must run before
 * onCreateView, which restores the title and URL from saved state when present, creates the
 * WebView and loads the URL. layoutInit then moves that WebView into the content area. On a
 * configuration change the layout is inflated again into the existing root and the same WebView
 * instance is reattached, so the loaded page is kept.
 */
package com.fenvozo.stovesdk.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvozo.stovesdk.R;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.view.StoveSingleClickListener;

public class SmallWebViewFragment extends BaseWebFragment {
    private final String TAG = SmallWebViewFragment.class.getSimpleName();

    //변수
    private String title;
    private String url;

    //View
    private Context mContext;
    private ImageButton mIbBack;

    //Method - Default
    public void setTitleWithUrl(String title, String url) {
        this.title = title;
        this.url = url;
    }

    /**
     * This screen has no home, back or forward web controls, so navigation state changes are
     * ignored.
     */
    @Override
    public void invalidateNavigation(boolean canGoHome, boolean canGoBack, boolean canGoForward) {
        //Nothing
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        StoveLogger.d(TAG, "SmallWebViewFragment onCreate()");

        // The keys match those written in onSaveInstanceState; values from setTitleWithUrl serve
        // as defaults when a key is missing.
        if (savedInstanceState != null) {
            title = savedInstanceState.getString("SmallWebViewFragment.title", title);
            url = savedInstanceState.getString("SmallWebViewFragment.url", url);
        }

        mWvContent = new WebView(mContext);
        loadUrl(url);

        View layout = inflater.inflate(R.layout.fragment_terms_detail, container, false);
        layoutInit(layout);
        return layout;
    }

    /*** Method -Custom ***/

    private void layoutInit(View view) {
        mIbBack = (ImageButton) view.findViewById(R.id.btn_back);
        mIbBack.setOnClickListener(onClickListener);

        TextView titleView = (TextView) view.findViewById(R.id.tv_terms_title);
        titleView.setText(title);

        LinearLayout contentLayout = (LinearLayout) view.findViewById(R.id.ll_webview_contain);

        // After a configuration change the WebView is still attached to the old layout, and adding
        // a view that already has a parent throws IllegalStateException.
        ViewGroup vgParent = (ViewGroup) mWvContent.getParent();
        if (vgParent != null) {
            vgParent.removeView(mWvContent);
        }

        contentLayout.addView(mWvContent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        //remove all view in root
        ViewGroup vgRoot = (ViewGroup) getView();
        // Clears the old layout so the newly inflated one does not stack on top of it.
        vgRoot.removeAllViewsInLayout();
        final LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
        // With attachToRoot true, inflate returns the root itself, so layoutInit searches the root
        // for the new views.
        View layout = layoutInflater.inflate(R.layout.fragment_terms_detail, vgRoot, true);
        layoutInit(layout);
    }

    @Override
    public void onDestroy() {
        mContext = null;
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("SmallWebViewFragment.title", title);
        outState.putString("SmallWebViewFragment.url", url);
        // The WebView's own state is written into the same bundle, after the title and URL.
        mWvContent.saveState(outState);
    }

    /*** Listener ***/
    private StoveSingleClickListener onClickListener = new StoveSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            if (v == mIbBack) {
                getActivity().onBackPressed();
            }
        }
    };

}
