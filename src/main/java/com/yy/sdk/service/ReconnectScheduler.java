package com.yy.sdk.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.yy.sdk.linkd.LinkdManager;
import com.yy.sdk.proto.lbs.LoginLbsAuthType;
import com.yy.sdk.sleep.SafeWakeLock;
import com.yy.sdk.util.Log;

/**
 * Background re-login. While enabled, an alarm starts LorlaTorService with ACTION_RECONNECT every
 * RECONNECT_INTERVAL; the service checks network, cookie and link state and then calls
 * doReconnect, which logs in to linkd again with the stored cookie, or to the LBS with the last
 * login's auth type when the cookie is refused.
 */
public class ReconnectScheduler {
	private static final String TAG = "lorlator-svc";
	/**
	 * 60000 ms. The first attempt comes one interval after enable(true), and later attempts follow
	 * every interval.
	 */
	public static final int RECONNECT_INTERVAL = 60 * 1000;

	private Context mContext;
	private LinkdManager mLinkd;
	private LoginLbsAuthType mAuthType;

	public ReconnectScheduler(Context ctx, LinkdManager linkd) {
		mContext = ctx;
		mLinkd = linkd;
	}

	/**
	 * Keeps the auth type of the last login; while it is null there is no LBS fallback.
	 */
	public void setLoginLbsAuthType(LoginLbsAuthType authType) {
		mAuthType = authType;
	}

	public synchronized void enable(boolean enable) {
		Log.d(TAG, "[reconnect]enable:" + enable);
		Intent i = new Intent(mContext, LorlaTorService.class);
		i.setAction(LorlaTorService.ACTION_RECONNECT);
		// The intent, request code 0 and flags are the same on every call, so this PendingIntent
		// matches the earlier one and cancel removes the earlier alarm.
		PendingIntent pi = PendingIntent.getService(mContext, 0, i, 0);
		AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
		// Cancelling first means enabling twice never leaves two alarms, and enable(false) only
		// cancels.
		am.cancel(pi);
		if (enable) {
			// RTC_WAKEUP wakes the device, so attempts go on while it sleeps. Android may deliver
			// repeating alarms inexactly.
			am.setRepeating(AlarmManager.RTC_WAKEUP,
					System.currentTimeMillis() + RECONNECT_INTERVAL, RECONNECT_INTERVAL, pi);
		}
	}

	/**
	 * The wake lock goes to linkd, which releases it when this attempt ends or succeeds.
	 */
	public void doReconnect(SafeWakeLock wlock) {
		Log.i(TAG, "[reconnect]doReconnect, authType:" + mAuthType);
		mLinkd.setReconnWakeLock(wlock);
		// The stored cookie is tried first; the LBS login runs only when linkd refuses the cookie.
		mLinkd.connect(new ResultLogger("cookie") {
			@Override
			public void onOpFailed(int error) throws RemoteException {
				super.onOpFailed(error);
				// invalid cookie: log in to the LBS again
				if (error == 22 && mAuthType != null) {
					mLinkd.connect(mAuthType, new ResultLogger("lbs"));
				}
			}
		});
	}

	/**
	 * A local listener that only logs. asBinder returns null, so there is no binder to give to
	 * another process.
	 */
	private static class ResultLogger implements IResultListener {
		private String mHow;

		ResultLogger(String how) {
			mHow = how;
		}

		@Override
		public IBinder asBinder() {
			return null;
		}

		@Override
		public void onOpSuccess() throws RemoteException {
			Log.i(TAG, "[reconnect]reconnected by " + mHow);
		}

		@Override
		public void onOpFailed(int error) throws RemoteException {
			Log.e(TAG, "[reconnect]reconnect by " + mHow + " failed:" + error);
		}
	}
}
