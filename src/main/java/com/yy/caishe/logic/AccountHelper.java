package com.yy.caishe.logic;

import com.yy.caishe.LikeAPP;
import com.yy.caishe.common.RefreshEventManager;
import com.yy.caishe.common.SPManage;
import com.yy.caishe.common.log.Logger;
import com.yy.caishe.logic.model.User;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the account a sign-in answered with: the stored login state, the current user, and the
 * LOGIN event.
 */
public class AccountHelper {

	private static final String TAG = "AccountHelper";

	/** 登录方式，设置页在没有最近账号时显示它 */
	public static String singinWay = "";

	/**
	 * data is the "data" JSON of a sign-in or registration answer. emailWay: the account was an
	 * e-mail address rather than a mobile number.
	 */
	public static void saveAccountInfo(String data, boolean emailWay) {
		JSONObject json;
		try {
			json = new JSONObject(data);
		} catch (JSONException e) {
			Logger.e(TAG, "bad account data", e);
			// On unreadable data nothing is stored and no LOGIN event is sent.
			return;
		}
		String tokenId = text(json, "tokenId");
		String userId = text(json, "userId");
		String name = text(json, "name");
		String headImage = text(json, "headImage");
		String email = text(json, "email");
		String phone = text(json, "phone");

		SPManage spm = SPManage.getInstance();
		spm.writeTokenId(tokenId);
		spm.writeUserId(userId);
		spm.writeName(name);
		spm.writeHeadImage(headImage);
		spm.writeEmail(email);
		spm.writePhone(phone);
		// The nearest account is the identifier the user signed in with: the e-mail when emailWay
		// is true, otherwise the phone.
		spm.writeLoginNearestAccount(emailWay ? email : phone);
		// singinWay is stored exactly as it stands now, so a caller must set it before this call.
		spm.writeLoginFrom(singinWay);
		spm.writeLoginState(true);

		User user = LikeAPP.getInstance().mUser;
		user.setTokenId(tokenId);
		user.setUserId(userId);
		user.setName(name);
		user.setHeadImage(headImage);

		// The LOGIN event is sent only after both the stored state and the in-memory user hold the
		// new account.
		RefreshEventManager.notifyRefreshEvent(RefreshEventManager.RefreshType.LOGIN, null);
	}

	private static String text(JSONObject json, String key) {
		// isNull is true for a missing key and for JSON null, so both become "" rather than the
		// text "null".
		return json.isNull(key) ? "" : json.optString(key);
	}
}
