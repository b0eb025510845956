/*
 * Reporting agent that starts a new session when setProduct supplies a product other than the
 * non-empty one already in the session builder, then leaves the rest to the base class.
 */
package com.yy.sdk.report;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import com.yy.sdk.common.ReportLog;

@SuppressLint("SetJavaScriptEnabled")
public class YYPasAnalyseAgent extends YYBaseAnalyseAgent {

	public YYPasAnalyseAgent(Context mContext) {
		super(mContext);
	}
	

	@Override
	public void setProduct(final String product) {
		if (!TextUtils.isEmpty(sessionBuilder.getPro()) && ! sessionBuilder.getPro().equals(product)) {
			ReportLog.d("setProduct->createSession() be called");
			createNewSession("setProduct()");
		}
		super.setProduct(product);
	}

}
