/*
 * Adapts a list of tag strings with one extra header row in front. Position 0 shows the
 * "recommand" string resource in the tag_color colour, and position n shows tagList entry n−1 in
 * black. getCount, getItem and getView all apply this same one-row shift.
 */
package com.fenvozo.stovesdk.feed.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenvozo.stovesdkcore.utils.S;

import java.util.List;

@Deprecated
public class TagRecommandationListAdatper extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	private List<String> tagList;
	
	public TagRecommandationListAdatper(Context context, List<String> tag) {
		mContext = context;
		tagList = tag;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public Object getItem(int position) {
		if (position == 0) {
			return mContext.getString(S.getStringId(mContext, "recommand"));
		}
		return tagList.get(position - 1);
	}

	@Override
	public int getCount() {
		// Example: three tags give a count of 4, and position 3 maps to tagList index 2. An empty
		// list still yields the single header row.
		return tagList.size() + 1;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		ViewHolder holder;

		// Inflates the adapter_recommand layout, which must contain a textview_tag view. Recycled
		// rows reuse the holder stored in their tag.
		if (convertView == null) {
			view = mInflater.inflate(
					S.getLayoutId(mContext, "adapter_recommand"), parent,
					false);

			holder = new ViewHolder();

			holder.textTag = (TextView) view.findViewById(S.getIdsId(mContext,
					"textview_tag"));

			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}

		String tag;
		if (position == 0) {
			tag = mContext.getString(S.getStringId(mContext, "recommand"));
		} else {
			tag = tagList.get(position - 1);
		}

		holder.textTag.setText(tag);

		// Only the colour tells the header apart from tag rows, since both use the same layout.
		if (position == 0) {
			holder.textTag.setText(tag);
			holder.textTag.setTextColor(mContext.getResources().getColor(
					S.getColorId(mContext, "tag_color")));
		} else {
			holder.textTag.setText(tag);
			holder.textTag.setTextColor(Color.BLACK);
		}

		return view;
	}

	private class ViewHolder {
		public TextView textTag;
	}
}
