/*
 * Shows an app update prompt built from an UpdateInfo, read as JSON from the hosting activity's
 * intent or set beforehand through setUpdateInfo. When a notice has been returned, the prompt is
 * skipped: the update is marked cancelled and an empty view is returned. Otherwise layoutInit
 * binds the buttons, and setUpdate chooses between a two-button and a single-button layout by
 * update code. The update buttons check the network first: on Wi-Fi they open the update URL, on
 * another connection they show a confirmation panel, and with no network they show a toast.
 */
package com.fenvozo.stovesdk.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvozo.stovesdk.R;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.fragment.StoveCoreFragment;
import com.fenvozo.stovesdkcore.models.UpdateInfo;
import com.fenvozo.stovesdkcore.utils.StoveGson;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveToast;
import com.fenvozo.stovesdkcore.utils.StoveUtils;
import com.fenvozo.stovesdkcore.view.StoveSingleClickListener;

public class UpdateFragment extends StoveCoreFragment {
    private final String TAG = "UpdateFragment";

    private LinearLayout llUpdate, llUpdateTwo, llWiFi;
    private TextView tvUpdateVersion, tvUpdateContent;
    private Button btCancel, btUpdate, btDelete;
    private Button btWifiCancel, btWifiUpdate;

    /**
     * Must be non-null by the time layoutInit runs, since setUpdate reads it without a check; JSON
     * from the intent replaces any value given through setUpdateInfo.
     */
    private UpdateInfo updateInfo;

    /**
     * Request id taken from the intent and sent with the cancel request from the cancel button.
     */
    private String mRequestId;

    public UpdateFragment() {
    }

    public void setUpdateInfo(UpdateInfo update) {
        this.updateInfo = update;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        /**
         * Notice 를 받은 경우 강제로 업데이트 취소 시킨다.
         */
        if (Stove.isReturnNotice()) {
            Stove.setUpdateCancel(true);
            // The id is read directly from the intent here because mRequestId has not been set
            // yet.
            requestUpdateCancel(getActivity(), getActivity().getIntent().getStringExtra("palmple_requestid"));

            // A blank view keeps the fragment in place without inflating or binding the update
            // layout.
            return new View(getContext());
        }

        final View view = inflater.inflate(R.layout.fragment_update, container, false);

        if (getActivity().getIntent() != null) {

            try {
                mRequestId = getActivity().getIntent().getStringExtra("palmple_requestid");

                final String jsonObjects = getActivity().getIntent().getStringExtra("palmple_message");

                if (jsonObjects != null) {
                    updateInfo = StoveGson.gson.fromJson(jsonObjects, UpdateInfo.class);
                }
            } catch (Exception ex) {
                // On a parse failure the fragment finishes and the inflated view is returned
                // unbound, so setUpdate never runs with bad data.
                StoveLogger.e(TAG, "UpdateInfo Parsing Error.");
                finish();
                return view;
            }
        }

        layoutInit(view);
        return view;
    }

    private void layoutInit(View view) {
        llWiFi = view.findViewById(R.id.ll_wifi);
        llUpdate = view.findViewById(R.id.ll_update);
        llUpdateTwo = view.findViewById(R.id.ll_update_two);
        tvUpdateVersion = view.findViewById(R.id.tv_update_version);
        tvUpdateContent = view.findViewById(R.id.tv_update_content);
        btCancel = view.findViewById(R.id.bt_update_cancel);
        btUpdate = view.findViewById(R.id.bt_update_update);
        btDelete = view.findViewById(R.id.bt_update_delete);
        btWifiCancel = view.findViewById(R.id.bt_wifi_cancel);
        btWifiUpdate = view.findViewById(R.id.bt_wifi_update);

        btCancel.setOnClickListener(clickListener);
        btUpdate.setOnClickListener(clickListener);
        btDelete.setOnClickListener(clickListener);
        btWifiCancel.setOnClickListener(clickListener);
        btWifiUpdate.setOnClickListener(clickListener);

        // Runs last so that the fields it updates have already been found in this root.
        setUpdate();
    }

    private StoveSingleClickListener clickListener = new StoveSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            if (v == btCancel) {
                Stove.setUpdateCancel(true);
                requestUpdateCancel(getActivity(), mRequestId);
            } else if (v == btDelete || v == btUpdate) {
                // The single update button and the update button of the two-button layout share
                // this path.
                int networkAvailableYn = StoveUtils.getAcitiveNetworkInfo(getActivity());
                // -1: no network, 1: Wi-Fi, otherwise mobile data
                switch (networkAvailableYn) {
                    case -1:
                        StoveToast.showToast(getActivity(), R.string.common_ui_label_networkcontents);
                        break;
                    case 1:
                        updateMarket();
                        break;
                    default:
                        llUpdate.setVisibility(View.GONE);
                        // Swaps the main panel for the Wi-Fi panel. Its cancel button swaps them
                        // back, and its update button opens the URL without checking the network
                        // again.
                        llWiFi.setVisibility(View.VISIBLE);
                        break;
                }
            } else if (v == btWifiCancel) {
                llUpdate.setVisibility(View.VISIBLE);
                llWiFi.setVisibility(View.GONE);
            } else if (v == btWifiUpdate) {
                updateMarket();
            }
        }
    };

    private void setUpdate() {
        if (updateInfo.getUpdate_version() != null && updateInfo.getUpdate_version().length() > 0) {
            tvUpdateVersion.setVisibility(View.VISIBLE);
            tvUpdateVersion.setText(getString(R.string.common_ui_label_updateversion, updateInfo.getUpdate_version()));
        } else {
            tvUpdateVersion.setVisibility(View.GONE);
            tvUpdateVersion.setText("");
        }

        // Codes other than 1 and 2 leave both layouts as the XML defines them.
        if (updateInfo.getUpdate_code() == 1) {
            llUpdateTwo.setVisibility(View.VISIBLE);
            btDelete.setVisibility(View.GONE);
        } else if (updateInfo.getUpdate_code() == 2) {
            llUpdateTwo.setVisibility(View.GONE);
            btDelete.setVisibility(View.VISIBLE);
            btDelete.setText(R.string.common_ui_button_update);
        }

        tvUpdateContent.setText(getString(R.string.common_ui_label_updatecontents,
                                                    StoveUtils.getAppLabel(getActivity())));
    }

    private void updateMarket() {
        // A missing URL shows a toast and the prompt stays on screen.
        if (StoveUtils.isNull(updateInfo.getUpdate_url())) {
            StoveToast.showToast(getActivity(), "UpdateUrl not exist!!");
        } else {
            try {
                Uri uri = Uri.parse(updateInfo.getUpdate_url());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                // Exceptions from startActivity, such as no activity being able to open the URI,
                // are only logged.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } catch (Exception e) {
                StoveLogger.e(TAG, e.toString());
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        populateViewForOrientation(LayoutInflater.from(getActivity()), (ViewGroup) getView());
    }

    /**
     * inflate with a non-null root attaches the new layout to it and returns the root, so
     * layoutInit finds the views there. setUpdate then redraws from the stored updateInfo, and the
     * Wi-Fi panel returns to its layout default.
     */
    private void populateViewForOrientation(LayoutInflater inflater, ViewGroup viewGroup) {
        viewGroup.removeAllViewsInLayout();
        layoutInit(inflater.inflate(R.layout.fragment_update, viewGroup));
    }
}
