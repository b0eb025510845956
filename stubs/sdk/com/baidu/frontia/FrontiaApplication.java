package com.baidu.frontia;

import android.app.Application;

/**
 * Stand-in for the push SDK's application base class, which LikeAPP extends. The push service is
 * not rebuilt, so this is a plain Application.
 */
public class FrontiaApplication extends Application {
}
