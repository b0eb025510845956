/*
 * Binds a list of TopicComment posts to list rows and handles the clicks inside those rows.
 * getView inflates or reuses a row, stores the row position as a tag on each clickable child, and
 * picks a layout from the post's show type: a plain post with a like button, a guess post (type 4)
 * with an inline number entry, a vote post (type 2), or a placeholder for show types above 4.
 * onClick reads the position tag back, looks up the post, and then opens another screen, shows the
 * report/delete popup, or sends a request through TopicManager or Netroid. Those request callbacks
 * update the same TopicComment object and then refresh the list or the row. Login state comes from
 * the current user's token in LikeAPP, and actions that need a login open the sign-in screen
 * instead.
 */
package com.yy.caishe.logic.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.duowan.mobile.netroid.Listener;
import com.duowan.mobile.netroid.image.NetworkImageView;
import com.yy.caishe.LikeAPP;
import com.yy.caishe.R;
import com.yy.caishe.common.Report;
import com.yy.caishe.common.share.CustomShareBoardActivity;
import com.yy.caishe.framework.ui.BaseDialog;
import com.yy.caishe.framework.view.VoteLayout;
import com.yy.caishe.framework.view.WithCleanEditText;
import com.yy.caishe.framework.view.imagepager.ImageShowActivity;
import com.yy.caishe.framework.view.widget.CircleImageView;
import com.yy.caishe.logic.SSThirdPlatform;
import com.yy.caishe.logic.StringImplRequest;
import com.yy.caishe.logic.TopicManager;
import com.yy.caishe.logic.model.BaseRequest;
import com.yy.caishe.logic.model.Comment;
import com.yy.caishe.logic.model.CommentShareWapperSupportSina;
import com.yy.caishe.logic.model.IMSession;
import com.yy.caishe.logic.model.PersonalInfo;
import com.yy.caishe.logic.model.TopicComment;
import com.yy.caishe.logic.netroid.Netroid;
import com.yy.caishe.ui.CommentActivity;
import com.yy.caishe.ui.GuessResultDiscussActivity;
import com.yy.caishe.ui.IMChatActivity;
import com.yy.caishe.ui.PersonalInfoActivity;
import com.yy.caishe.ui.SignLoginActivity;
import com.yy.caishe.ui.TopicDetailActivity;
import com.yy.caishe.utils.DateUtil;
import com.yy.caishe.utils.StringUtil;
import com.yy.caishe.utils.ToastManage;

import java.util.ArrayList;
import java.util.Date;

/**
 * The adapter is the click listener for the row buttons and for the popup's report and delete
 * items. Each such view must carry an Integer position tag, because onClick reads the position
 * from that tag.
 */
public class XiaGuangAdapter extends BaseAdapter implements View.OnClickListener {
    private String TAG = getClass().getSimpleName();
    private Context mContext;
    private ArrayList<TopicComment> mComments;
    /**
     * Background colours indexed by a post's template number. Only the two-argument constructor
     * loads them.
     */
    private  int [] colors;
    /**
     * When false, getView writes an empty floor label instead of the formatted floor number.
     */
    private  boolean showFloor = true;
    private PopupWindow mPopupWindow;
    /**
     * Read only when the popup is first built in showMoreTab, so changing it afterwards does not
     * change the delete item of an existing popup.
     */
    private boolean isAdmin = false;
    /**
     * When false, the topic title tag is hidden even for posts that carry a topic.
     */
    private boolean showTopic = true;
    /**
     * Default shared preferences, used only for the flag that shows the first-like dialog once.
     */
    private SharedPreferences preferences;
    /**
     * Like-count icons for the liked and not-liked states, prepared once in the constructor and
     * shared by every row.
     */
    private Drawable praiseHoverDrawble,praiseNormalDrawble;
    /**
     * Leaves the list and the colour, preference and drawable fields unset. With no list, getCount
     * reports zero rows and getItem returns null.
     */
    public XiaGuangAdapter(Context context) {
        this.mContext = context;
    }

    public XiaGuangAdapter(Context context, ArrayList<TopicComment> comments) {
        this.mContext = context;
        this.mComments = comments;
        // getView indexes this array with each post's template number, so every template number
        // must be below the array length.
        colors = context.getResources().getIntArray(R.array.array_textcolor_bg);
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Bounds are set here because setCompoundDrawables draws a drawable only within its own
        // bounds, and getView passes these drawables without resizing them.
        praiseHoverDrawble = mContext.getResources().getDrawable(R.drawable.praise_hover);
        praiseHoverDrawble.setBounds(0, 0, praiseHoverDrawble.getMinimumWidth(), praiseHoverDrawble.getMinimumHeight());
        praiseNormalDrawble = mContext.getResources().getDrawable(R.drawable.praise_gray);
        praiseNormalDrawble.setBounds(0, 0, praiseNormalDrawble.getMinimumWidth(), praiseNormalDrawble.getMinimumHeight());
    }
    /**
     * When true, getView hides the user header (avatar, name, time and floor) for every row.
     */
    private boolean noTile;
    public void noTitle(boolean b){
        this.noTile=b;
    }
    public void setShowFloor(boolean showFloor) {
        this.showFloor = showFloor;
    }

