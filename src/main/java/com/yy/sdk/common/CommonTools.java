/*
 * Static helpers that read network state from ConnectivityManager, list installed packages as
 * AppInfoEx records, and keep a once-per-day marker in a private SharedPreferences file.
 * notifyDataChange stores today's date as a yyyy-MM-dd string. hasCollectedToday compares that
 * string with the current date, and clear blanks it so the next check returns false. Each call
 * takes a Context and reads fresh system state; the date formatter is the only shared state.
 */
package com.yy.sdk.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.yy.sdk.report.entity.AppInfoEx;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CommonTools {
	
	/**
	 * Produces day-level text, so two calls on the same calendar day give equal strings and the
	 * marker compares by day only.
	 */
	private static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

	

    /**
     * 是否是wifi网络
     *
     * @param context
     * @return
     */
    public static boolean isWififNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo nif = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // Checks availability rather than connection, so this can be true for Wi-Fi the device is
        // not currently using; a null result for the Wi-Fi type gives false.
        return nif != null && nif.isAvailable();
    }

    /**
     * 是否是移动网络
     *
     * @param context
     * @return
     */
    public static boolean isMobileNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo nif = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        return nif != null && nif.isAvailable();
    }

    /**
     * 当前链接的网络类型
     *
     * @return "none"表示 已无网络链接
     */
    public static String getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // Gives the system's type name only for a connected active network, and the literal "none"
        // otherwise, so callers compare against that string rather than null.
        return networkInfo != null && networkInfo.isConnected() ? networkInfo.getTypeName() : "none";
    }

    /**
     * 当前网络是否可用
     *
     * @return
     */
    public static boolean isNetworkEnable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo nif = cm.getActiveNetworkInfo();
        // Unlike getNetworkType, this tests isAvailable instead of isConnected, so the two can
        // disagree for a network that is available but not yet connected.
        return nif != null && nif.isAvailable();
    }

    public static List<AppInfoEx> getInstalled(Context context) {
        List<AppInfoEx> apps = new ArrayList<AppInfoEx>();
        // Flags 0 asks for basic package info; each entry's label is then loaded through the
        // PackageManager one package at a time.
        List<PackageInfo> packageInfos = context.getPackageManager().getInstalledPackages(0);
        for (int i = 0; i < packageInfos.size(); i++) {
            PackageInfo pInfo = packageInfos.get(i);
            AppInfoEx afe = new AppInfoEx();
            afe.setAppName(pInfo.applicationInfo.loadLabel(context.getPackageManager()).toString());
            afe.setPackageName(pInfo.packageName);
            // Any set FLAG_SYSTEM bit marks the package as a system app.
            afe.setSystem((pInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0);
            apps.add(afe);
        }
        return apps;
    }


	/**
	 * Name of the preferences file holding the marker, which is stored under KEY.
	 */
	private static final String KEY_OF_APP_INSTALLED = "installed";
    private static final String KEY = "key";

    public static void notifyDataChange(Context context) {
        SharedPreferences sp = context.getSharedPreferences(KEY_OF_APP_INSTALLED, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // Uses the local date at the moment of the call; commit writes synchronously before
        // returning.
        String today = sdf.format(new Date());
        editor.putString(KEY, today);
        editor.commit();
    }
    
    public static void clear(Context context){
    	SharedPreferences sp = context.getSharedPreferences(KEY_OF_APP_INSTALLED, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // Writes an empty string rather than removing the key, and hasCollectedToday treats empty
        // the same as never set.
        editor.putString(KEY, "");
        editor.commit();
    }


    public static boolean hasCollectedToday(Context context) {
        SharedPreferences sp = context.getSharedPreferences(KEY_OF_APP_INSTALLED, Context.MODE_PRIVATE);
        String key = sp.getString(KEY, "");
        // An empty or missing marker returns false without formatting today's date.
        if (!TextUtils.isEmpty(key)) {
            String today = sdf.format(new Date());
            // Exact string match, so a marker written on any earlier day fails and collection runs
            // again.
            return today.equals(key);
        }
        return false;
    }

}
