/*
 * Activity-hosted form of the popup notice, which reads its setup from the host activity's intent
 * extras. Manual mode shows one URL in the web view layout under UI id 9, and list mode shows the
 * first NoticeListInfo under UI id 8. Advancing removes the shown notice and starts StoveActivity
 * again with the rest of the list, then finishes this screen. Closing the manual page or the last
 * notice reports a LaunchUIModel through StoveNotifier with the matching UI number before
 * finishing.
 */
package com.fenvozo.stovesdk.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;

import com.fenvozo.stovesdk.R;
import com.fenvozo.stovesdk.activity.StoveActivity;
import com.fenvozo.stovesdkcore.core.StoveNotifier;
import com.fenvozo.stovesdkcore.data.StoveShare;
import com.fenvozo.stovesdkcore.models.LaunchUIModel;
import com.fenvozo.stovesdkcore.models.NoticeListInfo;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveToast;
import com.fenvozo.stovesdkcore.view.StoveSingleClickListener;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PopupNoticeFragment extends BaseWebFragment {

	private final String TAG = "PopupNoticeFragment";

	private String requestId;

	private ImageButton mIbClose;
	private ImageButton mIbBack;
	private ImageButton mIbForward;
	private ImageButton mIbRefresh;
	private ImageButton mIbHome;

	private Button mBtClose;

	private String mNoticeUrl;

	private boolean isManual = false;

	private ArrayList<NoticeListInfo> noticeList;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		if (getActivity().getIntent() != null) {
			try{
				requestId = getActivity().getIntent().getStringExtra("palmple_requestid");

				// An absent isManual extra throws. The catch logs and calls finish(), but
				// onCreateView goes on to inflate and bind a layout.
				isManual = getActivity().getIntent().getStringExtra("isManual").equalsIgnoreCase("true");
				if (isManual) {
					if (getActivity().getIntent().getStringExtra("noticeUrl") != null) {
						mNoticeUrl = getActivity().getIntent().getStringExtra("noticeUrl");
					}
				} else {
					if (getActivity().getIntent().getSerializableExtra("notice_list") != null)
						noticeList = getActivity().getIntent().getParcelableArrayListExtra("notice_list");
				}
			}catch (Exception e) {
				StoveLogger.e(TAG, "NoticeInfo Parsing Error.");
				finish();
			}
		}

		View view;
		if (isManual) {
			view = inflater.inflate(R.layout.fragment_webview, container, false);
			// The UI ids set here, 9 for manual and 8 for list, are the numbers reported when the
			// screen closes.
			setUIID(9);
		} else {
			view = inflater.inflate(R.layout.fragment_popupnotice, container, false);
			setUIID(8);
		}

		layoutInit(view);

		return view;
	}

	private StoveSingleClickListener onClickListener = new StoveSingleClickListener() {
		@Override
		public void onSingleClick(View v) {
			// Buttons are matched by identity. The close icon advances without recording the
			// notice, while the close button goes through close(false), which records it.
			if (v == mIbClose) {
				if (isManual) {
					StoveNotifier.notifyLaunchUI(new LaunchUIModel(requestId, 0, "Closed UI - 9", 9));
					finish();
				} else {
					nextPopup();
				}
			} else if (mBtClose == v) {
				close(false);
			} else if (mIbBack == v) {
				if (mWvContent.canGoBack()) {
					mWvContent.goBack();
				}
			} else if (mIbForward == v) {
				if (mWvContent.canGoForward()) {
					mWvContent.goForward();
				}
			} else if (mIbRefresh == v) {
				mWvContent.reload();
			} else if (mIbHome == v) {
				loadUrl(mFirstUrl);
			}
		}
	};

	@Override
	public void invalidateNavigation(boolean canGoHome, boolean canGoBack, boolean canGoFoward) {
		// Enables the navigation icons to match the web view's history.
		if (mWvContent != null) {
			mIbHome.setEnabled(canGoHome);
			mIbBack.setEnabled(canGoBack);
			mIbForward.setEnabled(canGoFoward);
		}
	}

	private void layoutInit(View view) {
		// The web view id follows the layout chosen from isManual.
		mWvContent = (WebView)view.findViewById(isManual ? R.id.webview : R.id.activity_popupnotice_webview);

		mIbClose = (ImageButton)view.findViewById(R.id.ib_close);
		if (mIbClose != null) {
			mIbClose.setOnClickListener(onClickListener);
		}

		mIbBack = (ImageButton)view.findViewById(R.id.ib_back);
		if (mIbBack != null) {
			mIbBack.setOnClickListener(onClickListener);
		}

		mIbForward = (ImageButton)view.findViewById(R.id.ib_forward);
		if (mIbForward != null) {
			mIbForward.setOnClickListener(onClickListener);
		}

		mIbRefresh = (ImageButton)view.findViewById(R.id.ib_refresh);
		if (mIbRefresh != null) {
			mIbRefresh.setOnClickListener(onClickListener);
		}

		mIbHome = (ImageButton)view.findViewById(R.id.ib_home);
		if (mIbHome != null) {
			mIbHome.setOnClickListener(onClickListener);
		}

		mBtClose = (Button)view.findViewById(R.id.bt_close);
		if (mBtClose != null) {
			mBtClose.setOnClickListener(onClickListener);
		}

		if (isManual) {
			if (mBtClose != null) {
				mBtClose.setVisibility(View.GONE);
			}
			loadUrl(mNoticeUrl);
		} else {
			if (mBtClose != null) {
				mBtClose.setVisibility(View.VISIBLE);
			}
			// As in the fragment version, a missing or empty list closes the popup.
			if (noticeList == null || noticeList.isEmpty()) {
				StoveNotifier.notifyLaunchUI(new LaunchUIModel(requestId, 0, "Closed UI - 8", 8));
				finish();
				return;
			}
			loadUrl(noticeList.get(0).getNotice_url());
		}
	}

	/**
	 * Advances the queue. On the last notice the close is reported with UI 8 and the activity
	 * finishes; otherwise a new StoveActivity receives the rest of the list.
	 */
	private void nextPopup() {
		if (noticeList.size() == 1) {
			StoveToast.showDevToast(getActivity(), "LaunchUI", 0, "Closed UI : 8");
			StoveNotifier.notifyLaunchUI(new LaunchUIModel(requestId, 0, "Closed UI - 8", 8));
			finish();
		} else {
			// The head is removed before the list goes into the intent, so with three notices the
			// next screen gets two.
			noticeList.remove(0);
			Intent intent = new Intent(getActivity(), StoveActivity.class);
			// CLEAR_TOP clears the activities above an existing StoveActivity in the task instead
			// of stacking one more.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

			intent.putExtra("PalmpleUI_Number", 13);
			intent.putExtra("palmple_requestid", requestId);
			intent.putExtra("isManual", "false");
			intent.putParcelableArrayListExtra("notice_list", noticeList);

			// If put fails, the failure is only logged, and the message stays an empty JSON
			// object.
			JSONObject subJson = new JSONObject();

			try {
				subJson.put("ui_num", 8);
			} catch (JSONException e) {
				StoveLogger.w(TAG, e.getMessage(), e);
			}

			intent.putExtra("palmple_message", subJson.toString());

			startActivity(intent);
			// The current screen finishes after the next one is started.
			finish();
		}
	}

	public void close(boolean seen) {
		if (isManual) {
			StoveNotifier.notifyLaunchUI(new LaunchUIModel(requestId, 0, "Closed UI - 9", 9));
			finish();
		} else {
			// Unless the notice was seen, its sequence number is saved through
			// StoveShare.setPopupNoticeTime. This reads the list head, so it must run before
			// nextPopup removes it.
			if (!seen) {
				StoveShare.setPopupNoticeTime(getActivity(), String.valueOf(noticeList.get(0).getNotice_seq()));
			}
			nextPopup();
		}
	}
}
