/*
 * Builds the signed-in user's profile page: a header with avatar, name, join date and counts, over
 * one list that shows either the user's published topics or their liked topics. The publish/liked
 * choice is held in the selected state of two header tabs. Each tab keeps its own page counter and
 * its own All/Image/Vote sub-tab index in the tab view's tag. requestData sends the current page
 * and sub-tab of the selected tab to TopicManager, and onTopicListener fills the matching list and
 * adapter. Login, logout and profile-change events arrive through RefreshEventManager, which is
 * registered in initView and removed in onDestroyView.
 */
package com.yy.caishe.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.TextView;
import android.widget.Toast;

import com.yy.caishe.LikeAPP;
import com.yy.caishe.R;
import com.yy.caishe.common.RefreshEventManager;
import com.yy.caishe.common.Report;
import com.yy.caishe.common.SPManage;
import com.yy.caishe.framework.ui.BaseXListViewFragment;
import com.yy.caishe.framework.view.widget.CircleImageView;
import com.yy.caishe.framework.view.xlistview.EmptyView;
import com.yy.caishe.logic.IMManager;
import com.yy.caishe.logic.TopicManager;
import com.yy.caishe.logic.adapter.XiaGuangAdapter;
import com.yy.caishe.logic.model.PersonalInfo;
import com.yy.caishe.logic.model.TopicComment;
import com.yy.caishe.logic.model.TopicCommentList;
import com.yy.caishe.logic.netroid.Netroid;
import com.yy.caishe.ui.SetingActivity;
import com.yy.caishe.utils.DateUtil;
import com.yy.caishe.utils.StringUtil;

import java.util.ArrayList;
import java.util.Date;

