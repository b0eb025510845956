/*
 * Shows one topic's detail screen: a header with the topic's title, description, creator and an
 * optional activity block, above a paged list of comments. The topic arrives as an intent extra.
 * initView builds the header and adapter and asks for page 1. Each response either replaces or
 * extends the shared comment list, and page 1 also refreshes the header from the server's copy of
 * the topic. Follow, reply, share and link actions are dispatched by view id from the click
 * handlers. Refresh events from RefreshEventManager set a flag, and onResume turns that flag into
 * a delayed reload posted through the handler.
 */
package com.yy.caishe.ui;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.duowan.mobile.netroid.image.NetworkImageView;
import com.yy.caishe.LikeAPP;
import com.yy.caishe.R;
import com.yy.caishe.common.Const;
import com.yy.caishe.common.RefreshEventManager;
import com.yy.caishe.common.Report;
import com.yy.caishe.common.log.Logger;
import com.yy.caishe.common.share.CustomShareBoardActivity;
import com.yy.caishe.framework.ui.BaseActivity;
import com.yy.caishe.framework.ui.BaseDialog;
import com.yy.caishe.framework.view.widget.CircleTopicButton;
import com.yy.caishe.framework.view.widget.GlobalTipsTextView;
import com.yy.caishe.framework.view.xlistview.EmptyView;
import com.yy.caishe.framework.view.xlistview.LoadingView;
import com.yy.caishe.framework.view.xlistview.XListView;
import com.yy.caishe.logic.ImageTool;
import com.yy.caishe.logic.SSThirdPlatform;
import com.yy.caishe.logic.TopicManager;
import com.yy.caishe.logic.adapter.XiaGuangAdapter;
import com.yy.caishe.logic.model.Activities;
import com.yy.caishe.logic.model.AttachUserVO;
import com.yy.caishe.logic.model.Guide;
import com.yy.caishe.logic.model.PersonalInfo;
import com.yy.caishe.logic.model.Topic;
import com.yy.caishe.logic.model.TopicComment;
import com.yy.caishe.logic.model.TopicCommentList;
import com.yy.caishe.logic.model.TopicShareWapperSupportSina;
import com.yy.caishe.logic.netroid.Netroid;
import com.yy.caishe.utils.StringUtil;
import com.yy.caishe.utils.Util;

import java.util.ArrayList;

/**
 * The activity is its own click, long-click, refresh-event and list listener, so each button is
 * told apart by its view id inside onClick and onLongClick.
 */
