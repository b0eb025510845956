/*
 * Shows a horizontal strip of filter choices, each drawn from a one-entry map of label to icon
 * resource, and highlights the chosen one. Every icon shares one square LayoutParams sized by the
 * constructor, with 6dp side margins. The highlight is repainted from selectPosition whenever a
 * row is bound in getView.
 */
package com.yy.caishe.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yy.caishe.R;
import com.yy.caishe.utils.Util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

class FilterListAdapter extends BaseAdapter implements ListAdapter{
	private String TAG = getClass().getSimpleName();
	private Context mContext;
	private List<HashMap<String, Integer>> mFilterList;
	private LayoutInflater layoutInflater;
	/**
	 * Starts at 0, so the first entry shows as selected until setSelectPosition is called.
	 */
	private int selectPosition = 0;
	private Resources resources;
	private RelativeLayout.LayoutParams rllp;
	/**
	 * Only stores the index; rows change their look the next time getView binds them, so the
	 * caller must trigger a redraw.
	 */
	public void setSelectPosition(int selectPosition) {
		this.selectPosition = selectPosition;
	}

	public FilterListAdapter(Context context,List<HashMap<String, Integer>> filterList,int squreLen){
		this.mContext = context;
		layoutInflater = LayoutInflater.from(mContext);
		// A single params instance is built here and handed to every row's icon, making all icons
		// squreLen by squreLen.
		rllp = new RelativeLayout.LayoutParams(squreLen, squreLen);
		rllp.setMargins(Util.dp2px(mContext, 6), 0, Util.dp2px(mContext, 6), 0);
		this.mFilterList = filterList;
		this.resources = mContext.getResources();
	}
	
	@Override
	public int getCount() {
		// A null list is reported as empty rather than failing.
		return mFilterList != null ? mFilterList.size() : 0;
	}

	@Override
	public HashMap<String,Integer> getItem(int position) {
		// A position past the end returns null instead of throwing.
		return mFilterList != null && position < mFilterList.size() ? mFilterList
				.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable if the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if(convertView == null){
			viewHolder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.item_fliter, null);
			viewHolder.textView = (TextView) convertView.findViewById(R.id.textView);
			viewHolder.imageView = (ImageView) convertView.findViewById(R.id.imageView);
			viewHolder.imageView.setLayoutParams(rllp);
			viewHolder.select = (ImageView) convertView.findViewById(R.id.select);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Both branches set all three properties, because a recycled row still carries the look of
		// whatever item it showed before.
		if(selectPosition == position){
			viewHolder.select.setVisibility(View.VISIBLE);
			viewHolder.imageView.setBackgroundColor(resources.getColor(R.color.rgb_1492fa));
			viewHolder.textView.setTextColor(resources.getColor(R.color.rgb_0d6fc1));
		}else{
			viewHolder.select.setVisibility(View.GONE);
			viewHolder.imageView.setBackgroundColor(Color.TRANSPARENT);
            viewHolder.textView.setTextColor(Color.WHITE);

		}
		// each item holds a single entry: filter name -> icon resource
		HashMap<String, Integer> item = getItem(position);
		// Only the first entry of the map is read, so an empty map throws NoSuchElementException
		// here.
		Iterator<Map.Entry<String, Integer>> iterator = item.entrySet().iterator();
		Map.Entry<String, Integer> next = iterator.next();
		viewHolder.textView.setText(next.getKey());
		viewHolder.imageView.setImageResource(next.getValue());
		return convertView;
	}
	
	static class ViewHolder{
		TextView textView;
		ImageView imageView,select;
	}

}
