/*
 * Shows the vote options of a TopicComment as a vertical list of tappable rows and casts a vote
 * when a row is tapped. setData keeps the comment and an action icon, then rebuilds one ItemView
 * per VoteItem. refreshSelectStatus then recomputes the vote total, ranks the distinct counts into
 * shade levels, and has each row redraw its bar, percent label and text style. A tap while signed
 * out opens the sign-in screen. Otherwise the tap marks the comment voted and sends the request;
 * success adds one to the chosen item's count locally and refreshes, while a failure clears the
 * voted flag.
 */
package com.yy.caishe.framework.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.duowan.mobile.netroid.Listener;
import com.duowan.mobile.netroid.NetroidError;
import com.yy.caishe.LikeAPP;
import com.yy.caishe.R;
import com.yy.caishe.common.Const;
import com.yy.caishe.common.log.Logger;
import com.yy.caishe.logic.StringImplRequest;
import com.yy.caishe.logic.model.BaseRequest;
import com.yy.caishe.logic.model.Topic;
import com.yy.caishe.logic.model.TopicComment;
import com.yy.caishe.logic.model.VoteItem;
import com.yy.caishe.logic.netroid.Netroid;
import com.yy.caishe.ui.SignLoginActivity;
import com.yy.caishe.utils.DesplayUtil;
import com.yy.caishe.utils.ToastManage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

public class VoteLayout extends LinearLayout implements View.OnClickListener {
	String TAG = VoteLayout.class.getSimpleName();

	private Context context;

	private TopicComment comment;

	/**
	 * Sum of all row counts, filled by getTotalCount; each row divides its own count by it in
	 * updateSelectStatus, so it must be recomputed before the rows update.
	 */
	private int tocalCount;

	/**
	 * Row index into Const.colorPalette, taken from the cached topic's background color; it stays
	 * 0 when no topic is cached or the value is outside 0–9.
	 */
	private int colorCode;

	/**
	 * Index of the tapped row, kept in a field because the success callback reads it later to find
	 * the child whose count it increments.
	 */
	private int positionSelected;

	private ImageView actionIv;

	public VoteLayout(Context context) {
		super(context);
		init(context);
	}

	public VoteLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public VoteLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		this.context = context;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * A null comment is ignored, leaving the current rows and references as they were.
	 */
	public void setData(TopicComment comment, ImageView actionIv) {
		if (comment != null) {
			this.comment = comment;
			this.actionIv = actionIv;
			initViews();
		}
	}

	private void initViews() {
		if (comment != null) {
			List<VoteItem> contentList = comment.getVoteItems();
			if (contentList != null) {
				Topic topicCache = comment.getTopicCache();
				if (topicCache != null) {
					setColorCode(topicCache.getBgColor());
				}
				this.setOrientation(LinearLayout.VERTICAL);

				LinearLayout.LayoutParams lllpmw = new LinearLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

				// Removing old children first makes a repeated setData replace the rows instead of
				// appending, and keeps child index equal to list index, which onClick and the
				// success callback depend on.
				this.removeAllViews();

				VoteItem itemValue;
				ItemView itemView;
				int size = contentList.size();
				if (size > 0) {
					for (int i = 0; i < size; i++) {
						itemValue = contentList.get(i);
						itemView = new ItemView(context, i);
						itemView.setData(itemValue);
						itemView.setLayoutParams(lllpmw);
						itemView.setPadding(0, 1, 0, 1);

						this.addView(itemView);
						itemView.setOnClickListener(this);
					}
				}

				// Runs only after every row exists, since the totals and shade ranks are computed
				// across all children.
				refreshSelectStatus();
			}
		}
	}

	/**
	 * One option row: a grey background behind a 1-pixel top padding shows as a divider above
	 * white content holding a bar sized to the vote share, the option text centred, and a percent
	 * label on the right.
	 */
	class ItemView extends RelativeLayout {

		VoteItem itemValue;

		TextView text, progressView, progressText;

		RelativeLayout content;

		int position;

		public int getPosition() {
			return position;
		}

		public void setPosition(int position) {
			this.position = position;
		}

		public ItemView(Context context) {
			super(context);
		}

		public ItemView(Context context, int position) {
			super(context);
			this.position = position;
		}

		public ItemView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		public ItemView(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
		}

		public void setData(VoteItem itemValue) {
			setItemValue(itemValue);
			initViews();
		}

		public VoteItem getItemValue() {
			return itemValue;
		}

		public void setItemValue(VoteItem itemValue) {
			this.itemValue = itemValue;
		}

		private void initViews() {
			this.setPadding(0, 1, 0, 0);
			this.setBackgroundColor(Color.parseColor("#f2f4f5"));

			content = new RelativeLayout(context);
			content.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT));
			content.setBackgroundColor(Color.WHITE);
			this.addView(content);

			progressView = new TextView(context);

			DisplayMetrics displaysMetrics = LikeAPP.getInstance()
					.getResources().getDisplayMetrics();

