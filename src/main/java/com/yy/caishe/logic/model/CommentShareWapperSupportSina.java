/*
 * Holds a topic comment together with the head and image views shown for it, and returns each
 * view's current drawing-cache bitmap. headCur and imageCur must be assigned before either getter
 * is called.
 */
package com.yy.caishe.logic.model;

import android.graphics.Bitmap;

import com.duowan.mobile.netroid.image.NetworkImageView;
import com.yy.caishe.framework.view.widget.CircleImageView;

/**
 * 包装Topic.comment...
 */
public class CommentShareWapperSupportSina {
	public TopicComment topicComment;

	public CircleImageView headCur;
	public NetworkImageView imageCur;

	public void setTopicComment (TopicComment tocComment) {
		topicComment = tocComment;
	}

	public Bitmap getHeadBitmap () {
		headCur.setDrawingCacheEnabled(true);
		Bitmap bitmap = headCur.getDrawingCache();
		return bitmap;
	}

	public Bitmap getImageBitmap () {
		imageCur.setDrawingCacheEnabled(true);
		Bitmap bitmap = imageCur.getDrawingCache();
		return bitmap;
	}
}
