/*
 * Lists topics whose titles match a search text and paints the matched part of each title red.
 * getFilter creates one Filter on first use. Its performFiltering records the lowercased, trimmed
 * constraint in mSearchText and picks the topics from mTopicItems whose lowercased title contains
 * it. publishResults then swaps that selection into mFilteredTopicList and refreshes the list.
 * getCount, getItem and getView all read mFilteredTopicList, and getView reads mSearchText to
 * place the highlight, so both follow the latest filter run.
 */
package com.yy.caishe.logic.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.yy.caishe.R;
import com.yy.caishe.logic.model.Topic;
import com.yy.caishe.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class SearchTopicAdapter extends BaseAdapter implements Filterable {
	private Context context;
	private Filter filter;
	/**
	 * The rows actually shown; this starts as a copy of the full list and is replaced by each
	 * filter result.
	 */
	private List<Topic> mFilteredTopicList = new ArrayList<Topic>();
	private String mSearchText = "";
	private List<Topic> mTopicItems = new ArrayList<Topic>();

	public SearchTopicAdapter(Context context, List<Topic> topicItems) {
		this.context = context;
		this.mTopicItems = topicItems;
		mFilteredTopicList.addAll(topicItems);
	}

	@Override
	public int getCount() {
		return mFilteredTopicList.size();
	}

	@Override
	public Topic getItem(int position) {
		return mFilteredTopicList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.list_item_found, null);
			holder.titleText = (TextView) convertView.findViewById(R.id.title_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// 根据position 实时设置记录的背景Drawable
		final int index = position % 8;
		switch (index) {
		case 0:
			convertView.setBackgroundResource(R.drawable.list_topic_bg_01);
			break;
		case 1:
			convertView.setBackgroundResource(R.drawable.list_topic_bg_02);
			break;
		case 2:
			convertView.setBackgroundResource(R.drawable.list_topic_bg_03);
			break;
		case 3:
			convertView.setBackgroundResource(R.drawable.list_topic_bg_04);
			break;
		case 4:
			convertView.setBackgroundResource(R.drawable.list_topic_bg_05);
			break;
		case 5:
			convertView.setBackgroundResource(R.drawable.list_topic_bg_06);
			break;
		case 6:
			convertView.setBackgroundResource(R.drawable.list_topic_bg_07);
			break;
		case 7:
			convertView.setBackgroundResource(R.drawable.list_topic_bg_08);
			break;
		}
		
		Topic topic = getItem(position);
		if(!StringUtil.isNullOrEmpty(getItem(position).getTitle())){
            SpannableStringBuilder style=new SpannableStringBuilder(getItem(position).getTitle());
            // The match is found in the lowercased title and its indices are applied to the
            // original text. E.g. the title "Stock Market" with the search "mark" gives start 6
            // and end 10, so "Mark" turns red; no match leaves the title uncoloured.
            int start = getItem(position).getTitle().toLowerCase().indexOf(mSearchText);  
            if(start!=-1){
	            int end = start + mSearchText.length();  
	            style.setSpan(new ForegroundColorSpan(Color.RED),start,end,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);   
            }
            holder.titleText.setText(style);
        }else{
        	holder.titleText.setText(getItem(position).getTitle());
        }
		
		// descText is never looked up in the inflated layout
		if (holder.descText != null) {
			holder.descText.setText(String.format(context.getResources().getString(R.string.article_count), topic.getArticleCount()));
		}
		
		return convertView;
	}

	@Override
	public Filter getFilter() {
		if (filter == null) {
			filter = new Filter() {
				@SuppressWarnings({ "unchecked", "unused", "rawtypes" })
				@Override
				protected void publishResults(CharSequence constraint, FilterResults results) {
					// This runs on the UI thread after filtering; with an empty constraint the
					// values are the mTopicItems list itself, not a copy.
					mFilteredTopicList = (List<Topic>) results.values;
					notifyDataSetChanged();
				}

				@SuppressWarnings({ "unchecked", "unused", "rawtypes" })
				@Override
				protected FilterResults performFiltering(CharSequence constraint) {
					FilterResults results = new FilterResults();
					constraint = constraint.toString().toLowerCase();
					mSearchText = constraint.toString().trim().toLowerCase();
					// A non-empty constraint keeps only topics whose trimmed, lowercased title
					// contains it; an empty one restores every topic.
					if (constraint != null && constraint.toString().length() > 0) {
						List<Topic>	filt = new ArrayList<Topic>();
						List<Topic> Items = new ArrayList<Topic>();
						synchronized (this) {
							Items = mTopicItems;
						}
						for (int i = 0; i < Items.size(); i++) {
							String item = Items.get(i).getTitle();
							if (item.toString().trim().toLowerCase().contains(constraint.toString().toLowerCase())) {
								filt.add(Items.get(i));
							}
						}
						results.count = filt.size();
						results.values = filt;
					} else {
						synchronized (this) {
							results.count = mTopicItems.size();
							results.values = mTopicItems;
						}
					}
					return results;
				}
			};
		}
		return filter;
	}

	/**
	 * Resets the shown rows to the whole new list and drops any earlier filter result; it does not
	 * call notifyDataSetChanged, so the caller does that to redraw.
	 */
	public void setTopicItems(List<Topic> topicItems) {
		this.mTopicItems = topicItems;
		this.mFilteredTopicList = new ArrayList<Topic>(topicItems);
	}
	
	static class ViewHolder {
		TextView titleText;
		TextView descText;
	}
}
