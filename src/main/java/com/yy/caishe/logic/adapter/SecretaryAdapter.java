/*
 * Shows pushed messages as chat rows from a secretary account, each with a time, a description
 * and, depending on the message type, a tappable preview. Type 1 previews a topic, type 2 an
 * article and type 3 a link. getView fills the preview from the matching field, and onClick opens
 * TopicDetailActivity, IMTopicActivity or GuideWebActivity for the same types. getView stores the
 * row position as the preview layout's tag and registers this adapter as its click listener, so
 * onClick maps a tap back to its message through getItem.
 */
package com.yy.caishe.logic.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duowan.mobile.netroid.image.NetworkImageView;
import com.yy.caishe.R;
import com.yy.caishe.framework.view.widget.CircleImageView;
import com.yy.caishe.logic.model.Guide;
import com.yy.caishe.logic.model.PushMsg;
import com.yy.caishe.logic.netroid.Netroid;
import com.yy.caishe.ui.GuideWebActivity;
import com.yy.caishe.ui.IMTopicActivity;
import com.yy.caishe.ui.TopicDetailActivity;
import com.yy.caishe.utils.DateUtil;
import com.yy.caishe.utils.StringUtil;

import java.util.Date;
import java.util.List;

public class SecretaryAdapter extends BaseAdapter implements View.OnClickListener {
	private Context mContext;
	private List<PushMsg> mPushMsgs;

	public SecretaryAdapter(Context context, List<PushMsg> pushMsgs) {
		this.mContext = context;
		this.mPushMsgs = pushMsgs;
	}

	@Override
	public int getCount() {
		return mPushMsgs != null ? mPushMsgs.size() : 0;
	}

	@Override
	public PushMsg getItem(int position) {
		return mPushMsgs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean isEmpty() {
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_chat_left, null);
			holder = new ViewHolder();
			holder.datetime = (TextView) convertView.findViewById(R.id.datetime);
			// The timestamp is made visible once, when the row is created, since recycled rows
			// keep that state.
			holder.datetime.setVisibility(View.VISIBLE);
			holder.icon = (CircleImageView) convertView.findViewById(R.id.icon);
			holder.textView2 = (TextView) convertView.findViewById(R.id.textView2);
			holder.topicLayout = (LinearLayout) convertView.findViewById(R.id.topic_layout);
			holder.topicIv = (NetworkImageView) convertView.findViewById(R.id.topic_iv);
			holder.topicText = (TextView) convertView.findViewById(R.id.topic_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Rows are recycled, so the preview is hidden and the position tag reset on every bind.
		// The preview stays hidden for unknown types, or when a type 1 or 2 message lacks its
		// topic or article.
		holder.topicLayout.setVisibility(View.GONE);
		holder.topicLayout.setTag(new Integer(position));
		holder.topicLayout.setOnClickListener(this);
		
		PushMsg pushMsg = mPushMsgs.get(position);
		
		switch (pushMsg.getMessageType()) {
		case 1:	
			if(pushMsg.getTopic() != null){
				holder.topicLayout.setVisibility(View.VISIBLE);

				String url = pushMsg.getImage();
				Netroid.displayImage(url, holder.topicIv,
						R.drawable.ic_launcher, R.drawable.ic_launcher);
				holder.topicText.setText(pushMsg.getDocument());
			}
			break;
		case 2:
			if(pushMsg.getArticle() != null){
				holder.topicLayout.setVisibility(View.VISIBLE);

				String url = pushMsg.getArticle().getImageUrl();
				Netroid.displayImage(url, holder.topicIv,
						R.drawable.ic_launcher, R.drawable.ic_launcher);
				holder.topicText.setText(pushMsg.getArticle().getContent());				
			}
			break;
		case 3:
			holder.topicLayout.setVisibility(View.VISIBLE);
			Netroid.displayImage(pushMsg.getImage(), holder.topicIv,
					R.drawable.ic_launcher, R.drawable.ic_launcher);
			holder.topicText.setText(pushMsg.getDocument());
			break;
		}
		
		Netroid.displayImage("", holder.icon, R.drawable.ic_secretary, R.drawable.ic_secretary);
		// This runs after the switch, so topicText ends up showing getDocument() for every type
		// except articles, which keep their content.
		if (pushMsg.getMessageType() != 2) {
			holder.topicText.setText(pushMsg.getDocument());
		}
		// createTime is read as milliseconds since the epoch, as new Date(long) expects.
		holder.datetime.setText(DateUtil.getFormatChatTimeByDate(mContext, new Date(pushMsg.getCreateTime())));
		holder.textView2.setText(StringUtil.stringNUll2Empty(pushMsg.getDescription()));
		
		return convertView;
	}

	static class ViewHolder {
		TextView datetime;
		CircleImageView icon;
		NetworkImageView topicIv;
		TextView topicText;
		TextView textView2;
		LinearLayout topicLayout; // 主题layout
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		// 点击推送内容，打开对应页面
		case R.id.topic_layout:
			// getView set this tag to the row's position; it is unboxed here from the stored
			// Integer.
			int pos = (Integer) v.getTag();
			PushMsg pushMsg = getItem(pos);
			
			switch (pushMsg.getMessageType()) {
			case 1: // 主题推送消息
				Intent intent = new Intent(mContext, TopicDetailActivity.class);
				// All three cases use the same extra key, carrying the topic, the article or a
				// Guide respectively.
				intent.putExtra("com.yy.like@object", pushMsg.getTopic());
				mContext.startActivity(intent);
				break;
			case 2: // 文章推送消息
				Intent intent2 = new Intent(mContext, IMTopicActivity.class);
				intent2.putExtra("com.yy.like@object", pushMsg.getArticle());
				mContext.startActivity(intent2);
				break;
			case 3: // 链接推送消息，用webview打开
				// A link message has only a URL, so it is wrapped in a new Guide whose link is
				// that URL before being passed on.
				Guide guide = new Guide();
				guide.setLinkUrl(pushMsg.getUrl());
				Intent intent3 = new Intent(mContext, GuideWebActivity.class);
				intent3.putExtra("com.yy.like@object", guide);
				mContext.startActivity(intent3);
				break;
			}
			break;
		}
	}
}
