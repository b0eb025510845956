/*
 * Starts system activities for a package named by the caller: the platform uninstall prompt
 * through ACTION_DELETE, and the app's launcher entry through PackageManager. Neither method
 * catches exceptions from startActivity.
 */
package com.duowan.system.appapk;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

/**
 * @describe 管理一个应用程序的操作，包括卸载、运行
 */
public class AppOperation {
	/**
	 * @describe 卸载一个程序
	 * @param context
	 * @param appPackageName
	 */
	public static void uninstallApp(Context context, String appPackageName) {
		// For example "com.example" becomes "package:com.example", the data form ACTION_DELETE
		// takes.
		String packageUri = "package:" + appPackageName;
		Uri uri = Uri.parse(packageUri);
		Intent intent = new Intent(Intent.ACTION_DELETE, uri);
		context.startActivity(intent);
	}
	
	/**
	 * @describe 运行一个应用程序指定的包，这个应用程序必须已经安装在系统中
	 * @param context
	 * @param appPackageName
	 */
	public static void runApp(Context context, String appPackageName) {
        PackageManager packageManager = context.getPackageManager();
        Intent intent = packageManager.getLaunchIntentForPackage(appPackageName);
        // The intent is null when the package is absent or has no launcher activity; then nothing
        // is started.
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
	}
}
