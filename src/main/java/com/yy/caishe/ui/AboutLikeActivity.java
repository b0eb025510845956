/*
 * Shows the about screen: it fills the title bar and the version text on create, starts an app
 * update check from the checkUp button and closes on the left navigation button.
 */
package com.yy.caishe.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.yy.caishe.R;
import com.yy.caishe.framework.ui.BaseActivity;
import com.yy.caishe.logic.AppUpdateMgr;
import com.yy.caishe.utils.Util;

public class AboutLikeActivity extends BaseActivity implements View.OnClickListener {

	String tag = getClass().getSimpleName();

	TextView version;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}
	
	

	private void init() {
		setContentView(R.layout.activity_about_like);
		// The title views are looked up right after setContentView, which must come first for
		// findViewById to find them.
		initTitle();
		
		version = (TextView) findViewById(R.id.version);
		
		findViewById(R.id.checkUp).setOnClickListener(this);
		
		version.setText(Util.getVersion(this));
		
	}
	
	private void initTitle () {
		findViewById(R.id.navLeft).setOnClickListener(this);
		((TextView) findViewById(R.id.navMiddle)).setText("关于彩社");
		// The right navigation slot is hidden because this screen has no action for it.
		findViewById(R.id.navRight).setVisibility(View.GONE);
	}
	
	

	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.checkUp:
			// The check goes through the shared AppUpdateMgr, so this screen holds no update state
			// of its own.
			AppUpdateMgr.getSharedMgr().queryNewVersion(true);
			break;
		case R.id.navLeft:
			finish();
			break;

		default:
			break;
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
