/*
 * Watches connectivity broadcasts and, once the network has been available for a quiet delay,
 * calls requestNewMS on the registered listener. start() registers the receiver and sets a flag
 * that swallows the first callback. Each later change cancels any pending call and reschedules it
 * only when available, on a handler bound to the Daemon looper. stop() releases the receiver and
 * unregisters it only if registered.
 */
package com.lorlator.mobile.audio;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Handler;

import com.lorlator.mobile.audio.net.IRequestMSListener;
import com.lorlator.mobile.video.env.Daemon;
import com.lorlator.mobile.video.network.INetworkStateListener;
import com.lorlator.mobile.video.network.NetworkChangeReceiver;

public class NetStateListener implements INetworkStateListener {
	public NetStateListener(Context context) {
		init(context);
	}
	
	private void init(Context context) {
		mContext = context;
		mNetworkChangeReceiver = new NetworkChangeReceiver();
		mHandler = new Handler(Daemon.looper());
	}
	
	public void start() {
		mNetworkChangeReceiver.addNetworkStateListener(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		mContext.registerReceiver(mNetworkChangeReceiver, filter);
		mRegistered = true;
		
		mFirstNetworkNotify = true;
	}
	
	public void stop() {
		mNetworkChangeReceiver.release();
		
		// unregisterReceiver throws for a receiver not registered, so this flag keeps stop()
		// before start(), or twice, from failing.
		if (mRegistered) {
			mContext.unregisterReceiver(mNetworkChangeReceiver);
			mRegistered = false;
		}
	}
	
	public void setMediaAddrsRegetListener(IRequestMSListener listener) {
		mRequestMSListener = listener;
	}
	
	@Override
	public void onNetworkStateChanged(boolean available) {	
		// the first notification after start() only reports the current state
		if (mFirstNetworkNotify) {
			mFirstNetworkNotify = false;
			return;
		}
		// Cancelling first makes only the latest change count: a drop leaves nothing pending, and
		// repeated availability restarts the wait.
		mHandler.removeCallbacks(mRegetMsTimeoutTask);
		
		if (available) {
			mHandler.postDelayed(mRegetMsTimeoutTask, REQUEST_MS_DELAY);
		}
	}
	
	private Runnable mRegetMsTimeoutTask = new Runnable() {
		@Override
		public void run() {
			// The listener is read when the task runs, so one set after scheduling is still used
			// and null skips the call.
			if (mRequestMSListener != null) {
				mRequestMSListener.requestNewMS();
			}
		}
	};	

	private Context mContext;
	private NetworkChangeReceiver mNetworkChangeReceiver;
	private IRequestMSListener mRequestMSListener;
	private Handler mHandler;
	private boolean mFirstNetworkNotify = true;
	private boolean mRegistered = false;
	
	/**
	 * Milliseconds, as postDelayed expects.
	 */
	private static final int REQUEST_MS_DELAY = 3000;
}
