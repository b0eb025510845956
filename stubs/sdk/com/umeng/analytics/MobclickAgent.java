package com.umeng.analytics;

import android.content.Context;

/**
 * Stand-in for the analytics SDK that BaseFragmentActivity reports each screen's visible time to.
 * No analytics service is rebuilt: both calls do nothing.
 */
public class MobclickAgent {

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
