/*
 * Builds the exit popup. onViewCreated reads the request id, wires exit and cancel through one
 * click listener, and fills the image slider from getGames, which parses the cached
 * cross-promotion JSON into LoaderInfo entries. Tapping a game opens its link in a new web page.
 * Exit and close each send one launch UI result and then finish.
 */
package com.fenvozo.stovesdk.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.fenvozo.stovesdk.R;
import com.fenvozo.stovesdk.control.slider.CrossPromotionAdapter;
import com.fenvozo.stovesdk.control.slider.ImageSlider;
import com.fenvozo.stovesdk.control.slider.LoaderInfo;
import com.fenvozo.stovesdkcore.core.StoveNotifier;
import com.fenvozo.stovesdkcore.data.StoveShare;
import com.fenvozo.stovesdkcore.fragment.StoveCoreFragment;
import com.fenvozo.stovesdkcore.models.LaunchUIModel;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveUtils;
import com.fenvozo.stovesdkcore.view.StoveSingleClickListener;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;

/**
 * Exit popup (launch UI 7). Shows the other games of the cached cross-promotion result (its
 * "context" array of {game_name, thumbnail_img, link}) unless "hide_other_game" is set, and
 * reports the choice: 0 to quit the game, 39003 when the popup is closed.
 */
public class CrossPromotionFragment extends StoveCoreFragment {
    private static final String TAG = "CrossPromotionFragment";

    /**
     * Set in onViewCreated; both the exit result and the cancel result echo it back.
     */
    private String requestId;
    private View btExit, btCancel;

    /**
     * The clicked view is compared by identity with the two buttons found in onViewCreated. Exit
     * reports code 0 and finishes. Cancel goes through close, so it sends the same result as the
     * back key.
     */
    private StoveSingleClickListener clickListener = new StoveSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            if (v == btExit) {
                StoveNotifier.notifyLaunchUI(new LaunchUIModel(requestId, 0, "Success", 7));
                finish();
            } else if (v == btCancel) {
                close();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_cross_promotion, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        requestId = getArguments().getString("request_id");

        btExit = view.findViewById(R.id.bt_exit);
        btExit.setOnClickListener(clickListener);
        btCancel = view.findViewById(R.id.bt_cancel);
        btCancel.setOnClickListener(clickListener);

        ImageSlider<LoaderInfo> slider = view.findViewById(R.id.slider);
        ArrayList<LoaderInfo> games = getGames();
        // The slider is hidden when the game asks for that or when no games were read. An empty
        // cache, a missing "context" array and a parse failure on the first game all give an empty
        // list.
        if (getArguments().getBoolean("hide_other_game") || games.isEmpty()) {
            slider.setVisibility(View.GONE);
            return;
        }

        // The holder size comes from dimension resources, so every slider item gets the same fixed
        // width and height.
        slider.setHolderWidth(getResources().getDimensionPixelSize(R.dimen.dimen_cross_promotion_item_width));
        slider.setHolderHeight(getResources().getDimensionPixelSize(R.dimen.dimen_cross_promotion_item_height));
        final CrossPromotionAdapter<LoaderInfo> adapter = new CrossPromotionAdapter<>(getActivity(), R.layout.item_cross_promotion, games);
        slider.setAdapter(adapter);
        slider.setOnItemClickListener(new ImageSlider.OnItemClickListener() {
            @Override
            public void onItemClicked(View v, int position) {
                // The link is looked up in the adapter's extras under the item's load key plus
                // "#gotoUrl". A missing or empty link makes the tap do nothing.
                String url = (String) adapter.getExtra(adapter.getItem(position).getLoadKey() + "#gotoUrl");
                if (!TextUtils.isEmpty(url)) {
                    StoveUtils.openNewWebPage(getActivity(), url);
                }
            }
        });
    }

    /**
     * Returns an empty list rather than null, so the caller can test isEmpty directly. Any JSON
     * error, such as a root that is not an object or a game without thumbnail_img, is logged and
     * stops parsing. Games read before the error are kept.
     */
    private ArrayList<LoaderInfo> getGames() {
        ArrayList<LoaderInfo> games = new ArrayList<>();
        String cached = StoveShare.getCrossPromotionResult(getActivity());
        if (TextUtils.isEmpty(cached)) {
            return games;
        }
        try {
            JsonElement context = JsonParser.parseString(cached).getAsJsonObject().get("context");
            if (context != null && context.isJsonArray()) {
                for (JsonElement game : context.getAsJsonArray()) {
                    LoaderInfo info = new LoaderInfo(game.getAsJsonObject());
                    // The thumbnail URL becomes the entry's target URL.
                    info.setTargetUrl(game.getAsJsonObject().get("thumbnail_img").getAsString());
                    games.add(info);
                }
            }
        } catch (Exception e) {
            StoveLogger.w(TAG, e.getMessage(), e);
        }
        return games;
    }

    /**
     * Closes the popup without quitting; also the back key's action (StoveActivity).
     */
    public void close() {
        // Uses the same request id and launch UI 7 as the exit result; only the code and message
        // differ.
        StoveNotifier.notifyLaunchUI(new LaunchUIModel(requestId, 39003, "Task canceled", 7));
        finish();
    }
}
