package com.yy.caishe.logic;

import com.duowan.mobile.netroid.Listener;
import com.duowan.mobile.netroid.NetworkResponse;
import com.duowan.mobile.netroid.ParseError;
import com.duowan.mobile.netroid.Request;
import com.duowan.mobile.netroid.Response;
import com.yy.caishe.logic.model.BaseRequest;
import com.yy.caishe.utils.StringUtil;
import com.yy.caishe.utils.ToastManage;

import org.json.JSONObject;

/**
 * GET request whose answer is the {status, message, data} envelope: status and message as text,
 * data as the JSON text of its value ("" when absent).
 */
public class StringImplRequest extends Request<BaseRequest> {

	public StringImplRequest(String url, Listener<BaseRequest> listener) {
		super(url, listener);
	}

	@Override
	protected Response<BaseRequest> parseNetworkResponse(NetworkResponse response) {
		try {
			// The response charset is used when it is given, otherwise UTF-8.
			String charset = StringUtil.isNullOrEmpty(response.charset) ? "UTF-8" : response.charset;
			JSONObject json = new JSONObject(new String(response.data, charset));
			BaseRequest baseRequest = new BaseRequest();
			baseRequest.setStatus(text(json, "status"));
			baseRequest.setMessage(text(json, "message"));
			baseRequest.setData(text(json, "data"));
			return Response.success(baseRequest, response);
		} catch (Exception e) {
			// An unparseable body becomes a ParseError, so the listener's onError runs instead of
			// onSuccess.
			return Response.error(new ParseError(e));
		}
	}

	private static String text(JSONObject json, String key) {
		// String.valueOf gives a number's text and an object's JSON text. For example, status 200
		// becomes "200", and data {"a":1} becomes "{\"a\":1}".
		return json.isNull(key) ? "" : String.valueOf(json.opt(key));
	}

	/**
	 * Toasts the server's text, or the fallback when there is none.
	 */
	public static void toastMessageResponse(String msg, String fallback) {
		// Null and empty text both fall back.
		ToastManage.getInstance().toastShortTime(StringUtil.isNullOrEmpty(msg) ? fallback : msg);
	}
}
