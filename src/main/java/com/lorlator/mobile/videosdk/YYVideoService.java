/*
 * Bound service that loads the native video module when it is created. Below API 18 it also puts
 * itself in the foreground by looking up and calling the platform foreground methods through
 * reflection. LocalBinder hands the service instance to clients binding in the same process.
 */
package com.lorlator.mobile.videosdk;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import com.lorlator.mobile.util.CPUFeatures;
import com.lorlator.mobile.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class YYVideoService extends Service {
	private final IBinder mBinder = new LocalBinder();
	private Method mSetForeground;
	private Method mStartForeground;
	private Method mStopForeground;
	private Object[] mSetForegroundArgs = new Object[1];
	private Object[] mStartForegroundArgs = new Object[2];
	private Object[] mStopForegroundArgs = new Object[1];
	private static final Class<?>[] mSetForegroundSignature = new Class[] { boolean.class };
	private static final Class<?>[] mStartForegroundSignature = new Class[] { int.class,
			Notification.class };
	private static final Class<?>[] mStopForegroundSignature = new Class[] { boolean.class };

	public YYVideoService() {
	}


	public class LocalBinder extends Binder {
		YYVideoService getService() {
			return YYVideoService.this;
		}
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		// From API 18 on, neither foreground step runs, so the reflected Method fields stay null.
		if (Build.VERSION.SDK_INT < 18){
			initForeground();
			startForegroundCompat();
		}
		// A failed native load is logged rather than thrown, so the service still starts without
		// the module.
		try {
		    CPUFeatures.init(this);
			YYVideo.initModule(this);
		} catch (UnsatisfiedLinkError e) {
			Log.e("yy-media", "### load library failed in YYVideoService!!!", e);
		}
	}
	
	@Override
	public void onDestroy() {
		Log.i("yy-video", "### YYVideoService onDestroy()");
		super.onDestroy();
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		Log.i("yy-video", "### YYVideoService onBind()");
		return mBinder;
	}
	
	/**
	 * Prefers startForeground with id 1024 and an empty Notification, and falls back to
	 * setForeground(true) when that lookup failed.
	 */
	protected void startForegroundCompat() {
		if (mStartForeground != null) {
			mStartForegroundArgs[0] = 1024;
			mStartForegroundArgs[1] = new Notification();
			invokeMethod(mStartForeground, mStartForegroundArgs);
		} else {
			mSetForegroundArgs[0] = Boolean.TRUE;
			invokeMethod(mSetForeground, mSetForegroundArgs);
		}
	}
	
	protected void stopForegroundCompat() {
		if (mStopForeground != null) {
			mStopForegroundArgs[0] = Boolean.TRUE;
			invokeMethod(mStopForeground, mStopForegroundArgs);
		} else {
			mSetForegroundArgs[0] = Boolean.FALSE;
			invokeMethod(mSetForeground, mSetForegroundArgs);
		}
	}
	
	private void initForeground() {
		try {
			// If either lookup throws, both fields are cleared so that start and stop use the same
			// mechanism.
			mStartForeground = getClass().getMethod("startForeground",
					mStartForegroundSignature);
			mStopForeground = getClass().getMethod("stopForeground",
					mStopForegroundSignature);
		} catch (NoSuchMethodException e) { // Running on an older platform.
			mStopForeground = mStartForeground = null;
			Log.e("yy-biz", "", e);
			
			try {
				mSetForeground = getClass().getMethod("setForeground",
						mSetForegroundSignature);
			} catch (NoSuchMethodException ee) {
				Log.e("yy-biz", "", ee);
			}
		}
	}
	
	/**
	 * Exceptions from the reflected call are logged and swallowed, so a failed foreground change
	 * never reaches the caller.
	 */
	private void invokeMethod(Method method, Object[] args) {
		try {
			method.invoke(this, args);
		} catch (InvocationTargetException e) {
			Log.e("yy-biz", "invokeMethod", e);
		} catch (IllegalAccessException e) {
			Log.e("yy-biz", "invokeMethod", e);
		}
	}
}
