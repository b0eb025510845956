/*
 * Shows a paged list of recommended topics with a banner slider of guides above it, and sends taps
 * to a topic detail screen or a guide web page. initView builds the adapter over the shared
 * mTopics list and asks TopicManager for page 1, and onRefresh and onLoadMore re-request with a
 * reset or advanced mCurrentPage. Every list reply lands in onTopicListener, which replaces or
 * extends mTopics and steps the page back on failure. Per-topic article counts live in a private
 * preferences file under "ARTICLECOUNT" plus the topic id, also handed to the adapter: first-seen
 * counts are written once, and opening a topic overwrites its entry.
 */
package com.yy.caishe.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.AdapterView;

import com.yy.caishe.R;
import com.yy.caishe.common.Report;
import com.yy.caishe.framework.ui.BaseXListViewFragment;
import com.yy.caishe.framework.view.imageslider.SliderLayout;
import com.yy.caishe.framework.view.imageslider.slidertypes.BaseSliderView;
import com.yy.caishe.framework.view.imageslider.slidertypes.DefaultSliderView;
import com.yy.caishe.logic.TopicManager;
import com.yy.caishe.logic.TopicManager.TopicListener;
import com.yy.caishe.logic.adapter.RecommentAdapter;
import com.yy.caishe.logic.model.Guide;
import com.yy.caishe.logic.model.RecommentTopic;
import com.yy.caishe.logic.model.Topic;
import com.yy.caishe.ui.GuideWebActivity;
import com.yy.caishe.ui.TopicDetailActivity;
import com.yy.caishe.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 推荐话题列表
 */
public class RecommendFragment extends BaseXListViewFragment implements BaseSliderView.OnSliderClickListener, TopicListener<List<RecommentTopic>> {
    /**
     * 话题管理
     */
    private TopicManager mTopicMgr;

    /**
     * 适配器
     */
    private RecommentAdapter mAdapter;

    /**
     * 话题列表
     */
    private List<RecommentTopic> mTopics = new ArrayList<RecommentTopic>();

    /**
     * 当前页面
     */
    private int mCurrentPage = 1;

    /**
     * 文字图片滑动块
     */
    private SliderLayout mSlider;

    /**
     * Guides backing the slider, kept in the order their slides were added, so a slider position
     * indexes straight into this list.
     */
    private List<Guide> mGuides = new ArrayList<Guide>();

    /**
     * Name of the private preferences file that holds the per-topic article counts shared with the
     * adapter.
     */
    private final String PREFERENCE_NAME = "topic_updata";
    private SharedPreferences mPreferences;

    @Override
    public void initView() {
        // Preferences are opened before the adapter is built because the adapter is given them.
        mPreferences = getActivity().getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        mTopicMgr = TopicManager.getInstance();
        mAdapter = new RecommentAdapter(getActivity(), mTopics, mPreferences);
        mXListView.setAdapter(mAdapter);
        showLoadingView();
        // The reply arrives in onTopicListener, which hides the loading view whatever the result
        // code.
        mTopicMgr.requetTopicRecommentList(mCurrentPage, this);
    }

    /**
     * Records index 1 of the found-tab report arrays as the source of the next topic opened.
     */
    private void reportPath4ChakanTopic() {
        Report.topicFromId = Report.foundTabEn[1];
        Report.topicFromDe = Report.foundTabCn[1];
    }

    /**
     * 加载焦点图数据
     */
    private void requestGuide() {
        mTopicMgr.requestGuideList(new TopicListener<List<Guide>>() {
            @Override
            public void onTopicListener(List<Guide> t, int code) {
                // A result code of 1 is success; on any other code, or a null list, the current
                // guides and slides are kept.
                if (code == 1 && t != null) {
                    mGuides.clear();
                    mGuides.addAll(t);
                    initSliderView(t);
                }
            }
        });
    }

    /**
     * 初始化booner 焦点图
     */
    private void initSliderView(List<Guide> guides) {
        // One slide per guide, appended to any slides already in the slider.
        for (Guide guide : guides) {
            DefaultSliderView sliderView = new DefaultSliderView(getActivity());
            sliderView.description(guide.getTitle()).image(guide.getImageUrl()).setScaleType(BaseSliderView.ScaleType.Fit)
                    .setOnSliderClickListener(this);
            mSlider.addSlider(sliderView);
        }

        mSlider.setPresetTransformer(SliderLayout.Transformer.Accordion);
        mSlider.setPresetIndicator(SliderLayout.PresetIndicators.Right_Bottom);
    }

