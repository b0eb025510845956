/*
 * Runs one lazily started thread that serves every registered NIORunnable over a single Selector.
 * add starts the thread on first use and registers a channel with its runnable as the attachment.
 * The loop selects with a one-second timeout and calls onRead or onConnected for ready keys. A
 * lock coordinates registration with the loop, and tryStop ends the thread only once no keys
 * remain.
 */
package com.yy.sdk.network;

import com.yy.sdk.util.Log;

import java.io.IOException;
import java.nio.channels.CancelledKeyException;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

public class NIORunner implements Runnable {

	private static NIORunner mNIORunner = null;
	private volatile Thread mThread;
	private volatile Selector mSelector;
	private volatile boolean mRunning;
	/**
	 * Held by add and tryStop around wakeup. The loop briefly takes it before each select, so it
	 * cannot re-enter select while a registration is pending; that would block register.
	 */
	private ReentrantLock mSelectorGuard = new ReentrantLock();
	public static final int LOOP_INTERVAL = 1000;

	public static synchronized NIORunner getInstance() {
		if (mNIORunner == null) {
			mNIORunner = new NIORunner();
		}

		return mNIORunner;
	}

	/**
	 * If Selector.open fails, mThread stays null, so a later add tries again.
	 */
	private synchronized void ensureStart() {
		if (mThread == null) {
			try {
				mSelector = Selector.open();
			} catch (Exception e) {
				Log.e("lorlator-network", "NIO selector.open", e);
				mRunning = false;
				return;
			}

			mThread = new Thread(this);
			mThread.setName("yycall-NetLoop");
			Log.i("lorlator-network", "NIO selector thread starting...");
			mRunning = true;
			mThread.start();
		}
	}

	public synchronized void tryStop() {
		if (mThread != null) {
			mSelectorGuard.lock();
			mSelector.wakeup();

			// Keys that are still registered mean channels are live, so the thread is left
			// running.
			if (!mSelector.keys().isEmpty()) {
				mSelectorGuard.unlock();
				Log.w("lorlator-network", "NIO selector still running");
			} else {
				mSelectorGuard.unlock();

				mRunning = false;
				mThread.interrupt();

				try {
					mThread.join();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				mThread = null;

				try {
					mSelector.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public void add(NIORunnable runnable, int ops) {
		ensureStart();

		if (runnable == null) {
			Log.e("lorlator-network", "null NIORunnable");
			return;
		}

		if (mSelector == null) {
			Log.e("lorlator-network", "mSelector is not started yet");
			return;
		}

		mSelectorGuard.lock();
		// Wakes a select in progress so the loop reaches the lock and waits there, letting
		// register proceed.
		mSelector.wakeup();

		try {
			runnable.channel().register(mSelector, ops, runnable);
		} catch (ClosedChannelException e) {
			e.printStackTrace();
		} finally {
			mSelectorGuard.unlock();
		}
	}

	public void run() {
		Log.i("lorlator-network", "NIO selector thread started");

		while (mRunning) {
			// wait here while another thread is registering on the selector
			mSelectorGuard.lock();
			mSelectorGuard.unlock();

			try {
				try {
					mSelector.select(LOOP_INTERVAL);
				} catch (CancelledKeyException e) {
					continue;
				}

				Set<SelectionKey> keys = mSelector.selectedKeys();
				Iterator<SelectionKey> iter = keys.iterator();

				while (iter.hasNext()) {
					SelectionKey key = iter.next();
					NIORunnable r = (NIORunnable) key.attachment();

					if (r == null) {
						iter.remove();
						continue;
					}

					if (!key.isValid()) {
						iter.remove();
						continue;
					}

					if (key.isReadable()) {
						r.onRead();
					}

					// onRead may have closed the channel and cancelled the key, so validity is
					// checked again before the connect test.
					if (!key.isValid()) {
						iter.remove();
						continue;
					}

					if (key.isConnectable()) {
						boolean connected = r.onConnected();

						if (connected) {
							// Registering a channel that is already registered replaces its
							// interest set, so after connecting the key watches only for reads.
							r.channel().register(mSelector, SelectionKey.OP_READ,
									r);
						}
					}

					iter.remove();
				}
			} catch (Exception e) {
				Log.e("lorlator-network", "NIO selector thread exception", e);
			}
		}

		mRunning = false;
		Log.i("lorlator-network", "NIO selector thread stopped");
	}
}
