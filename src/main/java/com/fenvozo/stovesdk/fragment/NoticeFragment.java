/*
 * Shows one notice, taken from a NoticeInfo given through setNoticeInfo or parsed from the host
 * activity's intent, and ends the flow when its button is pressed. onCreateView reads the intent,
 * then layoutInit binds the title, message and button, and setNotice fills them. The button runs
 * viewNotice, which opens the notice URL if there is one, reports a logout or a login result
 * through StoveNotifier, and finishes. On a configuration change the layout is inflated again into
 * the same root and rebound, so requestId and noticeInfo live in fields rather than in the views.
 */
package com.fenvozo.stovesdk.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.fenvozo.stovesdk.R;
import com.fenvozo.stovesdkcore.core.StoveNotifier;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.fragment.StoveCoreFragment;
import com.fenvozo.stovesdkcore.models.LoginModel;
import com.fenvozo.stovesdkcore.models.LogoutModel;
import com.fenvozo.stovesdkcore.models.NoticeInfo;
import com.fenvozo.stovesdkcore.utils.StoveGson;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveToast;
import com.fenvozo.stovesdkcore.utils.StoveUtils;

public class NoticeFragment extends StoveCoreFragment {

	private final String TAG = "NoticeFragment";

	private String requestId;
	private NoticeInfo noticeInfo;

	private TextView tvNoticeTitle;
	private TextView tvNoticeContent;
	private Button btNotice;

	/**
	 * Call this before the view is created so its NoticeInfo wins over one in the intent; the
	 * intent's request id still replaces requestId there, even when that extra is null.
	 */
	public void setNoticeInfo(String requestId, NoticeInfo noticeInfo) {
		this.requestId = requestId;
		this.noticeInfo = noticeInfo;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_notice, container, false);
		if (getActivity().getIntent() != null) {
			try{
				requestId = getActivity().getIntent().getStringExtra("palmple_requestid");
				String noticeMessage = getActivity().getIntent().getStringExtra("palmple_message");
				// Parsing needs a message that mentions notice_message and no NoticeInfo already
				// set, so a value from setNoticeInfo is never replaced.
				if (noticeMessage != null && noticeMessage.contains("notice_message") && noticeInfo == null) {
					noticeInfo = StoveGson.gson.fromJson(noticeMessage, NoticeInfo.class);
				}
			}catch (Exception e) {
				StoveLogger.e(TAG, "NoticeInfo Parsing Error.");
				// finish() does not stop this method, so return before layoutInit reads
				// noticeInfo, which may still be null.
				finish();
				return view;
			}
		}
		layoutInit(view);

		return view;
	}

	private void layoutInit(View view) {
		tvNoticeTitle = (TextView)view.findViewById(R.id.tv_notice_title);
		tvNoticeContent = (TextView)view.findViewById(R.id.tv_notice_content);
		btNotice = (Button)view.findViewById(R.id.bt_notice_notice);


		btNotice.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				viewNotice();
			}
		});

		setNotice();
	}

	private void setNotice() {
		// Each field is set only when present, so an absent one keeps the layout's text; the
		// button shows the official-link label only when a URL exists.
		if (!StoveUtils.isNull(noticeInfo.getNotice_title())) {
			tvNoticeTitle.setText(noticeInfo.getNotice_title());
		}
		if (!StoveUtils.isNull(noticeInfo.getNotice_message())) {
			tvNoticeContent.setText(noticeInfo.getNotice_message());
		}
		if (!StoveUtils.isNull(noticeInfo.getNotice_url())) {
			btNotice.setText(R.string.common_ui_button_officiallinkon);
		}
	}

	private void viewNotice() {
		// The login flag is cleared first, so it stays cleared even when opening the link fails.
		Stove.setLogin(false);

		if (!StoveUtils.isNull(noticeInfo.getNotice_url())) {
			try {
				Uri linkUri = Uri.parse(noticeInfo.getNotice_url());
				Intent generalIntent = new Intent(Intent.ACTION_VIEW, linkUri);
				generalIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(generalIntent);
			} catch (ActivityNotFoundException activityNotFoundException) {
				StoveLogger.e(TAG, activityNotFoundException.toString());
				StoveToast.showDevToast(getActivity(), "Notice", -1, "Invalid Url : " + noticeInfo.getNotice_url());
			}
		}

		// Heartbeat notices also log out and report a logout with code 0; others report a login
		// result with code 39004.
		if (noticeInfo.isHeartbeat()) {
			Stove.logoutWithHeartBeat(getActivity());
			StoveNotifier.notifyLogout(new LogoutModel(requestId, 0, "Check Notice"));
		} else {
			StoveNotifier.notifyLogin(new LoginModel(requestId, 39004, "Check Notice"));
		}
		finish();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		populateViewForOrientation(LayoutInflater.from(getActivity()), (ViewGroup) getView());
	}

	private void populateViewForOrientation(LayoutInflater inflater, ViewGroup viewGroup) {
		// Clears the fragment's root and inflates the layout into it, then rebinds the fields,
		// since the old TextView and Button references belong to the removed views.
		viewGroup.removeAllViewsInLayout();
		View view = inflater.inflate(R.layout.fragment_notice, viewGroup);
		layoutInit(view);
	}
}
