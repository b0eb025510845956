/*
 * Binds a list of comments to list rows. getView inflates a row layout only when no recycled view
 * is passed in, and caches the row's four child views in a ViewHolder stored as the view's tag.
 * Every row, new or recycled, is then filled from the Comment at that position: name, formatted
 * time, text and avatar image. The adapter reads the list it was constructed with directly.
 */
package com.yy.caishe.logic.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.yy.caishe.R;
import com.yy.caishe.framework.view.widget.CircleImageView;
import com.yy.caishe.logic.model.Comment;
import com.yy.caishe.logic.netroid.Netroid;
import com.yy.caishe.utils.DateUtil;

import java.util.Date;
import java.util.List;

/**
 * Adapter for the comments of an article: the commenter's avatar and name, the time and the text.
 */
public class CommentAdapter extends BaseAdapter {

	private Context context;

	private List<Comment> mComments;

	public CommentAdapter(Context context, List<Comment> comments) {
		this.context = context;
		this.mComments = comments;
	}

	@Override
	public int getCount() {
		// A null list reports zero rows, so the ListView never calls getItem or getView for it.
		return mComments == null ? 0 : mComments.size();
	}

	@Override
	public Comment getItem(int position) {
		return mComments.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.list_item_comment, null);
			holder = new ViewHolder();
			holder.headIv = (CircleImageView) convertView.findViewById(R.id.userhead_iv);
			holder.nameText = (TextView) convertView.findViewById(R.id.nick_name_text);
			holder.timeText = (TextView) convertView.findViewById(R.id.time_text);
			holder.contentText = (TextView) convertView.findViewById(R.id.content);
			// The holder is kept as the view's tag, so a recycled row skips the findViewById
			// lookups on the else branch.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Comment comment = getItem(position);
		holder.nameText.setText(comment.getUserName());
		// createTime is passed to the Date(long) constructor, so it is read as milliseconds since
		// the epoch.
		holder.timeText.setText(DateUtil.getFormatTimeByDate(context, new Date(comment.getCreateTime())));
		holder.contentText.setText(comment.getContent());
		// The same default avatar drawable is passed for both image arguments, so the row uses
		// that drawable in either case Netroid applies them to.
		Netroid.displayImage(comment.getHeadImage(), holder.headIv, R.drawable.avatar_default,
				R.drawable.avatar_default);
		return convertView;
	}

	static class ViewHolder {
		CircleImageView headIv;
		TextView nameText;
		TextView timeText;
		TextView contentText;
	}
}
