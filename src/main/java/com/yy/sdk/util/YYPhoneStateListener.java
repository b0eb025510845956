/*
 * Keeps the idle state of phone calls in a static flag, which all instances share and overwrite.
 */
package com.yy.sdk.util;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

public class YYPhoneStateListener extends PhoneStateListener {
	
	public static boolean isPhoneIdle() {
		return sIsPhoneIdle;
	}

	@Override
	public void onCallStateChanged(int state, String incomingNumber) {
		super.onCallStateChanged(state, incomingNumber);
		// Ringing and off-hook both count as not idle; before any callback the flag reads true.
		sIsPhoneIdle = state == TelephonyManager.CALL_STATE_IDLE;
	}
	
	private static boolean sIsPhoneIdle = true;
}
