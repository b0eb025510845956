package com.yy.caishe.utils;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImageUtil {

	/**
	 * Decodes a picture given as a URI string (content://, file://) or as a plain file path,
	 * sampled down to about reqWidth x reqHeight.
	 */
	public static Bitmap compressDecodeStream(ContentResolver resolver, String pathOrUri,
			float reqWidth, float reqHeight) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		InputStream in = open(resolver, pathOrUri);
		try {
			BitmapFactory.decodeStream(in, null, options);
		} finally {
			in.close();
		}
		float ratio = Math.max(options.outWidth / reqWidth, options.outHeight / reqHeight);
		options.inSampleSize = ratio > 1 ? (int) Math.ceil(ratio) : 1;
		options.inJustDecodeBounds = false;
		in = open(resolver, pathOrUri);
		try {
			return BitmapFactory.decodeStream(in, null, options);
		} finally {
			in.close();
		}
	}

	private static InputStream open(ContentResolver resolver, String pathOrUri) throws IOException {
		if (pathOrUri.contains("://")) {
			return resolver.openInputStream(Uri.parse(pathOrUri));
		}
		return new FileInputStream(pathOrUri);
	}

	public static Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
		if (bitmap == null || degrees % 360 == 0) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	public static byte[] bitmap2Bytes(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	// 画到一张新图上，调用者可回收它而不影响原图
	public static Bitmap drawableToBitmap(Drawable drawable) {
		int width = Math.max(1, drawable.getIntrinsicWidth());
		int height = Math.max(1, drawable.getIntrinsicHeight());
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, width, height);
		drawable.draw(canvas);
		return bitmap;
	}
}
