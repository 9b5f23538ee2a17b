/*
 * Binds each cross-promotion item to a slider card. viewImpl copies the item's game name,
 * thumbnail URL and optional link out of its JSON into the inherited extras map, under keys built
 * from the item's load key. It then gives the card a fixed size from dimension resources and loads
 * the card image through the shared Volley ImageLoader. The card's ImageView is recorded on the
 * item so getTargetView(index) can return it later.
 */
package com.fenvozo.stovesdk.control.slider;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.google.gson.JsonObject;
import com.fenvozo.stovesdk.R;
import com.fenvozo.stovesdk.manager.RequestManager;
import com.fenvozo.stovesdkcore.utils.StoveLogger;

import java.util.List;

public class CrossPromotionAdapter<T extends LoaderInfo> extends ImageSliderAdapter<T> {
    private static final String TAG = CrossPromotionAdapter.class.getSimpleName();
    private final Context mContext;
    private ImageLoader mLoader;

    public CrossPromotionAdapter(Context context, int layoutResourceId, List<T> data) {
        super(context, layoutResourceId, data);
        this.mContext = context;
        mLoader = RequestManager.getInstance(mContext).getImageLoader();
    }

    @Override
    protected void viewImpl(final T info, View view) {
        final ImageView cardImage = (ImageView) view.findViewById(R.id.cardImage);
        TextView gameName = (TextView) view.findViewById(R.id.gameName);

        // Overwritten each time the item is bound, so getTargetView returns the view from the most
        // recent bind.
        info.setTargetView(cardImage);
        JsonObject json = info.getTargetInfo();

        try {
            // A missing game_name or thumbnail_img makes json.get return null and throws here; the
            // catch logs it, keeps any put already done and skips the rest.
            extras.put(info.getLoadKey() + "#displayGameName", json.get("game_name").getAsString());
            extras.put(info.getLoadKey() + "#displayImageUrl", json.get("thumbnail_img").getAsString());
            // The JsonNull check matters because getAsString throws on an explicit JSON null link.
            if (null != json.get("link") && (!json.get("link").isJsonNull())) {
                extras.put(info.getLoadKey() + "#gotoUrl", json.get("link").getAsString());
            }
        } catch (Exception e) {
            StoveLogger.w(TAG, e.getMessage(), e);
        }

        view.setLayoutParams(new LinearLayout.LayoutParams(mContext.getResources().getDimensionPixelSize(R.dimen.dimen_cross_promotion_item_width),
                mContext.getResources().getDimensionPixelSize(R.dimen.dimen_cross_promotion_item_height)));
        mLoader.get(info.getTargetUrl(), new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer imgContainer, boolean isImmediate) {
                Bitmap bitmap = imgContainer.getBitmap();
                // Volley may call onResponse at once with a null bitmap while the request is still
                // pending, so only a real bitmap is set.
                if (null != bitmap) {
                    cardImage.setImageBitmap(bitmap);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });

        gameName.setText((String) getExtra(info.getLoadKey() + "#displayGameName"));
    }

    @Override
    public ImageView getTargetView(int index) {
        T info = getItem(index);
        return info.getTargetView();
    }
}
