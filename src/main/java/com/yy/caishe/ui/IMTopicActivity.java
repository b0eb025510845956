/*
 * Shows one topic comment taken from the intent as the only row of a list, with pull refresh and
 * pull load turned off. When the comment has a topic, that topic's title becomes the screen title.
 * Without a comment in the intent the activity finishes at once.
 */
package com.yy.caishe.ui;

import com.yy.caishe.framework.ui.BaseXListViewActivity;
import com.yy.caishe.logic.adapter.XiaGuangAdapter;
import com.yy.caishe.logic.model.TopicComment;

import java.util.ArrayList;

public class IMTopicActivity extends BaseXListViewActivity {
    private TopicComment mComment;
    private ArrayList<TopicComment> mCommentList = new ArrayList<TopicComment>();
    private XiaGuangAdapter mAdapter;

    @Override
    public void initView() {
        mComment = (TopicComment) getIntent().getParcelableExtra(
                "com.yy.like@object");
        if (mComment == null) {
            finish();
        } else {
            // The adapter gets a one-item list built from the comment in the intent.
            mCommentList.add(mComment);
            mAdapter = new XiaGuangAdapter(this, mCommentList);
            mXListView.setPullLoadEnable(false);
            mXListView.setPullRefreshEnable(false);
            mXListView.setAdapter(mAdapter);
            if (mComment.getTopicCache() != null) {
                mTitleText.setText(mComment.getTopicCache().getTitle());
            }
        }
    }

}
