/*
 * Clears and measures the app's storage areas (internal and external cache, databases, shared
 * preferences, files directory and caller-given paths), delegating deletion and sizing to
 * FileUtil. The combined cleaners call the single ones in a fixed order, and the size methods add
 * raw byte counts and format the sum once with formetFileSize.
 */
package com.yy.caishe.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.preference.PreferenceManager;

import java.io.File;

@SuppressLint("SdCardPath")
public class DataTempUtil {

    /** * 清除本应用内部缓存(/data/data/com.xxx.xxx/cache) */
    public static void cleanInternalCache(Context context) {
        FileUtil.deleteFilesByDirectory(context.getCacheDir());
    }

    /** * 清除本应用所有数据库(/data/data/com.xxx.xxx/databases) */
    public static void cleanDatabases(Context context) {
        // Path is built from the package name under /data/data, which the SdCardPath suppression
        // on the class covers.
        FileUtil.deleteFilesByDirectory(new File("/data/data/" + context.getPackageName() + "/databases"));
    }

    /** * 清除本应用SharedPreference(/data/data/com.xxx.xxx/shared_prefs) */
    public static void cleanSharedPreference(Context context) {
        FileUtil.deleteFilesByDirectory(new File("/data/data/" + context.getPackageName() + "/shared_prefs"));
    }

    /** * 按名字清除本应用数据库 */
    public static void cleanDatabaseByName(String dbName, Context context) {
        context.deleteDatabase(dbName);
    }

    /** * 清除/data/data/com.xxx.xxx/files下的内容 */
    public static void cleanFiles(Context context) {
        FileUtil.deleteFilesByDirectory(context.getFilesDir());
    }

    /** * 清除外部cache下的内容(/mnt/sdcard/android/data/com.xxx.xxx/cache) */
    public static void cleanExternalCache(Context context) {
        // The external cache is only touched when FileUtil reports the SD card available.
        if (FileUtil.checkSDCardAvailable()) {
            FileUtil.deleteFilesByDirectory(context.getExternalCacheDir());

        }
    }

    /** * 清除自定义目录下的文件 */
    public static void cleanCustomCache(String filePath) {
        FileUtil.deleteFilesByDirectory(new File(filePath));
    }

    /** * 清除本应用所有的数据 */
    public static void cleanApplicationData(Context context, String... filepath) {
        // Order: both caches, databases, shared preferences, files, then each extra path; with no
        // extra paths the loop does nothing.
        cleanInternalCache(context);
        cleanExternalCache(context);
        cleanDatabases(context);
        cleanSharedPreference(context);
        cleanFiles(context);
        for (String filePath : filepath) {
            cleanCustomCache(filePath);
        }
    }

    public static void cleanInternalExternalCache(Context context) {
        cleanInternalCache(context);
        cleanExternalCache(context);
    }

    public static void cleanCustomData(Context context, String... filepath) {
        // Like cleanApplicationData but leaves databases and shared preferences in place.
        cleanInternalCache(context);
        cleanExternalCache(context);
        cleanFiles(context);
        for (String filePath : filepath) {
            cleanCustomCache(filePath);
        }

    }

    /** * 获取缓存总大小 */
    public static String getCustomDataSizeOfClean(Context context, String... filepath) {
        // Stays null if any size lookup throws, so the caller gets null instead of a partial
        // total.
        String totalCacheSize = null;
        try {

            long internalCahceSize = FileUtil.getFileSize(context.getCacheDir());
            long externalCahceSize = FileUtil.getFileSize(context.getExternalCacheDir());
            long filesSize = FileUtil.getFileSize(context.getFilesDir());
            long dirFileSize = 0;

            for (String path : filepath) {
                dirFileSize += FileUtil.getFileSize(new File(path));
            }

            // Byte counts are summed before formatting, e.g. 1024 + 0 + 2048 + 0 = 3072 bytes
            // formatted once.
            totalCacheSize = FileUtil.formetFileSize(internalCahceSize + externalCahceSize + filesSize + dirFileSize);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return totalCacheSize;
    }

    /** * 获取自定义路径文件的大小 */
    public static String getCustomCacheSize(String filePath) throws Exception {

        return FileUtil.formetFileSize(FileUtil.getFileSize(new File(filePath)));
    }

    /** * 获取机内缓存大小 */
    public static String getInternalCacheSize(Context context) throws Exception {

        return FileUtil.formetFileSize(FileUtil.getFileSize(context.getCacheDir()));
    }

    /** * 获取外部缓存大小 */
    public static String getExternalCacheSize(Context context) throws Exception {

        return FileUtil.formetFileSize(FileUtil.getFileSize(context.getExternalCacheDir()));
    }

    /** * 获取机内外缓存大小 */
    public static String getInternalExternalCacheSize(Context context) throws Exception {
        long internalCahceSize = FileUtil.getFileSize(context.getCacheDir());
        long externalCahceSize = FileUtil.getFileSize(context.getExternalCacheDir());
        // Unlike getCustomDataSizeOfClean, errors here propagate to the caller.
        return FileUtil.formetFileSize(internalCahceSize + externalCahceSize);
    }

    /**
     * 清除PreferenceManager
     */
    public static void cleanDefaultSharedPreferences(Context context) {
        // Empties the default preferences through an editor, using the application context, and
        // commit writes synchronously.
        PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).edit().clear().commit();
    }

}
