/*
 * Builds a detached view tree that renders a topic or a comment as a card for sharing to Sina,
 * inflated through the application context rather than an activity. Each public constructor picks
 * a layout, fills it from the wrapper's model and bitmaps, and stores the root in rootView.
 * Callers then size the card with getWidth, which is the full screen width, and getHeight, which
 * is the summed height of the root's children.
 */
package com.yy.caishe.common.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.yy.caishe.LikeAPP;
import com.yy.caishe.R;
import com.yy.caishe.framework.view.VoteLayout;
import com.yy.caishe.framework.view.widget.CircleImageView;
import com.yy.caishe.logic.model.AttachUserVO;
import com.yy.caishe.logic.model.CommentShareWapperSupportSina;
import com.yy.caishe.logic.model.Topic;
import com.yy.caishe.logic.model.TopicComment;
import com.yy.caishe.logic.model.TopicShareWapperSupportSina;
import com.yy.caishe.utils.StringUtil;

public class SinaShareView {

	String TAG = SinaShareView.class.getSimpleName();
	Context mContext = LikeAPP.getInstance();
	public DisplayMetrics displaysMetrics = LikeAPP.getInstance().getResources().getDisplayMetrics();
	LayoutInflater mLayoutInflater = (LayoutInflater) LikeAPP.getInstance().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	
	/**
	 * Every public constructor assigns this, and getHeight reads it.
	 */
	public ViewGroup rootView;
	
	private SinaShareView() {
		
	}
	
	public int getWidth(){
		return displaysMetrics.widthPixels;
	}
	
	/**
	 * Measures each direct child with UNSPECIFIED specs, so the size 0 is ignored and each child
	 * takes its natural size, then adds the heights. Children 100, 40 and 200 px tall give 340,
	 * and the root's padding and the children's margins are not counted.
	 */
	public int getHeight(){
		int com_width = 0;
		int com_height = 0;
		int h = 0;
		int childCount = rootView.getChildCount();
		for (int i = 0; i < childCount;i++) {
			View childView = rootView.getChildAt(i);
			int childWidthSpec = View.MeasureSpec.makeMeasureSpec(com_width, View.MeasureSpec.UNSPECIFIED);
			int childHeightSpec = View.MeasureSpec.makeMeasureSpec(com_height, View.MeasureSpec.UNSPECIFIED);
			childView.measure(childWidthSpec, childHeightSpec);
			h += childView.getMeasuredHeight();
		}
		return h;
	}
	
	public SinaShareView(TopicShareWapperSupportSina topicShare) {
		this();
		
		Topic topic = topicShare.mTopic;
		
		// With a null parent, the root's layout params from the XML are not applied.
		rootView = (ViewGroup) mLayoutInflater.inflate(R.layout.sina_topic_share_view, null);
		
		 final TextView title = (TextView) rootView.findViewById(R.id.title);
		 final TextView nike = (TextView) rootView.findViewById(R.id.nike);
		 final ImageView topicPic = (ImageView) rootView.findViewById(R.id.topicPic);
		 final TextView content = (TextView) rootView.findViewById(R.id.content);
		 content.setMovementMethod(ScrollingMovementMethod.getInstance());
		 
		 title.setText(topic.getTitle());
		 AttachUserVO attachUserVO = topic.getAttachUserVO();
		 // The poster line is set only when the topic has an attached user; otherwise the layout's
		 // default text stays.
		 if(attachUserVO != null)nike.setText("楼主：" + attachUserVO.getName());
		 content.setText(topic.getDescription());
		 
		 // Without a topic bitmap, the card shows the bundled default picture.
		 Bitmap bitmap = topicShare.getImageBitmap();
		 if(bitmap != null)
			 topicPic.setImageBitmap(bitmap);
		 else
			 topicPic.setImageResource(R.drawable.doll_default);
		 
		 // Requests a garbage collection, which the runtime may ignore.
		 System.gc();
	}
	