			int progressWidth;
			if (itemValue != null) {
				// The bar width comes from the screen width, not this view's width: for example
				// 1080 px × 0.25 gives 270 px. With no item, the bar keeps default layout params.
				progressWidth = (int) (displaysMetrics.widthPixels * itemValue.percent);

				RelativeLayout.LayoutParams rllpcw = new RelativeLayout.LayoutParams(
						progressWidth, LayoutParams.WRAP_CONTENT);
				rllpcw.addRule(CENTER_VERTICAL);

				progressView.setLayoutParams(rllpcw);
			}
			content.addView(progressView);

			text = new TextView(context);

			RelativeLayout.LayoutParams rllpmw = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			if (itemValue != null) {
				text.setText(itemValue.getContent());
			}
			rllpmw.addRule(CENTER_IN_PARENT);
			text.setLayoutParams(rllpmw);
			content.addView(text);

			progressText = new TextView(context);
			RelativeLayout.LayoutParams rllpww = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			rllpww.addRule(ALIGN_PARENT_RIGHT);
			rllpww.addRule(CENTER_VERTICAL);

			progressText.setLayoutParams(rllpww);
			if (itemValue != null) {
				// The percent is truncated, not rounded, so 0.336 shows as 33%.
				progressText.setText((int) (itemValue.percent * 100) + "%");
			}
			content.addView(progressText);

			int textSize = 12;

			// 设置字体大小
			progressView.setTextSize(textSize);
			text.setTextSize(textSize);
			progressText.setTextSize(textSize);

			// 20dp converted to pixels pads the bar and text above and below, and this padding
			// sets the row height.
			int textPading = DesplayUtil.dip2px(context, 20);
			progressView.setPadding(0, textPading, 0, textPading);

			text.setPadding(0, textPading, 0, textPading);
			progressText
					.setPadding(textPading, textPading, textPading, textPading);

