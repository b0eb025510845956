package com.yy.caishe.logic;

import android.os.AsyncTask;

import com.yy.caishe.LikeAPP;
import com.yy.caishe.common.log.Logger;
import com.yy.sdk.YYMobileSDK;

import java.util.concurrent.Semaphore;

/**
 * Logs the signed-in user in to the IM SDK with the app's user id and token. A given semaphore is
 * released once the login has been handed to the SDK.
 */
public class IMLoginAsyncTask extends AsyncTask<Void, Void, Void> {

	private static final String TAG = "IMLoginAsyncTask";

	/** The app's identity towards the IM servers. */
	public static final String APP_ID = "caishe";
	public static final String APP_SECRET = "caishe-im";

	private final Semaphore mSemaphore;
	private final String mUserId;

	public IMLoginAsyncTask(Semaphore semaphore, String userId) {
		mSemaphore = semaphore;
		mUserId = userId;
	}

	@Override
	protected Void doInBackground(Void... params) {
		try {
			LikeAPP app = LikeAPP.getInstance();
			Logger.i(TAG, "IM login " + mUserId);
			// The app's user token serves as the OAuth credential for the IM login.
			app.mMobileSdk.login(APP_ID, APP_SECRET, YYMobileSDK.AuthType.TYPE_OAUTH, mUserId,
					app.mUser.getTokenId());
		} finally {
			// The release is in finally, so a waiter is let go even if login throws. The semaphore
			// is optional.
			if (mSemaphore != null) {
				mSemaphore.release();
			}
		}
		return null;
	}
}
