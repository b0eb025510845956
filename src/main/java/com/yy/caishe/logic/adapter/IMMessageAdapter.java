/*
 * Binds chat messages from a message cursor into left or right bubble rows, chosen by the row's
 * direction column. newView inflates the layout for that direction, and bindView fills in the
 * text, send status or time, and avatar. When the row carries article JSON, bindView also fills a
 * topic preview. getItemViewType exposes direction so recycled views only ever pair with their own
 * layout. Taps on a topic preview or on the other party's avatar open detail activities.
 * refreshMsg requeries the shared cursor and keeps the requested message count at 18 or more.
 */
package com.yy.caishe.logic.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.duowan.mobile.netroid.image.NetworkImageView;
import com.google.gson.Gson;
import com.yy.caishe.LikeAPP;
import com.yy.caishe.R;
import com.yy.caishe.logic.BaseMsgCursorWrapper;
import com.yy.caishe.logic.model.IMSession;
import com.yy.caishe.logic.model.PersonalInfo;
import com.yy.caishe.logic.model.TopicComment;
import com.yy.caishe.logic.netroid.Netroid;
import com.yy.caishe.ui.IMTopicActivity;
import com.yy.caishe.ui.PersonalInfoActivity;
import com.yy.caishe.utils.DateUtil;
import com.yy.caishe.utils.StringUtil;

import java.util.Date;
import java.util.regex.Pattern;

public class IMMessageAdapter extends CursorAdapter implements View.OnClickListener{
	
	static class ViewHolder {
		NetworkImageView headIv;
		TextView time;
		TextView msg;
		ProgressBar progressBar;
		ImageView imageView;
		View topicLayout;
		NetworkImageView topicIv;
		TextView topicText;
	}
	
	/**
	 * Matches bracketed runs of non-whitespace, non-greedily. For example, "[smile]" yields the
	 * group "smile".
	 */
	public static final Pattern EMOTION_URL = Pattern.compile("\\[(\\S+?)\\]");

	private Context mContext;
	/**
	 * Holds the value last returned by setCount in refreshMsg, and is raised to at least 18 before
	 * each call.
	 */
	private int mCurMsgCount = 0;
	private Gson gson = new Gson();
	private IMSession mSession;
	/**
	 * Background colours that the topic template index selects in bindView.
	 */
	private int[] colors;

	public IMMessageAdapter(Context context, BaseMsgCursorWrapper c,
			boolean autoRequery,IMSession session) {
		super(context, c, autoRequery);
		this.mContext = context;
		((BaseMsgCursorWrapper) getCursor()).setCount(18);
		mSession = session;
		colors = context.getResources().getIntArray(R.array.array_textcolor_bg);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		 int type = cursor.getInt(cursor.getColumnIndex("direction"));
		ViewHolder holder = new ViewHolder();
		View convertView = null;
		// Direction 1 gets the right-side layout and every other value gets the left-side layout,
		// matching the two view types.
		if (type == 1) {
			convertView = LayoutInflater.from(context).inflate(R.layout.list_item_chat_right, null);
		} else {
			convertView = LayoutInflater.from(context).inflate(R.layout.list_item_chat_left, null);
		}
		holder.headIv = (NetworkImageView) convertView.findViewById(R.id.icon);
		holder.time = (TextView) convertView.findViewById(R.id.datetime);
		holder.msg = (TextView) convertView.findViewById(R.id.textView2);
		holder.topicLayout =  convertView.findViewById(R.id.topic_layout);
		holder.topicIv = (NetworkImageView) convertView.findViewById(R.id.topic_iv);
		holder.topicText = (TextView) convertView.findViewById(R.id.topic_text);
		holder.time.setVisibility(View.VISIBLE);

		convertView.setTag(holder);
		return convertView;
	}

