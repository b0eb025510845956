/*
 * Builds path strings for app files, using external storage when it is mounted and otherwise a
 * private app directory taken from the application instance. Every directory path returned ends
 * with the separator, so callers append a bare name. The photo and temp directory getters also
 * create their directories. deleteDirOrFile removes a single file or a whole tree recursively.
 */
package com.yy.caishe.utils;

import android.content.Context;
import android.os.Environment;

import com.yy.caishe.LikeAPP;

import java.io.File;

public class PathUtil {
	public static String ROOT_DIR_NAME = "caishe";
	public static String TEMP_DIR_NAME = "temp";
	public static String THEME_DIR_NAME = "Theme";
	public static String PHOTO_DIR_NAME = "Photo";
	public static String PACKAGE_DIR_NAME = "Package";
	public static String COVER_DIR_NAME = "Cover";
	public static String SEP = "/";

	public static String UPDATE_APK_PREFIX = "CaisheVersion";
	public static String APK_SUFFIX = ".apk";
	public static String UPDATE_APK_DIR = "Update";

	// 是否有SD卡
	public static boolean isSDCardAvailable() {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			return true;
		}
		return false;
	}

	// 主题根路径
	public static String getAssetThemeRootPath(){
		return THEME_DIR_NAME + SEP;
	}

	/**
	 * Always uses private storage whatever the mount state, unlike getAvailableThemeRootPath.
	 */
	public static String getDataThemeRootPath(){
		Context context = LikeAPP.getInstance();
		String path = context.getDir(ROOT_DIR_NAME, context.MODE_PRIVATE).getAbsolutePath()
				+ SEP + THEME_DIR_NAME + SEP ;
		return path;
	}
	public static String getAvailableThemeRootPath() {
		return getAvailableStoragePath() + THEME_DIR_NAME + SEP;
	}

	public static String getPhotoRootPath() {
		String path = getAvailableStoragePath() + PHOTO_DIR_NAME + SEP;
		File file = new File(path);
		if (!file.exists()) {
			file.mkdirs();
		}
		return path;
	}

	// 获取可用的应用升级包保存路径
	public static String getAvailableAppUpdatePackPath(String appVersion) {
		// Example: appVersion "2.1" gives <storage>/Update/CaisheVersion2.1.apk; the Update
		// directory is not created here.
		return getAvailableStoragePath() + UPDATE_APK_DIR + SEP
				+ UPDATE_APK_PREFIX + appVersion + APK_SUFFIX;
	}

	// 获取可用的文件储存路径
	public static String getAvailableStoragePath() {
		String path = "";
		// The mount state is checked on every call, so the root can differ between calls.
		if (isSDCardAvailable()) {
			path = getSDCardStoragePath();
		} else {
			path = getDataStoragePath();
		}
		return path;
	}

	// SDCard存储路径
	public static String getSDCardStoragePath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath()
				+ SEP + ROOT_DIR_NAME + SEP;
	}

	// Data存储路径
	public static String getDataStoragePath() {
		Context context = LikeAPP.getInstance();
		return context.getDir(ROOT_DIR_NAME, context.MODE_PRIVATE)
				.getAbsolutePath() + SEP;
	}

	// 临时图片目录
	public static String getTempPhotoDir() {
		String path = getAvailableStoragePath() + TEMP_DIR_NAME + SEP;
		File file = new File(path);
		// The mkdirs result is ignored; the path is returned even if creation fails.
		file.mkdirs();
		return path;
	}

	// 临时图片路径
	public static String getTempPhotoPath() {
		// Fixed file name, so each new temp photo overwrites the previous one.
		String path = getTempPhotoDir() + "temp.jpg";
		return path;
	}

	// 删除文件或目录
	public static boolean deleteDirOrFile(String path) {
		boolean isDelete = false;
		File file = new File(path);
		// A path that does not exist counts as already deleted and yields true.
		if (!file.exists()) {
			isDelete = true;
		} else if (file.isFile()) {
			isDelete = file.delete();
		} else if (file.isDirectory()) {
			File[] fileList = file.listFiles();
			// Child results are ignored, but the directory's own delete fails if any child
			// remains, so the return value still reflects the whole tree.
			for (int i = 0; i < fileList.length; i++) {
				deleteDirOrFile(fileList[i].getAbsolutePath());
			}
			isDelete = file.delete();
		}

		return isDelete;

	}

}
