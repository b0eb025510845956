package com.yy.caishe;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Every layout under src/main/res/layout inflates from the packaged resources with the app's
 * theme, list rows, popups and views' insides included, which no screen shows before it has data:
 * a bad reference, attribute or view class fails here.
 */
@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {

    @Test
    public void everyLayoutInflates() throws Exception {
        // Inflated under the app's theme, so theme attributes resolve as they do in the app.
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(),
                R.style.Default_NoTitleBar);
        LayoutInflater inflater = LayoutInflater.from(context);
        // The path is relative to the working directory; from any other directory listFiles gives
        // null and the loop throws.
        for (File file : new File("src/main/res/layout").listFiles()) {
            String name = file.getName().replace(".xml", "");
            // Every file name must match an R.layout field, otherwise NoSuchFieldException is
            // thrown.
            int id = R.layout.class.getField(name).getInt(null);
            boolean merge = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)
                    .contains("<merge");
            // A merge root inflates only when attached to a parent, so attachToRoot follows it.
            // Other layouts get a fresh FrameLayout for their layout params.
            inflater.inflate(id, new FrameLayout(context), merge);
        }
    }
}
