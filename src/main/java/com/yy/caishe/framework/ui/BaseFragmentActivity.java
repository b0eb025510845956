/*
 * Abstract FragmentActivity base that caches the LikeAPP instance and reports each resume and
 * pause to Umeng and YYAnalyseProxy analytics. It also offers the same token lookup as the other
 * bases.
 */
package com.yy.caishe.framework.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.umeng.analytics.MobclickAgent;
import com.yy.caishe.LikeAPP;
import com.yy.caishe.ui.SignLoginActivity;
import com.yy.caishe.utils.StringUtil;
import com.yy.sdk.YYAnalyseProxy;

public abstract class BaseFragmentActivity extends FragmentActivity {
	private LikeAPP mApplication;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast succeeds only if the application object is a LikeAPP.
		mApplication = (LikeAPP) getApplicationContext();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Each resume report here has a matching pause report in onPause, through the same proxy
		// instance 0.
		MobclickAgent.onResume(this);
		YYAnalyseProxy.getPasInstance(0, this).onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		YYAnalyseProxy.getPasInstance(0, this).onPause(this);
	}
	
	/**
	 * Returns the stored token, or an empty string after starting SignLoginActivity when none is
	 * stored.
	 */
	public String getTokenId(){
    	String token = "";
		if (StringUtil.isNullOrEmpty(mApplication.mUser.getTokenId())) {
			Intent intent = new Intent(this,SignLoginActivity.class);
			startActivity(intent);
		} else {
			token = mApplication.mUser.getTokenId();
		}
		return token;
	}

}
