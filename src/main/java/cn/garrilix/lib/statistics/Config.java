/*
 * Holds the process-wide statistics settings and device facts: a stored application context,
 * endpoint URLs built with a shared query string, and lookups for device id, MAC address, OS
 * version, app version, language and Wi-Fi state. setContext or statisticsInit must run first,
 * since most getters read mContext and several throw or dereference it when it is null. The OS
 * version, support flag, day count and IP are read from StatisticsPreference, keyed by that same
 * context.
 */
package cn.garrilix.lib.statistics;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import cn.garrilix.lib.utils.LogUtils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Locale;
import java.util.Random;

/**
 * 统计配置相关联的
 */
public abstract class Config {
	/** 是否支持统计 ，总开关 */
	public static final boolean SUPPORT_STATISTICS = false;
	/** 是否延时取缓存中的统计数据 */
	public static final boolean STATISTICS_SYNC_CACHE = SUPPORT_STATISTICS;
	
	/** 统计控制的接口 */
	protected static final String URL_STATISTICS_CONTROL = "http://uplog.stats.example/mobileapp/nac";
	/** 统计日志记录的接口 */ 
	protected static final String URL_STATISTICS_DAILY_LOG = "http://stats.example/static/log.gif";
	/** 统计基础日志上传接口 */
	protected static final String URL_STATISTICS_POST = "http://uplog.stats.example/mobileapp/nupload-log";
	/** 默认的统计天数 */
	protected static final int STATISTICS_DAY = 180;
	/**
	 * Set by setContext and read by nearly every getter below, so it stays null until setContext
	 * or statisticsInit has run.
	 */
	private static Context mContext = null;
	/**
	 * Holds the query string that getParams built most recently; each call overwrites it.
	 */
	private static String params = "";

	public static Context getContext() {
		return mContext;
	}

	public static void setContext(Context context) {
		// Only the application context is kept, so this static field does not hold on to an
		// Activity or other short-lived context.
		Config.mContext = context.getApplicationContext();
	}

	/**
	 * 初始化统计
	 * */
	public static void statisticsInit(final Context context) {
		try {
			// The exception thrown here is caught by the catch below, so a null context only
			// prints a stack trace and no worker thread starts.
			if (context == null) {
				throw new NullPointerException("statisticsInit Context is null.");
			}
			setContext(context);

			// 在新线程中发送日志请求
			new Thread(new Runnable() {
				@Override
				public void run() {
					Controller.getInstance().asyncSendlog(context);
				}
			}).start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取控制数据的url
	 */
	public static String getStatisticsControlUrl() {
		String url = URL_STATISTICS_CONTROL + getParams();
		return url;
	}

	/**
	 * 获取日志统计地址
	 */
	public static String getStatisticsLogUrl() {
		String url = URL_STATISTICS_DAILY_LOG + getParams();
		LogUtils.d("statlog", "log url :" + url);
		return url;
	}

	// 读取指定路径文件的全部内容
	public static String loadFileAsString(final String filePath)
			throws java.io.IOException {
		final int BUFFER_SIZE = 1024;
		final StringBuffer fileData = new StringBuffer(1000);
		final BufferedReader reader = new BufferedReader(new FileReader(filePath));
		final char[] buf = new char[BUFFER_SIZE];

		int numRead = 0;
		// Reads in 1024-char chunks and appends only numRead chars each time, so a short final
		// chunk adds no stale characters from the previous read.
		while ((numRead = reader.read(buf)) != -1) {
			final String readData = String.valueOf(buf, 0, numRead);
			fileData.append(readData);
		}
		reader.close();
		return fileData.toString();
	}
	
	public static String getIpAddress() {
		return StatisticsPreference.getInstance(mContext).getUip();
	}

	private static String intToIp(int i) {
		return new StringBuilder(String.valueOf(i & 0xFF)).append(".").append((i >> 8) & 0xFF).append(".")
				.append((i >> 16) & 0xFF).append(".").append(i >> 24 & 0xFF).toString();
	}

	/*
	 * 先从/sys/class/net/eth0/address读取MAC地址，
	 * 读取不到时再通过WiFi获取。
	 */
	public static String getMacAddress() {
		String mac = "";
		try {
			// The sysfs text is upper-cased and cut to its first 17 characters, the length of a
			// colon-separated MAC such as AA:BB:CC:DD:EE:FF, which drops the trailing newline; a
			// missing file leaves mac empty.
			mac = loadFileAsString("/sys/class/net/eth0/address").toUpperCase().substring(0, 17);
		} catch (IOException e) {
			
		}
		
		// Falls back to the Wi-Fi connection info when the file gave nothing or gave the text
		// null.
		if(TextUtils.isEmpty(mac) || "null".equals(mac)){
			mac = getMacInWifi();
		}
		
		return mac;
	}

	// 通过WiFi连接信息获取本机的MAC地址
	private static String getMacInWifi() {
		// This exception is not caught here or in getMacAddress, so it reaches the caller.
		if (mContext == null) {
			throw new NullPointerException("getMacInWifi Context is null.");
		}
		
		WifiManager wifi = (WifiManager) (mContext.getSystemService(Context.WIFI_SERVICE));
		WifiInfo info = wifi.getConnectionInfo();
		String macAdress = info.getMacAddress();
		return macAdress;

	}

	private static String getParams() {
		Random r = new Random();
		StringBuilder param = new StringBuilder();
		// Rebuilt on every call so t gets a fresh random double, e.g.
		// ...&channel=yycaishe&t=0.7315..., making each URL unique; uid comes from getIMEI, so
		// this throws when no context is set.
		param.append("?type=3").append("&action=init").append("&platform=android").append("&uid=")
                .append(getIMEI()).append("&appid=").append(mContext.getApplicationInfo().packageName)
                .append("&channel=").append(Protocol.channelId).append("&t=").append(r.nextDouble());
		params = param.toString();
		return params;
	}

	/**
	 * 获取统计发送地址
	 */
	public static String getStaticsticsPostUrl() {
		String url = URL_STATISTICS_POST + getParams();
		return url;
	}

	public static String getFromAssets(final Context cx, final String fileName) {
		StringBuilder builder = new StringBuilder();
		InputStreamReader in = null;
		BufferedReader br = null;
		try {
			in = new InputStreamReader(cx.getResources().getAssets().open(fileName));
			br = new BufferedReader(in);
			String line;
			while ((line = br.readLine()) != null) {
				// readLine drops line terminators, so a multi-line asset comes back joined into
				// one string with no separators.
				builder.append(line);
			}

		} catch (IOException e) {
			// On a read error the partial content is discarded and the method returns an empty
			// string; a failed close below does the same.
			builder.setLength(0);
			e.printStackTrace();
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (br != null) {
					br.close();
				}
			} catch (IOException e) {
				builder.setLength(0);
				e.printStackTrace();
			}

		}

		return builder.toString();
	}

	/**
	 * 判断网络是否wifi,true为wifi,false不是wifi
	 */
	public static boolean isWiFiActive() {
		boolean flag = false;
		if (mContext != null) {
			ConnectivityManager connectivity = (ConnectivityManager) mContext
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connectivity != null) {
				NetworkInfo info[] = connectivity.getAllNetworkInfo();
				if (info != null) {
					for (int i = 0; i < info.length; i++) {
						// The lower-cased comparison already covers every casing of the type name;
						// the first connected Wi-Fi entry returns true, otherwise the result is
						// false.
						if (info[i].getTypeName().equals("WIFI") || info[i].getTypeName().toLowerCase().equals("wifi")) {
							if (info[i].isConnected()) {
								return true;
							}
						}
					}
				}
			}
		}
		return flag;
	}

	
	/**
	 * 获取IMEI号
	 * 
	 * @return IMEI
	 */
	public static String getIMEI() {
		// Throws instead of returning when no context is set; getDeviceId needs the
		// READ_PHONE_STATE permission and can return null, which is passed on unchanged.
		if (mContext == null) {
			throw new NullPointerException("getIMEI Context is null.");
		}
		
		String devideid;
		TelephonyManager telephonyManager = (TelephonyManager) mContext
				.getSystemService(Context.TELEPHONY_SERVICE);
		devideid = telephonyManager.getDeviceId();
		return devideid;
	}

