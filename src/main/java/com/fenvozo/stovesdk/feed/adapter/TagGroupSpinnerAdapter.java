/*
 * Adapts TagGroup items for a spinner, using the same gray/black selection colouring as the
 * sorting spinner plus a first-row override. While isFirst is true, which is its starting value,
 * position 0 shows a fixed label instead of its group's name. setFirst(false) brings back the real
 * name. Rows are recycled through a ViewHolder kept in the view tag.
 */
package com.fenvozo.stovesdk.feed.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenvozo.stovesdk.feed.data.TagGroup;
import com.fenvozo.stovesdkcore.utils.S;

import java.util.List;

@Deprecated
public class TagGroupSpinnerAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	private List<TagGroup> tagList;

	private boolean isSpinnerSelect;
	private int selectPosition;

	public TagGroupSpinnerAdapter(Context context, List<TagGroup> tag) {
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

	/**
	 * Declared as Object, so callers must cast the result to TagGroup.
	 */
	@Override
	public Object getItem(int position) {
		return tagList.get(position);
	}

	@Override
	public int getCount() {
		return tagList.size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		ViewHolder holder;

		if (convertView == null) {
			view = mInflater.inflate(
					S.getLayoutId(mContext, "adapter_spinner_tag"), parent,
					false);

			holder = new ViewHolder();

			holder.textTag = (TextView) view.findViewById(S.getIdsId(mContext,
					"textview_tag"));

			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}
		TagGroup tagGroup = tagList.get(position);
		
		// Example: with isFirst true, row 0 shows the fixed label and row 1 shows its group name.
		// After setFirst(false), row 0 shows its own name. getItem(0) returns the real TagGroup in
		// both cases.
		if (isFirst && position == 0) {
			holder.textTag.setText("더보기");
		} else {
			holder.textTag.setText(tagGroup.getTag_group_name());
		}

		// Until setSpinnerSelect(true) every row is gray; after that only the row at
		// selectPosition turns black.
		if (!isSpinnerSelect) {
			holder.textTag.setTextColor(mContext.getResources().getColor(
					S.getColorId(mContext, "gray_dart")));
		} else {
			if (selectPosition == position) {
				holder.textTag.setTextColor(Color.BLACK);
			} else {
				holder.textTag.setTextColor(mContext.getResources().getColor(
						S.getColorId(mContext, "gray_dart")));
			}

		}
		return view;
	}
	
	
	/**
	 * Although declared after getView, this is an instance field set at construction, so the
	 * first-row override is active from the start.
	 */
	private boolean isFirst = true;
	public boolean isFirst() {
		return isFirst;
	}
	
	public void setFirst(boolean isFirst) {
		this.isFirst = isFirst;
	}

	private class ViewHolder {
		public TextView textTag;
	}
}
