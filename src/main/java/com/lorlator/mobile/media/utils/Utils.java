/*
 * Groups static helpers for the media layer: classifying the active Android network as Wi-Fi, 2G
 * or 3G, converting between hex text and bytes, packing IPv4 addresses into little-endian ints and
 * back, copying a ByteBuffer's remaining bytes, and probing storage and CPU facts. The 2G and 3G
 * subtype sets are filled once by the static initializer and then read by both network
 * classifiers; the methods are otherwise independent.
 */
package com.lorlator.mobile.media.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;

import com.lorlator.mobile.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.util.HashSet;
import java.util.regex.Pattern;

/**
 * Lint's InlinedApi check is silenced because the static block names TelephonyManager subtype
 * constants from newer API levels; the SDK_INT guards decide at run time which of them join the
 * sets.
 */
@SuppressLint("InlinedApi")
public class Utils {
	public static final int NET_WIFI = 1;
	public static final int NET_2G = 2;
	public static final int NET_3G = 3;
	public static final int NET_LEGACY = 4;
	public static final int NET_UNKNOWN_TYPE = 5;
	public static final int NET_WWAN = 6;
	/**
	 * The two sets do not overlap; LTE and eHRPD are put in the 3G set, so both classifiers report
	 * them as 3G.
	 */
	public static final HashSet<Integer> MODE_SET_3G = new HashSet<Integer>();
	public static final HashSet<Integer> MODE_SET_2G = new HashSet<Integer>();
	static {
		MODE_SET_2G.add(TelephonyManager.NETWORK_TYPE_GPRS);
		MODE_SET_2G.add(TelephonyManager.NETWORK_TYPE_EDGE);
		MODE_SET_2G.add(TelephonyManager.NETWORK_TYPE_CDMA);
		MODE_SET_2G.add(TelephonyManager.NETWORK_TYPE_1xRTT);
		// api 8 
		if (Build.VERSION.SDK_INT >= 8) {
			MODE_SET_2G.add(TelephonyManager.NETWORK_TYPE_IDEN);
		}
		MODE_SET_3G.add(TelephonyManager.NETWORK_TYPE_UMTS);
		MODE_SET_3G.add(TelephonyManager.NETWORK_TYPE_EVDO_0);
		MODE_SET_3G.add(TelephonyManager.NETWORK_TYPE_EVDO_A);
		MODE_SET_3G.add(TelephonyManager.NETWORK_TYPE_HSDPA);
		MODE_SET_3G.add(TelephonyManager.NETWORK_TYPE_HSUPA);
		MODE_SET_3G.add(TelephonyManager.NETWORK_TYPE_HSPA);
		if (Build.VERSION.SDK_INT >= 9) {
			MODE_SET_3G.add(TelephonyManager.NETWORK_TYPE_EVDO_B);
		}
		if (Build.VERSION.SDK_INT >= 11) {
			MODE_SET_3G.add(TelephonyManager.NETWORK_TYPE_LTE);
			MODE_SET_3G.add(TelephonyManager.NETWORK_TYPE_EHRPD);
		}
		if (Build.VERSION.SDK_INT >= 13) {
			MODE_SET_3G.add(TelephonyManager.NETWORK_TYPE_HSPAP); // 3.75G, counted as 3G
		}
	}
	
	/**
	 * Emits two lowercase hex digits per byte, padding values below 0x10 with a zero: {0x0A,
	 * (byte) 0xFF} gives "0aff", and an empty array gives an empty string.
	 */
	public static String bytesToHexString(byte[] buffer) {
		StringBuffer sb = new StringBuffer();
		int _v;
		for (byte _b : buffer) {
			_v = (_b) & 0xFF;
			if (_v < 0x10) {
				sb.append("0");
			}
			sb.append(Integer.toHexString(_v));
		}
		return sb.toString();
	}

