package com.yy.caishe.framework.view.imageslider.slidertypes;

import android.content.Context;
import android.view.View;

/**
 * One slide of a SliderLayout: an image URL, a description and a click listener. Subclasses
 * build the slide's view.
 */
public abstract class BaseSliderView {
	protected Context mContext;
	private String mDescription;
	private String mUrl;
	private ScaleType mScaleType = ScaleType.Fit;
	private OnSliderClickListener mOnSliderClickListener;

	protected BaseSliderView(Context context) {
		mContext = context;
	}

	/**
	 * Setters return this, so a slide is built in one chain.
	 */
	public BaseSliderView description(String description) {
		mDescription = description;
		return this;
	}

	public BaseSliderView image(String url) {
		mUrl = url;
		return this;
	}

	public BaseSliderView setScaleType(ScaleType type) {
		mScaleType = type;
		return this;
	}

	public BaseSliderView setOnSliderClickListener(OnSliderClickListener l) {
		mOnSliderClickListener = l;
		return this;
	}

	public String getUrl() {
		return mUrl;
	}

	public ScaleType getScaleType() {
		return mScaleType;
	}

	/**
	 * A tap on v reaches the slide's click listener.
	 */
	protected void bindClick(View v) {
		// The listener is read at tap time, so one set after getView still applies; with none, a
		// tap does nothing.
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (mOnSliderClickListener != null) {
					mOnSliderClickListener.onSliderClick(BaseSliderView.this);
				}
			}
		});
	}

	/**
	 * The view that shows this slide.
	 */
	public abstract View getView();

	/**
	 * Fit, the only value, is the default.
	 */
	public enum ScaleType {
		Fit
	}

	public interface OnSliderClickListener {
		void onSliderClick(BaseSliderView slider);
	}
}
