/*
 * Builds each list row for a topic, reusing the parent adapter's context and data list. It
 * inflates the row layout only when no recycled view is passed in, and keeps the looked-up child
 * views in a ViewHolder stored as the row's tag. Each bind fills in the cover image, title,
 * article count and description. It then colours the row from a palette chosen by the topic's
 * background index and picks an icon by publish type. When preferences are supplied, it compares
 * the current article count with a stored per-topic count to show a "+N" update badge.
 */
package com.yy.caishe.logic.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.duowan.mobile.netroid.image.NetworkImageView;
import com.yy.caishe.R;
import com.yy.caishe.common.Const;
import com.yy.caishe.framework.view.widget.TopicLeftRoundView;
import com.yy.caishe.framework.view.widget.TopicUpdataTextView;
import com.yy.caishe.logic.model.Topic;
import com.yy.caishe.logic.netroid.Netroid;

import java.util.List;

public class FocusAdapter extends NewestAdapter{

	/**
	 * The preferences may be null; getView then skips the update-badge logic entirely.
	 */
	public FocusAdapter(Context context, List<Topic> dataList,SharedPreferences preferences) {
		super(context, dataList);
		this.mPreferences = preferences;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder viewHolder;
		// Recycled rows come back with their holder in the tag, so every view must be set again on
		// each bind or it keeps the previous topic's content.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_recomment, null);
			viewHolder.headIv = (NetworkImageView)convertView.findViewById(R.id.userhead_iv);
			viewHolder.titleText = (TextView)convertView.findViewById(R.id.title_text);
			viewHolder.descText = (TextView)convertView.findViewById(R.id.desc_text);
			viewHolder.updataText = (TopicUpdataTextView)convertView.findViewById(R.id.updata_text);
			viewHolder.leftRoundIv = (TopicLeftRoundView)convertView.findViewById(R.id.topic_left_view);
			viewHolder.showTypeIv = (ImageView)convertView.findViewById(R.id.showtype_iv);
			viewHolder.contentText = (TextView)convertView.findViewById(R.id.content_text);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag(); 
		}
		
		Topic topic = getItem(position);
		Netroid.displayImage(topic.getCoverImage(),viewHolder.headIv,R.drawable.doll_default,R.drawable.doll_default);
		
		viewHolder.titleText.setText(topic.getTitle());//标题
		
		// Fills the article_count format string with the topic's current article count.
		viewHolder.descText.setText(String.format(mContext.getResources().getString(R.string.article_count),topic.getArticleCount()));//文章数
		
		viewHolder.contentText.setText(topic.getDescription());//副标题
		
		setItemColor(viewHolder ,topic.getPublishType(), topic.getBgColor());//不同模板颜色
		
		// Without preferences, the badge's visibility and text are left as the recycled row had
		// them.
		if(mPreferences != null){
			// Visibility is reset on each bind because a recycled row may have been hidden by an
			// earlier topic.
			viewHolder.updataText.setVisibility(View.VISIBLE);
			// The default is the current count, so a topic with no stored entry gives a difference
			// of 0 and shows no badge. For example, stored 5 and now 8 shows "+3", while stored 8
			// and now 6 is hidden.
			int topicCount = mPreferences.getInt("ARTICLECOUNT"+topic.getTopicId(), topic.getArticleCount());
			int updataCount = topic.getArticleCount() - topicCount;
			if(updataCount <= 0){
				viewHolder.updataText.setVisibility(View.GONE);
				viewHolder.updataText.setText("");
			}else{
				viewHolder.updataText.setText("+"+updataCount);
			}
		}		
		return convertView;
	}
	
	//不同模板颜色
	public void setItemColor(ViewHolder holder,int showType,int bgColor){
		// bgColor indexes a row of Const.colorPalette, and column 0 must be a colour string
		// Color.parseColor accepts. An index outside the palette throws before the switch is
		// reached.
		holder.leftRoundIv.setColor(Const.colorPalette[bgColor][0]);
		holder.updataText.setColor(Const.colorPalette[bgColor][0]);
		holder.titleText.setTextColor(Color.parseColor(Const.colorPalette[bgColor][0]));
		// A showType of 2 selects the vote icon and any other value selects the image-text icon,
		// in the variant numbered like bgColor.
		switch (bgColor) {
			case 0:
				if(showType == 2){
					holder.showTypeIv.setImageResource(R.drawable.ic_vote_0);
				}else{
					holder.showTypeIv.setImageResource(R.drawable.ic_imagetext_0);
				}
				break;
			case 1:
				if(showType == 2){
					holder.showTypeIv.setImageResource(R.drawable.ic_vote_1);
				}else{
					holder.showTypeIv.setImageResource(R.drawable.ic_imagetext_1);
				}
				break;
			case 2:
				if(showType == 2){
					holder.showTypeIv.setImageResource(R.drawable.ic_vote_2);
				}else{
					holder.showTypeIv.setImageResource(R.drawable.ic_imagetext_2);
				}
				break;
			case 3:
				if(showType == 2){
					holder.showTypeIv.setImageResource(R.drawable.ic_vote_3);
				}else{
					holder.showTypeIv.setImageResource(R.drawable.ic_imagetext_3);
				}
				break;
			case 4:
				if(showType == 2){
					holder.showTypeIv.setImageResource(R.drawable.ic_vote_4);
				}else{
					holder.showTypeIv.setImageResource(R.drawable.ic_imagetext_4);
				}
				break;
			case 5:
				if(showType == 2){
					holder.showTypeIv.setImageResource(R.drawable.ic_vote_5);
				}else{
					
					holder.showTypeIv.setImageResource(R.drawable.ic_imagetext_5);
				}
				break;
			case 6:
				if(showType == 2){
					holder.showTypeIv.setImageResource(R.drawable.ic_vote_6);
				}else{
					holder.showTypeIv.setImageResource(R.drawable.ic_imagetext_6);
				}
				break;
			case 7:
				if(showType == 2){
					holder.showTypeIv.setImageResource(R.drawable.ic_vote_7);
				}else{
					
					holder.showTypeIv.setImageResource(R.drawable.ic_imagetext_7);
				}
				break;
			case 8:
				if(showType == 2){
					holder.showTypeIv.setImageResource(R.drawable.ic_vote_8);
				}else{
					holder.showTypeIv.setImageResource(R.drawable.ic_imagetext_8);
				}
				break;
			case 9:
				if(showType == 2){
					holder.showTypeIv.setImageResource(R.drawable.ic_vote_9);
				}else{
					holder.showTypeIv.setImageResource(R.drawable.ic_imagetext_9);
				}
				break;
		// For other indices the icon is not set, so a recycled row keeps its previous icon.
		default:
			break;
		}
	}
}
