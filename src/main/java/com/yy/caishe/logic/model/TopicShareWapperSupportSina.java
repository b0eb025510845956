/*
 * Wraps a topic for sharing and returns the current drawing-cache bitmap of its image view, or
 * null when no view is assigned.
 */
package com.yy.caishe.logic.model;

import android.graphics.Bitmap;

import com.duowan.mobile.netroid.image.NetworkImageView;

/**
 * 包装Topic...
 *
 */
public class TopicShareWapperSupportSina {
	public Topic mTopic;

	public NetworkImageView image;

	public TopicShareWapperSupportSina (Topic topic) {
		mTopic = topic;
	}

	public void setTopicComment (Topic topic) {
		mTopic = topic;
	}


	public Bitmap getImageBitmap () {
		Bitmap bitmap = null;
		if(null != image){
			// The drawing cache stays enabled after the first call.
			image.setDrawingCacheEnabled(true);
			bitmap = image.getDrawingCache();
		}
		return bitmap;
	}
}
