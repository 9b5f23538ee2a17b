/*
 * Shows notices in a WebView inside the host's frame_layout, in one of two modes read from its
 * arguments. Manual mode loads the single "noticeUrl" and hides the close button. List mode loads
 * the first entry of "notice_list" and, on close or back, replaces itself with a fresh instance
 * carrying the rest of the list. Teardown pops the back stack, removes the fragment, takes the
 * stove_content overlay off the window and reports closed UI 9 (manual) or 8 (list). While shown,
 * it registers an SDK view listener whose events also end the popup; onDestroy unregisters it.
 */
package com.fenvozo.stovesdk.fragment.layer;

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
import android.widget.Toast;

import com.fenvozo.stovesdk.R;
import com.fenvozo.stovesdk.api.StoveSdk;
import com.fenvozo.stovesdk.fragment.BaseWebAppFragment;
import com.fenvozo.stovesdkcore.core.StoveCoreInterface;
import com.fenvozo.stovesdkcore.core.StoveNotifier;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.data.StoveShare;
import com.fenvozo.stovesdkcore.models.LaunchUIModel;
import com.fenvozo.stovesdkcore.models.NoticeListInfo;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveToast;
import com.fenvozo.stovesdkcore.view.StoveSingleClickListener;

import java.util.ArrayList;

public class PopupNoticeLayerFragment extends BaseWebAppFragment {

    private static final String TAG = PopupNoticeLayerFragment.class.getSimpleName();

    /**
     * Read from "palmple_requestid" and echoed in every closed-UI notification and in the bundle
     * handed to the next notice.
     */
    private String requestId = "";
    private ArrayList<NoticeListInfo> noticeList = new ArrayList<>();

    private ImageButton mIbBack = null;
    private ImageButton mIbForward = null;
    private ImageButton mIbRefresh = null;
    private ImageButton mIbHome = null;

    private Button mBtClose = null;
    /**
     * Chooses the layout, WebView id, URL source, close-button visibility and the closed-UI code,
     * 9 or 8.
     */
    private boolean isManual = false;
    private String mNoticeUrl = "";

    private AlertDialog mStoveAlertDialog = null;


    /**
     * One handler serves every button by comparing the clicked view. Home reloads mFirstUrl, and
     * the close button records the notice as seen via close(false).
     */
    private StoveSingleClickListener onClickListener = new StoveSingleClickListener() {
        @Override
        public void onSingleClick(View view) {
            if (mBtClose == view) {
                close(false);
            } else if (mIbBack == view) {
                if (mWvContent.canGoBack()) {
                    mWvContent.goBack();
                }
            } else if (mIbForward == view) {
                if (mWvContent.canGoForward()) {
                    mWvContent.goForward();
                }
            } else if (mIbRefresh == view) {
                mWvContent.reload();
            } else if (mIbHome == view) {
                loadUrl(mFirstUrl);
            }
        }
    };

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Without arguments the fragment falls through as list mode with an empty list, which
        // layoutInit tears down at once.
        if (getArguments() != null) {
            try {
                requestId = getArguments().getString("palmple_requestid");
                // A missing "isManual" string throws here. The catch removes the fragment and
                // overlay and returns no view.
                isManual = getArguments().getString("isManual").equalsIgnoreCase("true");
                if (isManual) {
                    if (getArguments().getString("noticeUrl") != null)
                        mNoticeUrl = getArguments().getString("noticeUrl");
                } else {
                    if (getArguments().getParcelableArrayList("notice_list") != null)
                        noticeList = getArguments().getParcelableArrayList("notice_list");
                }

            } catch (Exception ex) {
                StoveLogger.e(TAG, "NoticeInfo Parsing Error.");
                getActivity().getFragmentManager().beginTransaction().remove(this).commit();
                clearPopupLayerMainFragment();
                return null;
            }
        }

        // The manual layout uses R.id.webview and the list layout activity_popupnotice_webview;
        // layoutInit picks the matching id.
        View view = null;
        if (isManual) {
            view = inflater.inflate(R.layout.fragment_layer_webview, container, false);
        } else {
            view = inflater.inflate(R.layout.fragment_layer_popupnotice, container, false);
        }

        layoutInit(view);

