/*
 * Opens the full-screen image activity on a TopicComment whose image URL names a picture path. It
 * waits until the loading indicator is no longer visible, then taps the image. The checks are that
 * the spinner leaves view once the load ends, whatever its outcome, and that a single tap finishes
 * the activity.
 */
package com.yy.caishe.framework.view.zoomimageview;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.yy.caishe.LikeAPP;
import com.yy.caishe.R;
import com.yy.caishe.framework.view.AppFixture;
import com.yy.caishe.framework.view.imagepager.ImageShowActivity;
import com.yy.caishe.jobs.Ui;
import com.yy.caishe.logic.model.TopicComment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The full-screen picture: its spinner goes once the load ends, and a tap closes it. */
@RunWith(RobolectricTestRunner.class)
public class NetworkPhotoViewTest {

	@Test
	public void theSpinnerGoesWhenTheLoadEndsAndATapClosesThePicture() throws Exception {
		AppFixture.host();
		TopicComment article = new TopicComment();
		// Only the image URL is set on the TopicComment; the activity reads it from the object
		// extra.
		article.setImageUrl("http://api.service.example/no/such/picture.png");
		Intent intent = new Intent(LikeAPP.getInstance(), ImageShowActivity.class).putExtra("com.yy.like@object", article);
		final ImageShowActivity activity = Robolectric.buildActivity(ImageShowActivity.class, intent).setup().get();
		Ui.waitUntil("the load to end", new Ui.Condition() {
			@Override
			public boolean holds() {
				return activity.findViewById(R.id.loading).getVisibility() != View.VISIBLE;
			}
		});

		View photo = activity.findViewById(R.id.image);
		long t = SystemClock.uptimeMillis();
		photo.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		photo.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, 100, 0));
		// Advances the looper one second so callbacks posted with a delay after the up event run
		// before the finishing check.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertTrue(activity.isFinishing());
	}
}
