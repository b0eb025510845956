/*
 * Card view that inflates R.layout.card_updata into itself and wires its update_btn to this view's
 * click handler. Pressing the button asks the shared AppUpdateMgr to query for a new version,
 * passing true. Each of the three constructors performs the same inflate-then-wire sequence.
 */
package com.yy.caishe.framework.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.yy.caishe.R;
import com.yy.caishe.logic.AppUpdateMgr;

public class APPUpdataView extends RelativeLayout implements View.OnClickListener {

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.update_btn:
			// Only update_btn is handled, and other ids fall through with no effect. The meaning
			// of the true argument is defined inside AppUpdateMgr.
			AppUpdateMgr.getSharedMgr().queryNewVersion(true);
			break;
		}
	}

	public APPUpdataView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Inflation has to come before initView, because findViewById only searches the children
		// added here. Without this step, update_btn would not be found.
		LayoutInflater.from(context).inflate(R.layout.card_updata, this);
		initView();
	}

	public APPUpdataView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.card_updata, this);
		initView();
	}

	public APPUpdataView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.card_updata, this);
		initView();
	}
	
	private void initView(){
		findViewById(R.id.update_btn).setOnClickListener(this);
	}
}
