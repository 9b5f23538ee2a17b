/*
 * Shows a popup layer over the current activity and fills it with a child fragment chosen from the
 * request's JSON parameters. newInstance creates the fragment and stores the request id,
 * parameters and optional arguments. It then calls setFragment, which adds a dimmed full-screen
 * FrameLayout with id stove_content to the window and commits this fragment into it; if that layer
 * already exists, it only reports the new UI as closed. onCreateView sizes the content frame and
 * close button, then commits the child picked by getPopupFragment into frame_layout. Failures, and
 * any "ui_num" with no mapping, remove the stove_content layer; the close button and back key hand
 * off to the child's own back handling.
 */
package com.fenvozo.stovesdk.fragment.layer;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.fenvozo.stovesdk.R;
import com.fenvozo.stovesdkcore.core.StoveNotifier;
import com.fenvozo.stovesdkcore.models.LaunchUIModel;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveToast;
import com.fenvozo.stovesdkcore.utils.StoveUtils;

import org.json.JSONObject;

public class PopupLayerMainFragment extends Fragment {

    private static final String TAG = "PopupLayerMainFragment";

    private ImageButton mCloseButton;
    private FrameLayout mLayoutFrameLayout;

    private String mRequestId;
    private JSONObject mParams;

    /**
     * Passes a null bundle, so PopupNoticeLayerFragment and AdsPopupLayerFragment children get no
     * arguments copied from the host.
     */
    public static void newInstance(final Activity activity, final String requestId, final JSONObject params) {
        newInstance(activity, requestId, params, null);
    }