	public static String getLanguage() {
		// Language code of the default locale, such as zh or en.
		String lan = Locale.getDefault().getLanguage();
		return lan;

	}
	
	public static String getOsVersion(){
		// The release string is cached in StatisticsPreference: when the stored value is empty,
		// Build.VERSION.RELEASE is read and saved, and later calls return the saved copy.
		String osVersion = StatisticsPreference.getInstance(mContext).getOsVersion();
		if(TextUtils.isEmpty(osVersion)){
			osVersion = android.os.Build.VERSION.RELEASE;
			StatisticsPreference.getInstance(mContext).setOsVersion(osVersion);
		}
		
		return osVersion;
	}

	public static boolean getStatisticsSupport() {
		boolean flag = false;
		// Only the stored value 1 yields true; empty, 2 or any other text yields false.
		String support = StatisticsPreference.getInstance(mContext).getStatisticsSupport();
		if (!TextUtils.isEmpty(support)) {
			flag = support.equals("1") ? true : false;
		}
		return flag;
	}

	public static int getStatisticsSupport2() {
		int i = 0;
		// Maps stored 1 to 1 and 2 to 2; any other value gives 0.
		String support = StatisticsPreference.getInstance(mContext).getStatisticsSupport();
		
		if (!support.isEmpty()) {
			if (support.equals("1")) {
				i = 1;
			} else if (support.equals("2")) {
				i = 2;
			}
		}
		return i;
	}

	public static String getVersionName() {
		String versionName = "";
		try {
			// This exception is not handled by the catch below, which only takes
			// NameNotFoundException, so it reaches the caller; a package that cannot be found
			// yields an empty string.
			if (mContext == null) {
				throw new NullPointerException("getVersionName Context is null.");
			}
			PackageManager manager = mContext.getPackageManager();
			PackageInfo info = manager.getPackageInfo(mContext.getPackageName(),
					0);
			versionName = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}

	public static int getStatiticsDay() {
		int d = STATISTICS_DAY;
		String day = StatisticsPreference.getInstance(mContext).getStatisticsDay();
		// 统计天数
		if (!TextUtils.isEmpty(day) && !day.equals("0")) {

			// A stored 30 gives 30, while an empty or 0 value keeps the 180-day default;
			// non-numeric text makes Integer.valueOf throw NumberFormatException out of this
			// method.
			d = Integer.valueOf(day);

		}

		return d;

	}

}
