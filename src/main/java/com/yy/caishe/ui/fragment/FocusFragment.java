/*
 * Lists the topics the logged-in user follows, loading them page by page with this fragment as the
 * TopicManager callback. Each topic's article count is cached in the "topic_updata" preferences
 * under "ARTICLECOUNT" plus the topic id, and FocusAdapter receives the same preferences.
 * mCurrentPage is advanced before a request and stepped back if it fails. The fragment registers
 * for login and logout events in initView and unregisters in onDestroyView.
 */
package com.yy.caishe.ui.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.AdapterView;

import com.yy.caishe.R;
import com.yy.caishe.common.RefreshEventManager;
import com.yy.caishe.common.Report;
import com.yy.caishe.framework.ui.BaseXListViewFragment;
import com.yy.caishe.logic.TopicManager;
import com.yy.caishe.logic.adapter.FocusAdapter;
import com.yy.caishe.logic.adapter.NewestAdapter;
import com.yy.caishe.logic.model.Topic;
import com.yy.caishe.logic.model.TopicList;
import com.yy.caishe.ui.TopicDetailActivity;
import com.yy.caishe.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class FocusFragment extends BaseXListViewFragment implements RefreshEventManager.RefreshEventListener, TopicManager.TopicListener<TopicList>{

	private TopicManager mTopicMgr;
	private SharedPreferences mPreferences;
	
	private List<Topic> mTopics = new ArrayList<Topic>();
	private NewestAdapter mAdapter;
	private final String PREFERENCE_NAME = "topic_updata";
	private int mCurrentPage = 1;
	
	@Override
	public void initView() {
		mTopicMgr = TopicManager.getInstance();
		mPreferences = getActivity().getSharedPreferences(PREFERENCE_NAME, 0);
		mAdapter = new FocusAdapter(getActivity(), mTopics, mPreferences);
		mXListView.setAdapter(mAdapter);
		
		// Without a token, no request is sent and the empty view shows mode 3. A later LOGIN event
		// switches the mode back and refreshes.
		if(!StringUtil.isNullOrEmpty(mApplication.mUser.getTokenId())){
			showLoadingView();
			mTopicMgr.requestTopicFocusList(getTokenId(), 1, this);
		}else{
			mEmptyView.setMode(3);
		}
		
		RefreshEventManager.addRefreshListener(this);
	}
	
	
	/**
	 * Stores a count only for topics not yet recorded, so the first count seen stays as the
	 * baseline. For example, topic "7" first seen with 5 articles stores ARTICLECOUNT7=5, and a
	 * later response with 8 leaves 5 in place.
	 */
	public void putTopicArticleCounts(List<Topic> topics){
		SharedPreferences.Editor edit = mPreferences.edit();
		for (Topic topic : topics) {
			String key = "ARTICLECOUNT".concat(topic.getTopicId());
			if (!mPreferences.contains(key)) {
				edit.putInt(key, topic.getArticleCount());
			}
		}
		edit.commit();
	}
	
	public int getArticleCount(String tid,int defValue){
		String key = "ARTICLECOUNT".concat(tid);
		return mPreferences.getInt(key, defValue);
	}
	
	/**
	 * Despite its name, defValue is written as the new stored count. Topics with no stored key are
	 * left alone, so putTopicArticleCounts still sets their baseline.
	 */
	public void updataArticleCount(String tid,int defValue){
		SharedPreferences.Editor edit = mPreferences.edit();
		String key = "ARTICLECOUNT".concat(tid);
		if(mPreferences.contains(key)){
			edit.putInt(key, defValue).commit();
		}
	}
	
	@Override
	public void onRefresh() {
		super.onRefresh();
		mCurrentPage = 1;
		mTopicMgr.requestTopicFocusList(getTokenId(), mCurrentPage, this);
	}


	public void doubleClickTab() {
		mXListView.setSelection(0);
		mXListView.autoRefresh();
	}
	
	@Override
	public void onLoadMore() {
		super.onLoadMore();
		// The page advances before the response arrives; a failed load-more steps mCurrentPage
		// back in onTopicListener.
		mCurrentPage = mCurrentPage + 1;
		mTopicMgr.requestTopicFocusList(getTokenId(), mCurrentPage, this);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		reportPath4ChakanTopic();
		
		// The list position counts header rows. With one header, position 1 maps to adapter item
		// 0.
		int pos = position - mXListView.getHeaderViewsCount();
		Topic topic = mAdapter.getItem(pos);
		if(topic != null){
			// The topic's current count is recorded as seen, and the adapter redraws before the
			// detail screen opens.
			updataArticleCount(topic.getTopicId(), topic.getArticleCount());
			mAdapter.notifyDataSetChanged();
			Intent intent = new Intent(getActivity(), TopicDetailActivity.class);
			intent.putExtra("com.yy.like@object", topic);
			intent.putExtra("com.yy.like@position", pos);
			startActivity(intent);
		}
	}
	
	private void reportPath4ChakanTopic(){
		Report.topicFromId = Report.foundTabEn[0];
		Report.topicFromDe = Report.foundTabCn[0];
	}

	@Override
	public void onTopicListener(TopicList t, int code) {
		dissLoadingView();
		if(code == 1){
			// Whether to clear depends on mCurrentPage, not on the page in the response. onRefresh
			// resets it to 1 first, so a refresh replaces the list.
			if(mCurrentPage == 1){
				mTopics.clear();
			}else{
				// An empty later page shows a "no more" tip. mCurrentPage is still left on that
				// page.
				if(t.getList() == null || t.getList().size()==0){
					mGlobalTipsText.showTips(R.string.focus_topic_not_more);
				}
			}
			// The null check guards both the count update and the addAll.
			if(t.getList() != null){
				putTopicArticleCounts(t.getList());
				mTopics.addAll(t.getList());
			}
			mAdapter.notifyDataSetChanged();
			mXListView.stopRefreshDelayed();
		}else {
			mGlobalTipsText.showError(R.string.request_failed);
			// Steps back one page on failure and never goes below 1. For example, a failed page 3
			// returns mCurrentPage to 2, so the next load-more asks for 3 again.
			if(mCurrentPage > 1){
				mCurrentPage--;
			}
			mXListView.stopRefresh();
		}
		mXListView.stopLoadMore();
	}

	@Override
	public void onRefreshed(final RefreshEventManager.RefreshType refreshType, Object obj) {
		// The event may arrive off the main thread, and the view and adapter updates must run on
		// the UI thread.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				switch (refreshType) {
				case LOGIN:
					mEmptyView.setMode(0);
					onRefresh();
					break;
				case LOGOUT:
					mTopics.clear();
					mEmptyView.setMode(3);
					mAdapter.notifyDataSetChanged();
					break;

				default:
					break;
				}
			}
		});
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Pairs with addRefreshListener in initView. Without it, events would still reach a
		// fragment whose views are gone.
		RefreshEventManager.removeRefreshListener(this);
	}

	
}