			text.setTextColor(getResources().getColor(R.color.rgb_333333));
			progressText.setTextColor(getResources().getColor(R.color.rgb_333333));
		}

		/**
		 * Resizes the existing bar's layout params in place from the current percent and updates
		 * the label; itemValue must already be set.
		 */
		public void computeProgress() {
			DisplayMetrics displaysMetrics = LikeAPP.getInstance()
					.getResources().getDisplayMetrics();

			int progressWidth;
			RelativeLayout.LayoutParams rllpcw = (RelativeLayout.LayoutParams) progressView.getLayoutParams();
			progressWidth = (int) (displaysMetrics.widthPixels * itemValue.percent);
			rllpcw.width = progressWidth;
			progressView.setLayoutParams(rllpcw);
			progressView.invalidate();

			if (itemValue != null) {
				progressText.setText((int) (itemValue.percent * 100) + "%");
			}
		}

		public void updateSelectStatus() {
			// The percent is only recomputed when the total is positive, e.g. 3 of 12 gives 0.25;
			// with a zero total the previous percent stays.
			if (tocalCount > 0) {
				itemValue.percent = (float) itemValue.getCount() / tocalCount;
			}

			int maxColorKinds = comment.getMaxColorKinds();
			// Picks the palette column from the count's rank: with 3 distinct counts, ranks 0, 1,
			// 2 map to columns 3, 2, 1, so the most-voted option uses column 1; the result is
			// clamped to 1–6.
			int secondIndex = maxColorKinds - itemValue.position;
			if (secondIndex > 6) {
				secondIndex = 6;
			}
			if (secondIndex < 1) {
				secondIndex = 1;
			}
			Logger.e(TAG, itemValue.getContent() 
							+ " itemValue.position:" + itemValue.position + " secondIndex:" + secondIndex);
			progressView.setBackgroundColor(Color
					.parseColor(Const.colorPalette[colorCode][secondIndex]));

			// Bars and percentages appear only after a vote. The voted row is drawn bold in dark
			// grey and the other rows in lighter grey; before voting, the bars are hidden and the
			// text is blue.
			if (comment.isVoted()) {
				progressView.setVisibility(View.VISIBLE);
				progressText.setVisibility(View.VISIBLE);

				computeProgress();

				if (comment.getVotedPosition() == position) {
					text.setTextColor(Color.parseColor("#333333"));
					progressText.setTextColor(Color.parseColor("#333333"));
					text.getPaint().setFakeBoldText(true);
					progressText.getPaint().setFakeBoldText(true);
				} else {
					text.setTextColor(Color.parseColor("#666666"));
					progressText.setTextColor(Color.parseColor("#999999"));
					text.getPaint().setFakeBoldText(false);
					progressText.getPaint().setFakeBoldText(false);
				}
			} else {
				progressView.setVisibility(View.GONE);
				progressText.setVisibility(View.GONE);

				text.setTextColor(Color.parseColor("#367ff5"));
			}
		}
	}

	@Override
	public void onClick(View v) {
		// An empty token means no signed-in user, so the sign-in screen opens instead of voting.
		String tokenId = LikeAPP.getInstance().mUser.getTokenId();
		if (tokenId.isEmpty()) {
			Intent intent = new Intent(context, SignLoginActivity.class);
			context.startActivity(intent);
		} else {
			// Once voted, a tap only shows the action icon with the chat image on top and sends no
			// request.
			if (comment.isVoted()) {
				if (actionIv != null) {
					actionIv.setVisibility(VISIBLE);
					actionIv.bringToFront();
					actionIv.setImageResource(R.drawable.ic_chat);
				}
			} else {
				if (actionIv != null) {
					actionIv.setVisibility(GONE);
				}
				
				ItemView itemView = (ItemView) v;
				positionSelected = itemView.position;
				// The voted flag is set before the request, so a second tap while it is in flight
				// takes the already-voted branch and sends no duplicate; both failure paths reset
				// it.
				comment.setVoted(true);
				comment.setVotedPosition(positionSelected);
				
				Netroid.get()
						.add(new StringImplRequest(
								String.format("https://vote.example/article/vote.do?tokenId=%1$s&articleId=%2$s&itemId=%3$s",
												tokenId,
												comment.getArticleId(),
												itemView.itemValue.getItemId()),
										new Listener<BaseRequest>() {
											@Override
											public void onSuccess(BaseRequest baseRequest) {
												// Status "200" counts as success, and the toast
												// appears only when the data is "true". Any other
												// status shows the returned message, clears the
												// voted flag and returns without touching counts.
												if (baseRequest.getStatus().equals("200")) {
													if(baseRequest.getData().equals("true")){
														ToastManage.getInstance().toastLongTime("投票成功");
													}
												} else {
													StringImplRequest.toastMessageResponse(baseRequest.getData(), "error");
													comment.setVoted(false);
													return;
												}

												// The count is increased locally instead of being
												// fetched again, then refreshSelectStatus recomputes
												// percents and shades; the bounds check skips this
												// if there are now fewer rows.
												if (positionSelected < getChildCount()) {
													ItemView itemView = (ItemView) getChildAt(positionSelected);
													VoteItem item = itemView.getItemValue();
													int count = item.getCount() + 1;
													item.setCount(count);
													Logger.e(TAG, "count"
															+ count);
													refreshSelectStatus();
												}
											}

											@Override
											public void onError(NetroidError error) {
												super.onError(error);
												// Clearing the flag lets the user tap again to
												// retry.
												comment.setVoted(false);

												ToastManage.getInstance().toastLongTime(error.getMessage());

											}

											@Override
											public void onCancel() {
												super.onCancel();
											}
										}));
			}
		}
	}

	/**
	 * Adds the counts of all rows into tocalCount, skipping rows without an item; counts 2, 5 and
	 * 0 give 7.
	 */
	public int getTotalCount() {
		tocalCount = 0;

		int childCount = getChildCount();
		if (childCount > 0) {
			ItemView itemView;
			VoteItem itemValue;
			for (int i = 0; i < childCount; i++) {
				itemView = (ItemView) getChildAt(i);
				if (itemView != null) {
					itemValue = itemView.getItemValue();
					if (itemValue != null) {
						tocalCount += itemValue.getCount();
					}
				}
			}
		}

		return tocalCount;
	}

	/**
	 * Ranks counts for shading: counts 5, 2, 5, 0 give distinct values {0, 2, 5}, so maxColorKinds
	 * is 3 and the positions are 2, 1, 2, 0; equal counts share a rank.
	 */
	public void computeColorOder() {
		int childCount = getChildCount();
		HashSet<Integer> va = new HashSet<Integer>();
		if (childCount > 0) {
			ItemView itemView;
			VoteItem itemValue;
			for (int i = 0; i < childCount; i++) {
				itemView = (ItemView) getChildAt(i);
				itemValue = itemView.getItemValue();
				va.add(itemValue.getCount());
			}
			Logger.e(TAG, "颜色深浅数量:" + va.size());

			comment.setMaxColorKinds(va.size());

			List<Integer> list = new ArrayList<Integer>(va);
			Collections.sort(list);

			for (int i = 0; i < childCount; i++) {
				itemView = (ItemView) getChildAt(i);
				itemValue = itemView.getItemValue();
				itemValue.position = list.indexOf(itemValue.getCount());
			}
		}
	}

	/**
	 * The order matters: the total and ranks must be ready before each row reads them in
	 * updateSelectStatus.
	 */
	public void refreshSelectStatus() {
		getTotalCount();
		computeColorOder();
		ItemView itemView;
		int childCount = getChildCount();
		if (childCount > 0) {
			for (int i = 0; i < childCount; i++) {
				itemView = (ItemView) getChildAt(i);
				Logger.e(TAG, i + " count: "
						+ itemView.getItemValue().getCount());
				itemView.updateSelectStatus();
			}
		}
	}

	private void setColorCode(int colorCode) {
		if (colorCode > -1 && colorCode < 10) {
			this.colorCode = colorCode;
		}
	}
}
