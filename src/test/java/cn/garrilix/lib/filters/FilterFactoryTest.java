/*
 * Runs one-key filters, chosen by label, over a 2×2 bitmap of four known colours and checks the
 * output channel by channel. The "original" label must return the very bitmap it was given.
 */
package cn.garrilix.lib.filters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The one-key filters the filter screen offers by label (BaiduFilterActivity.ONE_KEY_LIVE_LABELS). */
@RunWith(RobolectricTestRunner.class)
public class FilterFactoryTest {

    /**
     * Strong red, green and blue pixels plus a mid grey, so an equalised or inverted result
     * differs clearly from the input.
     */
    private static final int[] COLOURS = { Color.rgb(200, 40, 10), Color.rgb(30, 160, 90), Color.rgb(20, 60, 220), Color.rgb(128, 128, 128) };

    private Bitmap photo() {
        Bitmap bitmap = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(COLOURS, 0, 2, 0, 0, 2, 2);
        return bitmap;
    }

    private int[] filtered(String label) {
        Context context = RuntimeEnvironment.getApplication();
        Bitmap photo = photo();
        // Filters a mutable copy, since a filter may write into the bitmap it is given.
        Bitmap out = FilterFactory.createOneKeyFilter(context, label).apply(context, photo.copy(photo.getConfig(), true));
        int[] pixels = new int[4];
        out.getPixels(pixels, 0, 2, 0, 0, 2, 2);
        return pixels;
    }

    @Test
    public void twoLabelsGiveTheirOwnColoursAndOriginalLeavesThePhoto() {
        int[] grey = filtered("clheibai");
        int[] negative = filtered("clcaisefupian");
        for (int i = 0; i < 4; i++) {
            // The tolerance of 1 allows for rounding: in every pixel from the first label, red,
            // green and blue must lie within one of each other.
            assertEquals(Color.red(grey[i]), Color.green(grey[i]), 1);
            assertEquals(Color.green(grey[i]), Color.blue(grey[i]), 1);
            // The second label must invert channels. The first pixel (200, 40, 10) must give red
            // 55 and blue 245, with alpha 255.
            assertEquals(255 - Color.red(COLOURS[i]), Color.red(negative[i]));
            assertEquals(255 - Color.blue(COLOURS[i]), Color.blue(negative[i]));
            assertEquals(255, Color.alpha(negative[i]));
        }
        assertNotEquals(grey[0], negative[0]);

        Context context = RuntimeEnvironment.getApplication();
        Bitmap photo = photo();
        assertSame(photo, FilterFactory.createOneKeyFilter(context, "original").apply(context, photo));
    }
}
