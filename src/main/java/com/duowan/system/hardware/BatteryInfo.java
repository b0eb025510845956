/*
 * Reads battery state from the sticky battery-changed broadcast. Each public method calls
 * registerReceiver with a null receiver, which only fetches the last sticky Intent for that action
 * without registering anything, and then reads one extra from it. No state is kept between calls,
 * so two calls can see different broadcasts. Every method falls back to a fixed default (0, false,
 * an empty string or an UNKNOWN constant) when no Intent is returned.
 */
package com.duowan.system.hardware;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

/**
 * 获取电池信息
 * 
 */
public class BatteryInfo {
	 
	/*
	 *	获取电池图标ID
	 */
	public static int getIconSmallId(Context context) {
		Intent batteryInfoIntent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		if(batteryInfoIntent!=null)
			return batteryInfoIntent.getIntExtra(BatteryManager.EXTRA_ICON_SMALL, 0);
		return 0;
	}
	
	/*
	 *	判断电池是否存在
	 */
	public static boolean isBatteryPresent(Context context) {
		Intent batteryInfoIntent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		if(batteryInfoIntent!=null)
			return batteryInfoIntent.getBooleanExtra(BatteryManager.EXTRA_PRESENT, false);
		return false;
	}

	/*
	 *	 获取电池电量百分比
	 */
	public static int getLevelPercent(Context context) {
		int levelPercent = 0;
		Intent batteryInfoIntent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		if (batteryInfoIntent != null) {
			int level = batteryInfoIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
			// A zero level returns 0 early, and so does a zero or missing scale below; the scale
			// check keeps the division from dividing by zero.
			if (level == 0) return levelPercent;
			int scale = batteryInfoIntent.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
			if (scale == 0) return levelPercent;
			// Integer percent, truncated: level 57 with scale 100 gives 57, level 150 with scale
			// 200 gives 75, and level 2 with scale 3 gives 66.
			levelPercent = level * 100 / scale;
		}
		return levelPercent;
	}
	
	/*
	 * 获取电池健康状态
	 */
	public static int getHealthStatus(Context context){
		Intent batteryInfoIntent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		if(batteryInfoIntent!=null)
			return batteryInfoIntent.getIntExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_UNKNOWN);
		return BatteryManager.BATTERY_HEALTH_UNKNOWN;
		
	}
	
	/*
	 * 获取电池放电状态
	 */
	public static int getDischargingStatus(Context context){
		Intent batteryInfoIntent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		if(batteryInfoIntent!=null)
			return batteryInfoIntent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
		return BatteryManager.BATTERY_STATUS_UNKNOWN;
	}
 

	/*
	 * 判断是否正在使用电池供电
	 */
	public static boolean isUsingBatteryElectricity(Context context)
    {
	 	Intent batteryInfoIntent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		if( batteryInfoIntent == null )
			return false;
	 
		// EXTRA_PLUGGED is 0 when running on battery, and a missing extra also defaults to 0, so
		// both count as battery power; any plugged source, including types other than USB and AC,
		// gives false.
		int status = batteryInfoIntent.getIntExtra (BatteryManager.EXTRA_PLUGGED, 0);
		if( status == 0 )
			return true;

		return false;
    }
	
	/*
	 * 判断是否正在使用USB充电
	 */
	public static boolean isUsingUsbElectricity(Context context)
    {
	 	Intent batteryInfoIntent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		if( batteryInfoIntent == null )
			return false;
	 
		int status = batteryInfoIntent.getIntExtra (BatteryManager.EXTRA_PLUGGED, 0);
		if( BatteryManager.BATTERY_PLUGGED_USB == status )
			return true;

		return false;
    }
 	
	/*
	 * 判断是否正在使用交流电充电
	 */
	public static boolean isUsingAcElectricity(Context context)
    {
	 	Intent batteryInfoIntent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		if( batteryInfoIntent == null )
			return false;
	 
		int status = batteryInfoIntent.getIntExtra (BatteryManager.EXTRA_PLUGGED, 0);
		// The battery, USB and AC checks all test the same plugged value against different
		// constants, so for one reading at most one of them is true.
		if( BatteryManager.BATTERY_PLUGGED_AC == status )
			return true;

		return false;
    } 
	
	/*
	 * 获取电池技术类型
	 */
	public static String getTechnology(Context context){
		Intent batteryInfoIntent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		// With no Intent this returns an empty string, but if the Intent lacks the technology
		// extra getStringExtra returns null, so callers can get either.
		if(batteryInfoIntent==null)
			return "";
		return batteryInfoIntent.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY);
	}
	
	public static int getTemperature(Context context){
		Intent batteryInfoIntent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		if(batteryInfoIntent==null)
			return 0;
		// The value is in tenths of a degree Celsius, so 305 means 30.5 °C.
		return batteryInfoIntent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
	}
	
	public static int getVoltage(Context context){
		Intent batteryInfoIntent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		if(batteryInfoIntent==null)
			return 0;
		// Reported in millivolts, e.g. 4200 for 4.2 V.
		return batteryInfoIntent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
	}
}
