/*
 * Shows another user's profile page: a header with avatar, name, counts and join date above a
 * paged list of that user's published topics, filtered by three tabs. The user arrives as a
 * PersonalInfo extra, and initView starts two independent requests, one for the first topic page
 * and one for fresh profile details. Topic pages come back through onTopicListener, which replaces
 * or extends mComments depending on mCurrentPage; pull-to-refresh, load-more and tab taps all set
 * that page before calling requestData. A scroll listener shows the title bar once the header
 * scrolls away, and the chat button opens a conversation with the shown user.
 */
package com.yy.caishe.ui;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.TextView;
import android.widget.Toast;

import com.yy.caishe.LikeAPP;
import com.yy.caishe.R;
import com.yy.caishe.common.Report;
import com.yy.caishe.framework.ui.BaseActivity;
import com.yy.caishe.framework.view.widget.CircleImageView;
import com.yy.caishe.framework.view.xlistview.LoadingView;
import com.yy.caishe.framework.view.xlistview.XListView;
import com.yy.caishe.logic.IMManager;
import com.yy.caishe.logic.TopicManager;
import com.yy.caishe.logic.adapter.XiaGuangAdapter;
import com.yy.caishe.logic.model.AttachUserVO;
import com.yy.caishe.logic.model.IMSession;
import com.yy.caishe.logic.model.PersonalInfo;
import com.yy.caishe.logic.model.TopicComment;
import com.yy.caishe.logic.model.TopicCommentList;
import com.yy.caishe.logic.netroid.Netroid;
import com.yy.caishe.utils.DateUtil;
import com.yy.caishe.utils.Util;

import java.util.ArrayList;
import java.util.Date;