	/**
	 * Decodes digit pairs in either case, skipping isSpace whitespace before each digit: "a5"
	 * gives 10 << 4 | 5 = 165, i.e. 0xA5, and "0A ff" gives {0x0A, (byte) 0xFF}. Non-hex
	 * characters below code 128 decode as 0; one at 128 or above throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static byte[] hexStringToBytes(String data) {
		// 0~9, A~F, a~f
		byte[] encodingTable = { '0', '1', '2', '3', '4', '5', '6', '7', '8',
				'9', 'a', 'b', 'c', 'd', 'e', 'f' };
		byte[] decodingTable = new byte[128];

		for (int i = 0; i < encodingTable.length; i++) {
			decodingTable[encodingTable[i]] = (byte) i;
		}

		// ABCDEF
		decodingTable['A'] = decodingTable['a'];
		decodingTable['B'] = decodingTable['b'];
		decodingTable['C'] = decodingTable['c'];
		decodingTable['D'] = decodingTable['d'];
		decodingTable['E'] = decodingTable['e'];
		decodingTable['F'] = decodingTable['f'];

		ByteArrayOutputStream bOut = new ByteArrayOutputStream();
		int finish = data.length();
		int p, q;
		// Trailing whitespace is trimmed so no pair starts on it; with an odd digit count the
		// second read lands on the first trimmed character, decoding as 0 ("abc " gives {0xAB,
		// 0xC0}), or past the end, throwing StringIndexOutOfBoundsException.
		while (finish > 0 && isSpace(data.charAt(finish - 1))) {
			finish--;
		}
		byte b1, b2;
		for (int start = 0; start < finish;) {
			while (start < finish && isSpace(data.charAt(start))) {
				start++;
			}
			p = start++;
			b1 = decodingTable[data.charAt(p)];
			while (start < finish && isSpace(data.charAt(start))) {
				start++;
			}
			q = start++;
			b2 = decodingTable[data.charAt(q)];
			bOut.write((b1 << 4) | b2);
		}
		return bOut.toByteArray();
	}
	
	/**
	 * check if ch is space char
	 * @param ch
	 * @return true if ch is space, otherwise false
	 */
	public static boolean isSpace(char ch) {
		return ((ch == '\n') || (ch == '\r') || (ch == '\t') || (ch == ' '));
	}

	public static byte[] getIPArray(int ipInt) {
		return new byte[]{(byte) ipInt, (byte) (ipInt >>> 8), (byte)(ipInt >>> 16), (byte)(ipInt >>> 24)};
	}

	public static String getIpString(byte[] ip) {
		return (ip[0] & 0xFF) + "." + (ip[1] & 0xFF) + "." + (ip[2] & 0xFF)
				+ "." + (ip[3] & 0xFF);
	}


	public static String getIpString(int ip) {
		return (ip & 0xFF) + "." + (ip >>> 8 & 0xFF) + "."
				+ (ip >>> 16 & 0xFF) + "." + (ip >>> 24 & 0xFF);
	}


	public static int getLittleEndianInt(byte[] value, int offset) {
		// Bytes are sign-extended when promoted to int, so each term is masked; unmasked, a byte
		// 0xFF would be -1 and set every higher bit. offset + 3 must lie inside the array.
		return (value[offset + 0] & 0x000000FF) | ((value[offset + 1] << 8) & 0x0000FF00) 
			| ((value[offset + 2] << 16) & 0x00FF0000) | ((value[offset + 3] << 24) & 0xFF000000);
	}




	/**
	 * Copies the bytes between position and limit, or returns an empty array for null; the finally
	 * block restores position and limit, which bb.get moves, so the caller's buffer ends as it
	 * began.
	 */
	public static byte[] toBytes(ByteBuffer bb) {
		if (bb == null) {
			return new byte[0];
		}
		int start = bb.position();
		int end = bb.limit();
		try {
			byte[] dst = new byte[bb.limit() - bb.position()];
			if (bb.hasArray()) {
				int offset = bb.arrayOffset() + start;
				byte[] array = bb.array();
				System.arraycopy(array, offset, dst, 0, dst.length);
			} else {
				bb.get(dst);
			}
			return dst;
		} finally {
			bb.position(start);
			bb.limit(end);
		}
	} 


	public static class NetworkType {

		public static final String Mobile2G = ",2";
		public static final String Mobile3G = ",3";
		public static final String Wifi = ",w";
		public static final String Unkonwn = "";
	}

	/**
	 * An exception from getActiveNetworkInfo is logged and treated like no active network, giving
	 * the empty Unkonwn string, as do networks that are neither Wi-Fi nor mobile. A mobile subtype
	 * in neither set is logged and reported as 3G, whereas getMyNetworkType reports it as unknown.
	 */
	public static String getNetworkType(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = null;
		try {
			ni = connectivityManager.getActiveNetworkInfo();
		} catch (Exception e) {
			Log.i("yy-network", "Exception thrown when getActiveNetworkInfo. " + e.getMessage());
		}
		String mode = NetworkType.Unkonwn;

		if (null == ni) {
			return mode;
		}
		int type = ni.getType();
		if (type == ConnectivityManager.TYPE_WIFI) {
			mode = NetworkType.Wifi;
		} else if (type == ConnectivityManager.TYPE_MOBILE) {
			int subtype = ni.getSubtype();
			if (MODE_SET_2G.contains(subtype)) {
				mode = NetworkType.Mobile2G;
			} else if (MODE_SET_3G.contains(subtype)) {
				mode = NetworkType.Mobile3G;
			} else {
				Log.w("yy-stat", "[getNetworkType]unknown mobile subtype:"
						+ subtype + ", consider as 3G.");
				mode = NetworkType.Mobile3G;
			}
		}
		return mode;
	}

