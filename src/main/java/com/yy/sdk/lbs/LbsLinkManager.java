/*
 * Finds and keeps one TCP link to a location (LBS) server and then serves as the data path over
 * it. selectFastestLink starts a round: background threads take each configured host's addresses
 * from a cached serialized file or from DNS and post them back to a Handler. The manager opens
 * parallel links to up to three random addresses per host and keeps the first that connects. The
 * outcome reaches OnLbsLinkConnectListener on first connect, on timeout, when lookup failures
 * reach a threshold, or when every pending link has failed. Once a link is chosen, send goes
 * through it and incoming data is dispatched by URI to registered handlers.
 */
package com.yy.sdk.lbs;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;

import com.yy.sdk.outlet.SDKTimeouts;
import com.yy.sdk.proto.DataSource;
import com.yy.sdk.proto.EnsureSender;
import com.yy.sdk.proto.UriDataHandler;
import com.yy.sdk.proto.WrapUriDataHandler;
import com.yy.sdk.service.SDKState;
import com.yy.sdk.util.Log;
import com.yy.sdk.util.YYDebug;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

/**
 * Acts as the DataSource that callers send through and as the UriDataHandler that the selected
 * LbsLink delivers incoming packets to.
 */
public class LbsLinkManager implements DataSource, UriDataHandler {
	/**
	 * doConnect passes CTL as the third argument of LbsLink.openLink.
	 */
	public static final short CTL = 0x0;
	public static final short CNC = 0x1;

	private static final String LBS_IDX_KEY = "lbsIndex";
	private static final String LBS_NAME = "LBS";
	private static final String WT_LBS_NAME = "WT_LBS";
	private static final String HK_LBS_NAME = "HK_LBS";

	private static final String PREF_NAME = "lbsIndex";

	/**
	 * Addresses for environment index 0; a null or empty host means getLBSAddrs starts no lookup
	 * thread for it.
	 */
	private static final String IT_LBS_SERVER_ADDR = "172.19.32.153";
	private static final String IT_WT_LBS_SERVER_ADDR = "172.19.32.153";
	private static final String IT_HK_LBS_SERVER_ADDR = null;

	/**
	 * Addresses for environment index 1; only the main host is set, so one lookup thread runs per
	 * round.
	 */
	private static final String ET_LBS_SERVER_ADDR  = "lbs-test.example";
	private static final String ET_HK_LBS_SERVER_ADDR = null;
	private static final String ET_WT_LBS_SERVER_ADDR = null;

	/**
	 * Addresses for any other environment index, the default being 2; the HK host is null, so its
	 * thread never starts.
	 */
	private static final String LBS_SERVER_ADDR  = "lbs.example";
	private static final String WT_LBS_SERVER_ADDR  = "wt-lbs.example";
	private static final String HK_LBS_SERVER_ADDR = null;

	private static final short[] LBS_PORTS = {4001, 5001, 6001};
	private static final short[] IT_LBS_PORTS = {4001, 5001, 6001};
	private static final short[] ET_LBS_PORTS = {14001, 15001, 16001};
	/**
	 * Working copies that setLbsAddr reassigns from one of the three sets above.
	 */
	private String LBS_ADDR = LBS_SERVER_ADDR;
	private String WT_LBS_ADDR = WT_LBS_SERVER_ADDR;
	private String HK_LBS_ADDR = HK_LBS_SERVER_ADDR;
	private short[] PORTS = LBS_PORTS;

	/**
	 * Number of failed lookups, or lookups that opened no link, counted in one round before
	 * failure is reported; set per environment by setLbsAddr.
	 */
	private int DNS_FAIL_THRES = 3;

	/**
	 * Largest number of addresses from one lookup result that get a parallel link.
	 */
	private static int LBS_CONN_MAX_LIMIT = 3;

	/**
	 * Callbacks are posted to mCallHandler; seq is the compareSpeed round that started the lookup.
	 */
	interface GetLbsAddrsListener {
		void onGetSuccess(int seq, ArrayList<InetAddress> addrs);
		void onGetFailed(int seq);
	}

	private Context mContext;

	/**
	 * Links that are opened but have not yet connected or failed; guarded by its own monitor.
	 */
	private ArrayList<LbsLink> mConnectingLinks = new ArrayList<LbsLink>();