	@Override
	public void bindView(View view, Context context, final Cursor cursor) {
		ViewHolder holder = (ViewHolder) view.getTag();
		holder.msg.setText(cursor.getString(cursor.getColumnIndex("content")));
		String articleJson= cursor.getString(cursor.getColumnIndex("article"));
		if(!StringUtil.isNullOrEmpty(articleJson)){
			// The article column holds JSON for a TopicComment. The same raw string is stored on
			// the layout so onClick can parse it again.
			TopicComment comment = gson.fromJson(articleJson, TopicComment.class);
			holder.topicLayout.setVisibility(View.VISIBLE);
			holder.topicText.setText(comment.getContent());
			if(!StringUtil.isNullOrEmpty(comment.getImageUrl())){
				System.out.println("getImageUrl:"+comment.getImageUrl());
				Netroid.displayImage(comment.getImageUrl(),holder.topicIv,R.drawable.default_img,R.drawable.default_img);
			}else{
				int templatName = comment.getTemplateName();//颜色值
				// The template index is bounds-checked. For example, with 5 colours, index 3 picks
				// colors[3], while -1 or 5 leave the background unchanged.
				if (colors != null && templatName >= 0 && templatName < colors.length) {
					holder.topicIv.setBackgroundColor(colors[templatName]);
				}
				Netroid.displayImage("",holder.topicIv,R.drawable.ic_topic_text,R.drawable.ic_topic_text);
			}
			holder.topicLayout.setTag(articleJson);
			holder.topicLayout.setOnClickListener(this);
		}else{
			holder.topicLayout.setVisibility(View.GONE);
		}
		// Status 1 shows the send-failed text in place of the formatted timestamp.
		if (cursor.getInt(cursor.getColumnIndex("status")) == 1) {
			holder.time.setText(R.string.send_failed);
		} else {
			holder.time.setText(DateUtil.getFormatChatTimeByDate(mContext,
					new Date(cursor.getLong(cursor
							.getColumnIndex("timestamp")))));
		}
		// Outgoing rows show the logged-in user's avatar. Only incoming rows get the avatar click
		// that opens the other party's profile.
		if(cursor.getInt(cursor.getColumnIndex("direction")) == 1){
		    Netroid.displayImage(LikeAPP.getInstance().mUser.getHeadImage(),holder.headIv,R.drawable.avatar_default,R.drawable.avatar_default);
		}else{
			holder.headIv.setOnClickListener(this);
			Netroid.displayImage(mSession.getLeftHeadImg(),holder.headIv,R.drawable.avatar_default,R.drawable.avatar_default);
		}
	}

	@Override
	public int getItemViewType(int position) {
		// moveToPosition also positions the shared cursor for the direction read below. A failed
		// move throws instead of returning a wrong type.
		if(!getCursor().moveToPosition(position)) {
			System.out.println("couldn't move cursor to position " + position);
            throw new IllegalStateException("couldn't move cursor to position " + position);
		}

		// ListView expects types in the range 0 to getViewTypeCount()-1, so direction values must
		// be 0 or 1.
		return getCursor().getInt(getCursor().getColumnIndex("direction"));
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	public void refreshMsg() {
		BaseMsgCursorWrapper c = (BaseMsgCursorWrapper) getCursor();
		c.requery();
		// For example, with mCurMsgCount still at 0, the first refresh passes 18.
		if (mCurMsgCount < 18) {
			mCurMsgCount = 18;
		}
		mCurMsgCount = c.setCount(mCurMsgCount);

	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.topic_layout:
			String articleJson = (String) v.getTag();
			TopicComment comment = gson.fromJson(articleJson, TopicComment.class);
			Intent intent = new Intent(mContext,IMTopicActivity.class);
			intent.putExtra("com.yy.like@object", comment);
			mContext.startActivity(intent);
			break;
		case R.id.icon:
			// Without a session there is no profile to open, so the tap is ignored.
			if(mSession != null){
				PersonalInfo  userInfo = new PersonalInfo();
				userInfo.setUserId(mSession.getUserId());
				userInfo.setHeadImage(mSession.getLeftHeadImg());
				userInfo.setName(mSession.getNickName());
				Intent intent1 = new Intent(mContext,PersonalInfoActivity.class);
				intent1.putExtra("com.yy.like@object", userInfo);
				mContext.startActivity(intent1);
			}
			break;
		default:
			break;
		}
	}
}