public class MyFragment extends BaseXListViewFragment implements View.OnClickListener,
        RefreshEventManager.RefreshEventListener, TopicManager.TopicListener<TopicCommentList> {

    /**
     * Row of All/Image/Vote sub-tabs inside the header; it is shown only under the publish tab.
     */
    private View categoryView;
    public TextView mAllText;
    public TextView mImageText;
    public TextView mVoteText;
    private TextView titleText;//标题文字
    private TextView rightText;//标题栏右边的文字
    private XiaGuangAdapter mPublishAdapter;
    private TopicManager mTopicMgr;
    /**
     * Backing list for mPublishAdapter, filled from responses with code 1.
     */
    private ArrayList<TopicComment> mPublishComments = new ArrayList<TopicComment>();// 发布的
    /**
     * Backing list for mLikeAdapter, filled from responses with code 2.
     */
    private ArrayList<TopicComment> mLikeComments = new ArrayList<TopicComment>();// 喜欢的
    private XiaGuangAdapter mLikeAdapter;
    private int mCurrentPage = 1;
    private EmptyView mEmptyView;
    /**
     * Page counters are kept per top tab, so each list can page on its own; both restart at 1 on
     * refresh, on a sub-tab change and on login.
     */
    private int mLikePage = 1;
    private int mPublicPage = 1;

    private View mTitleLayout;
    private PersonalInfo mPersonalInfo;
    /**
     * Profile header inflated in findView and added to the list as a header view, so it scrolls
     * with the topics.
     */
    private View mHeadView;
    private TextView nameText;
    private CircleImageView avatarPersonalIv;
    private TextView timeText;
    private TextView startedCountText;
    private TextView likedCountText;
    private TextView likeTabText;
    private TextView publishTabText;

    /**
     * Loads the avatar into the header; reqestPersonalInfo posts a message here two seconds after
     * a profile arrives, and the null check skips the load after a logout.
     */
    private Handler mHandler = new Handler(){
        public void handleMessage(Message msg) {
            if (mPersonalInfo != null){
                Netroid.displayImage(mPersonalInfo.getHeadImage(), avatarPersonalIv, R.drawable.avatar_default, R.drawable.avatar_default);
            }
        };
    };
    /**
     * initView works on the tab views and header that findView looks up, so findView must run
     * first.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        mContentView = inflater.inflate(R.layout.fragment_my, null);
        init();
        findView();
        initView();
        return mContentView;
    }

    @SuppressLint("InflateParams")
    private void findView() {
        titleText = (TextView) mContentView.findViewById(R.id.title_text);
        rightText = (TextView) mContentView.findViewById(R.id.right_text);
        mEmptyView = (EmptyView) mContentView.findViewById(R.id.empty_view);
        mTitleLayout = mContentView.findViewById(R.id.title_layout);

        // Inflated with no parent, so the header is attached only when it is added to the list
        // below.
        mHeadView = LayoutInflater.from(getActivity()).inflate(R.layout.title_my_page,
                null);
        categoryView = mHeadView.findViewById(R.id.category_layout);
        mAllText = (TextView) mHeadView.findViewById(R.id.all_text);
        mImageText = (TextView) mHeadView.findViewById(R.id.image_text);
        mVoteText = (TextView) mHeadView.findViewById(R.id.vote_text);

        OnTabClickListener tabClickListener = new OnTabClickListener();
        mAllText.setOnClickListener(tabClickListener);
        mImageText.setOnClickListener(tabClickListener);
        mVoteText.setOnClickListener(tabClickListener);
        // The All sub-tab starts highlighted, which matches getSubSelectTab returning 0 while no
        // tag is set.
        mAllText.setSelected(true);

        titleText.setText(R.string.tab_my);
        titleText.setOnClickListener(this);

        // The settings icon is drawn on the right of rightText; setCompoundDrawables needs bounds,
        // so they are set to the drawable's minimum size first.
        Drawable drawable = getResources().getDrawable(R.drawable.setting);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        rightText.setCompoundDrawables(null, null, drawable, null);

        rightText.setOnClickListener(this);
        rightText.setVisibility(View.VISIBLE);


        avatarPersonalIv = (CircleImageView) mHeadView.findViewById(R.id.avatar);
        nameText = (TextView) mHeadView.findViewById(R.id.name);
        timeText = (TextView) mHeadView.findViewById(R.id.time);
        startedCountText = (TextView) mHeadView.findViewById(R.id.started);
        likedCountText = (TextView) mHeadView.findViewById(R.id.liked);
        likeTabText = (TextView) mHeadView.findViewById(R.id.tab_like_text);
        publishTabText = (TextView) mHeadView.findViewById(R.id.tab_publish_text);

        mXListView.addHeaderView(mHeadView);

    }

    @Override
    public void initView() {
        // The list gets no empty view; the logged-out state is shown through mEmptyView in
        // setLoginViewState.
        mXListView.setEmptyView(null);

        mTopicMgr = TopicManager.getInstance();
        publishTabText.setOnClickListener(this);
        likeTabText.setOnClickListener(this);
        // Publish is the default top tab, so getSuperSelectTab returns 0 and the publish adapter
        // is attached first.
        publishTabText.setSelected(true);

        mPublishAdapter = new XiaGuangAdapter(getActivity(), this.mPublishComments);
        mLikeAdapter = new XiaGuangAdapter(getActivity(), this.mLikeComments);
        mPublishAdapter.noTitle(true);
        mXListView.setAdapter(mPublishAdapter);
        // Topics are only requested with a login token; without one the count texts in the header
        // are blanked.
        if (!StringUtil.isNullOrEmpty(mApplication.mUser.getTokenId())) {
            showLoadingView();
            requestData();
        }else {
            startedCountText.setText("");
            likedCountText.setText("");
        }
        initScrooled();
        Report.subTabWayMyFragment(getActivity(), 0);
        reqestPersonalInfo();
        setLoginViewState();
        RefreshEventManager.addRefreshListener(this);
    }

    /**
     * Picks the request by the selected top tab and sends that tab's own page counter and stored
     * sub-tab; both answers come back to onTopicListener.
     */
    private void requestData() {
        if (!StringUtil.isNullOrEmpty(mApplication.mUser.getTokenId())) {
            if (publishTabText.isSelected()) {
                mTopicMgr.requetsMinePublishTopic(mApplication.mUser.getTokenId(),
                        mApplication.mUser.getUserId(), mPublicPage, getSubSelectTab(), this);
            } else {
                // The liked request takes no user id, only the token, page and sub-tab.
                mTopicMgr.requetsMineLikedTopic(getTokenId(), mLikePage, getSubSelectTab(), this);
            }
        } else {
            Toast.makeText(getActivity(), R.string.not_login_tips, Toast.LENGTH_LONG).show();
        }
    }

    private void initScrooled() {
        mXListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            // Positions 0 and 1 count as the top of the list: while either is first visible and
            // the user has a token, the title bar goes transparent and its text is hidden over the
            // header. After scrolling past them the bar gets its colour back and slides in with
            // up_in. The GONE check keeps the animation from restarting on every scroll event.
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,  int totalItemCount) {
                if (mXListView.getFirstVisiblePosition() < 2) {
                    if (!StringUtil.isNullOrEmpty(getTokenId())) {
                        mTitleLayout.setBackgroundColor(getResources().getColor(R.color.transparent));
                        titleText.setVisibility(View.GONE);
                    }
                } else if (titleText.getVisibility() == View.GONE) {
                    mTitleLayout.setBackgroundColor(getResources().getColor(R.color.title_bg));
                    titleText.setVisibility(View.VISIBLE);
                    startAnimation(mTitleLayout);
                }
            }
        });
    }

    private void startAnimation(View view) {
        view.setVisibility(View.VISIBLE);
        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.up_in);
        view.startAnimation(animation);
    }

    /**
     * Pull-to-refresh restarts only the visible tab's page counter, so the other tab keeps its
     * paging.
     */
    @Override
    public void onRefresh() {
        super.onRefresh();
        int type = getSuperSelectTab();
        switch (type) {
            case 0:
                mPublicPage = 1;
                break;
            case 1:
                mLikePage = 1;
                break;
            default:
                break;
        }
        requestData();
    }

    /**
     * Moves the visible tab's counter to the next page before asking for it; a failed request does
     * not roll it back here.
     */
    @Override
    public void onLoadMore() {
        super.onLoadMore();
        int type = getSuperSelectTab();
        switch (type) {
            case 0:
                mPublicPage++;
                break;
            case 1:
                mLikePage++;
                break;
            default:
                break;
        }
        requestData();
    }


    /**
     * Handles the All/Image/Vote row. It resets the visible tab's page to 1 even when the same
     * sub-tab is tapped again, so each tap reloads from the first page.
     */
    class OnTabClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (getSuperSelectTab() == 0) {
                mPublicPage = 1;
            } else {
                mLikePage = 1;
            }
            switch (v.getId()) {
                case R.id.all_text:
                    selectSubTab(0);
                    requestData();
                    break;
                case R.id.image_text:
                    selectSubTab(1);
                    requestData();
                    break;
                case R.id.vote_text:
                    selectSubTab(2);
                    requestData();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * getSubSelectTab is read before the new tag is written, so it still holds the old sub-tab.
     * Example: on publish with sub-tab 0, choosing 2 resets mPublicPage to 1, stores tag 2 on
     * publishTabText and highlights only Vote. Types outside 0 to 2 still set the tag but change
     * no highlight.
     */
    public void selectSubTab(int type) {
        onTabChanged(type);
        int superType = getSuperSelectTab();
        int subType = getSubSelectTab();

        switch (superType) {
            case 0:
                if (subType != type) {
                    mPublicPage = 1;
                }
                publishTabText.setTag(type);
                break;
            case 1:
                likeTabText.setTag(type);
                if (subType != type) {
                    mLikePage = 1;
                }
                break;
            default:
                break;
        }
        switch (type) {
            case 0:
                // 选中类型
                mAllText.setSelected(true);
                mImageText.setSelected(false);
                mVoteText.setSelected(false);
                break;
            case 1:
                mAllText.setSelected(false);
                mImageText.setSelected(true);
                mVoteText.setSelected(false);
                break;
            case 2:
                mAllText.setSelected(false);
                mImageText.setSelected(false);
                mVoteText.setSelected(true);
                break;
            default:
                break;
        }
    }

    /**
     * Called first in selectSubTab; it has no body.
     */
    private void onTabChanged(int type) {
    }
    /**
     * 获取用户信息
     */
    private void reqestPersonalInfo() {

        // The user id comes from the application singleton, and with no id nothing is requested
        // and the header keeps its current values.
        String userId = LikeAPP.getInstance().mUser.getUserId();
        if (!StringUtil.isNullOrEmpty(userId)) {
            IMManager imManager = IMManager.getInstance(getActivity());
            imManager.requestPersonalInfo(userId, new IMManager.IMListener<PersonalInfo>() {
                @Override
                public void onIMListener(PersonalInfo t, int code) {
                    // Only code 1 updates the header and the stored profile; other codes leave
                    // both as they were.
                    if (code == 1) {
                        mPersonalInfo = t;

                        nameText.setText(t.getName());
                        // The profile fields are also written through SPManage, so they persist
                        // beyond this fragment.
                        SPManage spManager = SPManage.getInstance();
                        spManager.writeUserId(mPersonalInfo.getUserId());
                        spManager.writeName(mPersonalInfo.getName());
                        spManager.writeHeadImage(mPersonalInfo.getHeadImage());
                        spManager.writeCreateTime(mPersonalInfo.getCreateTime());
                        spManager.writePubTopicCount(mPersonalInfo.getPubTopicCount());
                        spManager.writePubArticleCount(mPersonalInfo.getPubArticleCount());
                        // Each count is shown as its label string followed directly by the number.
                        startedCountText.setText(getResources().getString(R.string.pub_topic)
                                + t.getPubTopicCount());
                        likedCountText.setText(getResources().getString(R.string.pub_article)
                                + t.getPubArticleCount());

                        mHandler.sendEmptyMessageDelayed(0, 2000);
                        // A create time of "0" leaves the join date unset. Any other value is
                        // parsed as milliseconds since the epoch, shown in DateUtil.Y_M_D format
                        // and followed by the come_in string.
                        if (!t.getCreateTime().equals("0")) {
                            timeText.setText(DateUtil.Y_M_D.format(new Date(Long.parseLong(t
                                    .getCreateTime())))
                                    + getResources().getString(R.string.come_in));

                        }

                    }

                }
            });
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the avatar each time the fragment resumes, once a profile has been received.
        if (mPersonalInfo != null){
            Netroid.displayImage(mPersonalInfo.getHeadImage(), avatarPersonalIv, R.drawable.avatar_default, R.drawable.avatar_default);
        }

    }

    @Override
    public String getTokenId() {
        return mApplication.mUser.getTokenId();
    }


    /**
     * The response code tells the lists apart: 1 goes to the published list, 2 to the liked list.
     * A first page replaces the list, while a later page is appended. An empty page shows the
     * refresh tip in either case. Any other code changes no list, but the refresh and load-more
     * indicators are stopped for every code.
     */
    @Override
    public void onTopicListener(TopicCommentList t, int code) {
        dissLoadingView();
        if (code == 1) {
            if (mPublicPage == 1) {
                mPublishComments.clear();
            }
            if (t.getList().size() == 0)
                mGlobalTipsText.showTips(R.string.global_tpis_refresh);

            mPublishComments.addAll(t.getList());
            mPublishAdapter.notifyDataSetChanged();
        } else if (code == 2) {
            if (mLikePage == 1) {
                mLikeComments.clear();
            }
            if (t.getList().size() == 0)
                mGlobalTipsText.showTips(R.string.global_tpis_refresh);

            mLikeComments.addAll(t.getList());
            mLikeAdapter.notifyDataSetChanged();
        }
        mXListView.stopRefreshDelayed();
        mXListView.stopLoadMore();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_text:
                // Tapping the title scrolls the list back to the top.
                mXListView.setSelection(0);
                break;
            case R.id.chat:
                Toast.makeText(getActivity(), R.string.dont_chat_self, Toast.LENGTH_LONG).show();
                break;
            case R.id.right_text:
                // Settings open only for a logged-in user; without a token the tap does nothing.
                if (!StringUtil.isNullOrEmpty(super.getTokenId())) {
                    startActivity(new Intent(getActivity(), SetingActivity.class));
                }
                break;
            case R.id.tab_publish_text:
                publishTabText.setSelected(true);
                likeTabText.setSelected(false);
                categoryView.setVisibility(View.VISIBLE);
                // Re-applies the publish tab's stored sub-tab so the category row shows the right
                // highlight after coming back from the liked tab.
                selectSubTab(getSubSelectTab());
                mXListView.setAdapter(mPublishAdapter);
                // A tab's list is requested only when it is empty, so switching back keeps the
                // pages already loaded.
                if (mPublishComments.size() == 0) {
                    requestData();
                }
                break;
            case R.id.tab_like_text:
                publishTabText.setSelected(false);
                likeTabText.setSelected(true);
                // The liked list has no category row, so it is hidden and its sub-tab stays at
                // whatever the like tab's tag holds, 0 by default.
                categoryView.setVisibility(View.GONE);
                mXListView.setAdapter(mLikeAdapter);
                if (mLikeComments.size() == 0) {
                    requestData();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 0 means the publish tab is selected, 1 the liked tab.
     */
    private int getSuperSelectTab() {
        return publishTabText.isSelected() ? 0 : 1;
    }

    /**
     * Returns the sub-tab stored in the selected top tab's tag, or 0 (All) when no tag was set.
     * Example: publish selected with tag 2 gives 2; liked selected with no tag gives 0.
     */
    private int getSubSelectTab() {
        int select = 0;
        int superType = getSuperSelectTab();
        switch (superType) {
            case 0:
                Object object = publishTabText.getTag();
                if (object != null) {
                    select = (Integer) object;
                }
                break;
            case 1:
                object = likeTabText.getTag();
                if (object != null) {
                    select = (Integer) object;
                }
                break;
            default:
                break;
        }
        return select;
    }

    /**
     * 设置登录后的界面状态
     */
    private void setLoginViewState() {
        // When logged in, the title text starts hidden, and the scroll listener shows it once the
        // header scrolls away.
        if (!StringUtil.isNullOrEmpty(getTokenId())) {
            mEmptyView.setVisibility(View.GONE);
            rightText.setVisibility(View.VISIBLE);
            titleText.setVisibility(View.GONE);
        } else {
            // When logged out, the empty view covers the page and the title bar is forced opaque
            // with the app name.
            mEmptyView.setMode(3);
            mEmptyView.setVisibility(View.VISIBLE);
            mTitleLayout.setVisibility(View.VISIBLE);
            mTitleLayout.setBackgroundColor(getResources().getColor(R.color.title_bg));
            rightText.setVisibility(View.VISIBLE);
            titleText.setText(R.string.app_name);
        }
    }

    @Override
    public void onRefreshed(RefreshEventManager.RefreshType refreshType, Object object) {

        // The body touches views, so it is posted to the UI thread.
        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                switch (refreshType) {
                    // A login resets both counters, empties both lists and refreshes both adapters
                    // before requesting the visible tab, so no earlier user's topics remain.
                    case LOGIN:
                        mXListView.setSelection(0);
                        setLoginViewState();
                        reqestPersonalInfo();
                        mPublicPage = 1;
                        mLikePage = 1;
                        mPublishComments.clear();
                        mLikeComments.clear();
                        mPublishAdapter.notifyDataSetChanged();
                        mLikeAdapter.notifyDataSetChanged();
                        requestData();
                        break;
                    case LOGOUT:
                        // Clearing the profile stops the handler and onResume from reloading the
                        // old avatar.
                        mPersonalInfo = null;
                        Netroid.displayImage("", avatarPersonalIv, R.drawable.avatar_default, R.drawable.avatar_default);
                        setLoginViewState();
                        break;
                    case CHANGE_PERSONAL:
                        reqestPersonalInfo();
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
        // Unregisters the listener added in initView, so events stop reaching a destroyed view.
        RefreshEventManager.removeRefreshListener(this);
    }
}
