/*
 * Writes a 40 by 30 PNG to the app cache and opens the filter screen on it through the imgPath
 * extra. It then checks the selection marker in the HorizontalListView rows. The first row starts
 * marked. A down/up pair dispatched at the centre of the third row must move the mark to that row
 * and hide the first row's marker.
 */
package com.yy.caishe.framework.view;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.yy.caishe.LikeAPP;
import com.yy.caishe.R;
import com.yy.caishe.ui.BaiduFilterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/** The filter row of the photo screen: a tapped filter becomes the marked one. */
@RunWith(RobolectricTestRunner.class)
public class HorizontalListViewTest {

	@Test
	public void aTappedFilterIsMarkedAsTheChosenOne() throws Exception {
		AppFixture.host();
		File photo = new File(LikeAPP.getInstance().getCacheDir(), "photo.png");
		FileOutputStream out = new FileOutputStream(photo);
		// PNG is lossless, so the quality of 100 is ignored; the pixels do not matter, only that a
		// decodable file exists at the path.
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		Intent intent = new Intent(LikeAPP.getInstance(), BaiduFilterActivity.class).putExtra("imgPath", photo.getPath());
		BaiduFilterActivity activity = Robolectric.buildActivity(BaiduFilterActivity.class, intent).setup().get();
		HorizontalListView filters = (HorizontalListView) activity.findViewById(R.id.hListView);
		// Lets the adapter's rows be laid out, so getChildAt returns real children with positions.
		ShadowLooper.idleMainLooper();
		assertEquals(View.VISIBLE, filters.getChildAt(0).findViewById(R.id.select).getVisibility());

		View third = filters.getChildAt(2);
		// The centre of the third child, in the list's own coordinates; for example, left 200 and
		// width 100 give x 250. Both events use that point with a 50 ms gap, so they read as one
		// tap.
		float x = third.getLeft() + third.getWidth() / 2f;
		float y = third.getTop() + third.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		filters.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		filters.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		// Idles again so the rows rebind after the selection change before their markers are read.
		ShadowLooper.idleMainLooper();
		assertEquals(View.VISIBLE, filters.getChildAt(2).findViewById(R.id.select).getVisibility());
		assertEquals(View.GONE, filters.getChildAt(0).findViewById(R.id.select).getVisibility());
	}
}
