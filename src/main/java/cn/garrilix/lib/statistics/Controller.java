/*
 * Holds one shared instance that fetches statistics control settings and sends a log request over
 * HTTP GET. Successful control responses update StatisticsPreference, while the log response is
 * only written to the debug log. The public entry points call the private request methods
 * directly, and a helper checks whether a minute-precision time string falls within today.
 */
package cn.garrilix.lib.statistics;

import android.content.Context;
import android.text.TextUtils;

import cn.garrilix.lib.utils.LogUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class Controller {
	/**
	 * Parses start_tm in isCurrentDay, so callers must pass times in this minute-precision form.
	 */
	public SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	// 单例模式
	private static Controller instance = null;

	/**
	 * Synchronized so that concurrent first calls still create only one instance.
	 */
	public synchronized static Controller getInstance() {
		if (instance == null) {
			instance = new Controller();
		}
		return instance;
	}

	/**
	 * 访问网络获取统计控制数据
	 * */
	public void asyncAnalysisControl(Context context) {
		// Runs synchronously on the calling thread and blocks until the HTTP call finishes or
		// fails.
		getControl(context);
	}

	/**
	 * 提交日志
	 * */
	public void asyncSendlog(Context context) {
		sendLog(context);
	}

	/**
	 * 判断时间是否是当天的
	 * */
	public boolean isCurrentDay(String start_tm) {
		boolean found = false;
		try {
			// Null or empty input returns false without parsing.
			if (!TextUtils.isEmpty(start_tm)) {
				java.util.Date date = sdf.parse(start_tm);
				Date dayStart;
				SimpleDateFormat sdformat = new SimpleDateFormat("yyyy-MM-dd");
				SimpleDateFormat sdFormate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				dayStart = sdFormate.parse(sdformat.format(new Date()) + " 00:00:00");
				java.util.Date dayEnd;
				dayEnd = sdFormate.parse(sdformat.format(new Date()) + " 23:59:59");
				// Both comparisons are strict, so a start_tm of today's "00:00" equals dayStart
				// and yields false. Today's "23:59" parses to a time before 23:59:59 and yields
				// true.
				if (date.getTime() > dayStart.getTime() && date.getTime() < dayEnd.getTime()) {
					found = true;
				}
			}
		} catch (ParseException e) {
			// Unparseable input is logged here and the method returns false.
			e.printStackTrace();
		}

		return found;
	}
	
	/**
	 * 获取统计控制命令
	 *  
	 * @param context
	 */
	private void getControl(Context context) {
		String resultStr = "";
		try {
			HttpGet httpRequest = new HttpGet(Config.getStatisticsControlUrl());

			HttpClient httpclient = new DefaultHttpClient();
			HttpResponse httpResponse = httpclient.execute(httpRequest);

			// A non-200 status or any exception leaves resultStr empty, which skips parsing and
			// leaves the stored preferences unchanged.
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

				resultStr = EntityUtils.toString(httpResponse.getEntity());

			}

		} catch (Exception e) {

			e.printStackTrace();

		}

		if (!TextUtils.isEmpty(resultStr)) {
			try {
				JSONObject json = new JSONObject(resultStr);
				// getString throws if err_code, err_msg or data is missing, and the catch below
				// then skips every update.
				String code = json.getString("err_code");
				String message = json.getString("err_msg");
				String data = json.getString("data");
				// Settings apply only when code is "0". Each of s, d and uip is saved only if it
				// is present and non-empty, so an omitted key keeps its previous stored value.
				if (code.equals("0")) {
					JSONObject jObject = new JSONObject(data);
					if (jObject.has("s")) {
						String s = jObject.getString("s");
						if (!TextUtils.isEmpty(s)) {
							StatisticsPreference.getInstance(context).setStatisticsSupport(s);
						}
					}
					if (jObject.has("d")) {
						String d = jObject.getString("d");
						if (!TextUtils.isEmpty(d)) {
							StatisticsPreference.getInstance(context).setStatisticsDay(d);
						}
					}
					if (jObject.has("uip")) {
						String uip = jObject.getString("uip");
						if (!TextUtils.isEmpty(uip)) {
							StatisticsPreference.getInstance(context).setUip(uip);
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 发送日志请求
	 * */
	private void sendLog(Context context) {
		try {
			HttpGet httpRequest = new HttpGet(Config.getStatisticsLogUrl());

			HttpClient httpclient = new DefaultHttpClient();
			HttpResponse httpResponse = httpclient.execute(httpRequest);

			// The body is only logged. Non-200 responses and failures give the caller no signal.
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				String resultStr = EntityUtils.toString(httpResponse.getEntity());
				LogUtils.d("statlog", "get response "+resultStr);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
