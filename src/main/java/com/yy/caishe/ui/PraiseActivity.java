/*
 * Lists praise entries for the logged-in user's token in pages and opens the related topic when an
 * entry is tapped. The page counter and list views are inherited from BaseXListViewActivity;
 * refresh and load-more set the page and request, and onTopicListener replaces or appends.
 */
package com.yy.caishe.ui;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.yy.caishe.R;
import com.yy.caishe.common.Report;
import com.yy.caishe.framework.ui.BaseXListViewActivity;
import com.yy.caishe.logic.TopicManager;
import com.yy.caishe.logic.adapter.PraiseAdapter;
import com.yy.caishe.logic.model.Praise;

import java.util.ArrayList;
import java.util.List;

public class PraiseActivity extends BaseXListViewActivity implements
		TopicManager.TopicListener<List<Praise>> {

	private List<Praise> mPraiseList = new ArrayList<Praise>();
	private PraiseAdapter mAdapter;
	private TopicManager mTopicMgr;

	@Override
	public void initView() {
		super.addFootView();
		mTitleText.setText(R.string.praise_count_tip);
		mXListView.setDivider(null);
		mXListView.setOnItemClickListener(this);
		mAdapter = new PraiseAdapter(this, mPraiseList);
		mXListView.setAdapter(mAdapter);
		mTopicMgr = TopicManager.getInstance();

		mXListView.autoRefresh();
	}

	private void requestData() {
		mTopicMgr.requestTopicPraiseList(getTokenId(), page, this);
	}

	@Override
	public void onRefresh() {
		super.onRefresh();
		page = 1;
		requestData();
	}

	@Override
	public void onLoadMore() {
		super.onLoadMore();
		page += 1;
		requestData();
	}

	private void reportPath4ChakanTopic(){
		// Records where the topic is opened from, for reporting, before the detail screen starts.
		Report.topicFromId = "zantong";
		Report.topicFromDe = "赞同";
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		reportPath4ChakanTopic();
		Intent intent = new Intent(this, TopicDetailActivity.class);
        // List positions count header views, so the header count is subtracted to get the adapter
        // index.
        intent.putExtra("com.yy.like@object", mAdapter.getItem(
                position - mXListView.getHeaderViewsCount()).getTopicCache());
        startActivity(intent);
	}

	@Override
	public void onTopicListener(List<Praise> t, int code) {
		mXListView.stopLoadMore();
		mXListView.stopRefreshDelayed();
		if (code == 1) {
			// Page 1 replies replace the list; later pages are appended.
			if (page == 1) {
				mPraiseList.clear();
			}
			mPraiseList.addAll(t);
			mAdapter.notifyDataSetChanged();
		}
	}
}
