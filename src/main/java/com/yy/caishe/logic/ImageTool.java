/*
 * Helps screens get a photo from the gallery or the camera, correct its orientation and pass it on
 * to the crop and filter screens. createSelectPW shows a full-screen menu whose items start an
 * album pick or a camera capture with one of the request codes. The caller's onActivityResult then
 * hands the returned Intent to responseActionAlbumOrCamera, responseCamera or processImage to get
 * back a file path or Uri. ORIGINAL_URI names one shared temp file: it is the camera's output
 * target and the place where rotated or scaled bitmaps are saved, so each processed photo replaces
 * the previous one. Orientation comes from the EXIF tag and is applied by re-encoding the bitmap.
 */
package com.yy.caishe.logic;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.yy.caishe.R;
import com.yy.caishe.common.Report;
import com.yy.caishe.common.log.Logger;
import com.yy.caishe.ui.AdjustPhotoActivity;
import com.yy.caishe.ui.BaiduFilterActivity;
import com.yy.caishe.utils.ImageUtil;
import com.yy.caishe.utils.PathUtil;
import com.yy.caishe.utils.Util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageTool {
	static String TAG = ImageTool.class.getSimpleName();
	/**
	 * Request codes given to startActivityForResult; they are distinct so one onActivityResult can
	 * tell album, crop, camera and filter results apart.
	 */
	public static final int REQUEST_CODE_SELECT = 256;
	public static final int REQUEST_CODE_CROP = 512;
	public static final int REQUEST_CODE_CAMERA = 1024;
	public static final int REQUEST_CODE_FILTER = 768;// 去滤镜 处理
	public static final int SIZE_CROP_SMALL = 210;
	public static final int SIZE_CROP_LARGE = 480;
	/**
	 * Extra key under which startBaiduFeather(Activity) sends the image path and getPath reads a
	 * path back.
	 */
	public static final String IMG_PATH = "imgPath";

	/**
	 * Built once when the class loads, so every method here reads and writes the same temp file
	 * for the life of the process.
	 */
	private static Uri ORIGINAL_URI = Uri
			.fromFile(new File(PathUtil.getTempPhotoPath()));

	/**
	 * The popup fills the screen; a background drawable is set so that outside touches and the
	 * back key can dismiss it.
	 */
	public static PopupWindow createSelectPW(final Activity activity) {
		final PopupWindow mPopupWindow = new PopupWindow(activity);

		// 设置popupWindow的宽度和高度
		mPopupWindow.setWidth(LayoutParams.MATCH_PARENT);
		mPopupWindow.setHeight(LayoutParams.MATCH_PARENT);

		// 设置popupWindow可以获得焦点
		mPopupWindow.setFocusable(true);

		// 设置popupWindow的touch属性
		mPopupWindow.setTouchable(true);

		// 设置可以通过背景色外部消失
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());

		// 外部可以点击
		mPopupWindow.setOutsideTouchable(true);

		// 获得1个popupWindow的layout
		View contentView = LayoutInflater.from(activity).inflate(
				R.layout.buttom_menu, null);

		// 设置popupWindow的layout
		mPopupWindow.setContentView(contentView);

		// Launches the pick first, then dismisses, then reports with false for album (item2
		// reports true for camera).
		contentView.findViewById(R.id.item1).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						startActionAlbum(activity);
						mPopupWindow.dismiss();
						Report.cameraOrAlbum(activity, false);
					}
				});

		contentView.findViewById(R.id.item2).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						startActionCamera(activity);
						mPopupWindow.dismiss();
						Report.cameraOrAlbum(activity, true);
					}
				});

		// Both the cancel item and the root view only dismiss; a tap anywhere outside the menu
		// items lands on the root view.
		contentView.findViewById(R.id.item3).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						mPopupWindow.dismiss();
					}
				});
		contentView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mPopupWindow.dismiss();
			}
		});

		return mPopupWindow;

	}

	/**
	 * Same menu as the Activity version, but the launches go through the fragment, so results
	 * arrive in the fragment's onActivityResult.
	 */
	public static PopupWindow createSelectPW(final Fragment fragment) {
		final PopupWindow mPopupWindow = new PopupWindow(fragment.getActivity());

		// 设置popupWindow的宽度和高度
		mPopupWindow.setWidth(LayoutParams.MATCH_PARENT);
		mPopupWindow.setHeight(LayoutParams.MATCH_PARENT);

		// 设置popupWindow可以获得焦点
		mPopupWindow.setFocusable(true);

		// 设置popupWindow的touch属性
		mPopupWindow.setTouchable(true);

		// 设置可以通过背景色外部消失
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());

		// 外部可以点击
		mPopupWindow.setOutsideTouchable(true);

		// 获得1个popupWindow的layout
		View contentView = LayoutInflater.from(fragment.getActivity()).inflate(
				R.layout.buttom_menu, null);

		// 设置popupWindow的layout
		mPopupWindow.setContentView(contentView);

		contentView.findViewById(R.id.item1).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						startActionAlbum(fragment);
						mPopupWindow.dismiss();
						Report.cameraOrAlbum(fragment.getActivity(), false);
					}
				});

		contentView.findViewById(R.id.item2).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						startActionCamera(fragment);
						mPopupWindow.dismiss();
						Report.cameraOrAlbum(fragment.getActivity(), true);
					}
				});

		contentView.findViewById(R.id.item3).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						mPopupWindow.dismiss();
					}
				});
		contentView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mPopupWindow.dismiss();
			}
		});

		return mPopupWindow;

	}

	/**
	 * Maps the EXIF orientation to clockwise degrees; returns 0 for normal, a missing tag,
	 * mirrored values, or when the file can't be read.
	 */
	public static int readPictureDegree(String path) {
		int degree = 0;
		try {
			ExifInterface exifInterface = new ExifInterface(path);
			int orientation = exifInterface.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);

			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}

	/**
	 * Returns a new bitmap and leaves the source alone; for 90 or 270 degrees width and height
	 * swap, e.g. 400x300 becomes 300x400.
	 */
	public static Bitmap rotaingImageView(int angle, Bitmap bitmap) {

		// 旋转图片 动作
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0,
				bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		return resizedBitmap;
	}

	public static void startActionAlbum(Fragment fragment) {
		Intent intent = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		fragment.startActivityForResult(intent, REQUEST_CODE_SELECT);
	}

	public static void startActionAlbum(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

		activity.startActivityForResult(intent, REQUEST_CODE_SELECT);
	}

	public static String responseActionAlbum(Fragment fragment, Intent data) {
		return responseActionAlbumOrCamera(fragment.getActivity(), data);
	}

	/**
	 * Two result shapes are handled: a content Uri, which is resolved through the DATA column, or
	 * a bitmap in the "data" extra.
	 */
	public static String responseActionAlbumOrCamera(Activity activity,
			Intent data) {
		String path = null;
		if (data != null) {
			Uri uri = data.getData();
			if (uri != null) {
				Cursor cursor = activity.getContentResolver().query(uri,
						new String[] { MediaStore.Images.Media.DATA }, null,
						null, null);
				if (cursor != null) {
					if (cursor.getCount() > 0) {
						int column_index = cursor
								.getColumnIndex(MediaStore.Images.Media.DATA);
						// When several rows match, the last one is used.
						cursor.moveToLast();
						path = cursor.getString(column_index);
						Log.e(TAG, "path:" + path);
					}

					cursor.close();
				}
				// Rotates by the EXIF angle and writes the result to the temp photo file; with a
				// null path (no row found) nothing is read or written.
				if (path != null) {
					picDegreeAdjust(path);
				}
			} else if (data.hasExtra("data")) {
				Bitmap thumbnail = data.getParcelableExtra("data");
				if (thumbnail != null) {
					path = ORIGINAL_URI.getPath();
					DisplayMetrics dm = new DisplayMetrics();

					activity.getWindowManager().getDefaultDisplay()
							.getMetrics(dm);
					// Example: on a 1080x1920 screen with a nav_hight of 150 px, a 160x120
					// thumbnail gives rateX 6.75 and rateY 1770/120 = 14.75.
					float rateX = (float) dm.widthPixels / thumbnail.getWidth();

					float realheight = dm.heightPixels
							- activity.getResources().getDimension(
									R.dimen.nav_hight);
					float rateY = realheight / thumbnail.getHeight();
					// The smaller ratio keeps the whole image within both limits; in the example,
					// rate 6.75 yields a 1080x810 bitmap.
					float rate = (float) Math.min(rateX, rateY);
					boolean bSave = saveBitmap(thumbnailBig(thumbnail, rate),
							path);
					// saveBitmap also returns false when thumbnailBig gave null, so the path is
					// cleared and the caller sees failure.
					if (!bSave) {
						path = null;
						Logger.e(TAG, "has thumbnail but save big failed");
					}
				} else {
					Logger.e(TAG, "2 uri and thumbnail both null");
				}
			} else {
				Logger.e(TAG, "1 uri and thumbnail both null");
			}
		} else {
			Logger.e(TAG, "intent = null");
		}
		return path;
	}

	/**
	 * Scales by rate on both axes and recycles the input on success; if anything throws, it
	 * returns null.
	 */
	private static Bitmap thumbnailBig(Bitmap bm, float rate) {
		Bitmap bitmap = null;
		try {
			Matrix matrix = new Matrix();
			matrix.postScale(rate, rate);
			bitmap = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(),
					bm.getHeight(), matrix, true);
			bm.recycle();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * EXTRA_OUTPUT is set only when external storage is available; otherwise the camera returns a
	 * thumbnail in the "data" extra.
	 */
	public static void startActionCamera(Fragment fragment) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		if (Util.isExternalStorageAvailable()) {
			intent.putExtra(MediaStore.EXTRA_OUTPUT, ORIGINAL_URI);// 指定大图的路径
		}
		intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
		fragment.startActivityForResult(intent, REQUEST_CODE_CAMERA);
	}

	public static void startActionCamera(Activity activity) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		if (Util.isExternalStorageAvailable()) {
			intent.putExtra(MediaStore.EXTRA_OUTPUT, ORIGINAL_URI);// 指定大图的路径
		}
		intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
		activity.startActivityForResult(intent, REQUEST_CODE_CAMERA);
	}

	/**
	 * Uses the same storage check as startActionCamera to decide whether the photo is in the temp
	 * file or inside the Intent.
	 */
	public static String responseCamera(Activity activity, Intent intent) {
		return Util.isExternalStorageAvailable() ? responseActionCamera()
				: responseActionAlbumOrCamera(activity, intent);
	}

	/**
	 * Ignores the Intent and works on the temp file the camera was told to write.
	 */
	public static String responseActionCamera() {
		String path = ORIGINAL_URI.getPath();
		picDegreeAdjust(path);

		return path;
	}

	/**
	 * Does nothing when the angle is 0. Otherwise it decodes at half size (inSampleSize 2 turns
	 * 4000x3000 into 2000x1500), rotates, and writes the result to the temp file.
	 */
	private static void picDegreeAdjust(String path) {
		int degree = ImageTool.readPictureDegree(path);
		Log.e(TAG, "degree:" + degree);
		if (degree != 0) {
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inSampleSize = 2;
			Bitmap bitmap = BitmapFactory.decodeFile(path, opt);
			if (bitmap != null) {
				Bitmap newbitmap = ImageTool.rotaingImageView(degree, bitmap);
				if (newbitmap != null) {
					saveBitmap(newbitmap, ORIGINAL_URI.getPath());
					newbitmap.recycle();
					bitmap.recycle();
				}
			}
		}
	}

	/**
	 * Deletes any existing file and writes PNG, which ignores the quality value. On success the
	 * bitmap is recycled, so callers must not use it after true.
	 */
	public static boolean saveBitmap(Bitmap bitmap, String path) {
		boolean bSucess = false;
		if (null != bitmap) {
			File file = new File(path);
			if (file.exists()) {
				file.delete();
			}
			FileOutputStream outputStream;
			try {
				outputStream = new FileOutputStream(file); // 建立一个新的同名文件
				bitmap.compress(Bitmap.CompressFormat.PNG, 90, outputStream); // 将图像压缩为png格式，并输出到文件中
				outputStream.flush();
				outputStream.close();
				bitmap.recycle();
				bSucess = true;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
		return bSucess;
	}

	/**
	 * Adds the temp file to the MediaStore gallery and returns its content Uri. It then reduces
	 * the same file to the 1280 bound and rotates it in place.
	 */
	public static Uri processImage(ContentResolver resolver) {

		String path = ORIGINAL_URI.getPath();
		// The angle is read before the file is rewritten, because the PNG written by saveBitmap
		// carries no EXIF orientation.
		int degree = ImageTool.readPictureDegree(path);
		Uri uri = null;
		// Any exception, including a failed insert, skips the resize step; uri keeps whatever
		// value was set before the throw.
		try {
			uri = Uri.parse(MediaStore.Images.Media.insertImage(resolver, path,
					null, null));

			final float requestWidth = 1280;
			final float requestHeight = 1280;
			Bitmap cbitmap = ImageUtil.compressDecodeStream(resolver, path, requestWidth,
					requestHeight);

			Bitmap newbitmap = ImageUtil.rotateBitmap(cbitmap, degree);
			if (newbitmap != null) {
				saveBitmap(newbitmap, ORIGINAL_URI.getPath());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return uri;
	}

	/**
	 * Treats the Uri's path as a file path. It returns ORIGINAL_URI only when a rotated bitmap was
	 * produced and saved there, and null otherwise.
	 */
	public static Uri processImage(ContentResolver resolver, Uri originalUri) {
		Uri uri = null;
		if (originalUri != null) {

			String path = originalUri.getPath();
			int degree = ImageTool.readPictureDegree(path);

			try {
				final float requestWidth = 1280;
				final float requestHeight = 1280;
				Bitmap cbitmap = ImageUtil.compressDecodeStream(resolver, path,
						requestWidth, requestHeight);
				Bitmap newbitmap = ImageUtil.rotateBitmap(cbitmap, degree);
				if (newbitmap != null) {
					saveBitmap(newbitmap, ORIGINAL_URI.getPath());
					uri = ORIGINAL_URI;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return uri;
	}

	/**
	 * With a null uri nothing is launched, and no crop result will arrive.
	 */
	public static void startCropActivity(Activity activity, Uri uri,
			int adjustsize) {

		if (uri != null) {

			Intent intent = new Intent(activity, AdjustPhotoActivity.class);

			intent.putExtra("com.yy.like@photo_uri", uri.toString());
			intent.putExtra("com.yy.like@adjustsize", adjustsize);

			activity.startActivityForResult(intent, REQUEST_CODE_CROP);

		}

	}

	public static void startBaiduFeather(Activity activity, String imgPath) {
		Intent newIntent = new Intent(activity, BaiduFilterActivity.class);
		newIntent.putExtra(IMG_PATH, imgPath);
		activity.startActivityForResult(newIntent, REQUEST_CODE_FILTER);
	}

	/**
	 * Unlike the Activity version, this sends a MediaStore content Uri as the Intent data, looked
	 * up by file name; it may be null when no row matches.
	 */
	public static void startBaiduFeather(Fragment fragment, String imgPath) {
		Intent newIntent = new Intent(fragment.getActivity(),
				BaiduFilterActivity.class);
		newIntent.setData(pathToMediaUri(fragment.getActivity(), imgPath));
		fragment.startActivityForResult(newIntent, REQUEST_CODE_FILTER);
	}

	/**
	 * Null when the Intent is null or carries no Uri.
	 */
	public static String getRealPathFromURI(Context context, Intent data) {
		if (data == null) {
			return null;
		}
		Uri contentUri = data.getData();
		return getRealPathFromURI(context, contentUri);
	}

	/**
	 * 获取图片裁剪或存储路径
	 * 
	 * @param context
	 * @param data
	 * @return
	 */
	public static String getPath(Context context, Intent data) {
		// data must be non-null; the result is null when the extra is absent.
		String imgPath = data.getStringExtra(IMG_PATH);
		return imgPath;
	}

	public static String getRealPathFromURI(Context context, Uri contentUri) {

		String path = null;
		if (contentUri != null) {
			Cursor cursor = context.getContentResolver().query(contentUri,
					new String[] { MediaStore.Images.Media.DATA }, null, null,
					null);
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					// Throws IllegalArgumentException if the provider lacks the DATA column; when
					// several rows match, the last one wins.
					int column_index = cursor
							.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					cursor.moveToLast();
					path = cursor.getString(column_index);
				}
				cursor.close();
			}
		}
		return path;

	}

	/**
	 * Matches by file name only, so another image with the same name in a different folder can be
	 * chosen; the last matching row wins. With no match, id stays null and null is returned.
	 */
	public static Uri pathToMediaUri(Context context, String path) {
		Uri baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		// The display name is the text after the last '/'. For 'a/b/c.jpg' that is 'c.jpg', and a
		// path with no '/' is used whole.
		Cursor cursor = context.getContentResolver().query(baseUri, null,
				"_display_name=?",
				new String[] { path.substring(path.lastIndexOf("/") + 1) },
				null);
		String id = null;

		if (cursor != null) {
			int column_index = cursor
					.getColumnIndex(MediaStore.Images.Media._ID);
			if (cursor.getCount() > 0) {
				cursor.moveToLast();
				id = cursor.getString(column_index);
			}

			cursor.close();
		}

		if (id == null) {
			return null;
		}
		return Uri.withAppendedPath(baseUri, id);
	}

	/**
	 * 图片压缩
	 * 
	 * @param bmp
	 * @param file
	 */
	public static void compressBmpToFile(Bitmap bmp, File file) {
		Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
		int quality = 90;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bmp.compress(format, quality, baos);

		// Re-encodes in steps of 10 while the output exceeds 100 KB. For example, 250 KB at 90,
		// 180 KB at 80 and 95 KB at 70 gives a file written at 70.
		int options = 100;
		// Integer division counts up to 101375 bytes as 100 KB. The loop stops at quality 0 even
		// if the output is still larger.
		while (baos.toByteArray().length / 1024 > options && quality > 0) {
			baos.reset();
			quality = quality - 10;
			bmp.compress(format, quality, baos);
		}
		try {
			// A write error is only printed and can leave a partial file.
			FileOutputStream fos = new FileOutputStream(file);
			fos.write(baos.toByteArray());
			fos.flush();
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
