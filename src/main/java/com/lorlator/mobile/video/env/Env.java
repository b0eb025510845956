/*
 * Holds the capture-rate cap and one YYVideoJniProxy, built at class load and returned to every
 * caller.
 */
package com.lorlator.mobile.video.env;

import com.lorlator.mobile.videosdk.YYVideoJniProxy;

public class Env {
  public final static int MAX_CAPTURE_RATE = 15;

  private static YYVideoJniProxy YYVIDEO_JNI_PROXY;

  static {
    YYVIDEO_JNI_PROXY = new YYVideoJniProxy();
  }

  public static YYVideoJniProxy yyvideoJniProxy() {
    return YYVIDEO_JNI_PROXY;
  }
}
