/*
 * Hosts two buttons that open the feed main window through FeedBridge. One passes an empty
 * parameter string, and the other passes a JSON string built once in onCreate. Both pass a close
 * listener whose callbacks do nothing. The layout and view ids are looked up by name through S, so
 * resources with those names must exist or the lookups and casts fail at startup.
 */
package com.fenvozo.stovesdk.feed;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.fenvozo.feed.listener.FeedViewCloseListener;
import com.fenvozo.stovesdkcore.FeedBridge;
import com.fenvozo.stovesdkcore.utils.S;
import com.fenvozo.stovesdkcore.utils.StoveLogger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedMainActivity extends FragmentActivity {
	private static final String TAG = FeedMainActivity.class.getSimpleName();

	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(S.getLayoutId(mContext, "activity_main"));
		
		//키보드가 올라오면 화면 크기를 조정
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		//SDK 켜기
		Button buttonFeed = (Button) findViewById(S.getIdsId(this, "button_feed"));
		buttonFeed.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the feed with no extra parameters, unlike the second button.
				FeedBridge.getInstance().openFeedMainWindow(FeedMainActivity.this, "", new FeedViewCloseListener() {					
					@Override
					public void onClose(View v) {
					}
					@Override
					public void onBack(View v) {
					}
				});

			}
		});

		
		// Builds an object of the form {tagGroupKey, extensionTag: {read: [one tag], write: []}}.
		// On a JSONException the error is logged and whatever was added so far is kept, so params
		// can end up partial.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("tagGroupKey", "q-u0001");

			JSONObject jsonTag = new JSONObject();
			JSONArray mainTag = new JSONArray();
			mainTag.put("환서");

			jsonTag.put("read", mainTag);

			JSONArray writeTag = new JSONArray();

			jsonTag.put("write", writeTag);

			jsonObject.put("extensionTag", jsonTag);

		} catch (JSONException e) {
			StoveLogger.e(TAG, "", e);
		}

		// Serialized once here and captured as a final local, so every click on the second button
		// sends the same string.
		final String params = jsonObject.toString();

		//SDK 켜기
		Button buttonInstance = (Button) findViewById(S.getIdsId(this, "button_instance"));
		buttonInstance.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FeedBridge.getInstance().openFeedMainWindow(FeedMainActivity.this, params, new FeedViewCloseListener() {
					
					@Override
					public void onClose(View v) {
					}
					
					@Override
					public void onBack(View v) {
					}
				});
			}
		});
	}

	/**
	 * Adds nothing beyond the superclass handling.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
}