public class PersonalInfoActivity extends BaseActivity implements View.OnClickListener,
        XListView.IXListViewListener, TopicManager.TopicListener<TopicCommentList> {
    /**
     * Page number sent with the next request; a reply that arrives while this is 1 replaces the
     * list, and any other value makes it append.
     */
    public int mCurrentPage = 1;
    public XListView mXListView;
    public LoadingView mLoadingView;
    private PersonalInfo mPersonalInfo;
    /**
     * Author record built from the profile and set on every listed comment, so each item carries
     * this user's id, name and avatar.
     */
    private AttachUserVO mAttachUserVO;
    private CircleImageView avatarPersonalIv;
    public TextView mAllText, mImageText, mVoteText;
    private View mHeadView;
    private TextView nameText;
    private TextView startedCountText;
    private TextView likedCountText;
    private TextView timeText;
    private XiaGuangAdapter mAdapter;
    private ArrayList<TopicComment> mComments = new ArrayList<TopicComment>();
    private TextView titleText, leftText, rightText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personalinfo);
        findView();
        initView();
        Report.otherPage(this);
    }

    private void findView() {
        mXListView = (XListView) findViewById(R.id.mListView);
        mLoadingView = (LoadingView) findViewById(R.id.loading_view);
        // Inflated with no parent because it is added to the list as a header view in initView
        // rather than being part of the activity layout.
        mHeadView = LayoutInflater.from(this).inflate(R.layout.title_my_page, null);
        titleText = (TextView) findViewById(R.id.title_text);
        leftText = (TextView) findViewById(R.id.left_text);
        rightText = (TextView) findViewById(R.id.right_text);
        mHeadView.findViewById(R.id.stv).setVisibility(View.GONE);
        mAllText = (TextView) mHeadView.findViewById(R.id.all_text);
        mImageText = (TextView) mHeadView.findViewById(R.id.image_text);
        mVoteText = (TextView) mHeadView.findViewById(R.id.vote_text);
        OnTabClickListener listener = new OnTabClickListener();
        mAllText.setOnClickListener(listener);
        mImageText.setOnClickListener(listener);
        mVoteText.setOnClickListener(listener);
        mAllText.setSelected(true);
        // setCompoundDrawables draws nothing without bounds, so the icon is first sized to its own
        // minimum width and height.
        Drawable rightDrawable = getResources().getDrawable(R.drawable.topic_chat);
        rightDrawable.setBounds(0, 0, rightDrawable.getMinimumWidth(), rightDrawable.getMinimumHeight());
        rightText.setCompoundDrawables(null, null, rightDrawable, null);

        avatarPersonalIv = (CircleImageView) mHeadView.findViewById(R.id.avatar);
        nameText = (TextView) mHeadView.findViewById(R.id.name);
        timeText = (TextView) mHeadView.findViewById(R.id.time);
        startedCountText = (TextView) mHeadView.findViewById(R.id.started);
        likedCountText = (TextView) mHeadView.findViewById(R.id.liked);
    }

    private void initView() {
        // Without the profile extra there is no user id to request, so the screen closes at once.
        mPersonalInfo = getIntent().getParcelableExtra(
                "com.yy.like@object");
        if (mPersonalInfo == null) {
            finish();
            return;
        }
        titleText.setCompoundDrawables(null, null, null, null);
        titleText.setText(mPersonalInfo.getName());
        titleText.setOnClickListener(this);
        leftText.setVisibility(View.VISIBLE);
        rightText.setVisibility(View.VISIBLE);
        rightText.setOnClickListener(this);
        leftText.setOnClickListener(this);
        mAttachUserVO = new AttachUserVO();
        mAttachUserVO.setUserId(mPersonalInfo.getUserId());
        mAttachUserVO.setName(mPersonalInfo.getName());
        mAttachUserVO.setHeadImage(mPersonalInfo.getHeadImage());

        // The header is added before setAdapter so that the list wraps the adapter together with
        // it.
        mXListView.addHeaderView(mHeadView);

        mXListView.setPullLoadEnable(true);
        mXListView.setPullRefreshEnable(true);
        mXListView.setXListViewListener(this);
        mXListView.setAutoLoadEnable(true);

        mAdapter = new XiaGuangAdapter(this, mComments);
        mAdapter.noTitle(true);
        mXListView.setAdapter(mAdapter);
        // The loading view stays up until the first topic reply arrives, whatever its result code.
        showLoadingView();
        requestData(mCurrentPage);
        reqestPersonalInfo();
        initScrooled();
    }

    /**
     * Filter sent with each topic request; 0, 1 and 2 match the all_text, image_text and vote_text
     * tabs, as in the cases of selectTab.
     */
    private int selectType = 0;

    /**
     * Marks one tab as selected and records its filter but does not request data, so callers
     * follow it with requestData. A type outside 0 to 2 still becomes the filter but leaves the
     * tab highlights unchanged.
     */
    public void selectTab(int type) {
        onTabChanged(type);
        // Every tab tap, the current tab's included, restarts paging at page 1, so the next reply
        // replaces the list's items.
        mCurrentPage = 1;
        selectType = type;
        switch (type) {
            case 0:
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
        }
    }

    private void onTabChanged(int type) {

    }

    private void initScrooled() {
        mXListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // While position 0 or 1 is the first visible row, the profile header is still in
                // view, so the title bar stays transparent and untitled over it.
                if (mXListView.getFirstVisiblePosition() < 2) {
                    findViewById(R.id.title_layout).setBackgroundColor(
                            getResources().getColor(R.color.transparent));
                    titleText.setVisibility(View.GONE);
                } else if (titleText.getVisibility() == View.GONE) {
                    findViewById(R.id.title_layout).setBackgroundColor(
                            getResources().getColor(R.color.title_bg));
                    titleText.setVisibility(View.VISIBLE);
                    startAnimation(findViewById(R.id.title_layout));
                }
            }
        });

    }

    private void startAnimation(View view) {
        view.setVisibility(View.VISIBLE);
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.up_in);
        view.startAnimation(animation);
    }

    public void requestData(int page) {
        // Sends the logged-in user's token with the viewed user's id, the page and the tab filter;
        // the reply arrives in onTopicListener.
        TopicManager.getInstance().requetsMinePublishTopic(
                LikeAPP.getInstance().mUser.getTokenId(), mPersonalInfo.getUserId(),
                page, selectType, this);
    }

    private void reqestPersonalInfo() {
        IMManager.getInstance(this).requestPersonalInfo(
                mPersonalInfo.getUserId(), new IMManager.IMListener<PersonalInfo>() {

                    @Override
                    public void onIMListener(PersonalInfo t, int code) {
                        // Only code 1 updates the header; any other code leaves it as it was.
                        if (code == 1) {
                            // The fresh record replaces the one from the intent, so the chat
                            // button afterwards uses the returned id, name and avatar.
                            mPersonalInfo = t;
                            nameText.setText(t.getName());
                            startedCountText.setText(getResources().getString(R.string.pub_topic)
                                    + t.getPubTopicCount());
                            likedCountText.setText(getResources().getString(R.string.pub_article)
                                    + t.getPubArticleCount());
                            // A create time of "0" leaves the join date blank; any other value is
                            // read as epoch milliseconds, formatted with DateUtil.Y_M_D and
                            // followed by the come_in text.
                            if (!t.getCreateTime().equals("0")) {
                                timeText.setText(DateUtil.Y_M_D.format(new Date(Long.parseLong(t
                                        .getCreateTime())))
                                        + getResources().getString(R.string.come_in));
                            }
                            Netroid.displayImage(mPersonalInfo.getHeadImage(), avatarPersonalIv,
                                    R.drawable.avatar_default, R.drawable.avatar_default);
                        }
                    }
                });

    }

    @Override
    public void onRefresh() {
        mXListView.setRefreshTime(Util.getRefreshTime(this));
        // Resetting to page 1 makes the reply clear the current items before adding the new ones.
        mCurrentPage = 1;
        requestData(mCurrentPage);
    }

    @Override
    public void onLoadMore() {
        // Load-more asks for the next page, e.g. page 3 after pages 1 and 2 are shown, and its
        // items are appended.
        mCurrentPage += 1;
        requestData(mCurrentPage);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_text:
                finish();
                break;
            case R.id.title_text:
                // Tapping the title scrolls back to the top of the list.
                mXListView.setSelection(0);
                break;
            case R.id.right_text:
                // Compares the logged-in user's id with the profile's: the same id only shows a
                // toast, while any other user gets an IMSession with their id, name and avatar,
                // passed to IMChatActivity under the same object extra key this screen reads.
                if (mPersonalInfo != null) {
                    if (LikeAPP.getInstance().mUser.getUserId().equals(mPersonalInfo.getUserId())) {
                        Toast.makeText(this, R.string.dont_chat_self, Toast.LENGTH_LONG).show();
                    } else {
                        IMSession session = new IMSession();
                        session.setUserId(mPersonalInfo.getUserId());
                        session.setNickName(mPersonalInfo.getName());
                        session.setLeftHeadImg(mPersonalInfo.getHeadImage());
                        final Intent intent = new Intent(this, IMChatActivity.class);
                        intent.putExtra("com.yy.like@object", session);
                        startActivity(intent);
                    }
                }
                break;
            default:
                break;
        }
    }

    public void showLoadingView() {
        if (mLoadingView != null) {
            mLoadingView.setVisibility(View.VISIBLE);
        }
    }

    public void dissLoadingView() {
        // Called on every topic reply; it changes the view only while it is still showing.
        if (mLoadingView != null && mLoadingView.getVisibility() == View.VISIBLE) {
            mLoadingView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onTopicListener(TopicCommentList t, int code) {
        // The loading view and both list indicators are stopped on every reply, failed ones
        // included, so a failed load does not leave them running.
        dissLoadingView();
        mXListView.stopRefreshDelayed();
        mXListView.stopLoadMore();
        if (code == 1) {
            // mCurrentPage is read when the reply arrives; on page 1 the old items are dropped, so
            // a refresh or tab switch shows only the new result.
            if (mCurrentPage == 1) {
                mComments.clear();
            }

            mComments.addAll(t.getList());
            // The author is set on all items, not just the new ones, since every item on this
            // screen belongs to the same user.
            for (TopicComment comment : mComments) {
                comment.setAttachUserVO(mAttachUserVO);
            }
            mAdapter.notifyDataSetChanged();
        }
    }

    class OnTabClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Each tab resets paging through selectTab and then asks for page 1 with the new
            // filter.
            switch (v.getId()) {
                case R.id.all_text:
                    selectTab(0);
                    requestData(mCurrentPage);
                    break;
                case R.id.image_text:
                    selectTab(1);
                    requestData(mCurrentPage);
                    break;
                case R.id.vote_text:
                    selectTab(2);
                    requestData(mCurrentPage);
                    break;
            }
        }
    }
}
