package com.duowan.system.network;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

public class AirplaneMode {

	/**
	 * 检查飞行模式是否开启
	 * @param context
	 * @return true if AirplaneMode is on
	 */
	public static boolean isInMode(Context context){
		// A missing setting reads as 0, so an unset value counts as off; only exactly 1 counts as
		// on.
		int state = Settings.System.getInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0);
		return state == 1;
	}
	
	/**
	 * 打开或关闭飞行模式
	 * @param context
	 * @param isInAirplane 是否开启飞行模式
	 * @return 是否操作成功
	 */
	public static boolean setMode(Context context, boolean isInAirplane) {
		// On API 17 and above nothing is written or broadcast and the call reports failure.
		if (Build.VERSION.SDK_INT >= 17) {
			return false;
		}
		boolean ret = Settings.System.putInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, isInAirplane ? 1 : 0);
		// broadcast the change
		Intent intent = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED);
		// Receivers read the new mode from the "state" extra, so it carries the requested value.
		intent.putExtra("state", isInAirplane);
		// The broadcast goes out even when putInt returned false; the return value is the only
		// sign of failure.
		context.sendBroadcast(intent);
		return ret;
	}
	
}
