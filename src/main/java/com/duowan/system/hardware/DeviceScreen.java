/*
 * Turns the display metrics of the context's resources into pixel sizes, physical inches and an
 * area in square inches. Inches come from dividing pixels by the dots per inch of that axis, xdpi
 * for width and ydpi for height.
 */
package com.duowan.system.hardware;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 设备屏幕信息
 * 
 */
public class DeviceScreen { 

	/**
	 * 获取屏幕宽度像素
	 * @param context
	 * @return
	 */
	public static int getWidthPixels(Context context)
	{
		return context.getResources().getDisplayMetrics().widthPixels;
	}
	
	/**
	 * 获取屏幕高度像素
	 * @param context
	 * @return
	 */
	public static int getHeightPixels(Context context)
	{
		return context.getResources().getDisplayMetrics().heightPixels;
	}
	
	/**
	 * 获取屏幕宽度尺寸
	 * @param context
	 * @return
	 */
	public static double getWidthInchs(Context context)
	{
		DisplayMetrics dm = new DisplayMetrics();
		dm = context.getResources().getDisplayMetrics();
		// For example 1080 pixels at an xdpi of 400 gives 2.7 inches.
		double inch = (double) dm.widthPixels / dm.xdpi;
		return inch;
	}
	
	/**
	 * 获取屏幕高度尺寸
	 * @param context
	 * @return
	 */
	public static double getHeightInchs(Context context)
	{
		DisplayMetrics dm = new DisplayMetrics();
		dm = context.getResources().getDisplayMetrics();
		double inch = (double) dm.heightPixels / dm.ydpi;
		return inch;
	}
	
	/**
	 * 获取屏幕面积 / 平方英寸
	 * @param context
	 * @return
	 */
	public static double getAreaSquareInchs(Context context)
	{
		DisplayMetrics dm = new DisplayMetrics();
		dm = context.getResources().getDisplayMetrics();
		// Width times height in pixels over xdpi times ydpi: 1080 by 1920 at 400 dpi on both axes
		// gives 2,073,600 / 160,000 = 12.96 square inches.
		double inch = (double) (dm.widthPixels * dm.heightPixels) / (dm.xdpi * dm.ydpi);
		return inch;
	} 
}
