/*
 * Fragment form of the popup notice, placed in the stove_content container. The arguments choose
 * the mode: manual mode shows one URL in the web view layout, and list mode shows a list of
 * NoticeListInfo, one notice per fragment instance. Each advance replaces this fragment with a
 * fresh one given the same list. While it lives, the fragment registers a StoveSdk view listener
 * that relays events and removes the fragment, and onDestroy clears that listener. Every close
 * path except a multi-notice advance pops the back stack, and every path removes this fragment.
 */
package com.fenvozo.stovesdk.fragment;

import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;

import com.fenvozo.stovesdk.R;
import com.fenvozo.stovesdk.api.StoveSdk;
import com.fenvozo.stovesdkcore.core.StoveCoreInterface;
import com.fenvozo.stovesdkcore.core.StoveNotifier;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.data.StoveShare;
import com.fenvozo.stovesdkcore.models.NoticeListInfo;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.view.StoveSingleClickListener;

import java.util.ArrayList;

public class PopupNoticeAppFragment extends BaseWebAppFragment {

	private static final String TAG = PopupNoticeAppFragment.class.getSimpleName();

	private String mNoticeUrl = null;
	private String requestId;

	private ImageButton mIbClose;
	private ImageButton mIbBack;
	private ImageButton mIbForward;
	private ImageButton mIbRefresh;
	private ImageButton mIbHome;

	private Button mBtClose;
	private boolean isManual = false;
	private ArrayList<NoticeListInfo> noticeList;

	private AlertDialog mStoveAlertDialog = null;

	public PopupNoticeAppFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		if (getArguments() != null) {
			try{
				requestId = getArguments().getString("palmple_requestid");
				// An absent isManual argument throws here. The catch logs and schedules removal of
				// this fragment, and the code below still inflates a layout with the fields read
				// so far.
				isManual = getArguments().getString("isManual").equalsIgnoreCase("true");
				if (isManual) {
					if (getArguments().getString("noticeUrl") != null) {
						mNoticeUrl = getArguments().getString("noticeUrl");
					}
				} else {
					// Only list mode reads notice_list, and only manual mode reads noticeUrl.
					if (getArguments().getParcelableArrayList("notice_list") != null)
						noticeList = getArguments().getParcelableArrayList("notice_list");

				}
			}catch (Exception e) {
				StoveLogger.e(TAG, "NoticeInfo Parsing Error.");
				getActivity().getFragmentManager().beginTransaction().remove(this).commit();
			}
		}
		View view;
		if (isManual) {
			view = inflater.inflate(R.layout.fragment_webview, container, false);
		} else {
			view = inflater.inflate(R.layout.fragment_popupnotice, container, false);
		}

		layoutInit(view);

		StoveSdk.getInstance().setViewListener(new StoveCoreInterface.StoveEventListener() {
			@Override
			public void notifyStoveEventAction(int event_id, String message, boolean isHeartBeat) {
				if (Stove.useStoveAlertDialog()) {
					StoveNotifier.notifyEventIdResult(event_id, message, isHeartBeat);
					StoveSdk.getInstance().setViewListener(null);

					FragmentManager fragmentManager = getActivity().getFragmentManager();
					fragmentManager.popBackStack();
					fragmentManager.beginTransaction().remove(PopupNoticeAppFragment.this).commit();
				} else {
					showStoveAlertDialog(event_id, message, isHeartBeat);
				}
			}

			@Override
			public void closeView() {
				// The listener is cleared before removal so no later event reaches this fragment.
				StoveSdk.getInstance().setViewListener(null);

				FragmentManager fragmentManager = getActivity().getFragmentManager();
				fragmentManager.popBackStack();
				fragmentManager.beginTransaction().remove(PopupNoticeAppFragment.this).commit();
			}
		});

