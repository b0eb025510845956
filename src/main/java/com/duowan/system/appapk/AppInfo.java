/*
 * Static helpers that each look up one package by name through the context's PackageManager and
 * return one piece of its install or manifest data. Every public method catches any exception,
 * prints its stack trace and returns a fallback value (false, -1, null or an empty string), so
 * callers cannot tell a missing package from another failure. getAppLastUpdateTime picks its
 * source by SDK level: PackageInfo.lastUpdateTime on newer platforms, or the private helper that
 * reads the APK file's modification time. No state is shared, so calls can be made in any order.
 */
package com.duowan.system.appapk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;

import java.io.File;

/**
 * @describe 获取一个应用程序的信息，包括是否安装，程序结构信息，数据目录信息，包括签名结构
 */
public class AppInfo {

	/**
	 * @describe 检测包名为指定值的应用是否已存在于当前设备上
	 * @param context
	 * @param appPackageName 应用程序包名称
	 */
	public static boolean isAppInstalled(Context context, String appPackageName) {
		boolean ret = false;
		try {
			// Flags 0 asks for no extra data; only whether the lookup throws matters, because a
			// package that is not installed raises NameNotFoundException and ret stays false.
			context.getPackageManager().getPackageInfo(
					appPackageName, 0);
			ret = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * @describe 获取一个应用程序的签名信息
	 * @param context
	 * @param appPackageName 应用程序包名称
	 * @return
	 * 如果应用程序没有安装返回null
	 */
	public static String getAppSignature(Context context, String appPackageName) {
		String retCode = null;
		PackageManager pm = context.getPackageManager();
		try {
			PackageInfo packageInfo = pm.getPackageInfo(appPackageName,
					PackageManager.GET_SIGNATURES);
			if (null != packageInfo && null != packageInfo.signatures) {
				// Only the first signature is used, turned into its hex text by toCharsString; an
				// empty array throws here and the catch leaves null.
				retCode = packageInfo.signatures[0].toCharsString();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return retCode;
	}

	/**
	 * @describe 获取应用程序的版本号码信息
	 * @param context
	 * @param appPackageName 应用程序包的名称
	 * @return 
	 * 如果应用程序没有安装返回-1
	 */
	public static int getAppVersionCode(Context context, String appPackageName) {
		int retCode = -1;
		try {
			PackageManager manager = context.getPackageManager();
			PackageInfo info = manager.getPackageInfo(appPackageName, 0);
			// If the lookup throws, -1 is kept as the not-installed marker.
			retCode = info.versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return retCode;
	}
	
	/**
	 * @describe 获取应用程序的版本名称
	 * @param context
	 * @param appPackageName 应用程序包的名称
	 * @return 
	 * 如果应用程序没有安装返回空字符串
	 */
	public static String getAppVersionName(Context context, String appPackageName) {
		String retCode = "";
		try {
			PackageManager manager = context.getPackageManager();
			PackageInfo info = manager.getPackageInfo(appPackageName, 0);
			// versionName is null when the manifest omits it, so this can return null even though
			// the fallback is an empty string.
			retCode = info.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return retCode;
	}

	/**
	 * @describe 获取应用程序的名字
	 * @param context
	 * @param appPackageName 应用程序包名称
	 * @return
	 */
	public static String getAppName(Context context, String appPackageName) {
		String retCode = "";
		try {
			PackageManager manager = context.getPackageManager();
			// getApplicationInfo throws rather than returning null for an unknown package, so the
			// empty-string fallback comes from the catch.
			ApplicationInfo info = manager.getApplicationInfo(appPackageName, 0);
			if(null != info) {
				retCode = manager.getApplicationLabel(info).toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return retCode;
	}

	/**
	 * @describe 获取应用程序的文件大小
	 * @param context
	 * @param appPackageName
	 * @return
	 * 如果应用程序没有安装返回-1
	 */
	public static int getAppFileSize(Context context, String appPackageName) {
		int retCode = -1;
		try {
			PackageManager manager = context.getPackageManager();
			ApplicationInfo info = manager.getApplicationInfo(appPackageName, 0);
			// publicSourceDir is the path of the installed APK that other apps may read.
			File file = new File(info.publicSourceDir);
			// File.length gives 0 when the file is missing, so the result can be 0 rather than -1;
			// the long length is narrowed to int by the cast.
			retCode = (int) file.length();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return retCode;
	}
	
	/**
	 * @describe 获取应用程序文件的安装路径
	 * @param context
	 * @param appPackageName
	 * @return
	 * 如果应用程序没有安装返回null
	 */
	public static String getAppFileLocation(Context context, String appPackageName) {
		String retCode = null;
		try {
			PackageManager manager = context.getPackageManager();
			ApplicationInfo info = manager.getApplicationInfo(appPackageName, 0);
			// Same APK path used by getAppFileSize and the pre-SDK-9 update-time helper.
			retCode = info.publicSourceDir;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return retCode;
	}

	/**
	 * @describe 获取应用程序的安装时间
	 * @param context
	 * @param appPackageName 应用程序包名称
	 * @return
	 * 如果应用程序没有安装返回-1
	 */
	public static long getAppInstallTime(Context context, String appPackageName) {
		long retCode = -1;
		try {
			PackageManager manager = context.getPackageManager();
			PackageInfo info = manager.getPackageInfo(appPackageName, 0);
			// firstInstallTime 仅在 SDK 9 及以上可用
			if (Build.VERSION.SDK_INT > 8) {
				retCode = info.firstInstallTime;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return retCode;
	}

	/**
	 * @describe 获取应用程序的最后一次安装或者更新的时间
	 * @param context
	 * @param appPackageName 应用程序包名称
	 * @return
	 * 如果应用程序没有安装返回-1
	 */
	public static long getAppLastUpdateTime(Context context, String appPackageName) {
		long retCode = -1;
		// Below SDK 9 the fallback helper is used instead of PackageInfo.lastUpdateTime.
		if (Build.VERSION.SDK_INT <= 8) {
			retCode = getAppLastUpdateTime8(context, appPackageName);
		} 
		else {
			try {
				PackageManager manager = context.getPackageManager();
				PackageInfo info = manager.getPackageInfo(appPackageName, 0);
				retCode = info.lastUpdateTime;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return retCode;
	}
	
	/**
	 * @describe 获取应用程序在手机桌面上显示的应用图标
	 * @param context
	 * @param appPackageName 应用程序包名称
	 * @return
	 */
	public static Drawable getAppLauncherIcon(Context context, String appPackageName) {
		Drawable retDrawble = null;
		try {
			PackageManager manager = context.getPackageManager();
			// This overload takes the package name directly and throws NameNotFoundException when
			// it is absent, leaving null.
			retDrawble = manager.getApplicationIcon(appPackageName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return retDrawble;
	}
	
	/**
	 * @describe 获取一个应用程序的完整包信息，参见Android.Content.Pm包
	 * @param context
	 * @param appPackageName 应用程序包名称
	 * @return 如果应用程序没有安装返回null
	 */
	public static PackageInfo getFullPackageInfo(Context context, String appPackageName) {
		PackageInfo retInfo = null;
		try {
			PackageManager manager = context.getPackageManager();
			retInfo = manager.getPackageInfo(appPackageName, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return retInfo;
	}
	
	/**
	 * @describe 获取一个应用程序的完整信息包，参见Android.Content.Pm包
	 * @param context
	 * @param appPackageName 应用程序包名称
	 * @return 如果应用程序没有安装返回null
	 */
	public static ApplicationInfo getFullApplicationInfo(Context context, String appPackageName) {
		ApplicationInfo retInfo = null;
		try {
			PackageManager manager = context.getPackageManager();
			// ~0 passes every flag bit set, unlike the 0 used by the other lookups.
			retInfo = manager.getApplicationInfo(appPackageName, ~0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return retInfo;
	}

	//=========== 私有方法--------------------------------------------------------------------------------------
	
	// SDK 8 及以下没有 lastUpdateTime，用 apk 文件的修改时间代替
	private static long getAppLastUpdateTime8(Context context, String appPackageName) {
		long retCode = -1;
		try {
			PackageManager manager = context.getPackageManager();
			ApplicationInfo info = manager.getApplicationInfo(appPackageName, 0);
			File file = new File(info.publicSourceDir);
			// File.lastModified gives 0 when the file is missing or unreadable, so the result can
			// be 0 instead of -1.
			retCode = file.lastModified();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return retCode;
	}

	
}
