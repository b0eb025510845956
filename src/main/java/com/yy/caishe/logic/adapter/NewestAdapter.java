/*
 * Shows a list of Topic objects as rows with a cover image, a title and an article count. When
 * SharedPreferences are supplied, each row also gets a "+N" badge counting articles added since
 * the count stored for that topic. getView reuses recycled rows through a ViewHolder kept in the
 * view tag. setItemBackground is a separate helper that picks a background drawable from a row
 * position.
 */
package com.yy.caishe.logic.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.duowan.mobile.netroid.image.NetworkImageView;
import com.yy.caishe.R;
import com.yy.caishe.framework.view.widget.TopicLeftRoundView;
import com.yy.caishe.framework.view.widget.TopicUpdataTextView;
import com.yy.caishe.logic.model.Topic;
import com.yy.caishe.logic.netroid.Netroid;

import java.util.List;

public class NewestAdapter extends BaseAdapter {
	String tag = this.getClass().getSimpleName();
	/**
	 * Kept by reference and may be null. getCount and isEmpty treat null as no rows.
	 */
	private List<Topic> mTopics;
	public Context mContext;
	/**
	 * Null when the two-argument constructor is used, and in that case getView never touches the
	 * badge.
	 */
	public SharedPreferences mPreferences;

	public NewestAdapter(Context context, List<Topic> topics) {
		mContext = context;
		mTopics = topics;
	}

	public NewestAdapter(Context context, List<Topic> topics, SharedPreferences preferences) {
		mContext = context;
		mTopics = topics;
		mPreferences = preferences;
	}

	@Override
	public int getCount() {
		return mTopics == null ? 0 : mTopics.size();
	}

	@Override
	public Topic getItem(int position) {
		// Valid only for positions below getCount. A null list or an out-of-range position throws.
		return mTopics.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflation and view lookups happen only when no recycled row is offered.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_found, null);
			holder.headIv = (NetworkImageView) convertView.findViewById(R.id.userhead_iv);
			holder.titleText = (TextView) convertView.findViewById(R.id.title_text);
			holder.descText = (TextView) convertView.findViewById(R.id.desc_text);
			holder.updataText = (TopicUpdataTextView) convertView.findViewById(R.id.updata_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Topic topic = getItem(position);

		Netroid.displayImage(topic.getCoverImage(), holder.headIv, R.drawable.doll_default, R.drawable.doll_default);
		holder.titleText.setText(topic.getTitle());
		holder.descText.setText(String.format(mContext.getResources().getString(R.string.article_count),
				topic.getArticleCount()));
		if (mPreferences != null) {
			holder.updataText.setVisibility(View.VISIBLE);
			// The key is "ARTICLECOUNT" plus the topic id. A missing key defaults to the current
			// count, so the difference is 0 and the badge is blank. For example, a stored 10 with
			// a current 13 shows "+3", and a stored 15 with a current 13 gives -2, which shows
			// blank.
			int last = mPreferences.getInt("ARTICLECOUNT".concat(topic.getTopicId()),
					topic.getArticleCount());

			int updata = topic.getArticleCount() - last;
			if (updata <= 0) {
				holder.updataText.setText("");
			} else {
				holder.updataText.setText("+" + updata);
			}
		}

		return convertView;
	}

	/**
	 * position % 8 maps remainders 1 to 7 to bg_02 through bg_08. Remainder 0 gives bg_01 only at
	 * position 0, and bg_09 at positions 8, 16 and so on, so only the first row uses bg_01.
	 */
	public void setItemBackground(View convertView, int position) {
		switch (position % 8) {
		case 0:
			if (position == 0) {
				convertView.setBackgroundResource(R.drawable.list_topic_bg_01);
			} else {
				convertView.setBackgroundResource(R.drawable.list_topic_bg_09);
			}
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
	}

	@Override
	public boolean isEmpty() {
		return mTopics == null || mTopics.size() == 0;
	}

	/**
	 * Only the fields looked up in getView are assigned. The others stay null.
	 */
	static class ViewHolder {

		TopicLeftRoundView leftRoundIv;
		NetworkImageView headIv;
		TextView titleText;
		TextView descText;
		TextView contentText;
		ImageView showTypeIv;
		TopicUpdataTextView updataText;
	}
}