		return view;
	}

	/**
	 * Buttons are matched by identity. The close icon advances without recording the notice, while
	 * the close button goes through close(false), which records it first.
	 */
	private StoveSingleClickListener onClickListener = new StoveSingleClickListener() {
		@Override
		public void onSingleClick(View v) {
			if (v == mIbClose) {
				if (isManual) {
					FragmentManager fragmentManager = getActivity().getFragmentManager();
					fragmentManager.popBackStack();
					fragmentManager.beginTransaction().remove(PopupNoticeAppFragment.this).commit();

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
				// mFirstUrl comes from the base class and is set to null by close.
				loadUrl(mFirstUrl);
			}
		}
	};

	@Override
	public void invalidateNavigation(boolean canGoHome, boolean canGoBack, boolean canGoFoward) {
		// Enables the home, back and forward icons to match the web view's history state.
		if (mWvContent != null) {
			mIbHome.setEnabled(canGoHome);
			mIbBack.setEnabled(canGoBack);
			mIbForward.setEnabled(canGoFoward);
		}
	}

	private void layoutInit(View view) {
		// The web view id depends on the layout chosen in onCreateView, so isManual must be set
		// before this runs.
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
			// With a missing or empty list nothing is loaded, and the fragment removes itself.
			if (noticeList != null && noticeList.size() != 0) {
				loadUrl(noticeList.get(0).getNotice_url());
			} else {
				FragmentManager fragmentManager = getActivity().getFragmentManager();
				fragmentManager.popBackStack();
				fragmentManager.beginTransaction().remove(this).commit();
			}
		}
	}


	/**
	 * Advances the queue. On the last notice the fragment pops the back stack and removes itself;
	 * otherwise a new instance built from the same list replaces it in stove_content, without
	 * popping.
	 */
	private void nextPopup() {
		if (noticeList.size() == 1) {
			FragmentManager fragmentManager = getActivity().getFragmentManager();
			fragmentManager.popBackStack();
			fragmentManager.beginTransaction().remove(this).commit();
		} else {
			FragmentManager fragmentManager = getActivity().getFragmentManager();
			fragmentManager.beginTransaction().remove(this).commit();

			Bundle bundle = new Bundle();
			bundle.putString("isManual", "false");
			bundle.putParcelableArrayList("notice_list", noticeList);

			PopupNoticeAppFragment fragment = new PopupNoticeAppFragment();
			fragment.setArguments(bundle);
			fragmentManager.beginTransaction().replace(R.id.stove_content, fragment, fragment.getClass().getSimpleName()).commit();
		}
		// The shown notice is dropped after the transactions are scheduled; with three notices,
		// two remain. A failed removal is only logged.
		try {
			noticeList.remove(0);
		} catch (Exception e) {
			StoveLogger.w(TAG, "noticeList remove error...");
		}
	}

	public void close(boolean seen) {
		// The inherited start URL is cleared before either close path runs.
		mFirstUrl = null;
		if (isManual) {
			FragmentManager fragmentManager = getActivity().getFragmentManager();
			fragmentManager.popBackStack();
			fragmentManager.beginTransaction().remove(this).commit();
		} else {
			// Unless the caller says the notice was seen, its sequence number is saved through
			// StoveShare.setPopupNoticeTime. This reads the head of the list, so it must come
			// before nextPopup removes it.
			if (!seen) {
				StoveShare.setPopupNoticeTime(getActivity(), String.valueOf(noticeList.get(0).getNotice_seq()));
			}

			nextPopup();
		}
	}

	private void showStoveAlertDialog(final int event_id, final String message, final boolean isHeartBeat) {
		// One dialog is kept and reused: later events replace its message and confirm action, and
		// the isShowing check keeps it from being shown twice.
		if (mStoveAlertDialog == null) {
			mStoveAlertDialog = new AlertDialog.Builder(getActivity()).create();
		}
		mStoveAlertDialog.setMessage(message);
		// The dialog can't be cancelled, so only the confirm button ends it and relays the event.
		mStoveAlertDialog.setCancelable(false);
		mStoveAlertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.passwordreset_alert_notice_changepassword_button_confirm), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// The field is cleared so the next event builds a new dialog.
				mStoveAlertDialog = null;
				StoveNotifier.notifyEventIdResult(event_id, message, isHeartBeat);
				StoveSdk.getInstance().setViewListener(null);
				dialog.dismiss();

				FragmentManager fragmentManager = getActivity().getFragmentManager();
				fragmentManager.popBackStack();
				fragmentManager.beginTransaction().remove(PopupNoticeAppFragment.this).commit();
			}
		});
		if (!mStoveAlertDialog.isShowing()) {
			mStoveAlertDialog.show();
		}
	}

	@Override
	public void onDestroy() {
		// Unregisters the view listener before the fragment is destroyed.
		StoveSdk.getInstance().setViewListener(null);
		super.onDestroy();
	}
}
