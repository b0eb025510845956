/*
 * Lets the user fit a photo into a square frame and returns a cropped copy. initView decodes the
 * image named by the "com.yy.like@photo_uri" extra, bounded to 1280x1280, and wires touch zoom, a
 * rotate button and a save button. Sizing waits for the first window focus, when views have
 * measured sizes. Save snapshots the root view, cuts the frame's select zone, scales it to
 * mAdjustSize square and writes a JPEG to PathUtil.getTempPhotoPath(). It returns that path with
 * RESULT_OK, or RESULT_CANCELED when decoding, capture or writing fails.
 */
package com.yy.caishe.ui;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.yy.caishe.R;
import com.yy.caishe.framework.ui.BaseActivity;
import com.yy.caishe.framework.view.widget.SelectPhotoFrameView;
import com.yy.caishe.framework.view.widget.ZoomImageListener;
import com.yy.caishe.utils.ImageUtil;
import com.yy.caishe.utils.PathUtil;
import com.yy.caishe.utils.Util;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class AdjustPhotoActivity extends BaseActivity {

	/**
	 * display bitmap
	 */
	private ImageView mImageView;
	/**
	 * select view
	 */
	private SelectPhotoFrameView mSelectFrameView;
	/**
	 * root view
	 */
	private View mRootView;
	/**
	 * only focus changed once
	 */
	private boolean mFirstFocusChanged = false;

	/**
	 * output size
	 */
	private int mAdjustSize = 640;

	/**
	 * save picture bitmap
	 */
	private Bitmap mBitmap;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.adjust_photo_view);
		initView();
	}

	/**
	 * Sizes the square select zone from the frame view's measured size, so it only works after
	 * layout. E.g. frame 1080x1600 on a 1080x1920 screen: iWidth = 918, ratio 0.85, iHeight =
	 * 1632; 1632 >= 1600 shrinks to 826x1468, which fits, giving an 826x826 zone.
	 */
	private void initFrame() {
		int iOldWidth = mSelectFrameView.getMeasuredWidth();
		int iOldHeight = mSelectFrameView.getMeasuredHeight();

		int iWidth = (int) ((double) iOldWidth * 0.85);
		float ratio = (float) ((double) iWidth * 1.0 / Util
				.getScreenWidthPx(this));
		int iHeight = (int) ((float) Util.getScreenHeightPx(this) * ratio);

		// iHeight only bounds this loop; the zone below uses iWidth for both sides.
		while (iWidth >= iOldWidth || iHeight >= iOldHeight) {
			iWidth *= 0.9;
			iHeight *= 0.9;
		}

		// The output side is read here, not in onCreate, and defaults to 640.
		mAdjustSize = getIntent().getIntExtra("com.yy.like@adjustsize", 640);

		mSelectFrameView.setSelectZoneSize(iWidth, iWidth);
	}

	private void initView() {

		mRootView = findViewById(R.id.adjust_photo_root_view);
		mImageView = (ImageView) findViewById(R.id.adjust_photo_view_photo);
		mSelectFrameView = (SelectPhotoFrameView) this
				.findViewById(R.id.adjust_photo_select_photo_frame);

		String sImagePath = getIntent().getExtras().getString(
				"com.yy.like@photo_uri");

		ContentResolver cr = getContentResolver();
		mBitmap = null;
		try {

			mBitmap = ImageUtil.compressDecodeStream(cr, sImagePath, 1280.0f, 1280.0f);

		} catch (Exception e) {
			e.printStackTrace();
			mBitmap = null;
		}

		// On decode failure the screen closes at once, and the return keeps the views from being
		// wired to a null bitmap.
		if (null == mBitmap) {
			setResult(Activity.RESULT_CANCELED);
			AdjustPhotoActivity.this.finish();
			return;
		}

		mImageView.setImageBitmap(mBitmap);
		mImageView.setOnTouchListener(new ZoomImageListener());

		// rotate button
		Button btnRotate = (Button) findViewById(R.id.adjust_view_rotate_btn);
		btnRotate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Rotation is added on top of the current matrix, so pan and zoom from the touch
				// listener are kept and each tap adds 90 degrees about the frame's center.
				Matrix matrix = mImageView.getImageMatrix();
				matrix.postRotate(90, mSelectFrameView.getWidth() / 2,
						mSelectFrameView.getHeight() / 2);
				mImageView.setImageMatrix(matrix);
				mImageView.invalidate();
			}
		});

		// save button
		Button btnSave = (Button) findViewById(R.id.adjust_view_save_btn);
		btnSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A null capture or a failed write both end as RESULT_CANCELED; the screen
				// finishes either way.
				Bitmap bitmap = getViewBitmap(mRootView);
				if (null == bitmap || !saveBitmap(bitmap)) {
					setResult(Activity.RESULT_CANCELED);
				} else {
					// The returned path comes from a fresh PathUtil.getTempPhotoPath() call, the
					// same call saveBitmap writes to.
					String sImageOutPath = PathUtil.getTempPhotoPath();
					Bundle extras = new Bundle();
					Intent intent = new Intent();
					intent.putExtras(extras);
					intent.putExtra("com.yy.like@image_out_path", sImageOutPath);
					AdjustPhotoActivity.this.setResult(Activity.RESULT_OK,
							intent);
					if (!bitmap.isRecycled())
						bitmap.recycle();
				}
				AdjustPhotoActivity.this.finish();
			}
		});
	}

	/**
	 * set image to view center
	 */
	private void setImageCenter() {
		// Integer division centers the image on the frame; an image larger than the frame gets a
		// negative offset and overhangs evenly on both sides.
		int iImageWidth = mImageView.getDrawable().getIntrinsicWidth();
		int iImageHeight = mImageView.getDrawable().getIntrinsicHeight();

		int iWidth = mSelectFrameView.getMeasuredWidth();
		int iHeight = mSelectFrameView.getMeasuredHeight();

		Matrix matrix = new Matrix();

		matrix.setTranslate((iWidth - iImageWidth) / 2,
				(iHeight - iImageHeight) / 2);

		mImageView.setImageMatrix(matrix);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Focus can change many times; the flag limits centering and frame sizing to the first
		// time, after views have been measured.
		if (!mFirstFocusChanged) {
			mFirstFocusChanged = true;
			setImageCenter();
			initFrame();
		}
	}

	/**
	 * Captures the view through its drawing cache and cuts the centered select zone, scaled to
	 * mAdjustSize. With an 826 zone and size 640 both scales are about 0.775, giving about
	 * 640x640.
	 */
	private Bitmap getViewBitmap(View v) {
		v.clearFocus();
		v.setPressed(false);

		boolean willNotCache = v.willNotCacheDrawing();
		v.setWillNotCacheDrawing(false);

		int color = v.getDrawingCacheBackgroundColor();
		// A zero background color is set before building; a cache built under another color is
		// destroyed first so it is rebuilt.
		v.setDrawingCacheBackgroundColor(0);

		if (color != 0) {
			v.destroyDrawingCache();
		}

		v.buildDrawingCache();
		Bitmap cacheBitmap = v.getDrawingCache();
		Bitmap bitmap = null;
		if (cacheBitmap != null) {
			int iStartX = 0;

			// The zone is centered in the frame, so its left edge is half the spare width.
			iStartX += (mSelectFrameView.getWidth() - mSelectFrameView
					.getSelectWidth()) / 2;
			int iStartY = 0;
			iStartY += (mSelectFrameView.getHeight() - mSelectFrameView
					.getSelectHeight()) / 2;
			// scale from the select zone to the output size
			float fScaleWidth = ((float) mAdjustSize / mSelectFrameView
					.getSelectWidth());
			float fScaleHeight = ((float) mAdjustSize / mSelectFrameView
					.getSelectHeight());

			// zoom image
			Matrix matrix = new Matrix();
			matrix.postScale(fScaleWidth, fScaleHeight);

			bitmap = Bitmap.createBitmap(cacheBitmap, iStartX, iStartY,
					(int) mSelectFrameView.getSelectWidth(),
					(int) mSelectFrameView.getSelectHeight(), matrix, true);

			// The cache and the view's earlier cache settings are restored once the crop is made.
			v.destroyDrawingCache();
			v.setWillNotCacheDrawing(willNotCache);
			v.setDrawingCacheBackgroundColor(color);
		}
		return bitmap;
	}

	private boolean saveBitmap(Bitmap bitmap) {
		boolean isSuccess = false;
		String savePath = PathUtil.getTempPhotoPath();
		File file = new File(savePath);

		try {
			// Deleting first means a leftover temp file from an earlier run is replaced, not
			// appended to.
			file.delete();
			file.createNewFile();
		} catch (IOException e1) {
			e1.printStackTrace();
			return isSuccess;
		}

		try {
			FileOutputStream fOut = null;
			BufferedOutputStream bos = null;
			fOut = new FileOutputStream(file);
			bos = new BufferedOutputStream(fOut);

			// JPEG at quality 100; success is reported only after flush and close finish without
			// an exception.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
			bos.flush();
			bos.close();
			isSuccess = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isSuccess;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Frees the decoded source bitmap, which stays in use by the image view for as long as the
		// screen lives.
		if (null != mBitmap && !mBitmap.isRecycled()) {
			mBitmap.recycle();
			mBitmap = null;
		}
	}
}
