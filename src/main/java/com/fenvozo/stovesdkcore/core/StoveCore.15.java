package com.fenvozo.stovesdkcore.core;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import com.fenvozo.stovesdk.R;
import com.fenvozo.stovesdk.fragment.PopupNoticeAppFragment;
import com.fenvozo.stovesdk.fragment.layer.PopupLayerMainFragment;
import com.fenvozo.stovesdkcore.loader.AutoPopupLoader;
import com.fenvozo.stovesdkcore.loader.LoadManager;
import com.fenvozo.stovesdkcore.loader.LoadTask;
import com.fenvozo.stovesdkcore.loader.ManualPopupLoader;
import com.fenvozo.stovesdkcore.models.LaunchUIModel;
import com.fenvozo.stovesdkcore.models.NoticeListInfo;
import com.fenvozo.stovesdkcore.models.PopupNoticeListInfo;
import com.fenvozo.stovesdkcore.models.PopupNoticeListManualInfo;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveToast;
import com.fenvozo.stovesdkcore.utils.StoveUtils;

import java.util.ArrayList;
import java.util.Arrays;
import org.json.JSONObject;

public class StoveCore {

    private FragmentManager.OnBackStackChangedListener mBackStackListener = null;

    /**
     * Loads the automatic notice list and shows it. Every outcome is reported through
     * StoveNotifier with type 8.
     */
    private class AutoPopupUtil {

        private AutoPopupLoader autoPopupLoader = null;

        private Context context;
        private String requestId;
        private JSONObject params;

        public AutoPopupUtil(Context context, String requestId, JSONObject params) {
            this.context = context;
            this.requestId = requestId;
            this.params = params;
        }

