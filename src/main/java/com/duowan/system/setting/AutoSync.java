package com.duowan.system.setting;

import android.content.ContentResolver;
import android.content.Context;

public class AutoSync {

	/**
	 * Check the current auto sync state.<br>
	 * @param context
	 * @return true/false means whether auto sync is in on/off state
	 */
	public static boolean isOn(Context context) {
		// Reads the global master auto-sync switch; the context is not used.
		return ContentResolver.getMasterSyncAutomatically();
	}
	
	/**
	 * Set auto sync state. <br>
	 * <b>Warning: use of application must include {@link android.Manifest.permission#WRITE_SYNC_SETTINGS} in the AndroidManifest.xml </b>
	 * @param context
	 * @param isOn true/false means Starting/Stopping auto sync;
	 * @return always true
	 */
	public static boolean setState(Context context, boolean isOn) {
		
		// Nothing reports whether the write took effect, so true is returned unconditionally.
		ContentResolver.setMasterSyncAutomatically(isOn);
		return true;
		
	}
	
}