public class TopicDetailActivity extends BaseActivity implements View.OnClickListener, View.OnLongClickListener,
        RefreshEventManager.RefreshEventListener, XListView.IXListViewListener {
    private final String TAG = this.getClass().getSimpleName();
    private CircleTopicButton mCreateTopicBtn;
    private Topic mTopic;
    private Activities mActivities;
    /**
     * This list is shared with the adapter and changed in place by requestData: it is cleared on
     * page 1 and appended to on later pages, so the adapter must be notified after every change.
     */
    private ArrayList<TopicComment> mTopicComments = new ArrayList<TopicComment>();
    private XiaGuangAdapter mAdapter;
    private XListView mXListView;
    private View mHeadView;
    private PopupWindow mPopupWindow;
    /**
     * Holds the last page that loaded successfully, so onLoadMore asks for the next one. For
     * example, once page 2 loads, a pull-up asks for 3; if that request fails, this stays 2 and
     * the next pull-up asks for 3 again.
     */
    private int mCurrentPage = 1; // 页码
    private EmptyView mEmptyView;
    private LoadingView mLoadingView;
    private GlobalTipsTextView globalTipsText;
    private TextView popFocusBtn;
    private PopupWindow selectPw;
    /**
     * onRefreshed sets this flag when another screen publishes or the login state changes.
     * onResume reads it, and it is cleared only when the delayed NEED_REFRESH message runs.
     */
    private boolean shouldRefresh = false;

    private View titleView;
    private TextView titleText;
    private TextView leftText;
    private TextView rightText;

//header
    private View topicLayout;
    private ImageView acCloseIv;
    //activities
    private NetworkImageView acIv;
    private TextView acTitleText ;
    private TextView acDescText;
    private TextView acLink1Text;
    private TextView acLink2Text;
    private View activitiesLayout;
    
    // 获取到消息通知更新内容
    private final int NEED_REFRESH = 0x01;
    
    /**
     * The handler is built while the activity is constructed on the main thread, so its messages
     * run where the list views may be touched.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case NEED_REFRESH:
                    Logger.e(TAG, "NEED_REFRESH:"+NEED_REFRESH);
                	// The flag is cleared only once the reload starts. If the activity is paused
                	// and resumed before the delay ends, the refresh is still pending.
                	mXListView.autoRefresh();
                	shouldRefresh= false;
                    break;

                case DISSMISS_TOPIC_POP:
                	// The isShowing check avoids dismissing a window that is already gone.
                	if(mPopupWindow != null && mPopupWindow.isShowing()){
                		mPopupWindow.dismiss();
                	}
                	break;
            }
        };
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_detail);
        // findView must run first, because initView and its helpers use the list, the title views
        // and the loading view it looks up.
        findView();
        initView();
        // 统计
        Report.chakanTopic(this);
    }

    private void findView() {
        titleView = findViewById(R.id.title_layout);
        titleText = (TextView) findViewById(R.id.title_text);
        leftText = (TextView) findViewById(R.id.left_text);
        rightText = (TextView) findViewById(R.id.right_text);
        mXListView = (XListView) findViewById(R.id.grallery);
        // With this listener, pull-down calls onRefresh and pull-up calls onLoadMore.
        mXListView.setXListViewListener(this);
        mXListView.setAutoLoadEnable(true);
        globalTipsText = (GlobalTipsTextView) findViewById(R.id.global_tips_text);
        mLoadingView = (LoadingView) findViewById(R.id.loading_view);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Image chain: camera or gallery, then crop, then filter, then PhotoReplyActivity. Each OK
        // result starts the next step, and any other result code ends the chain.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case ImageTool.REQUEST_CODE_CAMERA:
                    // The camera result is taken through ImageTool.processImage rather than from
                    // the data intent.
                    Uri uri = ImageTool.processImage(getContentResolver());
                    ImageTool.startCropActivity(this,uri,ImageTool.SIZE_CROP_LARGE);
                    break;
                case ImageTool.REQUEST_CODE_SELECT:
                    if(data != null)
                    	ImageTool.startCropActivity(this,data.getData(),ImageTool.SIZE_CROP_LARGE);
                    break;
                
				case ImageTool.REQUEST_CODE_CROP:
					// A null or empty crop path stops the chain before the filter step.
					String imgPath = data.getStringExtra("com.yy.like@image_out_path");
					Logger.e(TAG, "裁剪后:"+imgPath);
					if(!StringUtil.isNullOrEmpty(imgPath)){
						ImageTool.startBaiduFeather(this, imgPath);
					}
					break;
				case ImageTool.REQUEST_CODE_FILTER:
					String newImgPath = ImageTool.getPath(this, data);
					Logger.e(TAG, "滤镜后:"+newImgPath);
					if(!StringUtil.isNullOrEmpty(newImgPath)){
						// The last step hands the topic and the filtered image path to the photo
						// reply screen.
						Intent intent = new Intent(this,PhotoReplyActivity.class);
						intent.putExtra("com.yy.like@object",mTopic);
						intent.putExtra("imgPath", newImgPath);
						this.startActivity(intent);
					}
					break;
			}
        }
    }

    private void initView() {
    	// preferences must be set here because focusTopic reads it later.
    	preferences = PreferenceManager.getDefaultSharedPreferences(this); 
        // Without a topic nothing can be built or requested, so the activity finishes at once.
        mTopic = getIntent().getParcelableExtra("com.yy.like@object");
        if (mTopic != null) {
        initScrooled();
        titleText.setText(mTopic.getTitle());
        titleText.setOnClickListener(this);
        leftText.setVisibility(View.VISIBLE);
        rightText.setOnClickListener(this);
        leftText.setOnClickListener(this);
        mCreateTopicBtn = (CircleTopicButton) findViewById(R.id.create_topic_btn);
        // Publish type 2 shows the vote icon and every other type the camera icon, matching
        // onClick: 2 opens voting, 3 opens guessing, and the rest open the picker.
        if(mTopic.getPublishType() == 2){
    		mCreateTopicBtn.setImageResource(R.drawable.ic_vote);
    	}else{
    		mCreateTopicBtn.setImageResource(R.drawable.ic_camera);
    	}
        // addHeadTopicDesc must run before setViewBackground, because it assigns topicLayout,
        // which setViewBackground colors.
        addHeadTopicDesc();
        setViewBackground();
        mCreateTopicBtn.setOnClickListener(this);
        mCreateTopicBtn.setOnLongClickListener(this);
        mAdapter = new XiaGuangAdapter(this, mTopicComments);
        // Every row belongs to this topic, so the adapter is told not to repeat the topic on each
        // row.
        mAdapter.setShowTopic(false);
        mXListView.setAdapter(mAdapter);
        // The loading view stays up until the first response, whatever its outcome, because the
        // callback hides it first.
        showLoadingView();
        requestData(mCurrentPage);
        // The listener is registered only when a topic exists, and onDestroy removes it.
        RefreshEventManager.addRefreshListener(this);
        }else{
        	finish();
        }
    }
    
    /**
     * While list position 0 or 1 is first visible, the title bar is transparent and its text
     * hidden. From position 2 on it turns solid and slides in once. The GONE check stops the
     * animation from replaying on every scroll event.
     */
    private void initScrooled(){
    	mXListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// This reads the list's own first visible position rather than the
				// firstVisibleItem parameter.
				if (mXListView.getFirstVisiblePosition() < 2) {
					if (mAdapter != null) {
						titleView.setBackgroundColor(getResources().getColor(
								R.color.transparent));
						titleText.setVisibility(View.GONE);
					}
				} else if (titleText.getVisibility() == View.GONE) {
					titleView.setBackgroundColor(getResources().getColor(
							R.color.title_bg));
					titleText.setVisibility(View.VISIBLE);
					startAnimation(titleView);
				}
			}
		});
    }
    private void startAnimation(View view){
    	// The view is made visible before the up_in animation so the animation can be seen.
    	view.setVisibility(View.VISIBLE);
    	Animation animation =  AnimationUtils.loadAnimation(this, R.anim.up_in);
    	view.startAnimation(animation);
    }

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if(hasFocus){
			// The camera-or-gallery popup is rebuilt each time the window gains focus. The create
			// button shows it for publish types other than 2 and 3.
			selectPw = ImageTool.createSelectPW(this);
		}
	}

    public void setViewBackground(){
		// Only colors below 10 pick a row from Const.colorPalette, and its first entry is used.
		// For example, 3 colors both the button and the header with row 3. Larger values leave the
		// default backgrounds.
		int bgColor = mTopic.getBgColor();
		if (bgColor < 10)
		{
			mCreateTopicBtn.setBgColor(Color.parseColor(Const.colorPalette[bgColor][0]));
			topicLayout.setBackgroundColor(Color.parseColor(Const.colorPalette[bgColor][0]));
			// An alpha of 218 out of 255 leaves the header about 85% opaque.
			topicLayout.getBackground().setAlpha(218);
		}
    }
    
	private void addHeadTopicDesc() {
        // The header is inflated without a parent and then added to the list, so it scrolls with
        // the comments.
        mHeadView = LayoutInflater.from(this).inflate(R.layout.activity_topic_detail_head, null);
        topicLayout = mHeadView.findViewById(R.id.topic_layout);
        TextView titleText = ((TextView) mHeadView.findViewById(R.id.topic_title));
        TextView descText = ((TextView) mHeadView.findViewById(R.id.content_text));
        TextView createdText = ((TextView) mHeadView.findViewById(R.id.created_text));
        acIv = (NetworkImageView) mHeadView.findViewById(R.id.activities_iv);
        acCloseIv= (ImageView) mHeadView.findViewById(R.id.activities_close_iv);
        acTitleText = ((TextView) mHeadView.findViewById(R.id.activities_title_text));
        acDescText = ((TextView) mHeadView.findViewById(R.id.activities_desc_text));
        acLink1Text = ((TextView) mHeadView.findViewById(R.id.link1_text));
        acLink2Text = ((TextView) mHeadView.findViewById(R.id.link2_text));
        activitiesLayout = mHeadView.findViewById(R.id.activities_layout);
        // The close icon is the only activity control listened to here; the link texts get their
        // listener once an activity is shown.
        acCloseIv= (ImageView) mHeadView.findViewById(R.id.activities_close_iv);
        acCloseIv.setOnClickListener(this);
        titleText.setText(mTopic.getTitle());
        descText.setText(mTopic.getDescription());
        descText.setMovementMethod(ScrollingMovementMethod.getInstance());
        // The creator line is written again when page 1 returns a fresh topic.
        createdText.setText(String.format(getString(R.string.topic_created), mTopic.getAttachUserVO().getName()));
        mHeadView.findViewById(R.id.share_btn).setOnClickListener(this);
        mXListView.addHeaderView(mHeadView);
    }

    private void initFocus(Topic topic){
    	rightText.setVisibility(View.VISIBLE);
    	// Follow status 1 shows the followed label, and any other value shows the follow label.
    	if(topic.getFollowStatus() == 1){
    		rightText.setText(R.string.focus_on);
    	}else{
    		rightText.setText(R.string.focus);
    	}
    }
    
    public void showLoadingView() {
        if (null != mLoadingView) {
            mLoadingView.setVisibility(View.VISIBLE);
        }
    }

    public void dissLoadingView() {
        // The view is hidden only when visible, so repeated callbacks do no harm.
        if (null != mLoadingView && mLoadingView.getVisibility() == View.VISIBLE) {
            mLoadingView.setVisibility(View.GONE);
        }
    }

    private void requestData(final int pageNo) {
    	// In the callback, code 1 means success. Page 1 resets the list and updates the header
    	// from the returned topic. Every successful page then appends its comments and links them
    	// to the topic.
    	TopicManager.getInstance().requestTopicDetail(getTokenId(),mTopic.getTopicId(), pageNo, new TopicManager.TopicListener<TopicCommentList>() {
			@Override
			public void onTopicListener(TopicCommentList t, int code) {
				dissLoadingView();
				if (code == 1) {
					if(pageNo == 1) {
                    	// The list is cleared before appending, so a refresh replaces rows instead
                    	// of duplicating them.
                    	mTopicComments.clear();
                    	if(t.getTopic() != null){
	                    	mTopic = t.getTopic();
	                    	 ((TextView) mHeadView.findViewById(R.id.created_text)).setText(String.format(getString(R.string.topic_created), mTopic.getAttachUserVO().getName()));
	                    	 mActivities = t.getActivity();
	                    	 // If an activity is returned but its display flag is not 1, the block
	                    	 // keeps whatever visibility it already had.
	                    	 if(mActivities != null){
	                    		 if(mActivities.getIsDisplay() == 1){
		                    		 acTitleText.setText(mActivities.getName());
		                    		 acDescText.setText(mActivities.getDescription());
		                    		 if(!StringUtil.isNullOrEmpty(mActivities.getLink1Name())){
		                    			 acLink1Text.setVisibility(View.VISIBLE);
		                    			 acLink1Text.setText(mActivities.getLink1Name());
		                    		 }else{
		                    			 acLink1Text.setVisibility(View.GONE);
		                    		 }
		                    		 if(!StringUtil.isNullOrEmpty(mActivities.getLink2Name())){
		                    			 acLink2Text.setVisibility(View.VISIBLE);
		                    			 acLink2Text.setText(mActivities.getLink2Name());
		                    		 }else{
		                    			 acLink2Text.setVisibility(View.GONE);
		                    		 }
		                    		 acLink1Text.setOnClickListener(TopicDetailActivity.this);
		                    		 acLink2Text.setOnClickListener(TopicDetailActivity.this);
		                    		 Netroid.displayImage(t.getActivity().getImageUrl(), acIv, R.drawable.doll_default, R.drawable.doll_default);
		                    		 // INVISIBLE, unlike GONE, keeps the close icon's space in the
		                    		 // layout.
		                    		 if(mActivities.getIsClosable() == 1){
		                    			 acCloseIv.setVisibility(View.VISIBLE);
		                    		 }else{
		                    			 acCloseIv.setVisibility(View.INVISIBLE);
		                    		 }
		                    		 activitiesLayout.setVisibility(View.VISIBLE);
		                    	 }
	                    	 }else{
	                    		 activitiesLayout.setVisibility(View.GONE);
	                    	 }
	                         // 管理员
	                         if (getUserId_2().equals(mTopic.getAttachUserVO().getUserId())) {
	                             mAdapter.setAdmin(true);
	                         }
	                         initFocus(mTopic);
	                    }	
                    }
					// An empty page shows a tip, but mCurrentPage still moves to pageNo. For
					// example, if page 3 comes back empty, the next pull-up asks for 4.
					if(t.getList().size() == 0){
						globalTipsText.showTips(R.string.global_tpis_refresh);
					}
					mCurrentPage = pageNo;
                    mTopicComments.addAll(t.getList());
                    // Every row, earlier pages included, is stamped with the newest topic, so
                    // after a page-1 reload all rows share one topic object.
                    for(TopicComment comment : mTopicComments){
                    	comment.setTopicCache(mTopic);
                    }
                    // Success stops the refresh header with a delay and failure stops it at once.
                    // The load-more footer is stopped in both cases below.
                    mXListView.stopRefreshDelayed();
				}else{
					globalTipsText.showError(R.string.request_failed);
					mXListView.stopRefresh();
				}
				mXListView.stopLoadMore();
                mAdapter.notifyDataSetChanged();
			}
    	});
    }

    
    /**
     * Dialog id passed to showDialog. The activity creates a managed dialog once per id, so the
     * preference write in onCreateDialog happens only on that first creation.
     */
    private final int FRIST_FOCUS_DIALOG = 1000;
	private final int DISSMISS_TOPIC_POP = 1001;
	private SharedPreferences preferences;
    @Override
    protected Dialog onCreateDialog(int id) {
    	Dialog dialog = null;
        switch (id) {
            case FRIST_FOCUS_DIALOG://应用第一次关注小广播
                dialog = new BaseDialog.Builder(this).setMessage(R.string.app_frist_focus_topic)
                                                     .setIcon(R.drawable.doll_app_frist_focus)
                                                     .setNegativeButton(R.string.get_out, null).create();
                // Writing false here means the first-follow tip is not shown again once its dialog
                // has been created.
                preferences.edit().putBoolean("APP_FRIST_FCUSE", false).commit();
                break;
        }
        return dialog;
    }
    
    private void focusTopic(){
    	if(!super.isLogin()){
        	// A guest is sent to sign in, and no follow request is made.
        	Intent intent = new Intent(this,SignLoginActivity.class);
        	startActivity(intent);
        }else if(mTopic.getFollowStatus() == 0){//未关注
        	// This defaults to true, so the tip shows until onCreateDialog stores false.
        	boolean isFocus = preferences.getBoolean("APP_FRIST_FCUSE", true);
        	if(isFocus){
        		showDialog(FRIST_FOCUS_DIALOG);
        	}
        	// The follow request goes out whether or not the tip is shown. The labels change only
        	// when the callback reports true.
        	TopicManager.getInstance().requestAddFocusTopic(super.getTokenId(), mTopic.getTopicId(), new TopicManager.TopicListener<Boolean>() {
        		@Override
				public void onTopicListener(Boolean t, int code) {
					if(t){
						rightText.setText(R.string.focus_on);
						// The local status is updated so that the next tap unfollows.
						mTopic.setFollowStatus(1);
						if(popFocusBtn != null){
							popFocusBtn.setText(R.string.focus_on);
						}
					}else{
						Toast.makeText(TopicDetailActivity.this, R.string.focus_failed,Toast.LENGTH_LONG).show();
					}
				}
			});

        }else{
        	TopicManager.getInstance().requestRemoveFocusTopic(super.getTokenId(), mTopic.getTopicId(), new TopicManager.TopicListener<Boolean>() {
        		@Override
				public void onTopicListener(Boolean t, int code) {
					if(t){
						// Resetting to 0 sends the next tap back into the follow branch.
						mTopic.setFollowStatus(0);
						rightText.setText(R.string.focus);
						if(popFocusBtn != null){
							popFocusBtn.setText(R.string.focus);
						}
					}else{
						Toast.makeText(TopicDetailActivity.this, R.string.focus_cancel_failed,Toast.LENGTH_LONG).show();
					}
				}
			});
        }
    }

    @Override
    public String getTokenId() {
        // The token is read from the app's current user on every call, so a login or logout is
        // picked up without rebuilding this screen.
        return LikeAPP.getInstance().mUser.getTokenId();
    }

    public String getUserId_2() {
        return LikeAPP.getInstance().mUser.getUserId();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_text:
                finish();
                break;

            case R.id.title_text:
                // Tapping the title scrolls the list back to the top.
                mXListView.setSelection(0);
                break;
            
            case R.id.create_topic_btn:
                if (super.isLogin()) {
                	if(mTopic.getPublishType() == 3){
                		Intent intent = new Intent(this, GuessPhotoReplyActivity.class);
                		intent.putExtra("com.yy.like@object", mTopic);
                		startActivity(intent);
                	}else if(mTopic.getPublishType() == 2){
                		Intent intent = new Intent(this, VotePhotoReplyActivity.class);
                		intent.putExtra("com.yy.like@object", mTopic);
                		startActivity(intent);
                	}else{
                		// Other publish types open the picker at the bottom of the screen, and its
                		// result comes back through onActivityResult.
                		selectPw.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
                	}
                } else {
                    Intent intent2 = new Intent(this, SignLoginActivity.class);
                    startActivity(intent2);
                }
                break;
                
            case R.id.head_iv:
            	// A profile is built from the topic creator's id, head image and name. Nothing
            	// opens when the topic has no creator.
            	AttachUserVO attachUserVO = mTopic.getAttachUserVO();
            	if(attachUserVO != null){
            		PersonalInfo personalInfo = new PersonalInfo();
            		personalInfo.setUserId(attachUserVO.getUserId());
            		personalInfo.setHeadImage(attachUserVO.getHeadImage());
            		personalInfo.setName(attachUserVO.getName());
            		Intent intent = new Intent(this, PersonalInfoActivity.class);
            		intent.putExtra("com.yy.like@object", personalInfo);
            		startActivity(intent);
            	}
            	break;
            	
            case R.id.focus_btn:
                focusTopic();
                break;
            
            case R.id.share_btn:
            	TopicShareWapperSupportSina tswss = new TopicShareWapperSupportSina(mTopic);
            	// The share data is stored before the panel opens, so the panel can find it.
            	SSThirdPlatform.Share.setTopicShareData(tswss);
            	CustomShareBoardActivity.openSharePanel(this);
            	break;
            	
            case R.id.activities_close_iv:
            	// This hides the block only on the current screen; a page-1 reload with display
            	// flag 1 shows it again.
            	activitiesLayout.setVisibility(View.GONE);
            	break;
            	
            case R.id.link2_text:
            	if(mActivities != null)
            	startLinkBrowse(mActivities.getLink2());
            	break;
            	
            case R.id.link1_text:
            		if(mActivities != null)
                	startLinkBrowse(mActivities.getLink1());
                	break;
            case R.id.right_text:
            	focusTopic();
            	break;
        }
    }
    
    private void startToLogin(){
    	Intent intent = new Intent(this,SignLoginActivity.class);
    	startActivity(intent);
    }
    
    private void startLinkBrowse(String linkUrl) {
        // An activity that needs login sends a guest to sign in instead of opening the link.
        if (mActivities.getIsNeedLogin() == 1 && !isLogin()) {
        	startToLogin();
        	return;
        } 
    	Guide guide = new Guide();
        guide.setLinkUrl(linkUrl);
        Intent intent = new Intent(this, GuideWebActivity.class);
        intent.putExtra("com.yy.like@object", guide);
        startActivity(intent);
    }

    @Override
    public boolean onLongClick(View v) {
        switch (v.getId()) {
            case R.id.create_topic_btn:
                if (super.isLogin()) {
                    // A long press posts a text reply only for types other than 2 and 3. For those
                    // two it returns false, so the press is not consumed.
                    if(mTopic.getPublishType() != 3 &&mTopic.getPublishType() != 2 ){
						// 统计
						Report.fabuText(this);
						Intent intent = new Intent(this, TextReplyActivity.class);
	                    intent.putExtra("com.yy.like@object", mTopic);
	                    startActivity(intent);
	                    return true;
                    }
                } else {
                    Intent intent = new Intent(this, SignLoginActivity.class);
                    startActivity(intent);
                    return true;
                }
                break;
        }
        return false;
    }

    @Override
    public void onRefresh() {
    	// The refresh-time label is updated before the request goes out.
    	mXListView.setRefreshTime(Util.getRefreshTime(this));
        // Requesting page 1 makes the callback replace the list; mCurrentPage moves only on
        // success.
        requestData(1);
    }

    @Override
    public void onLoadMore() {
        // For example, with mCurrentPage at 2 this asks for page 3; the callback moves the counter
        // only on success.
        requestData(mCurrentPage + 1);
    }

    @Override
    public void onRefreshed(RefreshEventManager.RefreshType refreshType, Object object) {
        // All three handled types only set the flag, so the reload waits for onResume, when this
        // screen is back in front.
        switch (refreshType) {
            case PUBLISH_TOPIC:
                shouldRefresh = true;
                break;
            case LOGIN:
                shouldRefresh = true;
                break;
            case LOGOUT:
            	
                shouldRefresh = true;
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    	if (shouldRefresh) {
            // The reload starts 1500 ms after resuming, through NEED_REFRESH.
            mHandler.sendEmptyMessageDelayed(NEED_REFRESH, 1500);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here stops the manager from calling back into an activity that has been
        // destroyed.
        RefreshEventManager.removeRefreshListener(this);
    }
}
