/*
 * Lists Praise entries with the liker's avatar and name, the topic title, a formatted time and a
 * preview. The preview is either the praised image or its text on a coloured background. The
 * colours are loaded once in the constructor from an int array resource, and each praise's
 * template number indexes into them. Tapping the avatar opens PersonalInfoActivity for the liker.
 */
package com.yy.caishe.logic.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.duowan.mobile.netroid.image.NetworkImageView;
import com.yy.caishe.R;
import com.yy.caishe.logic.model.PersonalInfo;
import com.yy.caishe.logic.model.Praise;
import com.yy.caishe.logic.netroid.Netroid;
import com.yy.caishe.ui.PersonalInfoActivity;
import com.yy.caishe.utils.DateUtil;
import com.yy.caishe.utils.StringUtil;

import java.util.Date;
import java.util.List;

public class PraiseAdapter extends BaseAdapter {

	private List<Praise> mPraiseList;

	private Context context;

	/**
	 * Indexed by getTemplateName, so every template value must fall inside the bounds of this
	 * array.
	 */
	private int[] colors;

	public PraiseAdapter(Context context, List<Praise> praiseList) {
		this.context = context;
		this.mPraiseList = praiseList;
		colors = context.getResources().getIntArray(R.array.array_textcolor_bg);
	}

	@Override
	public int getCount() {
		return mPraiseList == null ? 0 : mPraiseList.size();
	}

	@Override
	public Praise getItem(int position) {
		// Throws for a null list or an out-of-range position. ListView asks only for positions
		// below getCount.
		return mPraiseList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.list_item_praise, null);
			holder = new ViewHolder();
			holder.headIv = (NetworkImageView) convertView.findViewById(R.id.ivPreview);
			holder.nameText = (TextView) convertView.findViewById(R.id.nick_name_text);
			holder.titleText = (TextView) convertView.findViewById(R.id.message_text);
			holder.timeText = (TextView) convertView.findViewById(R.id.time_text);
			holder.topicIv = (NetworkImageView) convertView.findViewById(R.id.topic_iv);
			holder.topicText = (TextView) convertView.findViewById(R.id.topic_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Declared final so the avatar listener can capture it. The listener is replaced on every
		// call, so a recycled row opens the profile of the praise it currently shows.
		final Praise praise = getItem(position);
		holder.headIv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PersonalInfo personalInfo = new PersonalInfo();
				// getAttachUserVO must be non-null here and in the name and avatar lines below,
				// because each is dereferenced directly.
				personalInfo.setUserId(praise.getAttachUserVO().getUserId());
				personalInfo.setHeadImage(praise.getAttachUserVO().getHeadImage());
				personalInfo.setName(praise.getAttachUserVO().getName());

				Intent intent = new Intent(context, PersonalInfoActivity.class);
				intent.putExtra("com.yy.like@object", personalInfo);
				context.startActivity(intent);
			}
		});

		holder.nameText.setText(praise.getAttachUserVO().getName());
		holder.titleText.setText(praise.getTopicCache().getTitle());
		// publishTime is passed to new Date, so it is read as milliseconds since the epoch before
		// being formatted into praise_center_content.
		holder.timeText.setText(String.format(context.getResources().getString(R.string.praise_center_content),
				DateUtil.getFormatTimeByDate(context, new Date(praise.getPublishTime()))));
		// Each branch sets the visibility of both preview views because rows are recycled. Without
		// a URL, the image is hidden with INVISIBLE and the text shown. With a URL, the text is
		// GONE and the image loads.
		if (StringUtil.isNullOrEmpty(praise.getImageUrl())) {
			holder.topicIv.setVisibility(View.INVISIBLE);
			holder.topicText.setVisibility(View.VISIBLE);
			holder.topicText.setText(praise.getContent());
			// For example, template 2 paints the text background with colors[2].
			int template = praise.getTemplateName();
			holder.topicText.setBackgroundColor(colors[template]);
		} else {
			holder.topicIv.setVisibility(View.VISIBLE);
			holder.topicText.setVisibility(View.GONE);
			Netroid.displayImage(praise.getImageUrl(), holder.topicIv, R.drawable.default_img, R.drawable.default_img);
		}
		Netroid.displayImage(praise.getAttachUserVO().getHeadImage(), holder.headIv, R.drawable.avatar_default,
				R.drawable.avatar_default);
		return convertView;
	}

	static class ViewHolder {
		NetworkImageView headIv;
		TextView nameText;
		TextView timeText;
		TextView titleText;
		TextView topicText;
		NetworkImageView topicIv;
	}
}