        public void load() {
            autoPopupLoader = new AutoPopupLoader(context, new LoadTask.OnLoadListener<PopupNoticeListInfo>() {
                @Override
                public void onLoadSuccess(final PopupNoticeListInfo result) {
                    if (result != null) {
                        StoveLogger.d("StoveCore", "[AutoPopupLoader], returnCode : " + result.getReturn_code()
                                + ", returnMessage : " + result.getReturn_message());
                        StoveLogger.d("StoveCore", "[AutoPopupLoader], result.getNotice_list().size() : "
                                + (result.getNotice_list() == null ? "null" : result.getNotice_list().size()));
                    }

                    // A null result and any non-zero return code take this branch. Only a zero
                    // code goes on to show notices.
                    if (result == null || result.getReturn_code() != 0) {
                        // A return code of -1 is reported to the caller as success (0, "Success")
                        // and no popup is shown.
                        if (result != null && result.getReturn_code() == -1) {
                            StoveToast.showDevToast(context, "LaunchUI", 0, "Success");
                            StoveNotifier.notifyLaunchUI(new LaunchUIModel(requestId, 0, "Success", 8));
                            return;
                        }

                        int returnCode;
                        String returnMessage;

                        if (result != null) {
                            returnCode = result.getReturn_code();
                            returnMessage = result.getReturn_message();
                        } else {
                            // A null result is reported with the same code and message as a failed
                            // load.
                            returnCode = 39001;
                            returnMessage = "Network Error";
                        }

                        // extraInfo is read from the loader only on this error path. When it is
                        // present, it is appended to the dev toast and passed as an extra field to
                        // the notifier.
                        String extraInfo = autoPopupLoader.getExtraInfo();

                        if (StoveUtils.isNull(extraInfo)) {
                            StoveToast.showDevToast(context, "LaunchUI", returnCode, returnMessage);
                            StoveNotifier.notifyLaunchUI(new LaunchUIModel(requestId, returnCode, returnMessage, 8));
                        } else {
                            StoveToast.showDevToast(context, "LaunchUI", returnCode, returnMessage + "(" + extraInfo + ")");
                            StoveNotifier.notifyLaunchUI(new LaunchUIModel(requestId, returnCode, returnMessage, 8, extraInfo));
                        }
                        return;
                    }

                    // A successful response with no notices still reports success, so the caller
                    // always gets exactly one LaunchUI callback.
                    if (result.getNotice_list() == null || result.getNotice_list().size() <= 0) {
                        StoveToast.showDevToast(context, "LaunchUI", 0, "Success");
                        StoveNotifier.notifyLaunchUI(new LaunchUIModel(requestId, 0, "Success", 8));
                        return;
                    }

                    // Order the notices by their notice_ord value
                    int[] temp = new int[result.getNotice_list().size()];
                    for (int i=0; i < result.getNotice_list().size(); i++) {
                        temp[i] = result.getNotice_list().get(i).getNotice_ord();
                    }
                    // Worked example: notice_ord values 3, 1, 2 sort to [1, 2, 3]. Each slot of
                    // sortedList then takes the first notice in the server order whose notice_ord
                    // matches that value, so the list is built in ascending order.
                    Arrays.sort(temp);

                    ArrayList<NoticeListInfo> sortedList = new ArrayList<>();
                    for (int i=0; i < temp.length; i++) {
                        for (int j=0; j < result.getNotice_list().size(); j++) {
                            if (temp[i] == result.getNotice_list().get(j).getNotice_ord()) {
                                // Each slot i is filled in turn from 0, so add(i, …) appends at
                                // the end of the list.
                                sortedList.add(i, result.getNotice_list().get(j));
                                break;
                            }
                        }
                    }

                    Bundle args = new Bundle();
                    args.putString("palmple_requestid", requestId);
                    args.putParcelableArrayList("notice_list", sortedList);
                    args.putString("isManual", "false");

                    // The layer popup is the default when params has no popup_layer_type. In that
                    // case the Activity cast is made without an instanceof check.
                    boolean isLayer = params.optBoolean("popup_layer_type", true);
                    if (isLayer) {
                        PopupLayerMainFragment.newInstance((Activity) context, requestId, params, args);
                        return;
                    }

                    String launchType = params.optString("launch_type");
                    // Any launch_type other than the overlay type, including a missing one
                    // (optString gives ""), opens the separate LaunchUI screen.
                    if (!"launch_overlay_type".equalsIgnoreCase(launchType)) {
                        displayPalmpleUI(context, "com.palmple.action.LAUNCHUI", args);
                        return;
                    }

                    if (context instanceof Activity) {
                        final Activity activity = (Activity) context;
                        // The overlay container is reused if an earlier popup already added it. A
                        // second container with the same id is never created.
                        View rootLayout = activity.findViewById(R.id.stove_content);
                        if (rootLayout == null) {
                            rootLayout = new FrameLayout(context);
                            rootLayout.setId(R.id.stove_content);
                            // A clickable full-screen container keeps touches from reaching the
                            // game views under the popup.
                            rootLayout.setClickable(true);
                            rootLayout.setBackgroundResource(android.R.color.transparent);

                            ViewGroup rootView = (ViewGroup) activity.getWindow().getDecorView().getRootView();
                            rootView.addView(rootLayout, new FrameLayout.LayoutParams(
                                    FrameLayout.LayoutParams.MATCH_PARENT,
                                    FrameLayout.LayoutParams.MATCH_PARENT));
                        }

                        //Fragment add
                        FragmentManager fm = activity.getFragmentManager();

                        PopupNoticeAppFragment fragment = new PopupNoticeAppFragment();
                        fragment.setArguments(args);
                        // commitAllowingStateLoss lets this commit go through even if the load
                        // finishes after the Activity has saved its state. Adding to the back
                        // stack means the Back key pops the popup, and that triggers the listener
                        // below.
                        fm.beginTransaction()
                                .replace(R.id.stove_content, fragment, fragment.getClass().getSimpleName())
                                .addToBackStack(null)
                                .commitAllowingStateLoss();

                        //BackStack change Listener add
                        if (mBackStackListener == null) {
                            mBackStackListener = new FragmentManager.OnBackStackChangedListener() {
                                @Override
                                public void onBackStackChanged() {
                                    FragmentManager fm = activity.getFragmentManager();

                                    //UI Remove
                                    if (fm.getBackStackEntryCount() < 1) {
                                        ViewGroup rootView = (ViewGroup) activity.getWindow().getDecorView().getRootView();
                                        rootView.removeView(activity.findViewById(R.id.stove_content));

                                        StoveToast.showDevToast(activity, "LaunchUI", 0, "Closed UI : 8");
                                        StoveNotifier.notifyLaunchUI(new LaunchUIModel(requestId, 0, "Closed UI - 8", 8));

                                        //Remove Listener
                                        fm.removeOnBackStackChangedListener(this);
                                        mBackStackListener = null;
                                    }
                                }
                            };
                            fm.addOnBackStackChangedListener(mBackStackListener);
                        }
                    } else {
                        StoveToast.showDevToast(context, "LaunchUI", 0, "Success");
                        // The toast says "Success", but the caller receives -1 with "context is
                        // not activity". No UI is shown.
                        StoveNotifier.notifyLaunchUI(new LaunchUIModel(requestId, -1, "context is not activity", 8));
                    }
                }

                @Override
                public void onLoadFail(int status, String message) {
                    StoveLogger.w("StoveCore", "[AutoPopupLoader], onLoadFail(), returnCode : " + status
                            + ", returnMessage : " + message);

                    // Every load failure is reported as 39001 "Network Error", whatever status the
                    // loader gave. The real status appears only in the log.
                    StoveToast.showDevToast(context, "LaunchUI", 39001, "Network Error");
                    StoveNotifier.notifyLaunchUI(new LaunchUIModel(requestId, 39001, "Network Error", 8));
                }
            });
            // The loader is kept in a field so that the success callback can read its extra info
            // afterwards.
            LoadManager.startLoad(autoPopupLoader);
        }
    }

