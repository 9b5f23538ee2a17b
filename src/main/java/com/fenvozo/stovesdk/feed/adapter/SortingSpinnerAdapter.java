/*
 * Adapts SortingType items for a spinner, showing each name in a row and colouring it by selection
 * state. Two values set from outside decide the colour. Until setSpinnerSelect(true) is called,
 * every row uses the gray_dart colour resource. After that, the row at selectPosition is black and
 * all others are gray. Both values are read only inside getView, so changes appear only when rows
 * are redrawn.
 */
package com.fenvozo.stovesdk.feed.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenvozo.stovesdk.feed.data.SortingType;
import com.fenvozo.stovesdkcore.utils.S;

import java.util.List;

@Deprecated
public class SortingSpinnerAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	private List<SortingType> tagList;
	
	private boolean isSpinnerSelect;
	private int selectPosition;
	
	/**
	 * Starts unselected at position 0, so every row is gray until setSpinnerSelect(true) is
	 * called.
	 */
	public SortingSpinnerAdapter(Context context, List<SortingType> tag) {
		this.mContext = context;
		tagList = tag;
		
		mInflater = LayoutInflater.from(context);
		
		isSpinnerSelect = false;
		selectPosition = 0;
	}
	
	public void setSpinnerSelect(boolean isSelect) {
		isSpinnerSelect = isSelect;
	}
	
	public void setSelectPosition(int position) {
		selectPosition = position;
	}
	
	@Override
	public int getCount() {
		return tagList.size();
	}

	@Override
	public SortingType getItem(int position) {
		return tagList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
        ViewHolder holder;
        
        // Inflates a row only when nothing can be recycled. Otherwise it reuses the ViewHolder
        // stored in the recycled view's tag.
        if (convertView == null)
        {
            view = mInflater.inflate(S.getLayoutId(mContext, "adapter_spinner_tag"), parent, false);
 
            holder = new ViewHolder();
            
            holder.textTag = (TextView) view.findViewById(S.getIdsId(mContext, "textview_tag"));
            
            view.setTag(holder);
        }
        else
        {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }
        String tag = tagList.get(position).getName();
        holder.textTag.setText(tag);
        
        
        // Example: with isSpinnerSelect true and selectPosition 2, row 2 is black and rows 0, 1
        // and 3 are gray. With isSpinnerSelect false, row 2 is gray as well.
        if (!isSpinnerSelect) {
        	holder.textTag.setTextColor(mContext.getResources().getColor(S.getColorId(mContext, "gray_dart")));
        } else {
        	if (selectPosition == position) {
        		holder.textTag.setTextColor(Color.BLACK);
        	} else {
        		holder.textTag.setTextColor(mContext.getResources().getColor(S.getColorId(mContext, "gray_dart")));
        	}

        }
        return view;
	}
	
	private class ViewHolder {
		public TextView textTag;
	}
}
