/*
 * Lists RecommentTopic items of two kinds: type 0 topic rows and type 1 guide-image rows, each
 * with its own layout. The view type count and per-item type let ListView hand back only a
 * recycled row of the same kind, so the holder fields that getView uses were already looked up.
 * Topic rows take their colours from Const.colorPalette through setItemColor. When
 * SharedPreferences are supplied, topic rows also get a "+N" new-article badge.
 */
package com.yy.caishe.logic.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.duowan.mobile.netroid.image.NetworkImageView;
import com.yy.caishe.R;
import com.yy.caishe.common.Const;
import com.yy.caishe.framework.view.widget.TopicLeftRoundView;
import com.yy.caishe.framework.view.widget.TopicUpdataTextView;
import com.yy.caishe.logic.model.Guide;
import com.yy.caishe.logic.model.RecommentTopic;
import com.yy.caishe.logic.model.Topic;
import com.yy.caishe.logic.netroid.Netroid;

import java.util.List;

public class RecommentAdapter extends BaseAdapter {

	private List<RecommentTopic> mTopics;

	private Context mContext;
	public SharedPreferences mPreferences;

	public RecommentAdapter(Context context, List<RecommentTopic> topics, SharedPreferences preferences) {
		mContext = context;
		mTopics = topics;
		mPreferences = preferences;
	}

	@Override
	public int getCount() {
		return mTopics != null ? mTopics.size() : 0;
	}

	@Override
	public RecommentTopic getItem(int position) {
		return mTopics.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public int getViewTypeCount() {
		// ListView requires every getItemViewType result to be 0 or 1 here, so getType must return
		// one of those values.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// 0:话题
		// 1:引导图
		return getItem(position).getType();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// Only the widgets of the chosen layout are looked up. A type-1 holder never has
			// headIv, titleText or the badge.
			switch (getItemViewType(position)) {
			case 0:
				convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_recomment, null);
				holder.headIv = (NetworkImageView) convertView.findViewById(R.id.userhead_iv);
				holder.titleText = (TextView) convertView.findViewById(R.id.title_text);
				holder.descText = (TextView) convertView.findViewById(R.id.desc_text);
				holder.updataText = (TopicUpdataTextView) convertView.findViewById(R.id.updata_text);
				holder.leftRoundIv = (TopicLeftRoundView) convertView.findViewById(R.id.topic_left_view);
				holder.showTypeIv = (ImageView) convertView.findViewById(R.id.showtype_iv);
				holder.contentText = (TextView) convertView.findViewById(R.id.content_text);
				break;
			case 1:
				convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_recomment_2, null);
				holder.leftRoundIv = (TopicLeftRoundView) convertView.findViewById(R.id.topic_left_view);
				holder.guideIv = (NetworkImageView) convertView.findViewById(R.id.guide_iv);
				break;
			default:
				break;
			}
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		RecommentTopic recommentTopic = getItem(position);
		// Read for every item, but used only in the non-guide branch.
		Topic topic = recommentTopic.getTopicCache();

