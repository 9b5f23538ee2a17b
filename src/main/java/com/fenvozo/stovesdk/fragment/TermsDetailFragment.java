/*
 * Shows a titled document page in a WebView on a card over a dimmed full-screen backdrop. The
 * title and URL must be set through setTitleWithUrl before the view is built. layoutInit picks the
 * landscape or portrait builder and then loads the URL. A rotation clears the views and runs
 * layoutInit again, so the page is loaded anew. The back button hands control to the activity's
 * back handling.
 */
package com.fenvozo.stovesdk.fragment;

import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvozo.stovesdk.R;
import com.fenvozo.stovesdkcore.utils.StoveUtils;
import com.fenvozo.stovesdkcore.view.ScalableLayout;
import com.fenvozo.stovesdkcore.view.StoveSingleClickListener;

public class TermsDetailFragment extends BaseWebFragment{
	private final String TAG = "TermsDetailFragment";
	private Button btBack;
	private String title, url;
	private boolean isSms;
	
	public void setTitleWithUrl(String title, String url, boolean isSms) {
		this.title = title;
		this.url = url;
		this.isSms = isSms;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FrameLayout flMain = new FrameLayout(getActivity());
		layoutInit(flMain);
        return flMain;
	}
	
	/**
	 * This layout has no home, back or forward controls, so navigation-state updates are ignored.
	 */
	@Override
	public void invalidateNavigation(boolean canGoHome, boolean canGoBack, boolean canGoForward){
	}

	private void layoutInit(FrameLayout flMain) {
		if (isNowLandscape()) {
			drawLandscapeLayout(flMain);
		} else {
			drawPortraitLayout(flMain);
		}
		// This runs after drawing, and each draw replaces mWvContent with a new WebView.
		loadUrl(this.url);
	}
	
	/**
	 * The root fills the whole display, for example 1080x1920 in portrait. The centered
	 * ScalableLayout is then fitted inside it.
	 */
	private void setLayoutSize(ViewGroup container, boolean isLandscape) {
		DisplayMetrics metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		
		int height, width;
		width = metrics.widthPixels;
		height = metrics.heightPixels;
		container.setLayoutParams(new FrameLayout.LayoutParams(width, height, Gravity.CENTER));
	}

	private void drawLandscapeLayout(FrameLayout flMain) {
		RelativeLayout rlMain = new RelativeLayout(getActivity());
		setLayoutSize(rlMain, true);
		// The alpha byte 0x33 gives a black backdrop at about 20% opacity behind the card.
		rlMain.setBackgroundColor(Color.parseColor("#33000000"));
		rlMain.setGravity(Gravity.CENTER);

		ScalableLayout slOuter = new ScalableLayout(getContext(), 640, 360);
		FrameLayout flWrapper = new FrameLayout(getContext());
		flWrapper.setBackgroundResource(R.drawable.bg_card);
		// The card and the title share the same origin and are added in order, so the title is
		// drawn over the top strip of the card.
		slOuter.addView(flWrapper, 55, 20, 530, 320);

		btBack = new Button(getContext());
		btBack.setBackgroundResource(R.drawable.ic_layer_back);
		btBack.setOnClickListener(onClickListener);
		slOuter.addView(btBack, 5, 5, 40, 40);

		TextView tvTitle = new TextView(getActivity());
		tvTitle.setText(this.title);
		tvTitle.setTextColor(StoveUtils.getColor(getActivity(), R.color.C_ec6e19));
		tvTitle.setGravity(Gravity.CENTER);
		tvTitle.setIncludeFontPadding(false);
		slOuter.addView(tvTitle, 55, 20, 530, 45);
		slOuter.setScale_TextSize(tvTitle, 17);

		View viewLine = new View(getActivity());
		viewLine.setBackgroundColor(StoveUtils.getColor(getActivity(), R.color.C_ec6e19));
		slOuter.addView(viewLine, 55, 65, 530, 2);

		mWvContent = new WebView(getActivity());
		slOuter.addView(mWvContent, 70, 82, 500, 243);

		rlMain.addView(slOuter);
		flMain.addView(rlMain);
	}

	private void drawPortraitLayout(FrameLayout flMain) {
		RelativeLayout rlMain = new RelativeLayout(getActivity());
		setLayoutSize(rlMain, false);
		rlMain.setBackgroundColor(Color.parseColor("#33000000"));
		rlMain.setGravity(Gravity.CENTER);

		// The portrait grid is 360x640, the landscape one turned around, with a taller card and
		// WebView.
		ScalableLayout slOuter = new ScalableLayout(getContext(), 360, 640);
		FrameLayout flWrapper = new FrameLayout(getContext());
		flWrapper.setBackgroundResource(R.drawable.bg_card);
		slOuter.addView(flWrapper, 20, 80, 320, 480);

		btBack = new Button(getContext());
		btBack.setBackgroundResource(R.drawable.ic_layer_back);
		btBack.setOnClickListener(onClickListener);
		slOuter.addView(btBack, 5, 5, 40, 40);

		TextView tvTitle = new TextView(getActivity());
		tvTitle.setText(this.title);
		tvTitle.setTextColor(StoveUtils.getColor(getActivity(), R.color.C_ec6e19));
		tvTitle.setGravity(Gravity.CENTER);
		tvTitle.setIncludeFontPadding(false);
		slOuter.addView(tvTitle, 20, 80, 320, 45);
		slOuter.setScale_TextSize(tvTitle, 17);

		View viewLine = new View(getActivity());
		viewLine.setBackgroundColor(StoveUtils.getColor(getActivity(), R.color.C_ec6e19));
		slOuter.addView(viewLine, 20, 125, 320, 2);

		mWvContent = new WebView(getActivity());
		slOuter.addView(mWvContent, 35, 142, 290, 403);

		rlMain.addView(slOuter);
		flMain.addView(rlMain);
	}

	private StoveSingleClickListener onClickListener = new StoveSingleClickListener() {
		@Override
		public void onSingleClick(View view) {
			// This goes through the activity's back handling and does not remove the fragment
			// directly.
			getActivity().onBackPressed();
		}
	};

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		FrameLayout flMain = (FrameLayout) getView();
		populateViewForOrientation(flMain);
	}
	
	private void populateViewForOrientation(FrameLayout flMain) {
		flMain.removeAllViewsInLayout();
		layoutInit(flMain);
	}
}
