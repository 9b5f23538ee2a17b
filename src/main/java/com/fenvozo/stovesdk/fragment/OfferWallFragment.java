/*
 * Shows the offer wall page in a WebView with a close button that finishes the host activity.
 */
package com.fenvozo.stovesdk.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import com.fenvozo.stovesdk.R;
import com.fenvozo.stovesdkcore.StoveURL;

public class OfferWallFragment extends BaseWebFragment {

	private static final String TAG = OfferWallFragment.class.getSimpleName();
	private Button mBtnClose;

	public OfferWallFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_offerwall, container, false);

		layoutInit(view);
		return view;
	}

	private void layoutInit(View view) {
		// The web view is bound to the inherited field before loadUrl is called.
		mWvContent = (WebView)view.findViewById(R.id.webview);
		mBtnClose = (Button)view.findViewById(R.id.btnClose);

		loadUrl(StoveURL.STOVE_SERVER_URL_SDKWEB_OFFERWALL);

		mBtnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
	}

	/**
	 * Navigation state updates from the base class are ignored; this screen binds no navigation
	 * buttons.
	 */
	@Override
	public void invalidateNavigation(boolean canGoHome, boolean canGoBack, boolean canGoFoward) {
	}
}
