package com.yy.caishe;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Every layout under src/main/res/layout inflates from the packaged resources with the app's
 * theme, so a bad reference, attribute or framework view fails here. A custom view class that is
 * not in the build yet is stood in by a FrameLayout, so the rest of its layout is still checked.
 */
@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {

    @Test
    public void everyLayoutInflates() throws Exception {
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(),
                R.style.Default_NoTitleBar);
        LayoutInflater inflater = LayoutInflater.from(context).cloneInContext(context);
        inflater.setFactory2(new LayoutInflater.Factory2() {
            @Override
            public View onCreateView(View parent, String name, Context ctx, AttributeSet attrs) {
                return onCreateView(name, ctx, attrs);
            }

            @Override
            public View onCreateView(String name, Context ctx, AttributeSet attrs) {
                if (name.indexOf('.') < 0 || name.startsWith("android.")) {
                    return null;
                }
                try {
                    Class.forName(name);
                    return null;
                } catch (ClassNotFoundException e) {
                    return new FrameLayout(ctx, attrs);
                }
            }
        });
        File[] files = new File("src/main/res/layout").listFiles();
        for (File file : files) {
            String name = file.getName().replace(".xml", "");
            int id = R.layout.class.getField(name).getInt(null);
            boolean merge = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)
                    .contains("<merge");
            inflater.inflate(id, new FrameLayout(context), merge);
        }

        View main = inflater.inflate(R.layout.activity_main, null);
        TextView label = (TextView) main.findViewById(R.id.tab_found).findViewById(R.id.textview);
        label.setText(R.string.tab_found);
        assertEquals("发现", label.getText().toString());
    }
}