	public SinaShareView(CommentShareWapperSupportSina commentShare) {
		this();
		TopicComment topicComment = commentShare.topicComment;
		
		Topic topic = topicComment.getTopicCache();
		// Show type 2 selects the vote card with a VoteLayout; every other value uses the content
		// card with the author's avatar.
		if(topicComment.getShowType() == 2) {
			rootView = (ViewGroup) mLayoutInflater.inflate(R.layout.sina_vote_share_view, null);
			
			 final TextView title = (TextView) rootView.findViewById(R.id.title);
			 final TextView nike = (TextView) rootView.findViewById(R.id.nike);
			 final ImageView havePic = (ImageView) rootView.findViewById(R.id.havePic);
			 final ImageView noPic = (ImageView) rootView.findViewById(R.id.noPic);
			 final TextView content = (TextView) rootView.findViewById(R.id.content);
			 final VoteLayout voteLayout = (VoteLayout) rootView.findViewById(R.id.voteLayout);
			 content.setMovementMethod(ScrollingMovementMethod.getInstance());
			 
			 // Like the else branch, the cached topic is null-checked; the attached user is
			 // dereferenced without a null check.
			 if(topic != null) title.setText(topic.getTitle());
			 nike.setText(topicComment.getAttachUserVO().getName());
			 content.setText(topicComment.getContent());
			 // Fills the vote layout from the comment alone, with null as the second argument.
			 voteLayout.setData(topicComment, null);
			 
			 // The bitmap is shown only when the comment has an image URL and the wrapper has a
			 // bitmap. In both other cases the noPic placeholder is shown, and INVISIBLE keeps the
			 // hidden view's space.
			 if (!StringUtil.isNullOrEmpty(topicComment.getImageUrl())) {
					Bitmap bitmap = commentShare.getImageBitmap();
					if(bitmap != null) {
						havePic.setImageBitmap(bitmap);
						noPic.setVisibility(View.INVISIBLE);
						havePic.setVisibility(View.VISIBLE);
					} else {
						noPic.setVisibility(View.VISIBLE);
						havePic.setVisibility(View.INVISIBLE);
					}
				} else {
					noPic.setVisibility(View.VISIBLE);
					havePic.setVisibility(View.INVISIBLE);
				}
		} else {
			rootView = (ViewGroup) mLayoutInflater.inflate(R.layout.sina_content_share_view, null);
			
			 final TextView nike = (TextView) rootView.findViewById(R.id.nick_name_text);
			 final CircleImageView circleImageView = (CircleImageView) rootView.findViewById(R.id.userhead_iv);
			 final ImageView havePic = (ImageView) rootView.findViewById(R.id.havePic);
			 final ImageView noPic = (ImageView) rootView.findViewById(R.id.noPic);
			 final TextView content = (TextView) rootView.findViewById(R.id.content);
			 final TextView tag = (TextView) rootView.findViewById(R.id.tag_text);
			 content.setMovementMethod(ScrollingMovementMethod.getInstance());
			 
			 nike.setText(topicComment.getAttachUserVO().getName());
			 content.setText(topicComment.getContent());
			 
			 // Here the topic title fills the tag line, and it is left unset when the topic cache
			 // is null.
			 if(topic != null) tag.setText(topic.getTitle());
			 
			 if (!StringUtil.isNullOrEmpty(topicComment.getImageUrl())) {
					Bitmap bitmap = commentShare.getImageBitmap();
					if(bitmap != null) {
						havePic.setImageBitmap(bitmap);
						noPic.setVisibility(View.INVISIBLE);
						havePic.setVisibility(View.VISIBLE);
					} else {
						noPic.setVisibility(View.VISIBLE);
						havePic.setVisibility(View.INVISIBLE);
					}
				} else {
					noPic.setVisibility(View.VISIBLE);
					havePic.setVisibility(View.INVISIBLE);
				}
			 
			 // The avatar falls back to the default drawable when no head bitmap was loaded.
			 Bitmap headBitmap = commentShare.getHeadBitmap();
			 if(headBitmap != null)
				 circleImageView.setImageBitmap(headBitmap);
			 else
				 circleImageView.setImageResource(R.drawable.avatar_default);
		}
		
		 System.gc();
	}
	
}