		// A type-1 item with a null guide leaves the row with whatever a recycled view last
		// showed.
		if (recommentTopic.getType() == 1) {
			Guide ads = recommentTopic.getGuide();
			if (ads != null) {
				Netroid.displayImage(ads.getImageUrl(), holder.guideIv, R.drawable.default_img, R.drawable.default_img);
				// The palette entry is a colour string: setItemColor parses the same value with
				// Color.parseColor.
				holder.leftRoundIv.setColor(Const.colorPalette[ads.getBgColor()][0]);
			}
		} else {
			Netroid.displayImage(topic.getCoverImage(), holder.headIv, R.drawable.doll_default, R.drawable.doll_default);
			holder.titleText.setText(topic.getTitle());

			holder.descText.setText(String.format(mContext.getResources().getString(R.string.article_count),
					topic.getArticleCount()));

			holder.contentText.setText(topic.getDescription());
			setItemColor(holder, topic.getPublishType(), topic.getBgColor());
			if (mPreferences != null) {
				// The badge is made visible on every bind because the branch below may have set it
				// to GONE on a recycled row.
				holder.updataText.setVisibility(View.VISIBLE);
				// Same scheme as the newest list. For example, a stored 10 with a current 13 shows
				// "+3", while 0 or less hides the badge.
				int last = mPreferences.getInt("ARTICLECOUNT".concat(topic.getTopicId()),
						topic.getArticleCount());

				int updata = topic.getArticleCount() - last;
				if (updata <= 0) {
					holder.updataText.setVisibility(View.GONE);
					holder.updataText.setText("");
				} else {
					holder.updataText.setText("+" + updata);
				}
			}
		}
		return convertView;
	}

	/**
	 * @param holder
	 *            列表项的控件
	 * @param showType
	 *            显示类型：2：投票，其他：图文
	 * @param bgColor
	 *            颜色序号
	 */
	public void setItemColor(ViewHolder holder, int showType, int bgColor) {
		// bgColor must be a valid row index into Const.colorPalette. That row's first entry
		// colours the left bar, the badge and the title.
		holder.leftRoundIv.setColor(Const.colorPalette[bgColor][0]);
		holder.updataText.setColor(Const.colorPalette[bgColor][0]);
		holder.titleText.setTextColor(Color.parseColor(Const.colorPalette[bgColor][0]));
		// bgColor 0 to 9 picks the matching numbered icon: showType 2 gives the vote icon, and any
		// other value gives the image-text icon. For example, bgColor 3 with showType 2 gives
		// ic_vote_3. Values above 9 leave the icon unchanged.
		switch (bgColor) {
		case 0:
			if (showType == 2) {
				holder.showTypeIv.setImageResource(R.drawable.ic_vote_0);
			} else {
				holder.showTypeIv.setImageResource(R.drawable.ic_imagetext_0);
			}
			break;
		case 1:
			if (showType == 2) {
				holder.showTypeIv.setImageResource(R.drawable.ic_vote_1);
			} else {
				holder.showTypeIv.setImageResource(R.drawable.ic_imagetext_1);
			}
			break;
		case 2:
			if (showType == 2) {
				holder.showTypeIv.setImageResource(R.drawable.ic_vote_2);
			} else {
				holder.showTypeIv.setImageResource(R.drawable.ic_imagetext_2);
			}
			break;
		case 3:
			if (showType == 2) {
				holder.showTypeIv.setImageResource(R.drawable.ic_vote_3);
			} else {
				holder.showTypeIv.setImageResource(R.drawable.ic_imagetext_3);
			}
			break;
		case 4:
			if (showType == 2) {
				holder.showTypeIv.setImageResource(R.drawable.ic_vote_4);
			} else {
				holder.showTypeIv.setImageResource(R.drawable.ic_imagetext_4);
			}
			break;
		case 5:
			if (showType == 2) {
				holder.showTypeIv.setImageResource(R.drawable.ic_vote_5);
			} else {
				holder.showTypeIv.setImageResource(R.drawable.ic_imagetext_5);
			}
			break;
		case 6:
			if (showType == 2) {
				holder.showTypeIv.setImageResource(R.drawable.ic_vote_6);
			} else {
				holder.showTypeIv.setImageResource(R.drawable.ic_imagetext_6);
			}
			break;
		case 7:
			if (showType == 2) {
				holder.showTypeIv.setImageResource(R.drawable.ic_vote_7);
			} else {
				holder.showTypeIv.setImageResource(R.drawable.ic_imagetext_7);
			}
			break;
		case 8:
			if (showType == 2) {
				holder.showTypeIv.setImageResource(R.drawable.ic_vote_8);
			} else {
				holder.showTypeIv.setImageResource(R.drawable.ic_imagetext_8);
			}
			break;
		case 9:
			if (showType == 2) {
				holder.showTypeIv.setImageResource(R.drawable.ic_vote_9);
			} else {
				holder.showTypeIv.setImageResource(R.drawable.ic_imagetext_9);
			}
			break;

		}
	}

	/**
	 * One holder class serves both layouts. Type 0 fills the topic fields, and type 1 fills only
	 * leftRoundIv and guideIv.
	 */
	static class ViewHolder {
		TopicLeftRoundView leftRoundIv;
		NetworkImageView headIv;
		NetworkImageView guideIv;
		TextView titleText;
		TextView descText;
		TextView contentText;
		ImageView showTypeIv;
		TopicUpdataTextView updataText;
	}
}
