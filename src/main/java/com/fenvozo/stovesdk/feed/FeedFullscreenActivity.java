/*
 * Shows the feed SDK's main view full screen and publishes the running activity through a static
 * field. onCreate takes the shared view from QosFeedSDK and records this instance. onDestroy tears
 * the view down and clears the field only while it still points at this instance.
 */
package com.fenvozo.stovesdk.feed;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.fenvozo.stovesdk.feed.view.QosFeedMainView;

public class FeedFullscreenActivity extends Activity {

	private QosFeedMainView mFeedView;
	/**
	 * Set to the latest created instance and cleared when that instance is destroyed.
	 */
	public static Activity feedFullscreenActivity = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mFeedView = (QosFeedMainView) QosFeedSDK.getInstance().getMainView();
		setContentView(mFeedView);

		FeedFullscreenActivity.feedFullscreenActivity = this;

		Intent i = getIntent();
		Bundle extras = i.getExtras();
	}
	
	@Override
	protected void onDestroy() {
		mFeedView.destory();
		mFeedView = null;
		// A newer instance may already have replaced the field, and checking identity first keeps
		// that newer reference from being wiped.
		if (feedFullscreenActivity == this) {
			feedFullscreenActivity = null;
		}
		super.onDestroy();
	}
}
