/*
 * Lets the user write a text reply to a topic passed in the launching intent, pick a background
 * colour for it from a two-page swipeable grid, and publish it. onCreate stops at once if no topic
 * arrived; otherwise findView and then initView wire up the views, choose a random starting colour
 * and build one grid adapter per page. All adapters share the activity's colors array, checkItem
 * and checkPostion, so tapping a cell on either page moves the selection and redraws both pages.
 * Publishing sends the text with the chosen colour index, and finish is overridden to ask before
 * leaving while text remains.
 */
package com.yy.caishe.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.yy.caishe.R;
import com.yy.caishe.common.RefreshEventManager;
import com.yy.caishe.common.RefreshEventManager.RefreshType;
import com.yy.caishe.common.Report;
import com.yy.caishe.framework.ui.BaseActivity;
import com.yy.caishe.framework.ui.BaseDialog;
import com.yy.caishe.framework.view.pageindicator.CirclePageIndicator;
import com.yy.caishe.framework.view.widget.MyPopupWindow;
import com.yy.caishe.logic.TopicManager;
import com.yy.caishe.logic.TopicManager.TopicListener;
import com.yy.caishe.logic.adapter.ViewPagerAdeapter;
import com.yy.caishe.logic.model.Topic;
import com.yy.caishe.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class TextReplyActivity extends BaseActivity implements
		OnClickListener{

	private Topic mTopic;
	private ViewPager mViewPager;
	private EditText contentText;
	private ImageView magicIv;
	private View mViewPagerLayout;
	/**
	 * Number of colours on the first grid page; page p starts at index PAGENUM * p in colors.
	 */
	private int PAGENUM = 8;
	/**
	 * checkItem holds the selected colour value, while checkPostion holds its index in colors,
	 * which is what gets sent on publish.
	 */
	private int checkItem = 0;
	private int checkPostion = 0;
	private List<BaseAdapter> mBaseAdapters = new ArrayList<BaseAdapter>();
	private MyPopupWindow myPopup;
	private int[] colors = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mTopic = getIntent().getParcelableExtra("com.yy.like@object");
		if(mTopic == null){
			// Calls super.finish to skip the overridden finish, which reads contentText, and
			// contentText has not been assigned yet at this point.
			super.finish();
			return;
		}
		setContentView(R.layout.activity_text_reply);
		findView();
		initView();
	}

	private void findView() {
		mViewPagerLayout = findViewById(R.id.viewpager_layout);
		contentText = (EditText) findViewById(R.id.content_text);
		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		findViewById(R.id.title_text).setVisibility(View.GONE);
		findViewById(R.id.left_text).setVisibility(View.VISIBLE);
		findViewById(R.id.left_text).setOnClickListener(this);
		TextView tv = (TextView) findViewById(R.id.right_text);
		tv.setVisibility(View.VISIBLE);
		tv.setText(R.string.publish);
		tv.setOnClickListener(this);
		magicIv = (ImageView) findViewById(R.id.magic_iv);
		
	}

	private void initView() {
		myPopup = new MyPopupWindow(this);
		
		colors = getResources().getIntArray(R.array.array_textcolor_bg);
		// start with a random background color
		checkPostion = (int)(Math.random() * 10);
		checkItem = colors[checkPostion];
		contentText.setBackgroundColor(checkItem);
		
		
		magicIv.setOnClickListener(this);
		mBaseAdapters.clear();
		List<View> views = new ArrayList<View>();
		// Page 0 shows the first PAGENUM colours and page 1 shows the rest; for example, 14
		// colours gives 8 cells, then 6.
		for (int i = 0; i < 2; i++) {
			views.add(getGrilView(i));
		}
		ViewPagerAdeapter adeapter = new ViewPagerAdeapter(views,
				mViewPager);
		mViewPager.setAdapter(adeapter);
		CirclePageIndicator indi = (CirclePageIndicator) findViewById(R.id.indicator);
		indi.setViewPager(mViewPager);
		mViewPager.setCurrentItem(0);
	}

	private GridView getGrilView(int currentPage) {
		GridView gv = new GridView(this);
		gv.setNumColumns(4);
		// A transparent selector, background and cache hint leave only each cell's own colour
		// visible.
		gv.setSelector(new ColorDrawable(0));
		gv.setBackgroundColor(0);
		gv.setCacheColorHint(0);
		gv.setHorizontalSpacing(1);
		gv.setVerticalSpacing(1);
		gv.setLayoutParams(new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		gv.setGravity(Gravity.CENTER);
		BaseAdapter adpater = new TextBGAdapater(this, currentPage);
		gv.setAdapter(adpater);
		// Move events are consumed so the grid itself never scrolls, while down and up events pass
		// through so taps still reach the cells.
		gv.setOnTouchListener(forbidenScroll());
		// Registered so that a selection can refresh every page's adapter.
		mBaseAdapters.add(adpater);
		return gv;
	}
	private OnTouchListener forbidenScroll() {
		return new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					return true;
				} else {
					return false;
				}
			}
		};
	}	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_text:
			finish();
			break;
			
		case R.id.magic_iv:
			// Toggles the colour picker panel.
			if(mViewPagerLayout.getVisibility() == View.VISIBLE){
				mViewPagerLayout.setVisibility(View.GONE);
			}else{
				mViewPagerLayout.setVisibility(View.VISIBLE);
			}
			break;
			
		case R.id.right_text:
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			// Hides the keyboard before validating and showing the progress popup.
			imm.hideSoftInputFromWindow(contentText.getWindowToken(), 0);
			String topicStr = contentText.getText().toString();
			String token = super.getTokenId();
			final String  topicId = mTopic.getTopicId();
			// Empty text only shows a toast; no request is sent.
			if(StringUtil.isNullOrEmpty(topicStr)){
				Toast.makeText(this, R.string.content_empty, Toast.LENGTH_LONG).show();
				return;
			}
			// The popup stays up until the callback dismisses it, whatever the result.
			myPopup.show(findViewById(R.id.root), "");
			TopicManager.getInstance().addTopicComment(token,topicId,topicStr,checkPostion, new TopicListener<Boolean>() {

				@Override
				public void onTopicListener(Boolean t, int errorNo) {
					myPopup.dismiss();
					if(t){
						Report.fabuTextSuccess(TextReplyActivity.this);
						Toast.makeText(TextReplyActivity.this, R.string.publish_success, Toast.LENGTH_LONG).show();
						RefreshEventManager.notifyRefreshEvent(RefreshType.PUBLISH_TOPIC, null);
						// Calls super.finish so the unsent-text confirmation is skipped after a
						// successful publish.
						TextReplyActivity.super.finish();
					}else{
						Report.fabuTextFailed(TextReplyActivity.this);
						Toast.makeText(TextReplyActivity.this, R.string.publish_failed, Toast.LENGTH_LONG).show();
					}
				}

			});
			break;
		}
	}

	/**
	 * Serves one page of colour swatches, addressing the shared colors array by page offset.
	 */
	class TextBGAdapater extends BaseAdapter{
		private Context mContext;
		private int mCurrentPage;
		
		private TextBGAdapater(Context context, int currentPage) {
			this.mContext = context;
			this.mCurrentPage = currentPage;
		}

		@Override
		public int getCount() {
			// A later page gets whatever remains after the earlier pages; for example, 12 colours
			// gives page 1 a count of 12 - 8 = 4.
			return mCurrentPage == 0 ? PAGENUM : colors.length - PAGENUM * mCurrentPage;
		}


		@Override
		public Integer getItem(int position) {
			// Offsets by the page start; on page 1, position 2 maps to colors[10].
			return colors[PAGENUM * mCurrentPage + position];
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.list_item_text_reply, null);
				holder.textIV = (ImageView) convertView
						.findViewById(R.id.ivPreview);
				holder.checkIv = (ImageView) convertView.findViewById(R.id.check_iv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// Compares colour values rather than indices, so duplicate values in the array would
			// all show the check mark.
			if(checkItem == getItem(position)){
				 holder.checkIv.setVisibility(View.VISIBLE);
			 }else{
				 holder.checkIv.setVisibility(View.GONE);
			 }
			
			holder.textIV.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					contentText.setBackgroundColor(getItem(position));
					// Converts the page-local position into the global index stored for
					// publishing.
					checkPostion = position + PAGENUM * mCurrentPage;
					checkItem = getItem(position);
					// Refreshes every page so the check mark disappears from a cell chosen
					// earlier, even one on the other page.
					for (BaseAdapter adapter : mBaseAdapters) {
						adapter.notifyDataSetChanged();
					}
				}
			});
			holder.textIV.setBackgroundColor(getItem(position));
			return convertView;
			
}
	}
	
	
	/**
	 * Caches the swatch and check-mark views of a recycled cell, stored in the cell's tag.
	 */
	public static class ViewHolder{
		ImageView textIV;
		ImageView checkIv;
	}

	@Override
	public void finish() {
		// With unsent text, finishing shows a confirmation dialog: the positive button really
		// finishes, and cancel keeps the activity open.
		if(!StringUtil.isNullOrEmpty(contentText.getText().toString())){
			new BaseDialog.Builder(this).setMessage(
					R.string.exit_pushlish)
					.setPositiveButton(R.string.sure,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(
										DialogInterface dialog,
										int which) {
									TextReplyActivity.super.finish();
								}
							}).setNegativeButton(R.string.cancel, null)
					.show();
		}else{
			super.finish();
		}
	}
}