	/**
	 * True only when an active network exists and reports connected; an exception while querying
	 * counts as unavailable.
	 */
	public static boolean isNetworkAvailable(Context context) {
		
	    ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE); 
	    NetworkInfo ni = null;
		try {
			ni = connectivityManager.getActiveNetworkInfo();
		} catch (Exception e) {
			Log.i("yy-network", "Exception thrown when getActiveNetworkInfo. " + e.getMessage());
		}
	    return ni != null && ni.isConnected();
	}
	
	/**
	 * Returns only NET_WIFI, NET_2G, NET_3G or NET_UNKNOWN_TYPE; unlisted mobile subtypes and
	 * other network types map to NET_UNKNOWN_TYPE.
	 */
	public static int getMyNetworkType(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = null;
		try {
			ni = connectivityManager.getActiveNetworkInfo();
		} catch (Exception e) {
			Log.i("yy-network", "Exception thrown when getActiveNetworkInfo. " + e.getMessage());
		}
		int mode = NET_UNKNOWN_TYPE;
		if (ni == null) {
			return mode;
		}
		int type = ni.getType();
		if (type == ConnectivityManager.TYPE_WIFI) {
			mode = NET_WIFI;
		} else if (type == ConnectivityManager.TYPE_MOBILE) {
			int subtype = ni.getSubtype();
			if (MODE_SET_2G.contains(subtype)) {
				mode = NET_2G;
			} else if (MODE_SET_3G.contains(subtype)) {
				mode = NET_3G;
			} else {
				mode = NET_UNKNOWN_TYPE;
			}
		}
		return mode;
	}
	
	public static boolean externalStorageExist(){
		// Only the MEDIA_MOUNTED state counts, so storage mounted read-only reports false.
		return Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED);
	}


	public static int str2Ip(String ip) {
		InetAddress ipAddr;
		int ipInt = 0;
		try {
			ipAddr = InetAddress.getByName(ip);
			byte [] bytes = ipAddr.getAddress();
			// little-endian: first octet in the lowest byte
			ipInt =  (byte2int(bytes[3]) << 24 | byte2int(bytes[2]) << 16 
					| byte2int(bytes[1]) << 8 | byte2int(bytes[0]));
		} 
		catch (UnknownHostException e) {
		}
		
		return ipInt;
	}


	/**
	 * Same result as b & 0xFF: keep the low seven bits and restore bit 7 for negatives, so (byte)
	 * 0xC0, which is -64, gives 0x40 | 0x80 = 192.
	 */
	private static int byte2int(byte b) {
		int bb = b & 0x7F;
		if(b < 0) bb = bb | 0x80;
		
		return bb;
	}

	public final static int byte4ToInt(byte[] repr) {
	    return (repr[0] & 0x000000FF)
	         | ((repr[1] << 8) & 0x0000FF00)
	         | ((repr[2] << 16) & 0x00FF0000)
	         | ((repr[3] << 24) & 0xFF000000);
	}
	
	/**
	 * Reads the first line of cpu0's cpuinfo_max_freq as an int; -1 comes back when the file
	 * cannot be opened or read or its line is not a plain number.
	 */
	public static int getMaxCpuFreq() {

		String result = "";

		BufferedReader cpuReader = null;

		try {

			cpuReader = new BufferedReader(new FileReader(

			"/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq"));

			try {
				result = cpuReader.readLine();
			} catch (IOException e) {
				e.printStackTrace();
			}

		} catch (IOException e) {

			e.printStackTrace();

		} finally {
			if (cpuReader != null) {

				try {
					cpuReader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}

			}

		}
		int freq = -1;
		// avoid the 123\nabcdef\n456 case
		// 假设长度超过32一定是非法
		if (result != null && Pattern.compile("^[-\\+]?[\\d]*$").matcher(result).matches() && result.length() <= 32) {
			try {
				freq = Integer.parseInt(result);
			} catch (NumberFormatException e) {
			}
		}
		
		return freq;
	}
	
	/**
	 * Treats the system as single-core when the cpu1 directory is absent; if the check throws, the
	 * default true stands.
	 */
	public static boolean isSingleCpu() {
		boolean single = true;
		try {
			single = !new File("/sys/devices/system/cpu/cpu1").exists();
		} catch (Exception e) {
		}
		return single;
	}

}