    public void setAdmin(boolean isAdmin) {
        this.isAdmin = isAdmin;
    }

    public void setShowTopic(boolean showTopic) {
        this.showTopic = showTopic;
    }


    @Override
    public int getCount() {
        return mComments == null ? 0 : mComments.size();
    }

    @Override
    public TopicComment getItem(int i) {
        return mComments == null ? null : mComments.get(i);
    }
    /**
     * Replaces the post at pos in the shared list, which must be a valid index. The call is
     * ignored when there is no list.
     */
    public void setItem(int pos,TopicComment topicComment){
        if(mComments!=null){
            mComments.set(pos,topicComment);
        }
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    /**
     * Reports empty both when no list was given and when the list has no entries.
     */
    @Override
    public boolean isEmpty() {
        return (mComments == null || mComments.size() == 0);
    }

    /**
     * Fills one row. The post's show type decides which blocks are visible, and the visibility of
     * every block is reset on each bind because recycled rows keep the state of the last post they
     * showed.
     */
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder = null;
        // On first inflation, the children are looked up once, the adapter is attached as their
        // click listener, and the holder is stored as the row's tag. A reused row skips all of
        // this.
        if (view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.list_item_xiaguang, null);
            viewHolder.headIv = (NetworkImageView) view.findViewById(R.id.userhead_iv);
            viewHolder.nameText = (TextView) view.findViewById(R.id.nick_name_text);
            viewHolder.timeText = (TextView) view.findViewById(R.id.time_text);
            viewHolder.floorText = (TextView) view.findViewById(R.id.floor_text);
            viewHolder.contentIv = (NetworkImageView) view.findViewById(R.id.msg_iv);
            viewHolder.contentText = (TextView) view.findViewById(R.id.content);
            viewHolder.templateText = (TextView) view.findViewById(R.id.template_text);
            viewHolder.tagText = (TextView) view.findViewById(R.id.tag_text);
            viewHolder.updataView = view.findViewById(R.id.updata_view);
            viewHolder.contentLayout=view.findViewById(R.id.content_layout);
            viewHolder.userLayout=view.findViewById(R.id.user_layout);
            viewHolder.imageLayout = view.findViewById(R.id.image_layout);
            // Lets long text scroll inside its own TextView instead of being cut off.
            viewHolder.contentText.setMovementMethod(ScrollingMovementMethod.getInstance());
            viewHolder.deleteIv = (TextView) view.findViewById(R.id.delete_iv);
            viewHolder.actionIv = (ImageView) view.findViewById(R.id.actionIv);
            viewHolder.prasieText = (TextView) view.findViewById(R.id.parise_text);
            viewHolder.guessEdit = (WithCleanEditText) view.findViewById(R.id.guessEdit);
            // Each entry field gets its own watcher once, so the two-decimal limit follows the
            // field when the row is reused.
            viewHolder.guessEdit.addTextChangedListener(new MyTextWatcher(viewHolder.guessEdit));
            viewHolder.racelist = (TextView) view.findViewById(R.id.racelist_btn);
            viewHolder.share = (TextView) view.findViewById(R.id.share_btn);
            viewHolder.moreIv = (ImageView) view.findViewById(R.id.more_iv);
            viewHolder.commentBtn = (TextView) view.findViewById(R.id.comment_btn);
            viewHolder.voteLayout = (VoteLayout) view.findViewById(R.id.voteLayout);
            viewHolder.commentView = view.findViewById(R.id.comment_layout);
            viewHolder.commentUserHeadIv = (NetworkImageView) view.findViewById(R.id.comment_userhead_iv);
            viewHolder.commentText = (TextView) view.findViewById(R.id.comment_text);
            viewHolder.commentView.setOnClickListener(this);
            viewHolder.guess = (LinearLayout) view.findViewById(R.id.guess);
            viewHolder.headIv.setOnClickListener(this);
            viewHolder.moreIv.setOnClickListener(this);
            viewHolder.racelist.setOnClickListener(this);
            viewHolder.deleteIv.setOnClickListener(this);
            viewHolder.actionIv.setOnClickListener(this);
            viewHolder.tagText.setOnClickListener(this);
            viewHolder.contentIv.setOnClickListener(this);
            viewHolder.share.setOnClickListener(this);
            viewHolder.commentBtn.setOnClickListener(this);
            view.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) view.getTag();
        }
        // Tags are rewritten on every bind because a recycled row may belong to a different
        // position. For example, a row first bound at position 3 and reused for position 10 now
        // carries 10, and onClick acts on post 10.
        Integer integer = new Integer(i);
        viewHolder.moreIv.setTag(integer);
        viewHolder.actionIv.setTag(integer);
        viewHolder.racelist.setTag(integer);
        viewHolder.tagText.setTag(integer);
        viewHolder.contentIv.setTag(integer);
        viewHolder.deleteIv.setTag(integer);
        viewHolder.headIv.setTag(integer);
        viewHolder.share.setTag(integer);
        // The share button also carries the avatar and content image views under two extra keys,
        // so onClick can pass the on-screen images to the share wrapper.
        viewHolder.share.setTag(R.id.tag_first, viewHolder.headIv);
        viewHolder.share.setTag(R.id.tag_second, viewHolder.contentIv);
        viewHolder.commentBtn.setTag(integer);
        viewHolder.voteLayout.setTag(integer);
        viewHolder.commentView.setTag(integer);
        TopicComment topicComment = getItem(i);
        int guessStatus = topicComment.getGuessStatus();
        // Show types above 4 display only the placeholder view and skip every other block.
        if(topicComment.getShowType()>4){
            viewHolder.updataView.setVisibility(View.VISIBLE);
            viewHolder.contentLayout.setVisibility(View.GONE);
            viewHolder.userLayout.setVisibility(View.GONE);
            viewHolder.imageLayout.setVisibility(View.GONE);
        }else{
            viewHolder.updataView.setVisibility(View.GONE);
            viewHolder.contentLayout.setVisibility(View.VISIBLE);
            viewHolder.userLayout.setVisibility(View.VISIBLE);
            viewHolder.imageLayout.setVisibility(View.VISIBLE);
            if(!noTile){
                view.findViewById(R.id.user_layout).setVisibility(View.VISIBLE);
                // The post's attached user info must be present, because its name and head image
                // are read directly.
                viewHolder.nameText.setText(topicComment.getAttachUserVO().getName());
                // The publish time is treated as epoch milliseconds and formatted relative to now
                // by DateUtil.
                viewHolder.timeText.setText(DateUtil.getFormatTimeByDate(mContext, new Date(topicComment.getPublishTime())));
                Netroid.displayImage(topicComment.getAttachUserVO().getHeadImage(), viewHolder.headIv, R.drawable.avatar_default, R.drawable.avatar_default);
                if (showFloor) {
                    // The floor number is placed into the topic_floor format string.
                    viewHolder.floorText.setText(String.format(mContext.getResources().getString(R.string.topic_floor), topicComment.getFloorNumber()));
                } else {
                    viewHolder.floorText.setText("");
                }
            }else{
                view.findViewById(R.id.user_layout).setVisibility(View.GONE);
            }

            // The delete icon shows only when the post's user id equals the signed-in user's id.
            if (getUserId().equals(topicComment.getUserId())) {
                viewHolder.deleteIv.setVisibility(View.VISIBLE);
            } else {
                viewHolder.deleteIv.setVisibility(View.GONE);
            }
            // A post with an image shows the image and a text line below it, and the text line is
            // hidden when the content is null or empty.
            if (!StringUtil.isNullOrEmpty(topicComment.getImageUrl())) {
                viewHolder.templateText.setVisibility(View.GONE);
                viewHolder.contentText.setVisibility(View.VISIBLE);
                viewHolder.contentIv.setVisibility(View.VISIBLE);
                if(!StringUtil.isNullOrEmpty(topicComment.getContent())){
                    viewHolder.contentText.setVisibility(View.VISIBLE);
                    viewHolder.contentText.setText(topicComment.getContent());
                }else{
                    viewHolder.contentText.setVisibility(View.GONE);
                    viewHolder.contentText.setText(topicComment.getContent());
                }
                Netroid.displayImage(topicComment.getImageUrl(), viewHolder.contentIv, R.drawable.default_img, R.drawable.default_img);
            } else {
                // A post without an image shows its content on a coloured block. The template
                // number picks the colour, so template 2 takes colors[2].
                int templateName = topicComment.getTemplateName();
                viewHolder.templateText.setBackgroundColor(colors[templateName]);
                viewHolder.templateText.setVisibility(View.VISIBLE);
                viewHolder.contentText.setVisibility(View.GONE);
                viewHolder.templateText.setText(topicComment.getContent());
                viewHolder.contentIv.setVisibility(View.GONE);
            }
            // The topic title tag shows only when the post has a cached topic and showTopic is
            // set.
            if(topicComment.getTopicCache() != null && showTopic){
                viewHolder.tagText.setVisibility(View.VISIBLE);
                viewHolder.tagText.setText(topicComment.getTopicCache().getTitle());
            }else{
                viewHolder.tagText.setVisibility(View.GONE);
            }
            viewHolder.prasieText.setText(String.valueOf(topicComment.getApproveCount()));
            // An attitude type of 0 marks a post the user has already liked. The icon switches to
            // the liked state and the action button changes to a chat icon, which onClick treats
            // as "open chat" instead of "like".
            if (topicComment.getAttitudeType() == 0) {
                viewHolder.prasieText.setCompoundDrawables(praiseHoverDrawble,null,null,null);
                viewHolder.actionIv.setImageResource(R.drawable.ic_chat);
            } else {
                viewHolder.prasieText.setCompoundDrawables(praiseNormalDrawble,null,null,null);
                viewHolder.actionIv.setImageResource(R.drawable.ic_praise);
            }
            // With zero comments, the button shows a label instead of the number 0.
            if (topicComment.getCommentCount() == 0) {
                viewHolder.commentBtn.setText(R.string.str_comment);
            } else {
                viewHolder.commentBtn.setText(String.valueOf(topicComment.getCommentCount()));
            }
            // A guess post replaces the like count with the number of participants and removes the
            // like icon. The vote block is always hidden for it.
            if (topicComment.getShowType() == 4) {  //竞猜
                viewHolder.voteLayout.setVisibility(View.GONE);
                viewHolder.prasieText.setVisibility(View.VISIBLE);
                viewHolder.prasieText.setCompoundDrawables(null, null, null, null);
                viewHolder.prasieText.setText((topicComment.getGuessCount()+"人参与"));
                // On the user's own guess post, the action button and entry row are hidden and
                // only the results button is shown.
                if (getUserId().equals(topicComment.getUserId())) { //如果是自己
                    viewHolder.actionIv.setVisibility(View.GONE);
                    viewHolder.guess.setVisibility(View.GONE);
                    viewHolder.racelist.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.actionIv.setVisibility(View.VISIBLE);
                    // A user who has already guessed gets the chat icon, the results button and
                    // the highlighted participant count.
                    if(topicComment.isGuess()){ //已参与
                    	viewHolder.actionIv.setImageResource(R.drawable.ic_chat);
                        viewHolder.guess.setVisibility(View.GONE);
                        viewHolder.racelist.setVisibility(View.VISIBLE);
                        viewHolder.prasieText.setTextColor(Color.parseColor("#fb6464"));
                    } else {  //未参与
	                    // Status 0 shows a question icon and no entry row. Status 1 shows the
	                    // confirm icon with the entry row open and focused, matching the two steps
	                    // handled in onClick.
	                    if(guessStatus == 0){ //未竞猜  显示问号
	                        viewHolder.actionIv.setImageResource(R.drawable.icon_ques);
	                        viewHolder.racelist.setVisibility(View.GONE);
	                        viewHolder.guess.setVisibility(View.GONE);
	                        viewHolder.prasieText.setTextColor(Color.GRAY);
	                    }else if(guessStatus == 1){ //竞猜中
	                        viewHolder.actionIv.setImageResource(R.drawable.icon_done);
	                        viewHolder.racelist.setVisibility(View.GONE);
	                        viewHolder.guess.setVisibility(View.VISIBLE);
	                        viewHolder.guessEdit.requestFocus();
	                        viewHolder.prasieText.setTextColor(Color.GRAY);
	                    }
                    }
                }
            } else if (topicComment.getShowType() == 2) {//投票
                viewHolder.guess.setVisibility(View.GONE);
                viewHolder.racelist.setVisibility(View.GONE);
                viewHolder.voteLayout.setVisibility(View.VISIBLE);
                viewHolder.actionIv.setVisibility(View.GONE);
                viewHolder.prasieText.setVisibility(View.GONE);
                viewHolder.voteLayout.setData(topicComment, viewHolder.actionIv);
            } else {
                viewHolder.guess.setVisibility(View.GONE);
                viewHolder.racelist.setVisibility(View.GONE);
                viewHolder.voteLayout.setVisibility(View.GONE);
                viewHolder.actionIv.setVisibility(View.VISIBLE);
                viewHolder.prasieText.setVisibility(View.VISIBLE);
            }
            // Only the first nested comment is previewed. The name and content are HTML-escaped
            // before being wrapped in the bold markup, so markup typed by users shows as literal
            // text; for example, a name "a<b" is displayed as "a<b".
            if (topicComment.getComments() != null && topicComment.getComments().size() > 0) {
                viewHolder.commentView.setVisibility(View.VISIBLE);
                Comment comment = topicComment.getComments().get(0);
                Netroid.displayImage(comment.getHeadImage(), viewHolder.commentUserHeadIv, R.drawable.avatar_default, R.drawable.avatar_default);
                viewHolder.commentText.setText(Html.fromHtml("<font color='#333333'><b>" + htmlText(comment.getUserName()) + "</b></font>" + "  " + htmlText(comment.getContent())));
            } else {
                viewHolder.commentView.setVisibility(View.GONE);
            }
        }
        return view;
    }

    /**
     * Reads the id of the user held by LikeAPP, so that user object must exist whenever a row is
     * bound.
     */
    private String getUserId() {
        return LikeAPP.getInstance().mUser.getUserId();
    }

    /**
     * String.valueOf turns a null argument into the text "null" before escaping, so a missing name
     * or content is shown as that word instead of failing.
     */
    private static String htmlText(String text) {
        return TextUtils.htmlEncode(String.valueOf(text));
    }

    /**
     * Items of the shared popup menu. They are set only once, when showMoreTab first builds the
     * popup.
     */
    TextView reportText, deleteText;
    /**
     * Builds the popup lazily on first use and reuses it afterwards. Each call only retags the
     * report and delete items with the chosen position, so their clicks in onClick act on that
     * post.
     */
    public void showMoreTab(int position) {
        if (mPopupWindow == null) {
            View contentView = LayoutInflater.from(mContext).inflate(R.layout.activity_topic_detail_menu, null);
            reportText = (TextView) contentView.findViewById(R.id.report_text);
            deleteText = (TextView) contentView.findViewById(R.id.delete_text);
            // The delete item is visible and clickable only if isAdmin was true when the popup was
            // first built.
            if (isAdmin) {
                deleteText.setVisibility(View.VISIBLE);
                deleteText.setOnClickListener(this);
            } else {
                deleteText.setVisibility(View.GONE);
            }
            contentView.findViewById(R.id.report_text).setOnClickListener(this);
            contentView.findViewById(R.id.cancel_text).setOnClickListener(new View.OnClickListener() {
                @Override

                public void onClick(View view) {

                    mPopupWindow.dismiss();

                }
            });
            // The popup is focusable and fills the screen. PopupWindow needs a background drawable
            // before outside touches and the back key can dismiss it, which is why an empty
            // BitmapDrawable is set.
            mPopupWindow = new PopupWindow(contentView, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, true);
            mPopupWindow.setFocusable(true);
            mPopupWindow.setTouchable(true);
            mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
            mPopupWindow.setOutsideTouchable(true);
            // Tapping the area of the menu layout outside its items closes the popup.
            contentView.setOnClickListener(new View.OnClickListener() {
                @Override 
                public void onClick(View view) {
                	mPopupWindow.dismiss();
                }

            });
        }
        reportText.setTag(position);
        deleteText.setTag(position);
        // Casts the context to Activity to reach the window's decor view, so the adapter must be
        // created with an Activity context.
        mPopupWindow.showAtLocation(((Activity) mContext).getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    /**
     * Views without a tag are ignored. Otherwise the tag is the row position set in getView or
     * showMoreTab, and the view id selects the action.
     */
    @Override
    public void onClick(final View view) {
        if(view.getTag() == null){
            return;
        }
        final int pos = (Integer) (view.getTag());
        switch (view.getId()) {
            // Fills the single shared share wrapper with this post and its on-screen avatar and
            // image, then opens the share panel. The row's avatar view must be a CircleImageView
            // for the cast to succeed.
            case R.id.share_btn:    //分享
                TopicComment tocComment = getItem(pos);
                if(tocComment != null){
                    cswss.setTopicComment(tocComment);
                    cswss.headCur = (CircleImageView) view.getTag(R.id.tag_first);
                    cswss.imageCur = (NetworkImageView) view.getTag(R.id.tag_second);
                    SSThirdPlatform.Share.setContentShareData(cswss);
                    CustomShareBoardActivity.openSharePanel(mContext);
                }else {
                    ToastManage.getInstance().toastLongTime("获取分享数据失败");
                }
                break;
            // Opens the author's profile with a PersonalInfo built only from the id, head image
            // and name carried by the post.
            case R.id.userhead_iv://点击头像查看用户详情
                TopicComment topicComment = getItem(pos);
                if (topicComment != null) {
                    PersonalInfo personalInfo = new PersonalInfo();
                    personalInfo.setUserId(topicComment.getUserId());
                    personalInfo.setHeadImage(topicComment.getAttachUserVO().getHeadImage());
                    personalInfo.setName(topicComment.getAttachUserVO().getName());
                    Intent intent = new Intent(mContext, PersonalInfoActivity.class);
                    intent.putExtra("com.yy.like@object", personalInfo);
                    mContext.startActivity(intent);
                }
                break;
            // Passes the whole post to the image viewer.
            case R.id.msg_iv:       //图片查看
                Intent intent = new Intent(mContext, ImageShowActivity.class);
                intent.putExtra("com.yy.like@object", getItem(pos));
                mContext.startActivity(intent);
                break;
            // Opens the topic detail screen with the post's cached topic.
            case R.id.tag_text:     //话题详情
                TopicComment t = getItem(pos);
                if (t != null) {
                    Intent intentTopic = new Intent(mContext, TopicDetailActivity.class);
                    intentTopic.putExtra("com.yy.like@object", t.getTopicCache());
                    mContext.startActivity(intentTopic);
                }
                break;
            case R.id.more_iv:      //文章举报菜单
                showMoreTab(pos);
                break;
            // Type 0 selects the delete message in the confirmation dialog, as opposed to the hide
            // message used from the popup.
            case R.id.delete_iv:    //删除自己的文章
                deleteTopicComment(getItem(pos), 0);
                break;
            // The same button drives three flows: the two-step guess on guess posts, the like on
            // normal posts, and opening chat once the post is already liked or guessed.
            case R.id.actionIv:     //点赞、竞猜
                final TopicComment comment = getItem(pos);
                final int status = comment.getGuessStatus();
                if(comment.getShowType() == 4){
                    // An empty token means no login, so the sign-in screen opens and nothing else
                    // happens.
                    final String tokenId = LikeAPP.getInstance().mUser.getTokenId();
                    if(tokenId.isEmpty()){
                        Intent intent0 = new Intent(mContext, SignLoginActivity.class);
                        mContext.startActivity(intent0);
                        return;
                    }
                    // Reaches the entry row through the action button's parent, so the row layout
                    // must keep the button inside a FrameLayout that also contains the guess row.
                    final FrameLayout parent = (FrameLayout) view.getParent();
                    final LinearLayout guess = (LinearLayout) parent.findViewById(R.id.guess);
                    final WithCleanEditText withCleanEditText = (WithCleanEditText) guess.findViewById(R.id.guessEdit);
                    // First tap on a guess post: the status becomes 1 in the model, so later
                    // rebinds keep the entry row open, and the field is cleared and focused.
                    if(status == 0){    //未竞猜
                        comment.setGuessStatus(1);
                        setItem(pos,comment);
                        guess.setVisibility(View.VISIBLE);
                        ((ImageView)view).setImageResource(R.drawable.icon_done);
                        if(withCleanEditText!=null) {
                            withCleanEditText.setText("");
                            withCleanEditText.requestFocus();
                        }
                    }else if(status == 1){  //竞猜中
                        if(withCleanEditText != null){
                            String num = withCleanEditText.getText().toString();
                            if(!num.isEmpty()){
                                final double value;
                                try {
                                    // MyTextWatcher already limits the text to two decimals, but
                                    // input such as "." or "-" still fails to parse and only shows
                                    // a toast.
                                    value = Double.parseDouble(num);
                                } catch (NumberFormatException e) {
                                    ToastManage.getInstance().toastLongTime("请输入");
                                    return;
                                }
                                // Accepted values run from 0 to 9999999 inclusive. Anything
                                // outside that range shows an explanatory dialog instead of
                                // sending a request.
                                if(value < 0 || value > 9999999){
                                    new BaseDialog.Builder(mContext)
                                            .setTitle(R.string.note)
                                            .setMessage(R.string.new_play_error)
                                            .setPositiveButton(R.string.see, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                }
                                            })
                                            .setNegativeButton(R.string.cancel, null)
                                            .show();
                                }else{
                                    // The price is formatted from a double, so 12.5 is sent as
                                    // "12.5" and 100 as "100.0", together with the token and
                                    // article id.
                                    String spec = String.format("https://guess.example/guess/guess.do?tokenId=%1$s&articleId=%2$s&price=%3$s",
                                            tokenId,comment.getArticleId(), value);
                                    // Only onSuccess is handled. A response whose status is not
                                    // "200" shows the server's message as a toast.
                                    Netroid.get().add(new StringImplRequest(spec, new Listener<BaseRequest>() {
                                        @Override
                                        public void onSuccess(BaseRequest baseRequest) {
                                            if(baseRequest.getStatus().equals("200")){
                                                // On success, the row's views are updated directly
                                                // instead of calling notifyDataSetChanged. The
                                                // participant label is found through the
                                                // RelativeLayout two levels above the action button.
                                                comment.setGuessCount(comment.getGuessCount() + 1);
                                                TextView prasieText = (TextView) ((RelativeLayout)parent.getParent()).findViewById(R.id.parise_text);
                                                prasieText.setCompoundDrawables(null,null,null,null);
                                                prasieText.setText(comment.getGuessCount() + "人参与");
                                                prasieText.setTextColor(Color.parseColor("#fb6464"));
                                                comment.setGuess(true);
                                                setItem(pos,comment);
                                                ((ImageView)view).setImageResource(R.drawable.ic_chat);
                                                guess.setVisibility(View.GONE);
                                                view.getRootView().findViewById(R.id.racelist_btn).setVisibility(View.VISIBLE);
                                                // After a successful guess, the results screen opens
                                                // with the updated post.
                                                Intent intent = new Intent(mContext, GuessResultDiscussActivity.class);
                                                intent.putExtra("com.yy.like@object", comment);
                                                mContext.startActivity(intent);
                                            }else{
                                                ToastManage.getInstance().toastLongTime(baseRequest.getMessage());
                                            }
                                        }
                                    }));
                                }
                            }else{
                                ToastManage.getInstance().toastLongTime("请输入");
                            }
                        }
                    }else if(comment.getGuessStatus() == 2){
                        startToChat(pos);
                    }
                } else {
                    // The like path also requires a login, checked here with a null-or-empty test
                    // on the token.
                    if (StringUtil.isNullOrEmpty(getTokenId())) {// 未登录
                        startLoginActivity();
                        return;
                    }
                    int type = 0;
                    // An already liked post (attitude 0) opens chat and sends no like request.
                    if (comment.getAttitudeType() == 0) {//已赞
                        startToChat(pos);
                        return;
                    } else {//未赞
                        type = 0;
                        // The first like on this device shows a one-time dialog. The flag is
                        // written at once with commit, so the dialog does not appear again even if
                        // the request fails.
                        if(preferences.getBoolean("APP_FRIST_PRAISE",true)){
                            new BaseDialog.Builder(mContext)
                                    .setMessage(R.string.app_frist_praise)
                                    .setIcon(R.drawable.doll_app_frist_praise)
                                    .setNegativeButton(R.string.get_out,null)
                                    .show();
                            preferences.edit().putBoolean("APP_FRIST_PRAISE",false).commit();
                        }
                    }
                    // On success the callback flips the post's attitude and adjusts the count,
                    // then rebinds every row. For example, attitude 1 with count 5 becomes
                    // attitude 0 with count 6. On failure a toast is shown and the post is
                    // unchanged.
                    TopicManager.getInstance().requestTopicPraise(getTokenId(),comment.getArticleId(),comment.getTopicId(), type, new TopicManager.TopicListener<Boolean>() {
                        @Override
                        public void onTopicListener(Boolean t, int code) {
                            if (t) {
                                if(comment.getAttitudeType() == 1){//点赞
                                    comment.setAttitudeType(0);
                                    comment.setApproveCount(comment.getApproveCount() + 1);
                                }else{//取消赞
                                    comment.setAttitudeType(1);
                                    comment.setApproveCount(comment.getApproveCount() - 1);
                                }
                                notifyDataSetChanged();
                            }else {
                                Toast.makeText(mContext,R.string.praise_failed,Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                    // Records the like event with the same type that was sent to the server; this
                    // runs right after the request is queued, without waiting for its result.
                    Report.dianzan(mContext,type);
                }
                break;
            case R.id.racelist_btn:     //竞猜详情
                // Opens the guess results screen for the tapped post.
                Intent intentResult = new Intent(mContext, GuessResultDiscussActivity.class);
                intentResult.putExtra("com.yy.like@object",getItem(pos));
                mContext.startActivity(intentResult);
                break;
            // Both the comment button and the nested comment preview open the comment screen, and
            // both require a login.
            case R.id.comment_btn:      //评论文章
            case R.id.comment_layout:   //评论文章
                startToComment(pos);
                break;
            // The popup's delete item uses type 1, so the dialog shows the hide message.
            case R.id.delete_text:      //举报菜单中的删除话题
                if (!isLogin()) {
                    startLoginActivity();
                    return;
                }
                deleteTopicComment(getItem(pos), 1);
                break;
            // The report request runs in the background while the popup closes immediately, and
            // the result is shown later as a toast.
            case R.id.report_text:      //举报文章
                if (!isLogin()) {
                    startLoginActivity();
                    return;
                }
                TopicComment t2 = getItem(pos);
                TopicManager.getInstance().requestReportTopic(getTokenId(),t2.getArticleId(), t2.getTopicId(), new TopicManager.TopicListener<Boolean>() {
                    @Override
                    public void onTopicListener(Boolean t, int code) {
                        if(t){
                            Toast.makeText(mContext,R.string.report_success,Toast.LENGTH_LONG).show();
                        }else{
                            Toast.makeText(mContext,R.string.report_failed,Toast.LENGTH_LONG).show();
                        }
                    }
                });
                mPopupWindow.dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * Opens the comment screen for the post, or the sign-in screen when there is no login.
     */
    private void startToComment(int pos) {
        if (!isLogin()) {
            startLoginActivity();
            return;
        }
        TopicComment item = getItem(pos);
        if (item != null) {
            Intent intent = new Intent(mContext, CommentActivity.class);
            intent.putExtra("com.yy.like@object", item);
            mContext.startActivity(intent);
        }
    }

    /**
     * Opens a chat with the post's author and attaches the post to the IMSession. The sign-in
     * screen opens instead when there is no login.
     */
    private void startToChat(int pos) {
        if (!isLogin()) {
            startLoginActivity();
            return;
        }
        TopicComment item = getItem(pos);
        if(item != null){
            Intent intent = new Intent(mContext,IMChatActivity.class);
            IMSession iMSession = new IMSession();
            iMSession.setUserId(item.getUserId());
            iMSession.setNickName(item.getAttachUserVO().getName());
            iMSession.setArticle(item);
            intent.putExtra("com.yy.like@object", iMSession);
            mContext.startActivity(intent);
        }
    }

    /**
     * Asks for confirmation before deleting. Login is checked again when the user confirms,
     * because the dialog can stay open for a while.
     */
    private void deleteTopicComment(final TopicComment t2, final int type) {
        new BaseDialog.Builder(mContext)
                .setMessage(type == 0 ? R.string.delete_acrticle : R.string.hidden_acrticle)
                .setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (!isLogin()) {
                            startLoginActivity();
                            return;
                        }
                        if(t2 != null){
                            TopicManager.getInstance().requestDeleteTopic(getTokenId(), t2, new TopicManager.TopicListener<TopicComment>() {
                                @Override
                                public void onTopicListener(TopicComment t, int code) {
                                    // Only result code 1 counts as deleted. The returned post is
                                    // removed from the list by object equality, and the list is
                                    // then redrawn.
                                    if(code == 1){
                                        mComments.remove(t);
                                        notifyDataSetChanged();
                                    }

                                }
                            });
                        }
                    }
                })
                .setNegativeButton(R.string.cancel,null)
                .show();
    }

    /**
     * A login means a non-null, non-empty token on LikeAPP's current user.
     */
    private boolean isLogin() {
        return !StringUtil.isNullOrEmpty(getTokenId());
    }

    private String getTokenId() {
        return LikeAPP.getInstance().mUser.getTokenId();
    }

    private void startLoginActivity() {
        Intent intent = new Intent(mContext, SignLoginActivity.class);
        mContext.startActivity(intent);
    }

    /**
     * Child views of one row, looked up once at inflation and reused on every later bind of that
     * row.
     */
    static class ViewHolder {
        NetworkImageView headIv;
        TextView nameText;
        TextView floorText;
        TextView timeText;
        NetworkImageView contentIv;
        TextView contentText;
        TextView templateText;
        TextView tagText;
        TextView deleteIv;
        ImageView actionIv;
        TextView prasieText;
        TextView racelist,share;
        LinearLayout guess;
        WithCleanEditText guessEdit;
        ImageView moreIv;
        TextView commentBtn;
        VoteLayout voteLayout;
        View commentView;
        NetworkImageView commentUserHeadIv;
        TextView commentText;
        View updataView,contentLayout,userLayout,imageLayout;
    }
    /**
     * One share wrapper reused for every share. Each share click overwrites its post and image
     * views before the panel opens.
     */
    private CommentShareWapperSupportSina cswss = new CommentShareWapperSupportSina();

    // Limits the guess input to two decimal places
    class MyTextWatcher implements TextWatcher {
        /**
         * The field this watcher writes the trimmed text back into.
         */
        WithCleanEditText withCleanEditText;

        public MyTextWatcher(WithCleanEditText withCleanEditText) {
            this.withCleanEditText = withCleanEditText;
        }

        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        /**
         * Cuts everything after two digits past the first dot. For example, "3.14159" has length 7
         * and the dot at index 1, and 7 - 1 = 6 > 3, so the text becomes "3.14" with the cursor
         * moved to the end. The setText call fires this method again, but then 4 - 1 = 3 and
         * nothing changes.
         */
        public void afterTextChanged(Editable s) {
            String content = s.toString();
            if (s != null && s.length() != 0) {
                int size = content.length();
                if (content.contains(".")) {
                    int index = content.indexOf(".");
                    if (size - index > 3) {
                        if(withCleanEditText != null){
                            withCleanEditText.setText(content.subSequence(0, index + 3));
                            withCleanEditText.setSelection(withCleanEditText.getText().toString().length());
                        }
                    }
                }
            }
        }
    }
}
