/*
 * Buffers log lines in a static list and appends them in batches to the file of the most recent
 * LogFile. setStoreLog adds a line and notifies a DataSetObservable whose single observer decides
 * whether to write. A forced notification writes at once on the caller's thread. Otherwise a new
 * thread writes only after the cache holds more than CACHE_SIZE lines. appendLog copies the cache,
 * writes the copy, and then removes just that many lines from the front.
 */
package cn.garrilix.lib.statistics;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.text.TextUtils;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

public class SyncStoreLog {
	private final String TAG = "SyncStoreLog";
	private static final int CACHE_SIZE = 40;

	/**
	 * Shared by every caller; all access locks on the list itself.
	 */
	private static ArrayList<String> vsCache = new ArrayList<String>(CACHE_SIZE);
	private LogFile logFile = null;
	private boolean forceExecute = false;
	private DataSetObservable obserable = null;
	private static SyncStoreLog instance = null;

	private SyncStoreLog() {
		obserable = new DataSetObservable();
		DataSetObserver observer = new LogDataSetObserver();
		obserable.registerObserver(observer);
	}

	/**
	 * Null or empty content is ignored. The given LogFile replaces the target for every line still
	 * buffered.
	 */
	public void setStoreLog(LogFile f, String content) {
		if (!TextUtils.isEmpty(content)) {
			this.logFile = f;
			synchronized (vsCache) {
				vsCache.add(content);
			}
			this.notifiyDataSetChanged();
		}
	}

	public void notifiyDataSetChanged() {
		this.forceExecute = false;
		obserable.notifyChanged();
	}

	/**
	 * Passing true makes the observer flush synchronously, whatever the cache size.
	 */
	public void notifiyDataSetChanged(boolean forceExecute) {
		this.forceExecute = forceExecute;
		obserable.notifyChanged();
	}

	class LogDataSetObserver extends DataSetObserver {

		@Override
		public void onChanged() {

			if (forceExecute) {
				forceExecute = false;
				appendLog();
			} else {
				// flush in the background once the cache grows past its size
				boolean full;
				synchronized (vsCache) {
					// The test is strict, so the first background flush comes at 41 lines.
					full = vsCache.size() > CACHE_SIZE;
				}
				if (full) {
					Thread t = new Thread(new Runnable() {
						@Override
						public void run() {
							appendLog();
						}
					});
					t.start();
				}
			}
		}

		@Override
		public void onInvalidated() {
			super.onInvalidated();
		}

	}

	/**
	 * Synchronized so that two flush threads never write to the file at the same time.
	 */
	private synchronized void appendLog() {
		// Without an existing target file, nothing is written and the buffered lines stay cached.
		if (logFile == null || logFile.file == null || !logFile.file.exists()) {
			return;
		}

		ArrayList<String> lines;
		synchronized (vsCache) {
			lines = new ArrayList<String>(vsCache);
		}
		BufferedWriter out = null;
		try {
			// Opens in append mode. Lines are written as given, with no separator added.
			out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(logFile.file, true), "UTF-8"));
			for (String temp : lines) {
				try {
					out.write(temp);
				} catch (Exception e) {
				}
			}
			out.flush();
		} catch (Exception e) {
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			synchronized (vsCache) {
				// Runs even when writing failed. For example, if 41 lines were copied and 3
				// arrived during the write, the 41 are cleared and 3 remain.
				vsCache.subList(0, lines.size()).clear();
			}
		}
	}

	public static synchronized SyncStoreLog getInstance() {
		if (instance == null) {
			instance = new SyncStoreLog();
		}

		return instance;
	}
}