	/**
	 * The winning link; all reads and writes hold mSelectedLinkSync.
	 */
	private LbsLink mSelectedLink = null;
	private Object mSelectedLinkSync = new Object();

	/**
	 * Replaced on every compareSpeed, so callbacks run on the thread that started the latest
	 * round.
	 */
	private Handler mCallHandler;
	/**
	 * Incremented each round so that lookup results from older rounds are ignored.
	 */
	private int mCompareSeq;

	private EnsureSender mEnsureSender;

	/**
	 * Posted by compareSpeed; ends the round as a failure if no result has cancelled it first.
	 */
	private Runnable mTimeoutTask = new Runnable() {

		@Override
		public void run() {
			reportConnectResult(false);
		}
	};

	private OnLbsLinkConnectListener mConnectListener;
	private HashMap<Integer, ArrayList<UriDataHandler>> mHandlers = new HashMap<Integer, ArrayList<UriDataHandler>>();

	/**
	 * True from selectFastestLink until reportConnectResult runs.
	 */
	private boolean mIsConnecting;

	private int mEnvIndex;

	private SDKState mSdkState;

	public LbsLinkManager(Context ctx, OnLbsLinkConnectListener connectListener, SDKState sdkState) {
		mContext = ctx;
		mConnectListener = connectListener;
		mEnsureSender = new EnsureSender(this);

		// When nothing is stored, index 2 is used, which selects the default address set.
		mEnvIndex = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getInt(LBS_IDX_KEY, 2);

		setLbsAddr(mEnvIndex);
		mSdkState = sdkState;
	}

	public int getEnvIndex() {
		return mEnvIndex;
	}

	/**
	 * Index 0 gives threshold 1, index 1 and any other value give threshold 2; ports differ only
	 * for index 1.
	 */
	private void setLbsAddr(int envIndex) {
		if (envIndex == 0) { // IT
			LBS_ADDR = IT_LBS_SERVER_ADDR;
			WT_LBS_ADDR = IT_WT_LBS_SERVER_ADDR;
			HK_LBS_ADDR = IT_HK_LBS_SERVER_ADDR;
			PORTS = IT_LBS_PORTS;
			DNS_FAIL_THRES = 1;
		}
		else if (envIndex == 1) { // ET
			LBS_ADDR = ET_LBS_SERVER_ADDR;
			WT_LBS_ADDR = ET_WT_LBS_SERVER_ADDR;
			HK_LBS_ADDR = ET_HK_LBS_SERVER_ADDR;
			PORTS = ET_LBS_PORTS;
			DNS_FAIL_THRES = 2;
		}
		else {
			LBS_ADDR = LBS_SERVER_ADDR;
			WT_LBS_ADDR = WT_LBS_SERVER_ADDR;
			HK_LBS_ADDR = HK_LBS_SERVER_ADDR;
			PORTS = LBS_PORTS;
			DNS_FAIL_THRES = 2;
		}
	}

	/**
	 * Switches environment: the index is written with a synchronous commit, current and pending
	 * links are closed, and all three address caches are deleted so the next round resolves the
	 * new hosts by DNS.
	 */
	public void selectLbs(int lbsIndex) {
		Log.i("lorlator-lbs", "LbsLinkdManager.selectLbs: " + lbsIndex);
		setLbsAddr(lbsIndex);
		SharedPreferences preferences = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		preferences.edit().putInt(LBS_IDX_KEY, lbsIndex).commit();
		mEnvIndex = lbsIndex;

		clearLinks();
		clearAddrs(LBS_NAME);
		clearAddrs(WT_LBS_NAME);
		clearAddrs(HK_LBS_NAME);
	}

	public boolean checkLinkExist() {
		synchronized(mSelectedLinkSync) {
			if (mSelectedLink != null) {
				return true;
			} else {
				return false;
			}
		}
	}

	/**
	 * Takes the two locks one after the other, never nested, then resets EnsureSender so pending
	 * sends are dropped with the links.
	 */
	public void clearLinks() {
		synchronized(mSelectedLinkSync) {
			if (mSelectedLink != null) {
				mSelectedLink.closeLink();
			}
			mSelectedLink = null;
		}

		synchronized(mConnectingLinks) {
			if (mConnectingLinks != null) {
				for (LbsLink link: mConnectingLinks) {
					if (link != null) {
						link.closeLink();
					}
				}

				mConnectingLinks.clear();
			}
		}

		mEnsureSender.reset();
	}


