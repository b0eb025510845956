/*
 * Netroid JSON request that, after the normal parse, checks the response status and, for 555 with
 * a stored token, starts the app's login flow. The parsed response is returned unchanged either
 * way.
 */
package com.yy.caishe.framework.logic;

import com.duowan.mobile.netroid.Listener;
import com.duowan.mobile.netroid.NetworkResponse;
import com.duowan.mobile.netroid.Response;
import com.duowan.mobile.netroid.request.JsonObjectRequest;
import com.yy.caishe.LikeAPP;
import com.yy.caishe.utils.StringUtil;

import org.json.JSONObject;

public class BaseJsonRequest extends JsonObjectRequest{

	public BaseJsonRequest(String mUrl, JSONObject mRequest, Listener<JSONObject> listener) {
		super(mUrl, mRequest, listener);
	}
	public BaseJsonRequest(int method, String mUrl, JSONObject mRequest, Listener<JSONObject> listener) {
		super(method,mUrl, mRequest, listener);
	}
	
	@Override
	protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
		
		Response<JSONObject> res = super.parseNetworkResponse(response);
		// A null result, a missing or non-integer status, or a null user all throw here and are
		// only logged, so res is still returned.
		try {
			JSONObject jsonObject = res.result;
			// status 555 while a local token exists: send the user to log in again
			if(jsonObject.getInt("status") == 555 && !StringUtil.isNullOrEmpty(LikeAPP.getInstance().mUser.getTokenId())) {
				LikeAPP.getInstance().startToLogin();
			}
		} catch (Exception e){
			e.printStackTrace();
		}
		
		return res;
	}
}
