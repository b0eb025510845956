/*
 * Holds mutable static timeout values that reset() reassigns according to the network type
 * reported by Utils.getMyNetworkType. Type 2 raises all three to 5000, while type 3 and every
 * other value restore 3000/2000/2000, so the 3G and Wi-Fi settings are identical.
 */
package com.lorlator.mobile.conn;

import android.content.Context;

import com.lorlator.mobile.media.utils.Utils;
import com.lorlator.mobile.util.Log;

/** *********************************************************************************
 * 
 * 包含了各种超时值，按网络类型重置。
 * 
 * ********************************************************************************/
public final class TimeoutConstants
{
	public static int	UDP_CHECK_TIMEOUT   = 3000;
	public static int	UDP_LOGIN_TIMEOUT   = 2000;
	public static int	TCP_LOGIN_TIMEOUT   = 2000;

	private static void set2G ()
	{
		Log.i ("yy-audio", "reset timeout values for 2G.");
		UDP_CHECK_TIMEOUT = 5000;
		UDP_LOGIN_TIMEOUT = 5000;
		TCP_LOGIN_TIMEOUT = 5000;
	}

	private static void set3G ()
	{
		Log.i ("yy-audio", "reset timeout values for 3G.");
		UDP_CHECK_TIMEOUT = 3000;
		UDP_LOGIN_TIMEOUT = 2000;
		TCP_LOGIN_TIMEOUT = 2000;
	}

	private static void setWiFi ()
	{
		Log.i ("yy-audio", "reset timeout values for Wifi.");
		UDP_CHECK_TIMEOUT = 3000;
		UDP_LOGIN_TIMEOUT = 2000;
		TCP_LOGIN_TIMEOUT = 2000;
	}

	public static void reset (Context context)
	{
		int n = Utils.getMyNetworkType (context);
		
		// Any type other than 2 or 3, including unrecognized values, falls through to the Wi-Fi
		// settings.
		if (2 == n)
			set2G ();
		else if (3 == n)
			set3G ();
		else
			setWiFi ();
	}
}
