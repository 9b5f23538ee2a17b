package com.fenvozo.stovesdk.control.slider;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Adapter behind ImageSlider: inflates layoutResourceId once per holder and lets the subclass bind
 * one item into it. Values a subclass works out while binding are kept in extras by key.
 */
public abstract class ImageSliderAdapter<T extends LoaderInfo> extends ArrayAdapter<T> {
    private final int layoutResourceId;
    /**
     * Shared by all positions, so a key set while binding one item is still seen while binding the
     * next.
     */
    protected final Map<String, Object> extras = new HashMap<>();

    public ImageSliderAdapter(Context context, int layoutResourceId, List<T> data) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // A recycled view keeps the previous item's content, so viewImpl must set every part it
        // uses.
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(layoutResourceId, parent, false);
        }
        viewImpl(getItem(position), view);
        return view;
    }

    public Object getExtra(String key) {
        return extras.get(key);
    }

    protected abstract void viewImpl(T info, View view);

    public abstract ImageView getTargetView(int index);
}
