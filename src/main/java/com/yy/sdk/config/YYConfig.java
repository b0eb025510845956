/*
 * Implements the IConfig binder stub by exposing the persisted SDKUserData fields, a device id and
 * a sequence counter. Construction loads the user data from disk at once and creates one
 * SequenceGenerator, so nextSeq keeps counting for the life of this object. The getters read live
 * fields, so changes made through userData() show up on the next call.
 */
package com.yy.sdk.config;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.RemoteException;

import com.yy.sdk.util.DeviceId;
import com.yy.sdk.util.SequenceGenerator;

import java.util.Locale;

/**
 * YY base configurations, user specific data, basic utility functions etc.
 */
public class YYConfig extends IConfig.Stub {
	
	private Context mContext;
	/**
	 * Shared with callers through userData(); field changes are visible here at once but reach the
	 * file only when save is called.
	 */
	private SDKUserData mUserData;
	private SequenceGenerator mSeq;
	
	/**
	 * Get current installed application version code.
	 * 
	 * @return Application version code
	 */
	public static int getAppVersionCode(Context context) {
		// Stays 0 when the package lookup throws.
		int version = 0;
		try {
			String packageName = context.getApplicationInfo().packageName;
			PackageInfo pi = context.getPackageManager().getPackageInfo(
					packageName, 0x00004000);
			version = pi.versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return version;
	}
	
	public static String getLangCountry() {
		// Joins language and country with a hyphen, such as "en-US"; with no country set the
		// result ends in a bare hyphen, such as "en-".
		return Locale.getDefault().getLanguage() + "-" +
		       Locale.getDefault().getCountry();
	}
	
	public YYConfig(Context context) {
		mContext = context;
		mUserData = new SDKUserData(mContext);
		mSeq = new SequenceGenerator();
	}
	
	@Override
	public int uid() {
		return mUserData.uid;
	}
	
	@Override
	public String name() {
		return mUserData.name;
	}
	
	@Override
	public byte[] cookie() {
		return mUserData.cookie;
	}
	
	@Override
	public boolean isCookieValid() {
		return mUserData.isCookieValid();
	}
	
	public SDKUserData userData() {
		return mUserData;
	}
	
	@Override
	public void clearUserData() {
		// Also deletes the stored user data file.
		mUserData.clear();
	}
	
	@Override
	public boolean isKeepingBackground() {
		return mUserData.keepBackground;
	}

	@Override
	public int appId() {
		return mUserData.appId;
	}

	@Override
	public int clientIp() {
		return mUserData.clientIp;
	}

	@Override
	public String deviceId() throws RemoteException {
		return DeviceId.get(mContext);
	}

	@Override
	public int loginTS() {
		return mUserData.loginTS;
	}

	@Override
	public int nextSeq() {
		return mSeq.nextSeq();
	}
}
