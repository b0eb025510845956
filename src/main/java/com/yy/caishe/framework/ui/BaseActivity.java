/*
 * Swipe-back activity base that caches the LikeAPP instance in onCreate and exposes the stored
 * login token.
 */
package com.yy.caishe.framework.ui;

import android.content.Intent;
import android.os.Bundle;

import com.yy.caishe.LikeAPP;
import com.yy.caishe.framework.view.swipeback.SwipeBackActivity;
import com.yy.caishe.ui.SignLoginActivity;
import com.yy.caishe.utils.StringUtil;

public class BaseActivity extends SwipeBackActivity{
	private LikeAPP mApplication;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mApplication = (LikeAPP) getApplication();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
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
	
	/**
	 * Because this goes through getTokenId, a check that finds no token also opens the login
	 * screen.
	 */
	public boolean isLogin(){
		return !StringUtil.isNullOrEmpty(getTokenId());
	}
}