    @Override
    public void onSliderClick(BaseSliderView slider) {
        // 获取点击的是第几张图片
        int position = mSlider.getCurrentPosition();

        Report.headPicCLick(getActivity(), position);

        // Guards against a slider position past the end of mGuides.
        if (mGuides.size() > position) {
            Guide guide = mGuides.get(position);
            // A cached topic takes priority; otherwise a non-empty link opens the web page, and a
            // guide with neither does nothing.
            if (guide != null && guide.getTopicCache() != null) {
                // 跳转到话题详情
                Intent intent = new Intent(getActivity(), TopicDetailActivity.class);
                intent.putExtra("com.yy.like@object", guide.getTopicCache());
                startActivity(intent);
                reportPath4ChakanTopic();
            } else if (guide != null && !StringUtil.isNullOrEmpty(guide.getLinkUrl())) {
                // 跳转到Webview
                Intent intent = new Intent(getActivity(), GuideWebActivity.class);
                intent.putExtra("com.yy.like@object", guide);
                startActivity(intent);
            }
        }
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        // Restarting at page 1 makes onTopicListener clear the list before appending.
        mCurrentPage = 1;
        mTopicMgr.requetTopicRecommentList(mCurrentPage, this);
    }

    @Override
    public void onLoadMore() {
        super.onLoadMore();
        // The page is advanced before the request; on failure onTopicListener steps it back, e.g.
        // a failed page 3 returns to 2 so the next load-more asks for 3 again.
        mCurrentPage += 1;
        mTopicMgr.requetTopicRecommentList(mCurrentPage, this);
    }

    public void doubleClickTab() {
        mXListView.setSelection(0);
        mXListView.autoRefresh();
    }

    /**
     * Stores only counts not yet seen, as a baseline: topic "42" with 10 articles stores
     * ARTICLECOUNT42=10, and a later reply with 12 leaves 10 in place.
     */
    public void putTopicArticleCounts(List<RecommentTopic> recommentTopics) {
        SharedPreferences.Editor edit = mPreferences.edit();
        for (RecommentTopic recommentTopic : recommentTopics) {
            Topic topic = recommentTopic.getTopicCache();
            if (topic != null) {
                String key = "ARTICLECOUNT".concat(topic.getTopicId());
                if (!mPreferences.contains(key)) {
                    edit.putInt(key, topic.getArticleCount());
                }
            }
        }
        edit.commit();
    }

    /**
     * Only overwrites an existing key; an id never stored by putTopicArticleCounts writes nothing.
     */
    public void updataArticleCount(String tid, int articleCount) {
        SharedPreferences.Editor edit = mPreferences.edit();
        String key = "ARTICLECOUNT".concat(tid);
        if (mPreferences.contains(key)) {
            edit.putInt(key, articleCount).commit();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // List positions include header rows, so the header count is subtracted to get an adapter
        // index; -1 is the last header row and is ignored.
        position = position - mXListView.getHeaderViewsCount();

        if (position == -1)
            return;
        if (mAdapter.getCount() > position) {
            reportPath4ChakanTopic();

            RecommentTopic recommentTopic = mAdapter.getItem(position);
            Topic topic = recommentTopic.getTopicCache();
            // For an ad item (type 1) its guide decides: guide type 1 opens the guide's cached
            // topic, any other type opens the web page, and a null guide does nothing.
            if (recommentTopic.getType() == 1) { // 1广告话题
                Guide guide = recommentTopic.getGuide();
                if (guide != null) {
                    if (guide.getGuideType() == 1) {
                        topic = guide.getTopicCache();
                        startToTopicDetail(topic, position);
                    } else {
                        statrToGuideWeb(guide);
                    }
                }
            } else {
                startToTopicDetail(topic, position);
            }
        }
    }

    private void statrToGuideWeb(Guide guide) {
        Intent intent = new Intent(getActivity(), GuideWebActivity.class);
        intent.putExtra("com.yy.like@object", guide);
        startActivity(intent);
    }

    private void startToTopicDetail(Topic topic, int position) {
        if (topic != null) {
            // The stored count is brought up to the current one and the list redrawn so the
            // adapter, reading the same preferences, sees the new value.
            updataArticleCount(topic.getTopicId(), topic.getArticleCount());
            mAdapter.notifyDataSetChanged();

            Intent intent = new Intent(getActivity(), TopicDetailActivity.class);
            intent.putExtra("com.yy.like@object", topic);
            // The adapter index after header adjustment, not the raw list position.
            intent.putExtra("com.yy.like@position", position);
            startActivity(intent);
        }
    }

    @Override
    public void onTopicListener(List<RecommentTopic> t, int code) {
        dissLoadingView();
        if (code == 1) {
            // Page 1 replaces the list; an empty later page shows the no-more tip and still goes
            // through the append and stop-refresh steps.
            if (mCurrentPage == 1) {
                mTopics.clear();
            } else if (t.size() == 0) {
                mGlobalTipsText.showTips(R.string.recoment_topic_not_more);
            }
            if (t != null) {
                putTopicArticleCounts(t);
            }
            mTopics.addAll(t);
            mAdapter.notifyDataSetChanged();
            mXListView.stopRefreshDelayed();
        } else {
            mGlobalTipsText.showError(R.string.request_failed);
            // Page 1 is never stepped below 1.
            if (mCurrentPage > 1) {
                mCurrentPage -= 1;
            }
            mXListView.stopRefresh();
        }
        // The load-more footer is stopped on success and failure alike.
        mXListView.stopLoadMore();
    }
}
