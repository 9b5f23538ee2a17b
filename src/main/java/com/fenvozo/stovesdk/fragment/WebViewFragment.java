/*
 * Shows an SDK web page in an inflated WebView, with toolbar buttons for back, forward, refresh,
 * home and close. mUIID, set through setUIIDWithInternal, picks which page setWebView loads during
 * view creation. isInternal decides whether close goes back or finishes the whole activity. The
 * base class supplies mUIID, mWvContent, mFirstUrl and loadUrl.
 */
package com.fenvozo.stovesdk.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;

import com.fenvozo.stovesdk.R;
import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.view.StoveSingleClickListener;

public class WebViewFragment extends BaseWebFragment {
	private ImageButton mIbHome, mIbForward, mIbBack, mIbRefresh, mIbClose;
	private boolean isInternal = false; // Internal로 들어왔는지 Home에서 들어왔는지 여부

	/**
	 * Must be called before onCreateView, because setWebView reads mUIID while the layout is being
	 * built.
	 */
	public void setUIIDWithInternal(int uiid, boolean internal) {
		mUIID = uiid;
		isInternal = internal;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		StoveLogger.d(TAG, "WebViewFragment onCreate()");
		View view = inflater.inflate(R.layout.fragment_webview, container, false);
		layoutInit(view);
		return view;
	}

	private void layoutInit(View view) {
		mIbBack = (ImageButton) view.findViewById(R.id.ib_back);
		mIbBack.setOnClickListener(onClickListener);

		mIbForward = (ImageButton) view.findViewById(R.id.ib_forward);
		mIbForward.setOnClickListener(onClickListener);

		mIbRefresh = (ImageButton) view.findViewById(R.id.ib_refresh);
		mIbRefresh.setOnClickListener(onClickListener);

		mIbHome = (ImageButton) view.findViewById(R.id.ib_home);
		mIbHome.setOnClickListener(onClickListener);

		mIbClose = (ImageButton) view.findViewById(R.id.ib_close);
		mIbClose.setOnClickListener(onClickListener);

		mWvContent = (WebView) view.findViewById(R.id.webview);

		// Runs last, once every toolbar button and mWvContent are bound.
		setWebView();
	}

	// Load the page matching the UI id
	private void setWebView() {
        // Only IDs 1, 2, 3, 5, 6, 12 and 13 load a page; any other value, such as 4, loads
        // nothing.
        if (mUIID == 1) {
            loadUrl(StoveURL.STOVE_SERVER_URL_SDKWEB_EVENT);
        } else if (mUIID == 6) {
            loadUrl(StoveURL.STOVE_SERVER_URL_SDKWEB_COUPON);
        } else if (mUIID == 2) {
            loadUrl(StoveURL.STOVE_SERVER_URL_SDKWEB_FAQ);
        } else if (mUIID == 3) {
            loadUrl(StoveURL.STOVE_SERVER_URL_SDKWEB_GAMENEWS);
        } else if(mUIID == 5){
            loadUrl(StoveURL.STOVE_SERVER_URL_SDKWEB_INQUIRY);
        } else if (mUIID == 12) {
            loadUrl(StoveURL.STOVE_SERVER_URL_SDKWEB_FREECHARGE);
        }
        else if (mUIID == 13) {
            loadUrl(StoveURL.STOVE_SERVER_URL_SDKWEB_INVITE);
        }
    }
	
	private StoveSingleClickListener onClickListener = new StoveSingleClickListener() {
		@Override
		public void onSingleClick(View v) {
			if (v == mIbBack) {
				if (mWvContent.canGoBack()) {
					mWvContent.goBack();
				}
			} else if (v == mIbForward) {
				if (mWvContent.canGoForward()) {
					mWvContent.goForward();
				}
			} else if (v == mIbClose) {
				// Internal entry returns through back handling; otherwise the hosting activity is
				// ended.
				if (isInternal)
					getActivity().onBackPressed();
				else
					getActivity().finish();
			} else if (v == mIbRefresh) {
				// With history, a page matching mFirstUrl (ignoring case) is reloaded with
				// loadUrl, and any other page with reload(). Without history, mFirstUrl is always
				// reloaded with loadUrl.
				if (mWvContent.canGoBack() || mWvContent.canGoForward()) {
					if (mFirstUrl.equalsIgnoreCase(mWvContent.getUrl())) {
						loadUrl(mFirstUrl);
					} else {
						mWvContent.reload();
					}
				} else {
					loadUrl(mFirstUrl);
				}
			} else if (v == mIbHome) {
				loadUrl(mFirstUrl);
			}
		}
	};

	@Override
	public void invalidateNavigation(boolean home, boolean back, boolean forwrad) {
		// Skipped until layoutInit has bound mWvContent, which happens alongside the buttons used
		// here.
		if (mWvContent != null) {
			mIbHome.setEnabled(home);
			mIbBack.setEnabled(back);
			mIbForward.setEnabled(forwrad);
		}
	}
}
