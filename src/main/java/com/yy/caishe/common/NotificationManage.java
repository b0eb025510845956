package com.yy.caishe.common;

import android.app.NotificationManager;
import android.content.Context;

/**
 * Holds the application context and the system notification service for the push messages.
 */
public class NotificationManage {

	private static Context mContext;

	private static NotificationManager mNotificationManager;

	/**
	 * Must run before either field is used. Only the application context is kept, so no Activity
	 * is held by the static field.
	 */
	public static void init(Context context) {
		mContext = context.getApplicationContext();
		mNotificationManager = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
	}
}
