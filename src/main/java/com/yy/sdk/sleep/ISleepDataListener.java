/*
 * Callback receiving pushed short-keyed data together with a wake lock.
 */
package com.yy.sdk.sleep;

import java.util.HashMap;

public interface ISleepDataListener {
	public abstract void onPushMessages(HashMap<Short, Short> data, SafeWakeLock wlock);
}