    /**
     * Loads a single notice URL for the given originTribe and shows it. Every outcome is reported
     * through StoveNotifier with type 9.
     */
    private class ManualPopupUtil {

        private ManualPopupLoader manualPopupLoader = null;

        private Context context;
        private String requestId;
        private JSONObject params;

        public ManualPopupUtil(Context context, String requestId, JSONObject params) {
            this.context = context;
            this.requestId = requestId;
            this.params = params;
        }

        public void load(final String originTribe) {
            manualPopupLoader = new ManualPopupLoader(context, originTribe, new LoadTask.OnLoadListener<PopupNoticeListManualInfo>() {
                @Override
                public void onLoadSuccess(final PopupNoticeListManualInfo result) {
                    if (result != null) {
                        StoveLogger.d("StoveCore", "[ManualPopupLoader], returnCode : " + result.getReturn_code());
                        StoveLogger.d("StoveCore", "[ManualPopupLoader], result.getReturn_url() : " + result.getReturn_url());
                    }

                    // The manual path handles return codes the same way as the auto path, but it
                    // reports type 9 instead of 8.
                    if (result == null || result.getReturn_code() != 0) {
                        if (result != null && result.getReturn_code() == -1) {
                            StoveToast.showDevToast(context, "LaunchUI", 0, "Success");
                            StoveNotifier.notifyLaunchUI(new LaunchUIModel(requestId, 0, "Success", 9));
                            return;
                        }

                        int returnCode;

                        if (result != null) {
                            returnCode = result.getReturn_code();
                        } else {
                            returnCode = 39001;
                        }

                        String extraInfo = manualPopupLoader.getExtraInfo();

                        if (StoveUtils.isNull(extraInfo)) {
                            // The message is always "Network Error" here, even when the server
                            // returned its own non-zero code.
                            StoveToast.showDevToast(context, "LaunchUI", returnCode, "Network Error");
                            StoveNotifier.notifyLaunchUI(new LaunchUIModel(requestId, returnCode, "Network Error", 9));
                        } else {
                            StoveToast.showDevToast(context, "LaunchUI", returnCode, "Network Error(" + extraInfo + ")");
                            StoveNotifier.notifyLaunchUI(new LaunchUIModel(requestId, returnCode, "Network Error", 9, extraInfo));
                        }
                        return;
                    }

                    Bundle args = new Bundle();
                    args.putString("palmple_requestid", requestId);
                    // The manual popup receives a single URL instead of a notice list. A null or
                    // empty URL is not checked before it is passed on.
                    args.putString("noticeUrl", result.getReturn_url());
                    args.putString("isManual", "true");

                    boolean isLayer = params.optBoolean("popup_layer_type", true);
                    if (isLayer) {
                        // The layer popup is the default, as on the auto path, and the Activity
                        // cast is again unchecked.
                        PopupLayerMainFragment.newInstance((Activity) context, requestId, params, args);
                        return;
                    }

                    String launchType = params.optString("launch_type");
                    if (!"launch_overlay_type".equalsIgnoreCase(launchType)) {
                        displayPalmpleUI(context, "com.palmple.action.LAUNCHUI", args);
                        return;
                    }

                    if (context instanceof Activity) {
                        final Activity activity = (Activity) context;
                        View rootLayout = activity.findViewById(R.id.stove_content);
                        // The overlay container is created only once and is shared with the auto
                        // popup.
                        if (rootLayout == null) {
                            rootLayout = new FrameLayout(context);
                            rootLayout.setId(R.id.stove_content);
                            rootLayout.setClickable(true);
                            rootLayout.setBackgroundResource(android.R.color.transparent);

                            ViewGroup rootView = (ViewGroup) activity.getWindow().getDecorView().getRootView();
                            rootView.addView(rootLayout, new FrameLayout.LayoutParams(
                                    FrameLayout.LayoutParams.MATCH_PARENT,
                                    FrameLayout.LayoutParams.MATCH_PARENT));
                        }

                        //Fragment add
                        FragmentManager fm = activity.getFragmentManager();

                        PopupNoticeAppFragment fragment = new PopupNoticeAppFragment();
                        fragment.setArguments(args);
                        // The popup is added to the back stack so that Back closes it. The
                        // state-loss commit tolerates a callback that arrives after
                        // onSaveInstanceState.
                        fm.beginTransaction()
                                .replace(R.id.stove_content, fragment, fragment.getClass().getSimpleName())
                                .addToBackStack(null)
                                .commitAllowingStateLoss();

                        //BackStack change Listener add
                        if (mBackStackListener == null) {
                            mBackStackListener = new FragmentManager.OnBackStackChangedListener() {
                                @Override
                                public void onBackStackChanged() {
                                    FragmentManager fm = activity.getFragmentManager();

                                    //UI Remove
                                    if (fm.getBackStackEntryCount() < 1) {
                                        ViewGroup rootView = (ViewGroup) activity.getWindow().getDecorView().getRootView();
                                        rootView.removeView(activity.findViewById(R.id.stove_content));

                                        StoveToast.showDevToast(activity, "LaunchUI", 0, "Closed UI : 9");
                                        StoveNotifier.notifyLaunchUI(new LaunchUIModel(requestId, 0, "Closed UI - 9", 9));

                                        //Remove Listener
                                        fm.removeOnBackStackChangedListener(this);
                                        mBackStackListener = null;
                                    }
                                }
                            };
                            fm.addOnBackStackChangedListener(mBackStackListener);
                        }
                    } else {
                        StoveToast.showDevToast(context, "LaunchUI", 0, "Success");
                        StoveNotifier.notifyLaunchUI(new LaunchUIModel(requestId, -1, "context is not activity", 9));
                    }
                }

                @Override
                public void onLoadFail(int status, String message) {
                    StoveLogger.w("StoveCore", "[ManualPopupLoader], onLoadFail(), returnCode : " + status
                            + ", returnMessage : " + message);

                    // Load failures always map to 39001, the same as on the auto path.
                    StoveToast.showDevToast(context, "LaunchUI", 39001, "Network Error");
                    StoveNotifier.notifyLaunchUI(new LaunchUIModel(requestId, 39001, "Network Error", 9));
                }
            });
            LoadManager.startLoad(manualPopupLoader);
        }
    }
}
