/*
 * Launches the system package installer for an APK file. When the file sits under the app cache
 * directory, it first runs chmod 755 on that cache directory and on each directory below it on the
 * path, and chmod 644 on the file.
 */
package com.duowan.system.appapk;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

public class ApkOperation {
	/**
	 * 安装apk
	 */
	public static void installAPK(Context context, File file) {
		String cacheDir = context.getCacheDir().getPath();
		String file_path = file.getPath();
		// open up every directory below the cache dir and the apk itself
		if (file_path.startsWith(cacheDir)) {
			// Given cache "/c" and file "/c/a/b.apk", the first search starts at the slash right
			// after "/c", so "/c" and then "/c/a" get 755. When no slash remains, the whole file
			// path gets 644.
			int paratindex = 0;
			for (;;) {
				int index = 0;
				if (paratindex == 0) {
					index = cacheDir.length();
				} else {
					index = paratindex + 1;
				}
                paratindex = file_path.indexOf("/", index);
				if (paratindex == -1) {
                    String parentdirPath = file_path;
                    setPermissionToDirectory(parentdirPath, "644");
					break;
				}	
				String parentdirPath = file_path.substring(0, paratindex);
                setPermissionToDirectory(parentdirPath, "755");
			}
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		context.startActivity(intent);		
	}

    /**
    * 设置文件路径的访问权限
    */
    private static void setPermissionToDirectory(String path, String permission) {
        try {
            Runtime runtime = Runtime.getRuntime();
            // The process is not waited on, and exec failures are only printed.
            String command = "chmod " + permission + " " + path;
            runtime.exec(command);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
