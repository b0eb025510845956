/*
 * Zooms and pans a picture inside an ImageView by drawing it through the product of two matrices.
 * mBaseMatrix fits the picture centred into the padded view and is rebuilt by update().
 * mSuppMatrix holds the user's zoom and pan, changed by the pinch, scroll and double-tap
 * callbacks. Every change goes through applyMatrix, which shifts mSuppMatrix to keep the picture
 * in bounds and then hands the product to the view. The constructor takes over the view's scale
 * type, touch listener and layout listener, and a size change refits the picture.
 */
package com.yy.caishe.framework.view.zoomimageview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * Zoom for an ImageView: the picture is fitted into the view, pinched or double-tapped larger,
 * and dragged around while larger than the view. A single tap reaches the OnViewTapListener.
 */
public class PhotoViewAttacher implements View.OnTouchListener, View.OnLayoutChangeListener {
	/**
	 * Scales are relative to the fitted picture, where 1 means fitted. A double tap goes to
	 * MID_SCALE, and a pinch stops at MAX_SCALE.
	 */
	private static final float MID_SCALE = 2f;
	private static final float MAX_SCALE = 3f;

	private final ImageView mImageView;
	private final Matrix mBaseMatrix = new Matrix();
	private final Matrix mSuppMatrix = new Matrix();
	private final Matrix mDrawMatrix = new Matrix();
	/**
	 * Scratch array reused by getScale to avoid allocating on each touch event.
	 */
	private final float[] mValues = new float[9];
	private final GestureDetector mGestureDetector;
	private final ScaleGestureDetector mScaleDetector;
	private OnViewTapListener mViewTapListener;

	public PhotoViewAttacher(ImageView imageView) {
		mImageView = imageView;
		mImageView.setScaleType(ImageView.ScaleType.MATRIX);
		mImageView.setOnTouchListener(this);
		mImageView.addOnLayoutChangeListener(this);
		mScaleDetector = new ScaleGestureDetector(imageView.getContext(),
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						float factor = detector.getScaleFactor();
						float scale = getScale();
						// Clamps the factor so the resulting scale stays within [1, MAX_SCALE]. At
						// scale 2.5 a factor of 1.5 is capped at 3/2.5 = 1.2, ending at 3. At
						// scale 1.2 a factor of 0.5 is raised to 1/1.2 ≈ 0.83, ending at 1.
						factor = Math.max(1f / scale, Math.min(MAX_SCALE / scale, factor));
						mSuppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
						applyMatrix();
						return true;
					}
				});
		mGestureDetector = new GestureDetector(imageView.getContext(),
				new GestureDetector.SimpleOnGestureListener() {
					@Override
					public boolean onDown(MotionEvent e) {
						return true;
					}

					@Override
					public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
						// While a pinch is in progress, finger movement is not also applied as a
						// pan.
						if (!mScaleDetector.isInProgress()) {
							// The distances are the previous position minus the current one, so
							// they are negated to make the picture follow the finger.
							mSuppMatrix.postTranslate(-distanceX, -distanceY);
							applyMatrix();
						}
						return true;
					}

					@Override
					public boolean onDoubleTap(MotionEvent e) {
						// Toggles the zoom: below 2 it goes to 2, otherwise back to 1. For
						// example, at 2.5 the factor is 0.4, about the tap point.
						float target = getScale() < MID_SCALE ? MID_SCALE : 1f;
						float factor = target / getScale();
						mSuppMatrix.postScale(factor, factor, e.getX(), e.getY());
						applyMatrix();
						return true;
					}

					@Override
					public boolean onSingleTapConfirmed(MotionEvent e) {
						if (mViewTapListener != null) {
							mViewTapListener.onViewTap(mImageView, e.getX(), e.getY());
						}
						return true;
					}
				});
	}

	public void setOnViewTapListener(OnViewTapListener listener) {
		mViewTapListener = listener;
	}

	/**
	 * Fits the current picture into the view again, unzoomed. Call it after the picture changed.
	 */
	public void update() {
		// Both matrices are reset, so any zoom and pan is discarded.
		mBaseMatrix.reset();
		mSuppMatrix.reset();
		Drawable d = mImageView.getDrawable();
		int viewWidth = mImageView.getWidth() - mImageView.getPaddingLeft() - mImageView.getPaddingRight();
		int viewHeight = mImageView.getHeight() - mImageView.getPaddingTop() - mImageView.getPaddingBottom();
		// Until the drawable and the view both have a size, the base matrix stays the identity.
		// onLayoutChange calls update again once the view is sized.
		if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0 && viewWidth > 0 && viewHeight > 0) {
			mBaseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
					new RectF(0, 0, viewWidth, viewHeight), Matrix.ScaleToFit.CENTER);
		}
		applyMatrix();
	}

	/**
	 * Reads only mSuppMatrix's x scale, so the base fit is left out. Every postScale here scales
	 * both axes by the same factor.
	 */
	private float getScale() {
		mSuppMatrix.getValues(mValues);
		return mValues[Matrix.MSCALE_X];
	}

	/**
	 * Keeps the picture on screen: centred where it is smaller than the view, edge to edge where
	 * it is larger.
	 */
	private void applyMatrix() {
		// The correction is written into mSuppMatrix itself, so the clamped position is where the
		// next gesture starts.
		Drawable d = mImageView.getDrawable();
		if (d != null) {
			mDrawMatrix.set(mBaseMatrix);
			mDrawMatrix.postConcat(mSuppMatrix);
			RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			mDrawMatrix.mapRect(rect);
			int viewWidth = mImageView.getWidth() - mImageView.getPaddingLeft() - mImageView.getPaddingRight();
			int viewHeight = mImageView.getHeight() - mImageView.getPaddingTop() - mImageView.getPaddingBottom();
			mSuppMatrix.postTranslate(correction(rect.left, rect.right, viewWidth),
					correction(rect.top, rect.bottom, viewHeight));
		}
		// Rebuilt after the correction so the view gets the corrected matrix.
		mDrawMatrix.set(mBaseMatrix);
		mDrawMatrix.postConcat(mSuppMatrix);
		mImageView.setImageMatrix(mDrawMatrix);
	}

	/**
	 * Returns the shift along one axis. When the picture fits, it is centred: start 30, end 110,
	 * size 100 gives 10 - 30 = -20. When larger, it closes any gap: start -150, end 150, size 200
	 * gives 200 - 150 = 50. Otherwise the shift is 0.
	 */
	private float correction(float start, float end, int size) {
		if (end - start <= size) {
			return (size - (end - start)) / 2 - start;
		}
		if (start > 0) {
			return -start;
		}
		if (end < size) {
			return size - end;
		}
		return 0;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Decided once per gesture, at the first touch. Only when zoomed in is the parent stopped
		// from taking over the drag.
		if (event.getAction() == MotionEvent.ACTION_DOWN && v.getParent() != null) {
			// Zoomed in, drags pan the picture instead of moving a parent pager.
			v.getParent().requestDisallowInterceptTouchEvent(getScale() > 1f);
		}
		mScaleDetector.onTouchEvent(event);
		mGestureDetector.onTouchEvent(event);
		// Returning true consumes every event, so the view's own onTouchEvent never runs.
		return true;
	}

	@Override
	public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
			int oldRight, int oldBottom) {
		// Only a change of size refits. A move that keeps the size keeps the zoom.
		if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
			update();
		}
	}

	public interface OnViewTapListener {
		void onViewTap(View view, float x, float y);
	}
}
