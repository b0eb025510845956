/*
 * Support fragment base that keeps the host activity's LikeAPP instance and exposes the current
 * user and login token.
 */
package com.yy.caishe.framework.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.yy.caishe.LikeAPP;
import com.yy.caishe.logic.model.User;
import com.yy.caishe.ui.SignLoginActivity;
import com.yy.caishe.utils.StringUtil;

public class BaseFragment extends Fragment {
	public LikeAPP mApplication;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mApplication = (LikeAPP) getActivity().getApplication();
	}
	/**
	 * Same behavior as the activity bases: it returns an empty string and launches login when no
	 * token exists. It is valid only after onCreate has set mApplication.
	 */
	public String getTokenId(){
    	String token = "";
		if (StringUtil.isNullOrEmpty(mApplication.mUser.getTokenId())) {
			Intent intent = new Intent(getActivity(),SignLoginActivity.class);
			startActivity(intent);
		} else {
			token = mApplication.mUser.getTokenId();
		}
		return token;
	}
	public User getUser(){
		return mApplication.mUser;
	}
}
