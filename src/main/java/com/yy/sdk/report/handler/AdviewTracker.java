/*
 * Reads the device IMEI, Wi-Fi MAC address and Android ID, then sends them as query parameters in
 * one HTTP POST with no body to an install-tracking endpoint, logging the URL and status code. run
 * does both steps synchronously, so it is meant for a background thread.
 */
package com.yy.sdk.report.handler;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.yy.sdk.common.ReportLog;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * ad数据统计
 */
public class AdviewTracker implements Runnable {

	private String imei;
	private String mac;
	private String androidId;
	private Context mContext;

	public AdviewTracker(Context mContext) {
		this.mContext = mContext;
	}

	private void initAdviewTrackerInfos() {
		// imei
		TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		// getDeviceId requires the phone-state permission on the platform.
		imei = tm.getDeviceId();

		// mac address
		WifiManager wifi = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		mac = info.getMacAddress();

		// android id
		androidId = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);

	}

	@Override
	public void run() {
		initAdviewTrackerInfos();
		httpPostRequest();
	}

	/**
	 * 构建httppost发送数据
	 */
	private int httpPostRequest() {

		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, 20000);
		HttpClient httpClient = new DefaultHttpClient(httpParameters);

		HttpResponse response = null;
		String url = "http://api.tracker.example/sdk/install.do";
		url += "?token=YOUR_TOKEN";

		// Values are concatenated without URL encoding, and a null value becomes the text "null".
		url += "&imei=" + imei;
		url += "&androidid=" + androidId;
		url += "&mac=" + mac;
		HttpPost httpPost = new HttpPost(url);
		try {
			response = httpClient.execute(httpPost);
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
		int code = response.getStatusLine().getStatusCode();

		ReportLog.d("adview tracker report url:%s", url);
		ReportLog.d("adview tracker report code: %s", code);

		return code;
	}

}