	/**
	 * Reads the whole cache file into a buffer sized by the file length and deserializes an
	 * address list; returns null when the file is missing or cannot be read, which makes the
	 * caller fall back to DNS.
	 */
	@SuppressWarnings("unchecked")
	private ArrayList<InetAddress> loadAddrs(String fileName) {
		try {
			FileInputStream ins = mContext.openFileInput(fileName);
			File file = new File(mContext.getFilesDir(), fileName);
			byte[] data = new byte[(int)file.length()];
			ins.read(data);
			ins.close();

			ByteArrayInputStream in = new ByteArrayInputStream(data);
			ObjectInputStream objIn = new ObjectInputStream(in);
			ArrayList<InetAddress> ret = (ArrayList<InetAddress>)objIn.readObject();
			objIn.close();
			in.close();
			Log.d("lorlator-lbs", "LbsLinkdManager.loadAddr success: " + fileName);
			return ret;
		} catch (IOException e) {
			Log.d("lorlator-lbs", "LbsLinkdManager.loadAddrs not found when loading");
		} catch (ClassNotFoundException e) {
			Log.d("lorlator-lbs", "LbsLinkdManager.loadAddrs class error when loading");
		}
		return null;
	}

	/**
	 * A null or empty list deletes the cache instead of writing it and counts as success;
	 * otherwise the list is serialized in memory first, then written in private mode, returning
	 * false on an IOException.
	 */
	private boolean saveAddrs(String fileName, ArrayList<InetAddress> addrs) {
		if (addrs == null || addrs.isEmpty()) {
			clearAddrs(fileName);
			return true;
		}

		boolean ret = true;

		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ObjectOutputStream objOut = new ObjectOutputStream(out);
			objOut.writeObject(addrs);
			byte[] data = out.toByteArray();
			objOut.close();
			out.close();

			FileOutputStream outs = mContext.openFileOutput(fileName, Context.MODE_PRIVATE);
			outs.write(data);
			outs.close();
			Log.d("lorlator-lbs", "LbsLinkdManager.saveAddrs success: " + fileName + ", count=" + addrs.size());
		} catch (IOException e) {
			Log.d("lorlator-lbs", "LbsLinkdManager.saveAddrs not found when saving");
			ret = false;
		}
		return ret;
	}

	/**
	 * File.delete just returns false when the file is absent, so clearing an uncached host does no
	 * harm.
	 */
	private void clearAddrs(String fileName) {
		File f = new File(mContext.getFilesDir(), fileName);
		f.delete();
		Log.d("lorlator-lbs", "LbsLinkdManager.clearAddrs: " + fileName);
	}

	/**
	 * Starts one thread for the main host and one each for WT and HK when their address is
	 * non-empty. Each thread posts exactly one callback with the same seq, so a listener gets one
	 * to three callbacks per round, e.g. two in the default environment.
	 */
	private void getLBSAddrs(final int seq, final GetLbsAddrsListener l) {
		(new Thread() {
			public void run() {
				Log.d("lorlator-lbs", "LbsLinkdManager.start getLBSAddrs: seq=" + seq);

				ArrayList<InetAddress> addrs = loadAddrs(LBS_NAME);

				if (addrs == null) {
					InetAddress[] result = null;
					try {
						Log.d("lorlator-lbs", "LbsLinkdManager.start resolve:" + LBS_ADDR);
						result = InetAddress.getAllByName(LBS_ADDR);
					} catch (Exception e) {
						e.printStackTrace();
					}

					if (result != null) {
						addrs = new ArrayList<InetAddress>();
						// Keeps at most the first three resolved addresses; a DNS error leaves
						// result null and the thread reports failure.
						for (int i = 0; i < result.length && i < 3; i++) {
							addrs.add(result[i]);
						}

						if (!addrs.isEmpty()) {
							saveAddrs(LBS_NAME, addrs);
						}
					}
				}

				// Covers both an unresolved host and a lookup that returned no addresses.
				if (addrs == null || addrs.isEmpty()) {
					Log.d("lorlator-lbs", "LbsLinkdManager.getLBSAddrs failed: seq=" + seq);						
					mCallHandler.post(new Runnable() { public void run() {
						l.onGetFailed(seq); 
					}});
				} else {
					Log.d("lorlator-lbs", "LbsLinkdManager.getLBSAddrs success: seq=" + seq);						
					final ArrayList<InetAddress> theAddrs = addrs;
					mCallHandler.post(new Runnable() { public void run() {
						l.onGetSuccess(seq, theAddrs); 
					}});
				}
			}}).start();

		if (!TextUtils.isEmpty(WT_LBS_ADDR)) {
			(new Thread() {
				public void run() {
					Log.d("lorlator-lbs", "LbsLinkdManager.start getLBSAddrs WT: seq=" + seq);

					ArrayList<InetAddress> addrs = loadAddrs(WT_LBS_NAME);

					if (addrs == null) {
						InetAddress[] result = null;
						try {
							Log.d("lorlator-lbs", "LbsLinkdManager.start resolve:" + WT_LBS_ADDR);
							result = InetAddress.getAllByName(WT_LBS_ADDR);
						} catch (Exception e) {
							e.printStackTrace();
						}

						if (result != null) {
							addrs = new ArrayList<InetAddress>();
							for (int i = 0; i < result.length && i < 3; i++) {
								addrs.add(result[i]);
							}

							if (!addrs.isEmpty()) {
								saveAddrs(WT_LBS_NAME, addrs);
							}
						}
					}

					if (addrs == null || addrs.isEmpty()) {
						Log.d("lorlator-lbs", "LbsLinkdManager.getLBSAddrs WT failed: seq=" + seq);						
						mCallHandler.post(new Runnable() { public void run() {
							l.onGetFailed(seq); 
						}});
					} else {
						Log.d("lorlator-lbs", "LbsLinkdManager.getLBSAddrs WT success: seq=" + seq);						
						final ArrayList<InetAddress> theAddrs = addrs;
						mCallHandler.post(new Runnable() { public void run() {
							l.onGetSuccess(seq, theAddrs); 
						}});
					}
				}}).start();
		}

		if (!TextUtils.isEmpty(HK_LBS_ADDR)) {
			(new Thread() {
				public void run() {
					Log.d("lorlator-lbs", "LbsLinkdManager.start getLBSAddrs HK: seq=" + seq);

					ArrayList<InetAddress> addrs = loadAddrs(HK_LBS_NAME);

					if (addrs == null) {
						InetAddress[] result = null;
						try {
							Log.d("lorlator-lbs", "LbsLinkdManager.start resolve:" + HK_LBS_ADDR);
							result = InetAddress.getAllByName(HK_LBS_ADDR);
						} catch (Exception e) {
							e.printStackTrace();
						}

						if (result != null) {
							addrs = new ArrayList<InetAddress>();
							for (int i = 0; i < result.length && i < 3; i++) {
								addrs.add(result[i]);
							}

							if (!addrs.isEmpty()) {
								saveAddrs(HK_LBS_NAME, addrs);
							}
						}
					}

					if (addrs == null || addrs.isEmpty()) {
						Log.d("lorlator-lbs", "LbsLinkdManager.getLBSAddrs HK failed: seq=" + seq);						
						mCallHandler.post(new Runnable() { public void run() {
							l.onGetFailed(seq); 
						}});
					} else {
						Log.d("lorlator-lbs", "LbsLinkdManager.getLBSAddrs HK success: seq=" + seq);						
						final ArrayList<InetAddress> theAddrs = addrs;
						mCallHandler.post(new Runnable() { public void run() {
							l.onGetSuccess(seq, theAddrs); 
						}});
					}
				}}).start();
		}
	}

	/**
	 * Moves addresses out of the given list, so the caller's list is changed. With 3 addresses and
	 * count 3 all are copied and the input is emptied; with 5 and count 3, three random indexes
	 * are removed one at a time, so no address is picked twice. Null input, an empty list or count
	 * <= 0 gives an empty list.
	 */
	private ArrayList<InetAddress> getRandomAddress(ArrayList<InetAddress> addrs, int count) {

		ArrayList<InetAddress> retAddrs = new ArrayList<InetAddress>();

		if (addrs == null || addrs.isEmpty() || count <= 0) {
			return retAddrs;
		}

		if (addrs.size() <= count) {
			retAddrs.addAll(addrs);
			addrs.clear();
		} else {
			Random random = new Random(System.currentTimeMillis());
			for (int i = 0; i < count; i++) {
				InetAddress addr = addrs.remove(random.nextInt(addrs.size()));
				retAddrs.add(addr);
			}
		}

		return retAddrs;
	}

	/**
	 * Opens one link per address on every port in PORTS and records each in mConnectingLinks;
	 * their outcome arrives later through onConnected or onError. Returns true when at least one
	 * link was opened, false for a null or empty list.
	 */
	private boolean doConnect(ArrayList<InetAddress> addrs) {
		boolean ret = false;

		int count = 0;

		if (addrs != null) {
			LbsLink link = null;
			for (InetAddress addr: addrs) {
				link = new LbsLink(this, mSdkState);

				link.openLink(addr, PORTS, CTL);

				synchronized(mConnectingLinks) {
					mConnectingLinks.add(link);
					count++;
				}
			}
		}

		Log.d("lorlator-lbs", "LbsLinkdManager.doConnect, count=" + count);

		if (count > 0) {
			ret = true;
		}

		return ret;
	}

	/**
	 * Ends the round: clears the connecting flag and cancels the timeout. On failure it deletes
	 * all three address caches, so the next round does fresh DNS lookups instead of reusing
	 * addresses that did not work.
	 */
	private void reportConnectResult(boolean isSuc) {
		mIsConnecting = false;
		mCallHandler.removeCallbacks(mTimeoutTask);
		if (isSuc) {
			mConnectListener.onLbsLinkConnect(true);
		} else {
			clearAddrs(LBS_NAME);
			clearAddrs(WT_LBS_NAME);
			clearAddrs(HK_LBS_NAME);
			mConnectListener.onLbsLinkConnect(false);
		}
	}

	/**
	 * Must run on a thread with a Looper, since the no-argument Handler binds to the calling
	 * thread's looper.
	 */
	private void compareSpeed() {
		mCompareSeq++;
		Log.d("lorlator-lbs", "LbsLinkdManager.compareSpeed mCompareSeq=" + mCompareSeq);

		mCallHandler = new Handler();

		getLBSAddrs(mCompareSeq, new GetLbsAddrsListener() {
			// A new listener is built each round, so the failure count starts at zero for every
			// round.
			private int mFailCount;

			private void checkFailed() {
				mFailCount++;
				if (mFailCount >= DNS_FAIL_THRES) {
					reportConnectResult(false);
				}
			}

			@Override
			public void onGetSuccess(int seq, ArrayList<InetAddress> addrs) {
				// Drops callbacks from earlier rounds; once a link has been selected, later lookup
				// results in this round open no more links.
				if (seq == mCompareSeq) {
					synchronized(mSelectedLinkSync) {
						if (mSelectedLink != null) {
							return;
						}
					}

					if (null != addrs && addrs.size() > 0) {
						StringBuilder b = new StringBuilder();
						b.append("LbsLinkdManager.onGetSuccess:");
						for ( int i = 0; i < addrs.size(); ++i) {
							b.append( " (" + addrs.get(i) + ") ");
						}

						Log.d("lorlator-lbs", b.toString());
					}

					ArrayList<InetAddress> addrsCopy = getRandomAddress(addrs, LBS_CONN_MAX_LIMIT);

					if (addrsCopy != null && addrsCopy.size() > 0) {
						StringBuilder b = new StringBuilder();
						b.append("LbsLinkdManager.getRandomAddress:");
						for (int i=0; i < addrsCopy.size(); ++i) {
							b.append(" (" + addrsCopy.get(i) + ") ");
						}

						Log.d("lorlator-lbs", b.toString());
					}

					// doConnect fails only when no address was picked, which counts toward
					// DNS_FAIL_THRES like a failed lookup.
					if (!doConnect(addrsCopy)) {
						checkFailed();
					}
				}
			}

			@Override
			public void onGetFailed(int seq) {
				if (seq == mCompareSeq) {
					checkFailed();
				}
			}
		});
		// The whole round may last IP_READ_TIMEOUT plus twice TCP_CONN_TIMEOUT before the timeout
		// task reports failure.
		mCallHandler.postDelayed(mTimeoutTask, SDKTimeouts.IP_READ_TIMEOUT + SDKTimeouts.TCP_CONN_TIMEOUT * 2);
	}

	/**
	 * The first link to connect becomes selected and receives this manager as its data handler;
	 * any later link is closed. In both cases it leaves the connecting list and
	 * reportConnectResult(true) runs.
	 */
	public void onConnected(LbsLink pLink) {
		if (pLink != null) {
			YYDebug.logfile("lorlator-lbs", "Lbs link connected:" + pLink.getIp());
			synchronized (mSelectedLinkSync) {
				if (mSelectedLink == null) {
					Log.v("lorlator-lbs", "LbsLinkdManager onConnected:" + pLink);
					mSelectedLink = pLink;
					mSelectedLink.setUriDataHandler(this);
				} else {
					Log.v("lorlator-lbs", "LbsLinkdManager ignore:" + pLink);
					pLink.closeLink();
				}
			}

			synchronized(mConnectingLinks) {
				mConnectingLinks.remove(pLink);
			}

			reportConnectResult(true);
		}
	}

	/**
	 * Clears the selection if the failed link was the selected one, closes it, and reports failure
	 * once no link is pending and none is selected.
	 */
	public void onError(LbsLink pLink) {
		if (pLink != null) {
			synchronized(mSelectedLinkSync) {
				if (mSelectedLink == pLink) {
					mSelectedLink = null;
				}
			}

			pLink.closeLink();

			synchronized(mConnectingLinks) {
				mConnectingLinks.remove(pLink);
			}

			Log.v("lorlator-lbs", "LbsLinkdManager onError:" + pLink);
			if (mConnectingLinks.isEmpty() && !isConnected()) {
				Log.d("lorlator-lbs", "LbsLinkdManager mConnectingLinks empty");
				reportConnectResult(false);
			}
		}
	}

	/**
	 * If a link already exists, success is reported at once and no new round starts; otherwise old
	 * links are dropped before compareSpeed begins a new round.
	 */
	public void selectFastestLink() {
		synchronized (mSelectedLinkSync) {
			if (mSelectedLink != null) {
				mConnectListener.onLbsLinkConnect(true);
				return;
			}
		}

		mIsConnecting = true;
		clearLinks();
		compareSpeed();
	}

	public boolean isConnecting() {
		return mIsConnecting;
	}

	@Override
	public boolean isConnected() {
		synchronized (mSelectedLinkSync) {
			return mSelectedLink != null;
		}
	}

	@Override
	public boolean send(ByteBuffer bbuf) {
		synchronized (mSelectedLinkSync) {
			if (mSelectedLink == null) {
				// Not ready yet
				Log.e("lorlator-lbs", "LbsLinkdManager send but no link");
				return false;
			} else {
				if (mSelectedLink.sendData(bbuf)) {
					return true;
				} else {
					return false;
				}
			}
		}
	}

	@Override
	public boolean ensureSend(ByteBuffer bbuf, int resUri) {		
		mEnsureSender.send(bbuf, resUri);
		return true;
	}

	@Override
	public void regUriHandler(int uri, UriDataHandler h) {
		ArrayList<UriDataHandler> l = mHandlers.get(uri);
		if (l == null) {
			l = new ArrayList<UriDataHandler>();
			mHandlers.put(uri, l);
		}
		if (!l.contains(h)) {
			l.add(h);
		}
	}

	@Override
	public void unregUriHandler(int uri, UriDataHandler h) {
		ArrayList<UriDataHandler> l = mHandlers.get(uri);
		if (l != null && l.contains(h)) {
			l.remove(h);
		}
	}

	@Override
	public void regWrapUriHandler(int rescUri, WrapUriDataHandler wrapUriHandler) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void unregWrapUriHandler(int rescUri, WrapUriDataHandler wrapUriHandler) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void onData(int uri, ByteBuffer data, boolean isMicData) {
		if (YYDebug.DEBUG) {
			Log.v("lorlator-lbs", "LbsLink.onData,uri:" + uri + ",len:" + data.limit());
		}
		mEnsureSender.onRes(uri);
		final ArrayList<UriDataHandler> l = mHandlers.get(uri);
		if (l != null) {
			ArrayList<UriDataHandler> hl = new ArrayList<UriDataHandler>();
			hl.addAll(l);
			for (UriDataHandler h : hl) {
				if (l.contains(h)) {
					((Buffer) data).rewind();
					h.onData(uri, data, isMicData);
				}
			}
		} else {
			Log.e("lorlator-lbs", "LbsLinkdManager no handler for uri:" + uri);
		}
	}

	/**
	 * Receives true when a link connects or already exists, false when a round fails.
	 */
	public interface OnLbsLinkConnectListener {
		void onLbsLinkConnect(boolean onSuc);
	}
}
