package com.duowan.system.network;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Looper;

public class BlueTooth {

	public static final int UNKNOWN = -1;
	
	/**
	 * Get current bluetooth state
	 * @param context
	 * @return equals {@link BluetoothAdapter#getState()} or Bluetooth.{@link #UNKNOWN}
	 */
	public static int getState(Context context) {
		// Prepares a Looper on threads that lack one before getDefaultAdapter is called; once
		// prepared it stays with the thread.
		if(Looper.myLooper() == null){
			Looper.prepare();
		}
		BluetoothAdapter btAdatper = BluetoothAdapter.getDefaultAdapter();
		// No adapter means no Bluetooth hardware, reported as UNKNOWN (-1), which no adapter state
		// equals.
		if (btAdatper == null) {
			return UNKNOWN;
		}
		
		return btAdatper.getState();
	}
	
	/**
	 * Set bluetooth state
	 * @param context
	 * @param state {@link BluetoothAdapter#STATE_ON} or {@link BluetoothAdapter#STATE_OFF}
	 * @return true if bluetooth state is changed
	 */
	public static boolean setState(Context context, int state) {
		// Any value other than STATE_ON or STATE_OFF is rejected before the adapter is touched.
		if (state != BluetoothAdapter.STATE_ON && state != BluetoothAdapter.STATE_OFF) {
			return false;
		}
		if(Looper.myLooper() == null){
			Looper.prepare();
		}
		boolean success = false;
		BluetoothAdapter btAdatper = BluetoothAdapter.getDefaultAdapter();
		if (btAdatper == null) {
			return success;
		}
		
		try {
			if (state == BluetoothAdapter.STATE_ON) {
				success = btAdatper.enable();
			} else if (state == BluetoothAdapter.STATE_OFF) {
				success = btAdatper.disable();
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		}
		return success;
	}
	
}
