/*
 * Shares one process-wide background HandlerThread and one Timer; the thread starts on the first
 * looper() call and the Timer is built on the first timer() call, both under the class lock.
 */
package com.lorlator.mobile.video.env;

import android.os.HandlerThread;
import android.os.Looper;

import java.util.Timer;

@SuppressWarnings("unused")
public class Daemon {
  private static HandlerThread sHT;
  private static Timer sTimer;
  private static boolean sStarted;

  static {
    sHT = new HandlerThread("daemon");
  }

  public static synchronized Looper looper() {
    if (!sStarted) {
      sHT.start();
      sStarted = true;
    }
    return sHT.getLooper();
  }

  public static synchronized Timer timer() {
    if (sTimer == null)
      sTimer = new Timer("timer");
    return sTimer;
  }
}
