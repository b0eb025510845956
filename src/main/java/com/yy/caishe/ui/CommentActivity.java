/*
 * Shows the comments of one article in a pull-to-refresh list with load-more, and posts new
 * comments. mCreateTime is the paging offset sent with each list request. Refresh and a successful
 * post reset it to 0, and load-more sets it to the createTime of the last loaded comment. The
 * shared callback onTopicListener replaces the list when the offset is 0 and appends to it
 * otherwise.
 */
package com.yy.caishe.ui;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.yy.caishe.R;
import com.yy.caishe.framework.ui.BaseXListViewActivity;
import com.yy.caishe.logic.TopicManager;
import com.yy.caishe.logic.adapter.CommentAdapter;
import com.yy.caishe.logic.model.Comment;
import com.yy.caishe.logic.model.TopicComment;
import com.yy.caishe.utils.StringUtil;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * 评论列表以及发布评论
 * 
 */
public class CommentActivity extends BaseXListViewActivity implements
		View.OnClickListener, TopicManager.TopicListener<List<Comment>> {


	/** 评论输入框 **/
	private EditText commentEdit;
	/** 发送 **/
	private TextView sendText;

	/** 评论集合 **/
	private List<Comment> mComments = new ArrayList<Comment>();
	/** Topic数据请求管理类 **/
	private TopicManager mTopicMgr;
	/** Topic适配器 **/
	private CommentAdapter mAdapter;
	/** Comment根数据 **/
	private TopicComment mTopicComment;
	/** 创建时间，用来当偏移量请求数据 **/
	private long mCreateTime = 0;

	@Override
	public void setActivityContentView() {
		setContentView(R.layout.activity_comment);
	}

	/**
	 * 初始化View
	 * 
	 * @Method void findView
	 */
	private void findView() {
		commentEdit = (EditText) findViewById(R.id.comment_edit);
		sendText = (TextView) findViewById(R.id.send_btn);
		sendText.setOnClickListener(this);
		
		mTitleText.setText(R.string.str_comment);
	}

	@Override
	public void initView() {
		findView();

		// Without this parcel there is no article id to query, so the screen closes at once.
		mTopicComment = getIntent().getParcelableExtra("com.yy.like@object");
		if (mTopicComment == null) {
			finish();
		} else {
			if (mTopicComment.getComments().size() > 0)
				mCreateTime = mTopicComment.getComments().get(0)
						.getCreateTime();

			mTopicMgr = TopicManager.getInstance();
			mAdapter = new CommentAdapter(this, mComments);

			mXListView.setAdapter(mAdapter);
			mXListView.autoRefresh();
		}
	}
	
	/**
	 * 请求数据
	 * @Method void requestData
	 */
	private void requestData(){
		mTopicMgr.requestCommentList(mTopicComment.getArticleId(), mCreateTime, this);
	}

	/**
	 * 发布评论
	 * 
	 * @Method void publishComment
	 */
	private void publishComment() {
		String text = commentEdit.getText().toString();
		// Empty or null input sends nothing.
		if (!StringUtil.isNullOrEmpty(text)) {

			TopicManager.TopicListener<Boolean> topicListener = new TopicManager.TopicListener<Boolean>() {
				@Override
				public void onTopicListener(Boolean t, int loadType) {
					if (t) {
						// After a successful post, a request with offset 0 reloads the list from
						// the start, so the new comment shows up.
						mCreateTime = 0;
						requestData();
					} else {
						Toast.makeText(CommentActivity.this,
								R.string.comment_failed, Toast.LENGTH_LONG)
								.show();
					}
				}
			};

			try {
				mTopicMgr.requestPublicComment(super.getTokenId(),
						mTopicComment.getArticleId(),
						URLEncoder.encode(text,"utf-8"), topicListener);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The box is cleared as soon as the request is handed off, before its result is known.
			commentEdit.setText("");
		}
	}

	@Override
	public void onRefresh() {
		super.onRefresh();
		mCreateTime = 0;
		requestData();
	}

	@Override
	public void onLoadMore() {
		super.onLoadMore();
		if (mComments.size() > 0) {
			// Pages by the createTime of the last loaded comment. An empty list has nothing to
			// page from, so loading just stops.
			mCreateTime = mComments.get(mComments.size() - 1).getCreateTime();
			requestData();
		} else {
		     mXListView.stopLoadMore();
		}
	}

	@Override
	public void onTopicListener(List<Comment> t, int loadType) {
		// Only loadType 1 changes the list; any other value just stops the refresh and load-more
		// indicators.
		if (loadType == 1) {
			// Offset 0 means a first page, from a refresh or a post, so old items are dropped;
			// otherwise the new page is appended after them.
			if (mCreateTime == 0) {
				mComments.clear();
			}
			mComments.addAll(t);
		}
		mXListView.stopRefreshDelayed();
		mXListView.stopLoadMore();
		mAdapter.notifyDataSetChanged();
	}

	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.send_btn:
			publishComment();
			break;
		default:
			break;
		}
	}

}
