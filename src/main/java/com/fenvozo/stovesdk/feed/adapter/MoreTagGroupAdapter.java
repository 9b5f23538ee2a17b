/*
 * Adapts a list of TagGroup items to rows showing each group's name, reusing recycled rows through
 * a ViewHolder kept in the view tag. It keeps its own reference to the given list and answers
 * getView, getCount and getItem from that reference. As a result, setList swaps the data shown
 * without touching ArrayAdapter's internal list.
 */
package com.fenvozo.stovesdk.feed.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.fenvozo.stovesdk.feed.data.TagGroup;
import com.fenvozo.stovesdkcore.utils.S;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class MoreTagGroupAdapter extends ArrayAdapter<TagGroup> {
	private Context mContext;
	private LayoutInflater mInflater;
	private ArrayList<TagGroup> list;
	
	public MoreTagGroupAdapter(Context context, int resId, List<TagGroup> tag) {
		super(context, resId, tag);
		this.mContext = context;
		mInflater = LayoutInflater.from(context);
		// The cast throws ClassCastException unless the caller passes an ArrayList.
		this.list = (ArrayList<TagGroup>) tag;
	}
	
	private class ViewHolder {
		public TextView textTag;
	}
	
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        ViewHolder holder;
        
        // A null convertView means there is no row to recycle, so one is inflated and its TextView
        // cached. Otherwise the holder stored in the recycled row's tag is reused.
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
        // Reads from list, not the ArrayAdapter's own copy, so setList changes what rows show and
        // what getCount and getItem report.
        String tag = list.get(position).getTag_group_name();
        holder.textTag.setText(tag);

        return view;
    }

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public TagGroup getItem(int position) {
		return list.get(position);
	}

	public ArrayList<TagGroup> getList() {
		return list;
	}

	/**
	 * Only replaces the reference; rows change on screen only after notifyDataSetChanged is
	 * called.
	 */
	public void setList(ArrayList<TagGroup> list) {
		this.list = list;
	}
}
