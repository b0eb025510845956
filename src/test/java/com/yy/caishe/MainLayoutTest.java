package com.yy.caishe;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainLayoutTest {

    @Test
    public void activityMainInflatesTheFoundTabFromThePackagedResources() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View main = activity.getLayoutInflater().inflate(R.layout.activity_main, null);
        TextView label = (TextView) main.findViewById(R.id.tab_found).findViewById(R.id.textview);
        label.setText(R.string.tab_found);
        assertEquals("发现", label.getText().toString());
    }
}
