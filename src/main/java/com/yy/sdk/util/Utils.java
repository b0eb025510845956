/*
 * Gathers static helpers that the SDK uses for device and network state, hashing, hex and byte
 * conversion, time values, TEA and locale codes. The network helpers ask ConnectivityManager for
 * the active connection and map its mobile subtype through the shared MODE_SET_2G and MODE_SET_3G
 * sets, producing either a short string code or an int code; translateNetType turns the string
 * code into the int code. The byte helpers keep one little-endian rule: IP integers, packed int
 * arrays and the four-byte readers all put the least significant byte first. Hash helpers all pass
 * their digests through bytesToHexString, and getBytes relies on toBytes to copy the encoder's
 * output. The only mutable state is sTelMgr, which the first isSysPhoneIdle call caches.
 */
package com.yy.sdk.util;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Pair;

import com.yy.sdk.proto.IpInfo;
import com.yy.sdk.proto.lbs.CImLinkdInfo;
import com.lorlator.mobile.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public class Utils {
	private static final String TAG = Utils.class.getSimpleName();
	/**
	 * String codes returned by getNetworkType; translateNetType maps them onto NET_WIFI, NET_2G,
	 * NET_3G or NET_UNKNOWN_TYPE.
	 */
	public static class NetworkType {
		public static final String Wifi = ",w";
		public static final String Mobile2G = ",2";
		public static final String Mobile3G = ",3";
		public static final String Unknown = "";
	}
	
	/**
	 * 获取当前登陆运营商
	 * @param context
	 * @return
	 */
	public static String getSimOperator(Context context){
		// Returns the operator code of the current SIM; getTunnelProxy checks its prefix to choose
		// which proxy host to use.
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);  
		String SimOperator = tm.getSimOperator();    
		return SimOperator;
	}

	/**
	 * Returns null while Wi-Fi is enabled and associated with a network, since the network id is
	 * -1 when it is not associated. Otherwise it reads the preferred APN and builds an address
	 * only when that APN names a non-empty proxy. If there is no row or no proxy, the result is
	 * also null.
	 */
	public static InetSocketAddress getTunnelProxy(Context context) {
		InetSocketAddress socketAddress = null;
		String sim = getSimOperator(context);
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		if( ( wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED ) && ( wifiManager.getConnectionInfo().getNetworkId() != -1 ) )
		{}
		else
		{
			// 读取首选接入点的代理设置
			Uri preferApn = Uri.parse("content://telephony/carriers/preferapn");
			Cursor c = context.getContentResolver().query(preferApn, null, null, null, null);
			// Only the first APN row is read; the cursor is closed on every exit, inside each
			// return branch or after the block.
			if(c!=null && c.moveToNext())
			{
				c.getString(c.getColumnIndex("apn"));
				c.getString(c.getColumnIndex("name"));
				String proxy = c.getString(c.getColumnIndex("proxy"));
				String port = c.getString(c.getColumnIndex("port"));
				if(proxy!=null&&proxy.length()>0)
				{
					// The port always comes from the APN row; the host is the APN proxy when the
					// operator code starts with this prefix and a fixed host otherwise.
					if(sim.startsWith("46003")
							){
						socketAddress =  new InetSocketAddress(proxy, Integer.parseInt(port));
						c.close();
						return socketAddress;
					} else {
						socketAddress =  new InetSocketAddress("10.0.0.172", Integer.parseInt(port));
						c.close();
						return socketAddress;
					}
				}

			}
			if(c!=null){
				c.close();
			}
		}
		return socketAddress;
	}

	/**
	 * Hashes the string's bytes in the platform default charset and returns 40 lowercase hex
	 * characters; if SHA1 is unavailable it logs the error and returns an empty string.
	 */
	public static String sha1(String password) {
		StringBuilder sb = new StringBuilder();
		MessageDigest messageDigest = null;
		try {
			messageDigest = MessageDigest.getInstance("SHA1");
			byte[] data = messageDigest.digest(password.getBytes());
			sb.append(bytesToHexString(data));
		} catch (NoSuchAlgorithmException e) {
			Log.e(TAG, "sha1", e);
		}
		return sb.toString();
	}
	/**
	 * Same scheme as sha1 with MD5, so a successful result is always 32 lowercase hex characters
	 * and a missing algorithm yields an empty string.
	 */
	public static String md5( String password ) 
	{
		StringBuilder sb = new StringBuilder();
		MessageDigest messageDigest = null;
		try {
			messageDigest = MessageDigest.getInstance("MD5");
			byte[] data = messageDigest.digest(password.getBytes());
			sb.append(bytesToHexString(data));
		} catch (NoSuchAlgorithmException e) {
			Log.e(TAG, "md5", e);
		}
		return sb.toString();
	}

	public static String fileMd5(String filePath) {
		File file = new File(filePath);
	    return fileMd5(file);
		
	}
	/**
	 * Streams the file through MD5 in 8 KB chunks, so the whole file never has to fit in memory.
	 * It returns null only for a null file; a missing file or read error is logged and gives an
	 * empty string. The stream is closed in finally, and a failure during close is ignored.
	 */
	public static String fileMd5(File file) {
		if (file == null)
			return null;

		StringBuilder sb = new StringBuilder();
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(file);
			byte[] buffer = new byte[8192];
			MessageDigest messageDigest = MessageDigest.getInstance("MD5");
			int length;
			while ((length = fis.read(buffer)) != -1) {
				messageDigest.update(buffer, 0, length);
			}
			sb.append(bytesToHexString(messageDigest.digest()));
		} catch (FileNotFoundException e) {
			Log.e(TAG, "fileMd5", e);
		} catch (NoSuchAlgorithmException e) {
			Log.e(TAG, "fileMd5", e);
		} catch (IOException e) {
			Log.e(TAG, "fileMd5", e);
		} finally {
			try {
				if (fis != null)
					fis.close();
			} catch (IOException e) {
				;
			}
		}

		return sb.toString();
	}

	/**
	 * Masks each byte to 0..255 so negative bytes do not print as sign-extended ffffff.. strings,
	 * and pads values below 16 with a zero so every byte takes two characters; for example {5, -1}
	 * gives "05ff" and an empty array gives "".
	 */
	public static String bytesToHexString(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		int t;
		for (int i = 0; i < bytes.length; i++) {
			t = bytes[i] & 0xFF;
			if (t < 16)
				sb.append("0");
			sb.append(Integer.toHexString(t));
		}
		return sb.toString();
	}

	/**
	 * Reverses bytesToHexString. A 128-entry table indexed by character maps each hex digit to its
	 * value, and the uppercase letters are copied from the lowercase entries so both cases decode.
	 * The result is one byte per digit pair, so "0A 1b" gives {0x0A, 0x1B}.
	 */
	public static byte[] hexStringToBytes(String hexString) {
		byte[] encodingTable = { (byte) '0', (byte) '1', (byte) '2',
				(byte) '3', (byte) '4', (byte) '5', (byte) '6', (byte) '7',
				(byte) '8', (byte) '9', (byte) 'a', (byte) 'b', (byte) 'c',
				(byte) 'd', (byte) 'e', (byte) 'f' };

		byte[] decodingTable = new byte[128];

		for (int i = 0; i < encodingTable.length; i++) {
			decodingTable[encodingTable[i]] = (byte) i;
		}

		decodingTable['A'] = decodingTable['a'];
		decodingTable['B'] = decodingTable['b'];
		decodingTable['C'] = decodingTable['c'];
		decodingTable['D'] = decodingTable['d'];
		decodingTable['E'] = decodingTable['e'];
		decodingTable['F'] = decodingTable['f'];

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int i = 0, end = hexString.length();
		// Strip trailing whitespace
		for (; end > 0 && isSpace(hexString.charAt(end - 1)); --end)
			;
		// Trailing whitespace was trimmed first, so the whitespace skips inside this loop cannot
		// run past the last digit; whitespace between any two digits, even inside one pair, is
		// skipped.
		while (i < end) {
			for (; i < end && isSpace(hexString.charAt(i)); i++)
				;
			int b1 = decodingTable[hexString.charAt(i++)];
			for (; i < end && isSpace(hexString.charAt(i)); i++)
				;
			int b2 = decodingTable[hexString.charAt(i++)];
			// The first digit of the pair becomes the high nibble and the second the low nibble.
			out.write((b1 << 4) | b2);
		}
		return out.toByteArray();
	}

	/**
	 * Only newline, carriage return, tab and space count; other Unicode whitespace does not.
	 */
	public static boolean isSpace(char c) {
		return (c == '\n' || c == '\r' || c == '\t' || c == ' ');
	}

	/**
	 * Splits the int into four bytes with the least significant byte first, so 0x04030201 gives
	 * {1, 2, 3, 4}; this is the reverse of the packing str2Ip does.
	 */
	public static byte[] getIPArray(int ipInt) {
		byte[] ip = new byte[4];
		// 由于高位是byte类型，而int又是有符号的，所以，高位的1是符号位，故需要用无符号的右移>>>
		ip[0] = (byte) (ipInt);
		ip[1] = (byte) (ipInt >>> 8);
		ip[2] = (byte) (ipInt >>> 16);
		ip[3] = (byte) (ipInt >>> 24);
		return ip;
	}

	/**
	 * Reads exactly the first four bytes and masks each with 0xff so that, for example, byte -56
	 * prints as 200; the fields are joined with dots.
	 */
	public static String getIpString(byte[] ip) {
		StringBuffer sb = new StringBuffer();
		int tmp = 0;
		for (int i = 0; i < 4; ++i) {
			tmp = ip[i];
			tmp &= 0xff;
			sb.append(tmp);
			if (i < 3)
				sb.append(".");
		}
		return sb.toString();
	}

	/**
	 * The low-order byte of the int becomes the first dotted field, matching the order str2Ip
	 * produces.
	 */
	public static String getIpString(int ip) {
		return getIpString(getIPArray(ip));
	}

	/**
	 * Picks a uniformly random element using a new Random seeded from the current milliseconds on
	 * each call; the list must be non-empty because nextInt(0) throws.
	 */
	public static int getPort(List<Integer> port) {
		Random rand = new Random(System.currentTimeMillis());
		return port.get(rand.nextInt(port.size()));
	}

	/**
	 * Assembles four bytes from offset onward, lowest first. Each shifted byte is masked to its
	 * own 8-bit lane because Java sign-extends bytes: (byte)0x80 at offset+1 shifts to 0xFFFF8000
	 * and the mask leaves 0x8000. For example {0x01, 0x02, 0, 0} gives 513.
	 */
	public static int getLittleEndianInt(byte[] value, int offset) {
		int val = 0;

		val = value[0 + offset] & 255;
		val = val | value[1 + offset] << 8 & '\uff00';
		val = val | value[2 + offset] << 16 & 16711680;
		val = val | value[3 + offset] << 24 & -16777216;
		return val;

	}

	/**
	 * @Description 转化ByteBuffer为byte[]
	 * @param bb
	 * @return byte[]
	 */
	public static byte[] toBytes(ByteBuffer bb) {
		// A null buffer gives an empty array rather than null.
		if(bb == null){
			return new byte[0];
		}
		
		// Position and limit are saved so the finally block can restore them, leaving the caller's
		// buffer as it was.
		int position = bb.position();
		int limit = bb.limit();
		try {
			// Copies only the remaining bytes between position and limit, not the whole backing
			// store.
			byte[] buffer = new byte[bb.limit() - bb.position()];
			// Heap buffers are copied straight from their backing array, adding arrayOffset
			// because the buffer may be a slice of a larger array; other buffers fall back to a
			// relative get, which moves the position.
			if( bb.hasArray() ){
				int src_pos = bb.arrayOffset() + position;
				System.arraycopy(bb.array(), src_pos, buffer, 0, buffer.length);
			}else{
				bb.get(buffer); 
			}
			return buffer;
		} finally {
			//buffer.get() changes position.
			bb.position(position);
			bb.limit(limit);
		}
	}

	public static char[] getChars(byte[] bytes) {
		// Decodes the bytes as UTF-8; Charset.decode replaces malformed input instead of throwing.
		Charset cs = Charset.forName("UTF-8");
		ByteBuffer bb = ByteBuffer.allocate(bytes.length);
		bb.put(bytes);
		bb.flip();
		CharBuffer cb = cs.decode(bb);

		char[] result = new char[cb.remaining()];
		cb.get(result);
		return result;
	}

	public static byte[] getBytes(char[] chars) {
		// The buffer returned by Charset.encode can have a backing array longer than the encoded
		// data, so toBytes copies only the part between position and limit.
		Charset cs = Charset.forName("UTF-8");
		CharBuffer cb = CharBuffer.allocate(chars.length);
		cb.put(chars);
		cb.flip();
		ByteBuffer bb = cs.encode(cb);

		return toBytes(bb);
	}

	public static int generateMsgId() {
		// Current Unix seconds masked to 31 bits, so the id is never negative; two calls within
		// the same second return the same id.
		long c = System.currentTimeMillis();
		return (int) (c / 1000 & 0x7FFFFFFF);
	}

	// =====================================
	//        8    16    32    64 bit value
	//          byte  short int  long   
	//Signed    yes   yes   yes  yes
	//Unsigned  yes   yes   yes  no
	// =====================================
	public static long uint2long(int s) {
		// Reinterprets the sign bit as a value bit, so -1 becomes 4294967295.
		long s0 = s & 0xFFFFFFFFL; // 0-32位置
		return s0;
	}

	/**
	 * Treats the int as unsigned seconds and scales to milliseconds; for example, the negative int
	 * 0x80000000 becomes 2147483648000.
	 */
	public static long getJavaTimeFromUint32(int time) {
		long serverTime = uint2long(time);
		long javaTime = serverTime * 1000L;
		return javaTime;
	}

	/**
	 * 当前系统时间，以秒为单位
	 * 
	 * @return
	 */
	public static int getCurrentTime() {
		// Whole seconds since the epoch, narrowed to int by the cast.
		int time = (int) (System.currentTimeMillis() / 1000);
		return time;
	}

	/**
	 * @Description java时间转换成32位uint时间，即存入数据库的时间
	 * @param javaTime
	 * @return int
	 */
	public static int javaTimeToUnit32(long javaTime) {
		// Drops the milliseconds (1500 becomes 1) and keeps the low 32 bits, so
		// getJavaTimeFromUint32 restores the whole-second time while it is below 2^32 seconds.
		int time = (int) (javaTime / 1000L);
		return time;
	}

	/**
	 * android debug 模式：检查 com.duowan.mobile 是否带有 FLAG_DEBUGGABLE
	 * 
	 * @return
	 */
	public static boolean isDebugMode( Context context ) {
		// Checks a fixed package name, not the caller's own package; if that package is not
		// installed, the lookup failure is logged and the result is false.
		boolean debuggable = false;
		PackageManager pm = context.getPackageManager();
		ApplicationInfo appInfo = null;
		try {
			appInfo = pm.getApplicationInfo( "com.duowan.mobile", PackageManager.GET_META_DATA );
		} catch( PackageManager.NameNotFoundException e ) {
			Log.e(TAG, "isDebugMode", e);
			e.printStackTrace();
		}
		if (appInfo != null) {
			debuggable = (0 < (appInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE));
		}
		
		Log.v(TAG, "isDebugMode debuggable: " + debuggable);
		return debuggable;
	}

	/**
	 * translateNetType and getMyNetworkType return these same values as literals, so a change here
	 * must also be made there.
	 */
	public static final int NET_UNKNOWN_TYPE = 5;
	public static final int NET_WIFI = 1;
	public static final int NET_2G = 2;
	public static final int NET_3G = 3;

	public static int translateNetType(String type) {
		// Matches exact strings; null, the empty string and any unlisted code all map to 5.
		if (NetworkType.Wifi.equals(type))
			return 1;
		else if (NetworkType.Mobile2G.equals(type))
			return 2;
		else if (NetworkType.Mobile3G.equals(type))
			return 3;
		else
			return 5;
	}

	// 网络类型集合
	public static final HashSet<Integer> MODE_SET_3G = new HashSet<Integer>();
	/**
	 * Both sets are filled once in the static block and read by getNetworkType and
	 * getMyNetworkType, which test the 2G set before the 3G set.
	 */
	public static final HashSet<Integer> MODE_SET_2G = new HashSet<Integer>();
	static {
		MODE_SET_2G.add(TelephonyManager.NETWORK_TYPE_CDMA);
		MODE_SET_2G.add(TelephonyManager.NETWORK_TYPE_EDGE);
		MODE_SET_2G.add(TelephonyManager.NETWORK_TYPE_GPRS);
		MODE_SET_2G.add(TelephonyManager.NETWORK_TYPE_IDEN);
		MODE_SET_2G.add(TelephonyManager.NETWORK_TYPE_1xRTT);

		MODE_SET_3G.add(TelephonyManager.NETWORK_TYPE_EVDO_0);
		MODE_SET_3G.add(TelephonyManager.NETWORK_TYPE_EVDO_A);
		MODE_SET_3G.add(TelephonyManager.NETWORK_TYPE_EHRPD);
		MODE_SET_3G.add(TelephonyManager.NETWORK_TYPE_HSDPA);
		MODE_SET_3G.add(TelephonyManager.NETWORK_TYPE_HSPA);
		MODE_SET_3G.add(TelephonyManager.NETWORK_TYPE_HSPAP);
		MODE_SET_3G.add(TelephonyManager.NETWORK_TYPE_HSUPA);
		MODE_SET_3G.add(TelephonyManager.NETWORK_TYPE_UMTS);
		/*
		 * TelephonyManager.NETWORK_TYPE_EVDO_B = 12
		 * TelephonyManager.NETWORK_TYPE_LTE = 13
		 * TelephonyManager.NETWORK_TYPE_HSPAP = 15
		 */
		MODE_SET_3G.add(12);
		// These are raw ints; adding an id that is already present leaves a HashSet unchanged.
		MODE_SET_3G.add(13);
		MODE_SET_3G.add(15);
	}

	public static String getNetworkType(Context context) {
		// Returns the empty string when there is no active network, when the query throws, or when
		// the type is neither Wi-Fi nor mobile. Unlike getMyNetworkType, it reports an unlisted
		// mobile subtype as 3G and logs a warning.
		String netName = "";
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = null;
		try {
			networkInfo = connectivityManager.getActiveNetworkInfo();
		} catch (Exception e) {
			Log.i("yy-network", "Exception thrown when getActiveNetworkInfo. " + e.getMessage());
		}
		if (networkInfo != null) {
			int networkType = networkInfo.getType();
			if (networkType == ConnectivityManager.TYPE_WIFI) {
				netName = NetworkType.Wifi;
			} else if (networkType == ConnectivityManager.TYPE_MOBILE) {
				int subType = networkInfo.getSubtype();
				if (MODE_SET_2G.contains(subType)) {
					netName = NetworkType.Mobile2G;
				} else if (MODE_SET_3G.contains(subType)) {
					netName = NetworkType.Mobile3G;
				} else {
					netName = NetworkType.Mobile3G;
					Log.w(TAG, "[getNetworkType]unknown mobile subtype:" + subType + ", consider as 3G.");
				}
			}
		}
		return netName;
	}

    public static boolean isNetworkAvailable(Context ctx)
    {
        // Any one of the mobile, Wi-Fi or active network infos being connected or connecting is
        // enough, so this is true while a link is still coming up; the result is false when the
        // connectivity service is unavailable.
        boolean state = false;

        ConnectivityManager conMan = null;
        if (null != (conMan = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)))
        {
            NetworkInfo mobileNetworkInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo wifiNetworkInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo activeNetworkInfo = null;

            try
            {
                activeNetworkInfo = conMan.getActiveNetworkInfo();
            }
            catch (Exception e)
            {
                Log.i("yy-network", "Exception thrown when getActiveNetworkInfo. " + e.getMessage());
            }

            if (((null != mobileNetworkInfo) && mobileNetworkInfo.isConnectedOrConnecting())
                    || ((null != wifiNetworkInfo) && wifiNetworkInfo.isConnectedOrConnecting())
                    || ((null != activeNetworkInfo) && activeNetworkInfo.isConnectedOrConnecting()))
            {
                return true;
            }
        }
        return state;
    }

	public static int getMyNetworkType(Context context) {
		// Int counterpart of getNetworkType: an unlisted mobile subtype gives 5 rather than 3, and
		// no active network also gives 5.
		int netName = 5;
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = null;
		try {
			networkInfo = connectivityManager.getActiveNetworkInfo();
		} catch (Exception e) {
			Log.i("yy-network", "Exception thrown when getActiveNetworkInfo. " + e.getMessage());
		}
		if (networkInfo != null) {
			int networkType = networkInfo.getType();
			if (networkType == ConnectivityManager.TYPE_WIFI) {
				netName = 1;
			} else if (networkType == ConnectivityManager.TYPE_MOBILE) {
				int subType = networkInfo.getSubtype();
				if (MODE_SET_2G.contains(subType)) {
					netName = 2;
				} else if (MODE_SET_3G.contains(subType)) {
					netName = 3;
				} else {
					netName = 5;
				}

			}
		}
		return netName;
	}

	public static boolean externalStorageExist() {
		boolean isExist = false;

		// Only the mounted state counts, so storage mounted read-only is reported as absent.
		if (Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
			isExist = true;
		} else {
			isExist = false;
		}

		return isExist;
	}
	
	public static int str2Ip (String str)
	{
		try  
		{
			// InetAddress.getByName parses a literal address and resolves a host name, which may
			// involve a network lookup. The first address byte goes into the low-order byte, so
			// getIpString(int) turns the result back into the same dotted form. An
			// UnknownHostException gives 0.
			InetAddress _ia4IP = InetAddress.getByName(str);
			byte[] _bIP = _ia4IP.getAddress();
			int b0 = byte2int(_bIP[0]);
			int b1 = byte2int(_bIP[1]); 
			int b2 = byte2int(_bIP[2]); 
			int b3 = byte2int(_bIP[3]); 
			return b3 << 24 | b2 << 16 | b1 << 8 | b0;
		}  
		catch  (UnknownHostException e) 
		{}

		return 0;
	}

	private static int byte2int( byte b )
	{
		// Produces the unsigned value of the byte: for -56 the low seven bits give 72 and the set
		// sign bit adds 0x80, giving 200.
		int lValue = b & 0x7f; 
		if( b < 0 ) 
		{ 
			lValue |= 0x80; 
		} 
		return  lValue;
	}

	// 4字节小端数组转换成int
	public static final int byte4ToInt(byte[] data) {
		// Same little-endian assembly as getLittleEndianInt at offset 0; the array needs at least
		// four bytes.
		int value = 0;
		value = data[0] & 255;
		value = value | data[1] << 8 & '\uff00';
		value = value | data[2] << 16 & 16711680;
		value = value | data[3] << 24 & -16777216;
		return value;
	}

	public static final void openNetworkSetting(Context context) {
		Intent intent;
		// Above API level 10 the Wi-Fi settings screen is opened by its action; older builds
		// target the settings app's wireless activity by explicit component.
		if (Build.VERSION.SDK_INT > 10) {
			intent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
		} else {
			intent = new Intent();
			ComponentName comp = new ComponentName(
					"com.android.settings",
					"com.android.settings.WirelessSettings");
			intent.setComponent(comp);
			intent.setAction("android.intent.action.VIEW");
		}
		context.startActivity(intent);
	}
	
	/**
	 * Filled lazily by the first isSysPhoneIdle call and reused by later calls.
	 */
	static private TelephonyManager sTelMgr = null;

   public static boolean isSysPhoneIdle(Context context) {
	   if (sTelMgr == null)
		   sTelMgr = (TelephonyManager) context.getSystemService(
					Context.TELEPHONY_SERVICE);
	   boolean isIdle = YYPhoneStateListener.isPhoneIdle();
	   // The phone counts as idle only when the system call state is idle and YYPhoneStateListener
	   // also reports idle.
	   return (sTelMgr.getCallState() == TelephonyManager.CALL_STATE_IDLE && isIdle);  
	}

   public static long severTs2LocalTs(long gpsSeconds){
		// Treats the low 32 bits as unsigned seconds and returns milliseconds, so -1 becomes
		// 4294967295000; the Date is built only for the log line.
		Date gpsUTCDate = (new Date((gpsSeconds & 0xFFFFFFFFL) * 1000L));
		Log.v("severTs2LocalTs","toString() = "+gpsUTCDate.toString());
		return (gpsSeconds & 0xFFFFFFFFL) * 1000L;
	}
	
	public static List<IpInfo> convertIp(List<CImLinkdInfo> linkdlist) {
		// Produces one IpInfo per entry, in the same order. The address bytes are decoded with the
		// default charset and packed by str2Ip, giving 0 if they do not resolve. The same port
		// list is set as both the TCP and the UDP ports.
		List<IpInfo> iplist = new ArrayList<IpInfo>();
		for (CImLinkdInfo info : linkdlist) {
			IpInfo ipinfo = new IpInfo();
			ipinfo.setIP(Utils.str2Ip(new String(info.m_strIp)));
			ipinfo.setTcpPorts(info.m_vecPort);
			ipinfo.setUdpPorts(info.m_vecPort);
			iplist.add(ipinfo);
		}
		return iplist;
	}

	/**
	 * 将一个大的set拆分成 多个小的set
	 *
	 * @param wholeSet
	 * @param kCapacity
	 * @return
	 */
	public static List<List<Integer>> splitLargeList(List<Integer> wholeSet, int kCapacity) {

		// Walks the list in order and closes a chunk every kCapacity elements and at the last
		// element, so five values with capacity 2 give [1,2], [3,4], [5]. An empty list gives an
		// empty result, and kCapacity must be positive for the modulo.
		List<List<Integer>> collections = new ArrayList<List<Integer>>();
		int kWholeSize = wholeSet.size();
		List<Integer> valueList = new ArrayList<Integer>();
		int curSize = 0;
		for (Integer val : wholeSet) {
			valueList.add(val);
			++curSize;
			// 最后一个子集可能不够capacity个
			if (curSize == kWholeSize || curSize == 0 || (curSize % kCapacity == 0)) {
				collections.add(valueList);
				valueList = new ArrayList<Integer>();
			}

		}
		return collections;
	}

    public static byte[] intArrayToByteArray(int[] values) {
        // Packs each int as four little-endian bytes, so {1} gives {1, 0, 0, 0}; the IntBuffer
        // view writes through into the heap array that bb.array() returns, and null input gives
        // null.
        byte[] bytes = null;

        if(null != values) {
            ByteBuffer bb = ByteBuffer.allocate(values.length*4);
            bb.order(ByteOrder.LITTLE_ENDIAN);
            bb.asIntBuffer().put(values);
            bytes = bb.array();
        }

        return bytes;
    }

    public static int[] byteArrayToIntArray(byte[] bytes) {
        // Reverse of intArrayToByteArray with the same byte order; it rejects lengths that are not
        // a multiple of 4, and null input gives null.
        int[] values = null;

        if(null != bytes) {
            if(0 != (bytes.length%4)) {
                throw new IllegalArgumentException("byte array length should be a multiple of 4.");
            }
            values = new int[bytes.length/4];
            ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).asIntBuffer().get(values);
        }

        return values;
    }

    /**
     * Encryption adds TEA_DELTA to the running sum once per round; decryption starts from TEA_SUM,
     * which must equal the sum after all 32 encryption rounds for the rounds to undo exactly.
     */
    private static final int TEA_DELTA = 0x9e3779b9;
    private static final int TEA_SUM   = 0xc6ef3720;
    public static final int[] TEA_KEYS = {0x00000000, 0x00000000, 0x00000000, 0x00000000};

    /** TEA 加密，32 轮 */
    public static int[] teaEncrypt(final int[] value, final int[] key) {
        // Encrypts each pair of ints on its own, with no chaining between pairs, into a new array
        // and leaves the input untouched; identical pairs therefore give identical output. The
        // unsigned shift >>> keeps the sign bit from spreading into the mixed value.
        int i = 0;
        int sum = 0;
        if(0 != (value.length%2)) {
            throw new IllegalArgumentException("value length should be even.");
        }
        if(4 != key.length) {
            throw new IllegalArgumentException("key length should be 4.");
        }
        int k0 = key[i++];
        int k1 = key[i++];
        int k2 = key[i++];
        int k3 = key[i++];

        int[] cipherArray = new int[value.length];

        for(i=0; i<value.length; i+=2) {
            int y = value[i];
            int z = value[i+1];
            sum = 0;
            for(int n=32;n>0;n--) {
                sum += TEA_DELTA;
                y +=  ((z<<4)+k0)^(z+sum)^((z>>>5)+k1);
                z +=  ((y<<4)+k2)^(y+sum)^((y>>>5)+k3);
            }
            cipherArray[i]   = y;
            cipherArray[i+1] = z;
        }

        return cipherArray;
    }

    /** TEA 解密，32 轮 */
    public static int[] teaDecrypt(final int[] value, final int[] key) {
        // Runs the rounds in reverse. In each round it undoes z and then y with the current sum,
        // and only then steps the sum back by TEA_DELTA, mirroring the encryption order exactly.
        int i = 0;
        int sum = 0;
        if(0 != (value.length%2)) {
            throw new IllegalArgumentException("value length should be even.");
        }
        if(4 != key.length) {
            throw new IllegalArgumentException("key length should be 4.");
        }
        int k0 = key[i++];
        int k1 = key[i++];
        int k2 = key[i++];
        int k3 = key[i++];

        int[] plainArray = new int[value.length];

        for(i=0; i<value.length; i+=2) {
            int y = value[i];
            int z = value[i+1];
            sum = TEA_SUM;
            for(int n=32;n>0;n--) {
                z -=  ((y<<4)+k2)^(y+sum)^((y>>>5)+k3);
                y -=  ((z<<4)+k0)^(z+sum)^((z>>>5)+k1);
                sum -= TEA_DELTA;
            }
            plainArray[i]   = y;
            plainArray[i+1] = z;
        }
        return plainArray;
    }

    /**Return local current month start time and end time*/
    public static Pair<Long, Long> getMonthRangeInMillis() {
        // Uses the default time zone and locale; the first instant is day 1 at 00:00:00.
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.DAY_OF_MONTH, 1);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        Date first = cal.getTime();


        // getActualMaximum gives the real length of the current month, for example 29 for February
        // in a leap year.
        cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
        cal.set(Calendar.HOUR_OF_DAY, 23);
        cal.set(Calendar.MINUTE, 59);
        cal.set(Calendar.SECOND, 59);
        Date last = cal.getTime();
        return new Pair<Long, Long>(first.getTime(), last.getTime());
    }

    public static String getBundleString(Bundle bundle){
        StringBuilder sb = new StringBuilder("{");
        // Reads every value with getString and joins them as " key => value;" inside braces.
        for (String key : bundle.keySet()){
            sb.append(" " + key + " => " + bundle.getString(key) + ";");
        }
        sb.append("}");
        return sb.toString();
    }

    /**
     * 获取SystemProperty的值
     * @param prop
     * @return
     */
    public static String getSystemProperty(String prop) {
        BufferedReader propReader = null;
        try {
            // Runs the getprop command and returns only the first line of its output; an
            // IOException is logged and gives null.
            Process process = Runtime.getRuntime().exec("getprop " + prop);
            propReader =
                    new BufferedReader(
                            new InputStreamReader(process.getInputStream()),
                            1024);
            String result = propReader.readLine();
            propReader.close();
            return result;
        } catch (IOException ex) {
            Log.w(TAG, "Unable to read sysprop " + prop, ex);
            return null;
        } finally {
            if (propReader != null) {
                try {
                    propReader.close();
                } catch (IOException e) {
                    Log.e(TAG, "Exception while closing InputStream", e);
                }
            }
        }
    }

    /**
     * 判断当前是否是主进程
     * @param context
     * @return
     */
    public static boolean isMainProcess(Context context) {
        // Matches the running-process entry whose pid is this process and whose name equals the
        // package name, the name the main process runs under.
        ActivityManager am = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = context.getPackageName();
        int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }

    public static short getCurLanguageType(){
        // Unknown or empty languages default to LANGUAGE_ZH_CN; Chinese is split into the TW code
        // only when the country is "tw", ignoring case.
        String lang = Locale.getDefault().getLanguage();
        String country = Locale.getDefault().getCountry();
        short type = Utils.LANGUAGE_ZH_CN;
        if(!TextUtils.isEmpty(lang)){
            if(lang.equalsIgnoreCase(Locale.CHINESE.getLanguage())){
                if("tw".equalsIgnoreCase(country)){
                    type = Utils.LANGUAGE_ZH_TW;
                } else{
                    type = Utils.LANGUAGE_ZH_CN;
                }
            } else if(lang.equalsIgnoreCase(Locale.ENGLISH.getLanguage())){
                type = Utils.LANGUAGE_EN;
            } else if(lang.equalsIgnoreCase(Locale.FRENCH.getLanguage())){
                type = Utils.LANGUAGE_FR;
            } else if(lang.equalsIgnoreCase(Locale.GERMAN.getLanguage())){
                type = Utils.LANGUAGE_DE;
            } else if(lang.equalsIgnoreCase(Locale.ITALIAN.getLanguage())){
                type = Utils.LANGUAGE_IT;
            } else if(lang.equalsIgnoreCase(Locale.JAPANESE.getLanguage())){
                type = Utils.LANGUAGE_JA;
            } else if(lang.equalsIgnoreCase(Locale.KOREAN.getLanguage())){
                type = Utils.LANGUAGE_KR;
            }
        }
        Log.i(TAG, "getCurLanguageType(" + lang + ") country(" + country + ") type(" + type + ")");
        return type;
    }


    /**
     * Numeric codes returned by getCurLanguageType.
     */
    private static final short LANGUAGE_ZH_CN        = 1;
    private static final short LANGUAGE_EN           = 2;
    private static final short LANGUAGE_ZH_TW        = 3;
    private static final short LANGUAGE_FR           = 4;
    private static final short LANGUAGE_DE           = 5;
    private static final short LANGUAGE_IT           = 6;
    private static final short LANGUAGE_JA           = 7;
    private static final short LANGUAGE_KR           = 8;
}
