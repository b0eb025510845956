/*
 * Exposes reporting calls to WebView JavaScript and forwards each one to the IAnalyseAgent with
 * the stored context. Map arguments arrive as JSON object strings and are turned into ExtraInfo
 * key/value pairs. A blank, "undefined" or literal two-quote argument is treated as absent, so the
 * agent receives null extras.
 */
package com.yy.sdk.report.handler;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.yy.sdk.common.ReportLog;
import com.yy.sdk.report.entity.ExtraInfo;
import com.yy.sdk.report.interf.IAnalyseAgent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

@SuppressLint("SetJavaScriptEnabled")
public class JSMethodHandler {

	private IAnalyseAgent mIProtocReport;
	private Context mContext;
	private static final String UNDEFINED = "undefined";
	private static final String EMPTY = "\"\"";

	public JSMethodHandler(Context context, IAnalyseAgent mProtocReport) {
		this.mIProtocReport = mProtocReport;
		this.mContext = context;

	}

	@JavascriptInterface
	public void onEvent(String eventId, String eve_Des) {
		ReportLog.d("onEvent()");
		mIProtocReport.onEvent(mContext, eventId, eve_Des);
	}

	@JavascriptInterface
	public void onEvent(String eventId, String desc, String mapString) {
		ExtraInfo[] exts = null;
		
		if (isParamLegal(mapString)) {
			List<ExtraInfo> infos = convertJsonStringToHashMap(mapString);
			try {
				// Parse failures already yield an empty or partial list, never null, so the
				// conversion here always gets a list.
				exts = infos.toArray(new ExtraInfo[infos.size()]);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		mIProtocReport.onEvent(mContext, eventId, desc, exts);
	}

	/**
	 * onError
	 * 
	 * @param errorId
	 * @param stack
	 * @param errorInfo
	 */
	@JavascriptInterface
	public void onError(String errorId, String stack, String errorInfo) {
		mIProtocReport.onError(errorId, stack, errorInfo);
	}

	/**
	 * Same map handling as the three-argument onEvent, plus an integer count handed to
	 * onEventValue.
	 */
	@JavascriptInterface
	public void onEventValue(String eventId, String eve_Desc, String mapString, int num) {
		ExtraInfo[] exts = null;
		
		if (isParamLegal(mapString)) {
			List<ExtraInfo> infos = convertJsonStringToHashMap(mapString);
			try {
				exts = infos.toArray(new ExtraInfo[infos.size()]);
			}catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		/** 加入权重值计数事件 */
		mIProtocReport.onEventValue(mContext, eventId, eve_Desc, num, exts);// 计数事件
	}

	/**
	 * 检测字符串是否合法
	 * 
	 * @param param
	 * @return
	 */
	private boolean isParamLegal(final String param) {
		// Rejects null or empty text, JavaScript's "undefined", and a string holding just two
		// quote characters.
		return !TextUtils.isEmpty(param) && !EMPTY.equals(param) && !UNDEFINED.equals(param);
	}

	/**
	 * json string 转换为 hashMap
	 */
	private List<ExtraInfo> convertJsonStringToHashMap(String jsonString) {
		List<ExtraInfo> infos = new ArrayList<ExtraInfo>();
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			Iterator<?> iterator = jsonObject.keys();
			while (iterator.hasNext()) {
				String key = (String) iterator.next();
				// getString turns numbers and booleans into text, so {"lvl":3} gives key "lvl"
				// with value "3". Nested objects become their JSON text.
				String value = jsonObject.getString(key);
				ExtraInfo ext = new ExtraInfo();
				ext.setKey(key);
				ext.setValue(value);
				infos.add(ext);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return infos;
	}

}
