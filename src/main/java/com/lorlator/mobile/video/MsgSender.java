/*
 * Forwards events to an Android Messenger set through setMessenger, sending Messages identified by
 * their what code. sendSimpleCmd sends a bare caller-chosen code, and sendImage sends 6001 with no
 * data. sendStatistics sends 5008 with four ints in a Bundle, and sendLossRate sends 5009 with one
 * float. Every method checks for a null messenger first and only logs a warning in that case. Send
 * failures are logged in the first three methods and printed as a stack trace in sendLossRate.
 */
package com.lorlator.mobile.video;

import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.lorlator.mobile.util.Log;

public class MsgSender {
	private Messenger mMessenger;

	public void setMessenger(Messenger msger) {
		mMessenger = msger;
	}

	public void sendSimpleCmd(int action) {
		if (mMessenger == null) {
			Log.w("yy-biz", "sendSimpleCmd: null mMessenger");
		} else if (mMessenger != null) {
			try {
				// Message.obtain(null, action) takes a pooled Message with what set to action and
				// no target; the Messenger delivers it to its own Handler.
				mMessenger.send(Message.obtain(null, action));
			} catch (Exception e) {
				Log.e("yy-biz", "send message to Video CallBack failed", e);
			}
		}
	}

	public void sendImage() {
		if (mMessenger == null) {
			Log.w("yy-biz", "sendImage: null mMessenger");
		} else if (mMessenger != null) {
			try {
				Message msg = Message
						.obtain(null, 6001);
				mMessenger.send(msg);
			} catch (Exception e) {
				Log.e("yy-biz", "send message to Video CallBack failed", e);
			}
		}
	}

	public void sendStatistics(int readCodeRate, int writeCodeRate,
			int bytesRecv, int bytesSend) {
		if (mMessenger == null) {
			Log.w("yy-biz", "sendStatistics: null mMessenger");
		} else if (mMessenger != null) {
			try {
				Message msg = Message.obtain(null,
						5008);
				Bundle bundle = new Bundle();
				// The receiver reads these values by key, so the four key strings must match on
				// both sides.
				bundle.putInt("readCodeRate", readCodeRate);
				bundle.putInt("writeCodeRate", writeCodeRate);
				bundle.putInt("bytesRecv", bytesRecv);
				bundle.putInt("bytesSend", bytesSend);
				msg.setData(bundle);
				mMessenger.send(msg);
			} catch (Exception e) {
				Log.e("yy-biz", "send message to Video CallBack failed", e);
			}
		}
	}

	public void sendLossRate(float lossRate) {
		if (mMessenger == null) {
			Log.w("yy-biz", "sendStatistics: null mMessenger");
		} else {
			Message msg = Message.obtain(null,
					5009);
			Bundle bundle = new Bundle();
			bundle.putFloat("lossRate", lossRate);
			msg.setData(bundle);
			// Only RemoteException is caught here, while the other send methods catch any
			// Exception.
			try {
				mMessenger.send(msg);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}
}