        // Events from the SDK close this popup. When Stove.useStoveAlertDialog() is true, the
        // result is forwarded at once; otherwise a dialog shows the message first and forwards on
        // confirm. Either way the listener is cleared before teardown.
        StoveSdk.getInstance().setViewListener(new StoveCoreInterface.StoveEventListener() {
            @Override
            public void notifyStoveEventAction(int returnCode, String message, boolean finishView) {
                if (Stove.useStoveAlertDialog()) {
                    StoveNotifier.notifyEventIdResult(returnCode, message, finishView);

                    StoveSdk.getInstance().setViewListener(null);
                    FragmentManager fm = getActivity().getFragmentManager();
                    fm.popBackStack();
                    fm.beginTransaction().remove(PopupNoticeLayerFragment.this).commit();
                    clearPopupLayerMainFragment();
                } else {
                    showStoveAlertDialog(returnCode, message, finishView);
                }

            }

            @Override
            public void closeView() {
                StoveSdk.getInstance().setViewListener(null);
                FragmentManager fm = getActivity().getFragmentManager();
                fm.popBackStack();
                fm.beginTransaction().remove(PopupNoticeLayerFragment.this).commit();
                clearPopupLayerMainFragment();
            }
        });
        return view;
    }

    @Override
    public void invalidateNavigation(final boolean canGoHome, final boolean canGoBack, final boolean canGoForward) {
        if (mWvContent != null) {
            mIbHome.setEnabled(canGoHome);
            mIbBack.setEnabled(canGoBack);
            mIbForward.setEnabled(canGoForward);
        }
    }

    private void layoutInit(final View layout) {
        // Each button lookup may find nothing in the chosen layout, so every listener and
        // visibility call is null-checked.
        mWvContent = (WebView) layout.findViewById(isManual ? R.id.webview : R.id.activity_popupnotice_webview);

        mIbBack = (ImageButton) layout.findViewById(R.id.ib_back);
        if (mIbBack != null)
            mIbBack.setOnClickListener(onClickListener);
        mIbForward = (ImageButton) layout.findViewById(R.id.ib_forward);
        if (mIbForward != null)
            mIbForward.setOnClickListener(onClickListener);
        mIbRefresh = (ImageButton) layout.findViewById(R.id.ib_refresh);
        if (mIbRefresh != null)
            mIbRefresh.setOnClickListener(onClickListener);
        mIbHome = (ImageButton) layout.findViewById(R.id.ib_home);
        if (mIbHome != null)
            mIbHome.setOnClickListener(onClickListener);

        mBtClose = (Button) layout.findViewById(R.id.bt_close);
        if (mBtClose != null)
            mBtClose.setOnClickListener(onClickListener);

        if (isManual) {
            if (mBtClose != null)
                mBtClose.setVisibility(View.GONE);
            loadUrl(mNoticeUrl);
        } else {
            if (mBtClose != null)
                mBtClose.setVisibility(View.VISIBLE);
            // An empty list ends the popup immediately and still reports closed UI 8.
            if (noticeList == null || noticeList.size() == 0) {
                FragmentManager fm = getActivity().getFragmentManager();
                fm.popBackStack();
                fm.beginTransaction().remove(this).commit();
                clearPopupLayerMainFragment();
            } else {
                loadUrl(noticeList.get(0).getNotice_url());
            }
        }
    }

    /**
     * With one notice left, the whole layer is torn down. Otherwise this fragment is removed and a
     * new instance, given the same request id and list, replaces it in frame_layout.
     */
    private void nextPopup() {

        if (noticeList.size() == 1) {
            removeFragment();
        } else {
            FragmentManager fm = getActivity().getFragmentManager();
            fm.beginTransaction().remove(this).commit();

            Bundle bundle = new Bundle();
            bundle.putString("palmple_requestid", requestId);
            bundle.putString("isManual", "false");
            bundle.putParcelableArrayList("notice_list", noticeList);
            PopupNoticeLayerFragment noticeFragment = new PopupNoticeLayerFragment();
            noticeFragment.setArguments(bundle);
            fm.beginTransaction()
                    .replace(R.id.frame_layout, noticeFragment, noticeFragment.getClass().getSimpleName())
                    .commit();
        }

        try {
            // Drops the notice just handled after the replace is queued. On an empty list,
            // remove(0) throws IndexOutOfBoundsException, which is only logged.
            noticeList.remove(0);
        } catch (Exception ex) {
            StoveLogger.w(TAG, "noticeList remove error...");
        }

    }

    /**
     * isFade false records the current notice's notice_seq through StoveShare before advancing;
     * true advances without recording. The back key skips this method, so nothing is recorded
     * there. Manual mode skips the list and tears down directly.
     */
    public void close(boolean isFade) {

        mFirstUrl = null;

        if (!isManual) {
            if (!isFade) {
                // Reads index 0, so an empty list throws here before nextPopup runs.
                StoveShare.setPopupNoticeTime(getActivity(), String.valueOf(noticeList.get(0).getNotice_seq()));
            }

            nextPopup();
            return;
        }

        FragmentManager fragmentManager = getActivity().getFragmentManager();
        fragmentManager.popBackStack();
        fragmentManager.beginTransaction().remove(PopupNoticeLayerFragment.this).commit();
        clearPopupLayerMainFragment();
    }

    private void showStoveAlertDialog(final int returnCode, final String message, final boolean finishView) {
        // Reused while non-null, so a second event only updates the message and button of the
        // dialog already open.
        if (mStoveAlertDialog == null)
            mStoveAlertDialog = new AlertDialog.Builder(getActivity()).create();

        mStoveAlertDialog.setMessage(message);
        // Not cancelable, so the confirm button is the only way out, and the only path that
        // forwards the result and closes the popup.
        mStoveAlertDialog.setCancelable(false);
        mStoveAlertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.passwordreset_alert_notice_changepassword_button_confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mStoveAlertDialog = null;

                StoveNotifier.notifyEventIdResult(returnCode, message, finishView);

                StoveSdk.getInstance().setViewListener(null);
                dialog.dismiss();

                FragmentManager fm = getActivity().getFragmentManager();
                fm.popBackStack();
                fm.beginTransaction().remove(PopupNoticeLayerFragment.this).commit();
                clearPopupLayerMainFragment();
            }
        });
        if (!mStoveAlertDialog.isShowing()) {
            mStoveAlertDialog.show();
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters first, so a later SDK event does not reach this fragment after it is gone.
        StoveSdk.getInstance().setViewListener(null);
        super.onDestroy();
    }

    public void onBackKeyPressed() {
        StoveLogger.i(TAG, "onBackKeyPressed");

        if (isManual) {
            removeFragment();
        } else {
            nextPopup();
        }
    }

    /**
     * Each step is guarded, so clearing the overlay and sending the closed-UI report run even if
     * the back stack or removal calls throw.
     */
    private void removeFragment() {
        try {
            if (getActivity() != null && getActivity().getFragmentManager() != null) {
                FragmentManager fm = getActivity().getFragmentManager();
                fm.popBackStack();
                fm.beginTransaction().remove(this).commit();
            }
        } catch (Exception e) {
            StoveLogger.w(TAG, e.getMessage(), e);
        } finally {
            try {
                clearPopupLayerMainFragment();
            } catch (Exception e) {
                StoveLogger.w(TAG, e.getMessage(), e);
            }
        }
    }

    /**
     * Removing stove_content from the decor view takes the host and this notice off screen
     * together. The report uses code 9 in manual mode and 8 in list mode.
     */
    private void clearPopupLayerMainFragment() {
        ViewGroup stoveContent = (ViewGroup) getActivity().getWindow().getDecorView();
        if (stoveContent != null) {
            View layout = stoveContent.findViewById(R.id.stove_content);
            stoveContent.removeView(layout);
        }

        if (isManual) {
            StoveToast.showDevToast(getActivity(), "LaunchUI", Toast.LENGTH_SHORT, "Closed UI : 9");
            StoveNotifier.notifyLaunchUI(new LaunchUIModel(requestId, 0, "Closed UI - 9", 9));
        } else {
            StoveToast.showDevToast(getActivity(), "LaunchUI", Toast.LENGTH_SHORT, "Closed UI : 8");
            StoveNotifier.notifyLaunchUI(new LaunchUIModel(requestId, 0, "Closed UI - 8", 8));
        }
    }
}
