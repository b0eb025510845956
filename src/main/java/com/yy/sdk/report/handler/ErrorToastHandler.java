/*
 * Shows a long toast on the main thread naming which required report field was missing, chosen by
 * the message code, and only while ReportLog.DEBUG is on. Unknown codes do nothing.
 */
package com.yy.sdk.report.handler;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.yy.sdk.common.ReportLog;

public class ErrorToastHandler extends Handler {

	private Context mContext;

	public static final int PRODUCT = 1;
	public static final int EVENTID = 2;
	public static final int SESSIONID = 3;
	public static final int DATATYPE = 4;
	public static final int CHANNEL = 5;
	public static final int REFERRENCE = 6;

	public ErrorToastHandler() {
		super(Looper.getMainLooper());
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		if (ReportLog.DEBUG) {
			switch (msg.what) {
			case PRODUCT:
				Toast.makeText(mContext, "Product cannot be null", Toast.LENGTH_LONG).show();
				break;
			case CHANNEL:
				Toast.makeText(mContext, "Channel cannot be null", Toast.LENGTH_LONG).show();
				break;
			case EVENTID:
				Toast.makeText(mContext, "EventId cannot be null", Toast.LENGTH_LONG).show();
				break;
			case SESSIONID:
				Toast.makeText(mContext, "SessionId cannot be null", Toast.LENGTH_LONG).show();
				break;
			case DATATYPE:
				Toast.makeText(mContext, "DataType cannot be null", Toast.LENGTH_LONG).show();
				break;
			// The reference code shows a message naming an external resource.
			case REFERRENCE:
				Toast.makeText(mContext, "ExternalResource cannot be null", Toast.LENGTH_LONG).show();
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Stores the context in a shared field before posting. If several calls are pending, each
	 * toast uses the context stored by the latest call.
	 */
	public void toast(Context mContext, int whatErr) {
		this.mContext = mContext;
		sendEmptyMessage(whatErr);
	}

}
