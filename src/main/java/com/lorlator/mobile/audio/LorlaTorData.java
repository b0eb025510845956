/*
 * Keeps one process-wide map from string keys to byte arrays and persists it by Java-serializing
 * the whole object into a single app-private file. init builds the instance and loads the file,
 * inst hands it out and throws until init has run, and release saves it. put and get only touch
 * memory, so changes reach disk only through save. Because the context field is transient, only
 * the map goes into the file.
 */
package com.lorlator.mobile.audio;

import android.content.Context;

import com.lorlator.mobile.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;

/**
 * A hash map of byte arrays persisted to a private file.
 */
public final class LorlaTorData implements Serializable {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Values are stored as given, not copied, so a caller that later changes an array also changes
	 * what get returns and what the next save writes.
	 */
	private HashMap<String, byte[]> mMap;	
	private transient Context mContext;
	
	private static final String FILE_NAME = "lorlator_config";
	
	private LorlaTorData(Context context) {
		mContext = context;
		mMap = new HashMap<String, byte[]>();
	}
	
	public synchronized void put(String key, byte[] data) {
		mMap.put(key, data);
	}
	
	public synchronized byte[] get(String key) {
		return mMap.get(key);
	}
	
	/**
	 * A missing or empty file leaves the map unchanged. Read entries are merged with putAll, so
	 * they replace any same keys already put in memory. Every failure is logged and swallowed,
	 * never thrown.
	 */
	public synchronized void load() {
		try {
			File file = new File(mContext.getFilesDir(), FILE_NAME);
			int length = (int)file.length();
			if (length > 0) {
				FileInputStream ins = mContext.openFileInput(FILE_NAME);
				byte[] data = new byte[length];
				ins.read(data);
				ins.close();

				ByteArrayInputStream in = new ByteArrayInputStream(data);
				ObjectInputStream objIn = new ObjectInputStream(in);
				LorlaTorData ret = (LorlaTorData)objIn.readObject();
				mMap.putAll(ret.mMap);
				objIn.close();
				in.close();	
			}
		} catch (IOException e) {
			Log.d("yy-biz", "LorlaTorData not found when loading");
		} catch (ClassNotFoundException e) {
			Log.d("yy-biz", "LorlaTorData class error when loading");		
		} catch(Exception ex) {
			Log.e("yy-biz", "LorlaTorData unknown error when loading", ex);
		}
	}
	
	public synchronized void save() {
		try {		
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ObjectOutputStream objOut = new ObjectOutputStream(out);
			objOut.writeObject(this);
			byte[] data = out.toByteArray();
			objOut.close();
			out.close();
			
			// Mode 0 is private mode, which replaces the whole file with the new bytes rather than
			// appending.
			FileOutputStream outs = mContext.openFileOutput(FILE_NAME, 0);
			outs.write(data);
			outs.close();
		} catch (IOException e) {
			Log.d("yy-biz", "LorlaTorData not found when saving");
		}
	}
	
	private static LorlaTorData sInstance = null;
	
	/**
	 * Calling init again replaces the instance and drops any entries not yet saved.
	 */
	public static void init(Context context) {
		sInstance = new LorlaTorData(context);
		sInstance.load();
		Log.i("yy-audio", "[sdkdata]## init & load ##");
	}
	
	/**
	 * sInstance stays set, so inst still works after release.
	 */
	public static void release() {
		if (sInstance != null) {
			sInstance.save();
			Log.i("yy-audio", "[sdkdata]## save & released ##");					
		}
	}
	
	public static LorlaTorData inst() {
		if (sInstance == null) {
			throw new IllegalStateException("LorlaTorData is not inited!");
		}
		
		return sInstance;
	}
}
