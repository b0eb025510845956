/*
 * Shows the newest topics as a paged list with a footer, opening a topic's detail screen on tap.
 * initView loads page 1; refresh restarts at page 1, and load-more asks for the next page. Each
 * answer arrives in onTopicListener, which replaces or appends the list, or shows an error.
 */
package com.yy.caishe.ui.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.yy.caishe.R;
import com.yy.caishe.common.Report;
import com.yy.caishe.framework.ui.BaseXListViewFragment;
import com.yy.caishe.logic.TopicManager;
import com.yy.caishe.logic.adapter.NewestAdapter;
import com.yy.caishe.logic.model.Topic;
import com.yy.caishe.logic.model.TopicList;
import com.yy.caishe.ui.TopicDetailActivity;

import java.util.ArrayList;
import java.util.List;

public class NewestFragment extends BaseXListViewFragment implements TopicManager.TopicListener<TopicList> {
    private NewestAdapter mAdapter;
    private TopicManager mTopicMgr;
    private List<Topic> mTopics = new ArrayList<Topic>();
    /**
     * Starts at 1 to match the page requested in initView.
     */
    private int mCurrentPage = 1;
    @Override
    public void initView() {
        super.addFootView();
        mTopicMgr = TopicManager.getInstance();
        mAdapter = new NewestAdapter(getActivity(), mTopics);
        mXListView.setAdapter(mAdapter);
        showLoadingView();
        mTopicMgr.requestTopicNewList(1, this);
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        mCurrentPage = 1;
        mTopicMgr.requestTopicNewList(mCurrentPage, this);
    }
    @Override
    public void onLoadMore() {
        super.onLoadMore();
        // The page moves forward before the request. A failed request rolls it back, so the
        // next load-more asks for the same page again.
        mCurrentPage++;
        mTopicMgr.requestTopicNewList(mCurrentPage, this);
    }

    /**
     * Scrolls to the top and starts a refresh, which goes through onRefresh and so reloads page 1.
     */
    public void doubleClickTab() {
        mXListView.setSelection(0);
        mXListView.autoRefresh();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // List positions include header rows, so the header count is taken away to index mTopics.
        // Taps on headers or past the end of the data are ignored.
        int index = position - mXListView.getHeaderViewsCount();
        if (index < 0 || index >= mTopics.size()) {
            return;
        }
        reportPath4ChakanTopic();
        Intent intent = new Intent(getActivity(), TopicDetailActivity.class);
        // The detail screen receives the topic and its index in the list.
        intent.putExtra("com.yy.like@object", mAdapter.getItem(position - mXListView.getHeaderViewsCount()));
        intent.putExtra("com.yy.like@position", position - mXListView.getHeaderViewsCount());
        startActivity(intent);
    }
    /**
     * 从"最新"入口，查看话题详情
     */
    private void reportPath4ChakanTopic() {
        // Marks entry 2 of Report's found-tab arrays as where the viewed topic came from.
        Report.topicFromId = Report.foundTabEn[2];
        Report.topicFromDe = Report.foundTabCn[2];
    }

    @Override
    public void onTopicListener(TopicList t, int code) {
        dissLoadingView();
        if(code == 1){
            // Page 1 replaces the list, so a refresh drops old topics. An empty later page shows
            // the no-more tip instead.
            if(mCurrentPage == 1){
                mTopics.clear();
            } else if(t.getList().size() == 0){
                mGlobalTipsText.showTips(R.string.newest_topic_not_more);
            }
            mTopics.addAll(t.getList());
            mAdapter.notifyDataSetChanged();
            mXListView.stopRefreshDelayed();
        }else{
            mGlobalTipsText.showError(R.string.request_failed);
            // The counter never drops below 1.
            if (mCurrentPage > 1) {
                mCurrentPage--;
            }
            mXListView.stopRefresh();
        }
        mXListView.stopLoadMore();
    }

}