    /**
     * setArguments has to run before setFragment commits the fragment. The params and request id
     * must also be set first, because setFragment reads "ui_num" from mParams when a layer is
     * already shown, and getPopupFragment reads both later.
     */
    public static void newInstance(final Activity activity, final String requestId, final JSONObject params, Bundle bundle) {
        PopupLayerMainFragment fragment = new PopupLayerMainFragment();
        fragment.setArguments(bundle);
        fragment.setParams(params);
        fragment.setRequestId(requestId);
        fragment.setFragment(activity);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        StoveLogger.i(TAG, "PopupLayerMainFragment onCreateView");
        View view = inflater.inflate(R.layout.popup_layer_main_fragment, container, false);

        // Must run before getPopupFragment, which calls setCloseButtonVisibility and so needs
        // mCloseButton bound.
        initLayout(view);

        // Any exception here takes the whole overlay off screen instead of leaving an empty dimmed
        // layer.
        try {
            final Activity activity = getActivity();
            if (activity != null) {
                // Returns null when "ui_num" has no mapping; by then the overlay has already been
                // removed and a closed UI reported, so nothing is committed.
                final Fragment fragment = getPopupFragment(mParams);
                final FragmentManager fragmentManager = activity.getFragmentManager();

                if (fragment != null) {
                    // The commit is queued on the UI thread rather than run inside onCreateView; a
                    // failing commit removes the overlay.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                FragmentTransaction transaction = fragmentManager.beginTransaction();
                                // The child is tagged with its full class name and replaces
                                // whatever currently sits in frame_layout.
                                transaction.replace(R.id.frame_layout, fragment, fragment.getClass().getName());
                                transaction.commit();
                            } catch (Exception e) {
                                // The decor view holds the stove_content layer added by
                                // setFragment; removing that layer by id takes this host and its
                                // child off screen together.
                                ViewGroup stoveContent = (ViewGroup) getActivity().getWindow().getDecorView();
                                if (stoveContent != null) {
                                    View layout = stoveContent.findViewById(R.id.stove_content);
                                    stoveContent.removeView(layout);
                                }
                            }
                        }
                    });
                }
            }
        } catch (Exception e) {
            StoveLogger.w(TAG, e.getMessage(), e);

            ViewGroup stoveContent = (ViewGroup) getActivity().getWindow().getDecorView();
            if (stoveContent != null) {
                View layout = stoveContent.findViewById(R.id.stove_content);
                stoveContent.removeView(layout);
            }
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        StoveLogger.i(TAG, "PopupLayerMainFragment onViewCreated");
    }

    /**
     * Binds the content frame and close button, and makes the close button behave like the back
     * key.
     */
    private void initLayout(final View v) {
        mLayoutFrameLayout = (FrameLayout) v.findViewById(R.id.frame_layout);

        mCloseButton = (ImageButton) v.findViewById(R.id.btnLayerClose);
        mCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackKeyPressed();
            }
        });

        drawLayout();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Recomputes the frame size and close button placement, because width and height swap on
        // rotation.
        drawLayout();
    }

    /**
     * Maps "ui_num" to a child fragment. 1, 3 and 6 give a WebViewLayerFragment tagged with that
     * number. 8 gives an AdsPopupLayerFragment when "ads" is "true" in any letter case, otherwise
     * a PopupNoticeLayerFragment. 9 gives a notice fragment and 24 an ads fragment. Any other
     * value removes the overlay, reports "Closed UI - 0" and returns null.
     */
    private Fragment getPopupFragment(final JSONObject jsonObject) {
        Fragment fragment = null;
        try {
            // A missing or non-numeric key yields -1, which falls to the default branch.
            int uiNum = jsonObject.optInt("ui_num", -1);

            switch (uiNum) {
                case 1:
                case 3:
                case 6: {
                    fragment = new WebViewLayerFragment();
                    ((WebViewLayerFragment) fragment).setUIID(uiNum);
                    break;
                }
                case 8: {
                    String ads = jsonObject.optString("ads");
                    if (!StoveUtils.isNull(ads) && ads.equalsIgnoreCase("true")) {
                        fragment = new AdsPopupLayerFragment();

                        // 프래그먼트에서 setArguments 로 필요한 정보 받도록 처리함.
                        if (getArguments() != null) {
                            // The ads child gets this host's own arguments Bundle, and is tagged
                            // with the UI number only when arguments exist.
                            fragment.setArguments(getArguments());
                            ((AdsPopupLayerFragment) fragment).setUIID(uiNum);
                        }
                    } else {
                        fragment = new PopupNoticeLayerFragment();

                        // 프래그먼트에서 setArguments 로 필요한 정보 받도록 처리함.
                        if (getArguments() != null) {
                            fragment.setArguments(getArguments());
                        }
                    }
                    break;
                }
                case 9:
                {
                    fragment = new PopupNoticeLayerFragment();

                    // 프래그먼트에서 setArguments 로 필요한 정보 받도록 처리함.
                    if (getArguments() != null) {
                        fragment.setArguments(getArguments());
                    }
                    break;
                }
                case 24: {
                    fragment = new AdsPopupLayerFragment();

                    // 프래그먼트에서 setArguments 로 필요한 정보 받도록 처리함.
                    if (getArguments() != null) {
                        fragment.setArguments(getArguments());
                        ((AdsPopupLayerFragment) fragment).setUIID(uiNum);
                    }
                    break;
                }
                default: {
                    try {
                        ViewGroup stoveContent = (ViewGroup) getActivity().getWindow().getDecorView();
                        if (stoveContent != null) {
                            View layout = stoveContent.findViewById(R.id.stove_content);
                            stoveContent.removeView(layout);
                        }
                    } catch (Exception e) {
                        StoveLogger.w(TAG, e.getMessage(), e);
                    } finally {
                        // Sits in finally so the caller is told the UI closed even when removing
                        // the overlay throws.
                        StoveNotifier.notifyLaunchUI(new LaunchUIModel(mRequestId, 0, "Closed UI - 0", 0));
                    }
                    break;
                }
            }
        } catch (Exception e) {
            StoveLogger.w(TAG, e.getMessage(), e);
        }

        // Ads children hide the close button until they report their URL is ready; every other
        // result, including null, shows it.
        if (fragment != null && fragment instanceof AdsPopupLayerFragment) {
            setCloseButtonVisibility(false);
            ((AdsPopupLayerFragment) fragment).setOnAdsUrlReadyListener(new AdsPopupLayerFragment.OnAdsUrlReadyListener() {
                @Override
                public void onAdsUrlReady() {
                    setCloseButtonVisibility(true);
                }
            });
        } else {
            setCloseButtonVisibility(true);
        }
        return fragment;
    }

    /**
     * Adds the overlay only when no stove_content view exists. Otherwise a popup is already on
     * screen, so this request is not shown and is reported closed under its own "ui_num"; a
     * missing key throws and is only logged.
     */
    private void setFragment(Activity activity) {
        StoveLogger.i(TAG, "setFragment");
        View view = activity.findViewById(R.id.stove_content);
        if (view == null) {
            view = new FrameLayout(activity);
            view.setId(R.id.stove_content);
            // A clickable full-screen layer consumes touches, so views beneath the dimmed
            // background don't receive them.
            view.setClickable(true);

            view.setBackgroundResource(R.color.C_33000000);

            ViewGroup stoveContent = (ViewGroup) activity.getWindow().getDecorView().getRootView();
            stoveContent.addView(view, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            FragmentTransaction fragmentTransaction = activity.getFragmentManager().beginTransaction();
            // addToBackStack lets later popBackStack calls undo this replace.
            // commitAllowingStateLoss lets the commit go through even after the activity has saved
            // its state.
            fragmentTransaction.replace(R.id.stove_content, this).addToBackStack(null).commitAllowingStateLoss();
        } else {
            try {
                int currentUIID = mParams.getInt("ui_num");
                StoveToast.showDevToast(getActivity(), "LaunchUI", Toast.LENGTH_SHORT, "Closed UI - " + currentUIID);
                StoveNotifier.notifyLaunchUI(new LaunchUIModel(mRequestId, 0, "Closed UI - " + currentUIID, currentUIID));
            } catch (Exception e) {
                StoveLogger.w(TAG, e.getMessage(), e);
            }
        }
    }

    public void setParams(final JSONObject params) {
        StoveLogger.i(TAG, "setParams : " + params.toString());
        mParams = params;
    }

    public void setRequestId(final String requestId) {
        mRequestId = requestId;
    }

    /**
     * Fits the content frame into the screen. Portrait 1080x1920: height 1920-324=1596 and width
     * (int)(1596*0.5625)=897. That is below the side bound 1080-180=900, so height becomes
     * (int)(897*1.7777778)=1594 and width 900, giving 900x1594. Landscape mirrors this: 1920x1080
     * gives 1594x900.
     */
    private void drawLayout() {
        DisplayMetrics metrics = getActivity().getResources().getDisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int currentDisplayWidth = metrics.widthPixels;
        int currentDisplayHeight = metrics.heightPixels;

        StoveLogger.i(TAG, "## currentDisplayWidth : " + currentDisplayWidth + "  currentDisplayHeight : " + currentDisplayHeight);
        StoveLogger.i(TAG, "## density : " + metrics.density);

        int scaledWidth;
        int scaledHeight;
        // Portrait starts from the height, landscape from the width; the other side is derived by
        // the 9:16 ratio.
        if (currentDisplayHeight > currentDisplayWidth) {
            scaledHeight = currentDisplayHeight - (int) (currentDisplayHeight * (81 / 960f) * 2);
            scaledWidth = (int) (scaledHeight * 0.5625f);

            if (scaledWidth < (currentDisplayWidth - (int) (currentDisplayWidth * (80 / 960f) * 2))) {
                scaledHeight = (int) (scaledWidth * 1.7777778f);
                scaledWidth = (currentDisplayWidth - (int) (currentDisplayWidth * (80 / 960f) * 2));
            }
        } else {
            scaledWidth = currentDisplayWidth - (int) (currentDisplayWidth * (81 / 960f) * 2);
            scaledHeight = (int) (scaledWidth * 0.5625f);

            if (scaledHeight < (currentDisplayHeight - (int) (currentDisplayHeight * (80 / 960f) * 2))) {
                scaledWidth = (int) (scaledHeight * 1.7777778f);
                scaledHeight = (currentDisplayHeight - (int) (currentDisplayHeight * (80 / 960f) * 2));
            }
        }

        StoveLogger.i(TAG, "## scaledWidth : " + scaledWidth + "  scaledHeight : " + scaledHeight);

        // The cast requires frame_layout's parent in the layout to be a RelativeLayout.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mLayoutFrameLayout.getLayoutParams();
        layoutParams.width = scaledWidth;
        layoutParams.height = scaledHeight;
        mLayoutFrameLayout.setLayoutParams(layoutParams);

        mLayoutFrameLayout.invalidate();

        // The close button is 26dp square and sits 10dp outside the frame: above its right edge in
        // portrait, right of its top edge in landscape.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.width = (int) StoveUtils.convertDpToPixel(getActivity(), (float) 26);
        params.height = (int) StoveUtils.convertDpToPixel(getActivity(), (float) 26);

        if (currentDisplayHeight > currentDisplayWidth) {
            params.leftMargin = 0;
            params.bottomMargin = (int) StoveUtils.convertDpToPixel(getActivity(), (float) 10);

            params.addRule(RelativeLayout.ABOVE, R.id.frame_layout);
            params.addRule(RelativeLayout.ALIGN_RIGHT, R.id.frame_layout);
        } else {
            params.bottomMargin = 0;
            params.leftMargin = (int) StoveUtils.convertDpToPixel(getActivity(), (float) 10);

            params.addRule(RelativeLayout.RIGHT_OF, R.id.frame_layout);
            params.addRule(RelativeLayout.ALIGN_TOP, R.id.frame_layout);
        }

        mCloseButton.setLayoutParams(params);
    }

    public void setCloseButtonVisibility(boolean flag) {
        // INVISIBLE rather than GONE keeps the button's space reserved, so the frame does not move
        // when it appears.
        mCloseButton.setVisibility(flag ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Dispatches by the child type in frame_layout. A WebViewLayerFragment is told the request id,
     * then this host pops the back stack, removes itself and removes the overlay. Ads and notice
     * children do their own teardown. With no matching child, nothing happens.
     */
    public void onBackKeyPressed() {
        FragmentManager fm = getActivity().getFragmentManager();
        Fragment currentFragment = fm.findFragmentById(R.id.frame_layout);
        if (currentFragment instanceof WebViewLayerFragment) {
            ((WebViewLayerFragment) currentFragment).onBackKeyPressed(mRequestId);
            fm.popBackStack();
            fm.beginTransaction().remove(this).commit();

            ViewGroup stoveContent = (ViewGroup) getActivity().getWindow().getDecorView();
            if (stoveContent != null) {
                View layout = stoveContent.findViewById(R.id.stove_content);
                stoveContent.removeView(layout);
            }
        } else if (currentFragment instanceof AdsPopupLayerFragment) {
            ((AdsPopupLayerFragment) currentFragment).onBackKeyPressed();
        } else if (currentFragment instanceof PopupNoticeLayerFragment) {
            ((PopupNoticeLayerFragment) currentFragment).onBackKeyPressed();
        }
    }
}
