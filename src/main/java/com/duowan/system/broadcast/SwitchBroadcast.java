/*
 * Turns changes to a set of device switches and settings into app-defined broadcasts. The
 * constructor reads a bit mask. For each set bit, it either adds a platform action to one
 * IntentFilter handled by the inner Receiver, or registers a ContentObserver or sync status
 * listener on the matching setting. Each callback compares the new value with a per-switch field
 * that starts at UNKNOWN, and broadcasts and stores it only when it differs, so repeated
 * notifications with the same value are dropped. freeResources undoes the constructor's
 * registrations and must run once when the instance is no longer needed.
 */
package com.duowan.system.broadcast;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SyncStatusObserver;
import android.database.ContentObserver;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;

import com.duowan.system.network.Gps;
import com.duowan.system.network.MobileData;
import com.duowan.system.network.WifiHotSpot;
import com.duowan.system.setting.AutoSync;
import com.duowan.system.setting.ScreenInfo;
import com.duowan.system.setting.ScreenRotate;

/**
 * 合并各种开关的广播
 */
public class SwitchBroadcast {

	/**
	 * Actions of the broadcasts this class sends; listeners register for these rather than for the
	 * platform actions.
	 */
	public static final String DW_ACTION_GPS_CHANGED = "com.duowan.system.DW_ACTION_GPS_CHANGED";
	public static final String DW_ACTION_WIFI_CHANGED = "com.duowan.system.DW_ACTION_WIFI_CHANGED";
	public static final String DW_ACTION_MOBILEDATA_CHANGED = "com.duowan.system.DW_ACTION_MOBILEDATA_CHANGED";
	public static final String DW_ACTION_BLUETOOTH_CHANGED = "com.duowan.system.DW_ACTION_BLUETOOTH_CHANGED";
	public static final String DW_ACTION_WIFI_HOTSPOT_CHANGED = "com.duowan.system.DW_ACTION_WIFI_HOTSPOT_CHANGED";
	public static final String DW_ACTION_SCREEN_CHANGED = "com.duowan.system.DW_ACTION_SCREEN_CHANGED";
	public static final String DW_ACTION_SCREEN_BRIGHTNESS_CHANGED = "com.duowan.system.DW_ACTION_SCREEN_BRIGHTNESS_CHANGED";
	public static final String DW_ACTION_SCREEN_TIMEOUT_CHANGED = "com.duowan.system.DW_ACTION_SCREEN_TIMEOUT_CHANGED";
	public static final String DW_ACTION_HAPTIC_CHANGED = "com.duowan.system.DW_ACTION_HAPTIC_CHANGED";

	public static final String DW_ACTION_AIRPLANE_CHANGED = "com.duowan.system.DW_ACTION_AIRPLANE_CHANGED";
	public static final String DW_ACTION_AUTOSYNC_CHANGED = "com.duowan.system.DW_ACTION_AUTOSYNC_CHANGED";
	public static final String DW_ACTION_AUTOROTATE_CHANGED = "com.duowan.system.DW_ACTION_AUTOROTATE_CHANGED";

	/**
	 * Extra keys: sendOwnBroadcast puts the switch value under STATUS, while the timeout and
	 * brightness broadcasts use TIMEOUT, BRIGHTNESS and AUTO_BRIGHTNESS instead.
	 */
	public static final String STATUS = "com.duowan.system.STATUS";
	public static final String TIMEOUT = "com.duowan.system.TIMEOUT";
	public static final String BRIGHTNESS = "com.duowan.system.BRIGHTNESS";
	public static final String AUTO_BRIGHTNESS = "com.duowan.system.AUTO_BRIGHTNESS";

	/**
	 * Values placed in STATUS for most switches; wifi and bluetooth carry the platform's own state
	 * numbers instead, so their receivers cannot compare against ON and OFF.
	 */
	public static final int UNKNOWN = -1;
	public static final int OFF = 0;
	public static final int ON = 1;

	/**
	 * Each flag is a separate bit, so callers combine them with OR; for example FLAG_WIFI |
	 * FLAG_SCREEN is 2 | 32 = 34.
	 */
	public static final int FLAG_GPS = 1 << 0; // gps广播
	public static final int FLAG_WIFI = 1 << 1; // wifi广播
	public static final int FLAG_MOBILEDATA = 1 << 2; // MobileData广播
	public static final int FLAG_BLUETOOTH = 1 << 3; // 蓝牙广播
	public static final int FLAG_WIFI_HOTSPOT = 1 << 4; // wifi热点广播
	public static final int FLAG_SCREEN = 1 << 5; // 屏幕广播
	public static final int FLAG_BRIGHTNESS = 1 << 6; // 屏幕亮度广播
	public static final int FLAG_SCREEN_TIMEOUT = 1 << 7; // 息屏时间广播
	public static final int FLAG_HAPTIC = 1 << 8; // 震动反馈广播

	public static final int FLAG_AIRPLANE = 1 << 10; // 飞行模式广播
	public static final int FLAG_AUTOSYNC = 1 << 11; // 自动同步广播
	public static final int FLAG_AUTO_ROTATE = 1 << 12; // 屏幕旋转广播

	/**
	 * All 32 bits set (the int value -1), so every flag test in the constructor succeeds.
	 */
	public static final int FLAG_ALL = 0xffffffff; // 全部广播
	/**
	 * Mask passed to the constructor; it is read only there to choose which sources to register.
	 */
	private int mFlag; // 存放标记的int类型

	private Receiver mReceiver; // 监听系统发出的广播
	private Context mContext;
	private IntentFilter mFilter;
	/**
	 * Last value seen for each switch. Nothing reads the current state up front, so these stay
	 * UNKNOWN until a notification arrives, and the first value reported after construction always
	 * differs and is always broadcast.
	 */
	private int mGpsState = UNKNOWN;
	private int mWifiState = UNKNOWN;
	private int mMobileDataState = UNKNOWN;
	private int mBlueToothState = UNKNOWN;
	private int mWifiHotspotState = UNKNOWN;
	private int mScreenState = UNKNOWN;
	private int mScreenBrightness = UNKNOWN;
	private int mScreenAutoBrightness = UNKNOWN;
	private int mScreenTimeout = UNKNOWN;
	private int mHapticState = UNKNOWN;
	private int mAirplaneState = UNKNOWN;
	private int mAutoSyncState = UNKNOWN;
	private int mAutoRotateState = UNKNOWN;

	/**
	 * Each resolver field is set only when its init method ran, which is how freeResources decides
	 * what to unregister.
	 */
	private GPSObserver mGpsObserver;
	private ContentResolver mGpsContentResolver;
	private MobileDataObserver mMobileObserver;
	private ContentResolver mMobileDataContentResolver;
	private ContentResolver mScreenBrightnessResolver;
	private ScreenBrightnessObserver mScreenBrightnessObserver;
	private ScreenTimeoutObserver mScreenTimeoutObserver;
	private ContentResolver mScreenTimeoutResolver;
	private HapticObserver mHapticObserver;
	private ContentResolver mHapticResolver;

	/**
	 * Handle returned by addStatusChangeListener; freeResources passes it back to
	 * removeStatusChangeListener.
	 */
	private Object mAutoSyncObject;
	private AutoSyncObserver mAutoSyncObserver;
	private ContentResolver mAutoRotateResolver;
	private AutoRotateObserver mAutoRotateObserver;

	/**
	 * wifi热点状态变化的广播，WifiManager中该字段为隐藏字段，故在此定义，
	 * 用于获取wifi热点开关状态。
	 */
	private static final String ACTION_WIFI_AP_CHANGED = "android.net.wifi.WIFI_AP_STATE_CHANGED";

	/**
	 * 构造函数
	 * 
	 * @param context 上下文
	 * @param flag 用来存储要获取的广播的标记
	 */
	public SwitchBroadcast(Context context, int flag) {
		mContext = context;
		mFlag = flag;
		// One filter collects every platform broadcast action; observer-based sources are
		// registered by the init methods instead.
		mFilter = new IntentFilter();
		mReceiver = new Receiver();

		// Bit test: with flag 34, 34 & FLAG_GPS is 0 so GPS is skipped, while 34 & FLAG_WIFI is 2
		// so the wifi action is added.
		if ((mFlag & FLAG_GPS) != 0) {
			initGps();
		}
		if ((mFlag & FLAG_WIFI) != 0) {
			mFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		}
		if ((mFlag & FLAG_MOBILEDATA) != 0) {
			initMobileData();
		}
		if ((mFlag & FLAG_BLUETOOTH) != 0) {
			mFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		}
		if ((mFlag & FLAG_WIFI_HOTSPOT) != 0) {
			mFilter.addAction(ACTION_WIFI_AP_CHANGED);
		}
		if ((mFlag & FLAG_SCREEN) != 0) {
			mFilter.addAction(Intent.ACTION_SCREEN_OFF);
			mFilter.addAction(Intent.ACTION_SCREEN_ON);
		}
		if ((mFlag & FLAG_BRIGHTNESS) != 0) {
			initScreenBrightness();
		}
		if ((mFlag & FLAG_SCREEN_TIMEOUT) != 0) {
			initScreenTimeOut();
		}
		if ((mFlag & FLAG_HAPTIC) != 0) {
			initHaptic();
		}
		if ((mFlag & FLAG_AIRPLANE) != 0) {
			mFilter.addAction(Intent.ACTION_AIRPLANE_MODE_CHANGED);
		}
		if ((mFlag & FLAG_AUTOSYNC) != 0) {
			initAutoSync();
		}
		if ((mFlag & FLAG_AUTO_ROTATE) != 0) {
			initAutoRotate();
		}

		// Registered even when no action was added, so freeResources can always unregister
		// mReceiver; with an empty filter the receiver simply gets no intents.
		context.registerReceiver(mReceiver, mFilter); // 注册广播监听

	}

	/**
	 * Reverses the constructor's registrations; a null resolver means its observer was never
	 * registered. Call it once: a second call reaches unregisterReceiver again, which throws
	 * IllegalArgumentException for a receiver that is no longer registered.
	 */
	public void freeResources() {
		if (mGpsContentResolver != null)
			mGpsContentResolver.unregisterContentObserver(mGpsObserver);
		if (mMobileDataContentResolver != null)
			mMobileDataContentResolver
					.unregisterContentObserver(mMobileObserver);
		if (mScreenBrightnessResolver != null)
			mScreenBrightnessResolver
					.unregisterContentObserver(mScreenBrightnessObserver);
		if (mScreenTimeoutResolver != null)
			mScreenTimeoutResolver
					.unregisterContentObserver(mScreenTimeoutObserver);
		if (mHapticResolver != null)
			mHapticResolver.unregisterContentObserver(mHapticObserver);
		if (mAutoSyncObject != null)
			ContentResolver.removeStatusChangeListener(mAutoSyncObject);
		if (mAutoRotateResolver != null)
			mAutoRotateResolver.unregisterContentObserver(mAutoRotateObserver);
		if (mReceiver != null)
			mContext.unregisterReceiver(mReceiver);
	}

	/**
	 * 初始化GPS开关监听
	 */
	private void initGps() {
		// new Handler() binds to the looper of the constructing thread, so onChange runs on that
		// thread; constructing on a thread without a looper throws.
		Handler handler = new Handler();
		mGpsContentResolver = mContext.getContentResolver();
		Uri uri = Settings.Secure.getUriFor(Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
		mGpsObserver = new GPSObserver(handler);
		// Passing true also reports changes to URIs below this setting.
		mGpsContentResolver.registerContentObserver(uri, true, mGpsObserver);
	}

	/**
	 * 初始化3G开关监听
	 */
	private void initMobileData() {
		Handler handler = new Handler();
		mMobileDataContentResolver = mContext.getContentResolver();
		Uri uri = Settings.Secure.getUriFor("mobile_data");
		mMobileObserver = new MobileDataObserver(handler);
		mMobileDataContentResolver.registerContentObserver(uri, true, mMobileObserver);
	}

	/**
	 * 初始化手动自动亮度监听
	 * */
	private void initScreenBrightness() {
		Handler handler = new Handler();
		mScreenBrightnessResolver = mContext.getContentResolver();
		Uri uriB = Settings.System.getUriFor("screen_brightness"); // 监听手动调节亮度
		Uri uriM = Settings.System.getUriFor("screen_brightness_mode"); // 监听自动调节亮度
		mScreenBrightnessObserver = new ScreenBrightnessObserver(handler);
		// One observer is registered for both URIs, so a change to either the level or the mode
		// triggers the same combined check.
		mScreenBrightnessResolver.registerContentObserver(uriB, true, mScreenBrightnessObserver);
		mScreenBrightnessResolver.registerContentObserver(uriM, true, mScreenBrightnessObserver);

	}

	/**
	 * 初始化息屏延迟时间监听
	 * */
	private void initScreenTimeOut() {
		Handler handler = new Handler();
		mScreenTimeoutResolver = mContext.getContentResolver();
		Uri uri = Settings.System.getUriFor("screen_off_timeout");
		mScreenTimeoutObserver = new ScreenTimeoutObserver(handler);
		mScreenTimeoutResolver.registerContentObserver(uri, true, mScreenTimeoutObserver);
	}

	/**
	 * 初始化震动反馈监听
	 * */
	private void initHaptic() {
		Handler handler = new Handler();
		mHapticResolver = mContext.getContentResolver();
		Uri uri = Settings.System.getUriFor("haptic_feedback_enabled");
		mHapticObserver = new HapticObserver(handler);
		mHapticResolver.registerContentObserver(uri, true, mHapticObserver);
	}

	/**
	 * Unlike the other sources, the sync listener needs no handler or resolver; it is tracked only
	 * through mAutoSyncObject.
	 */
	private void initAutoSync() {
		mAutoSyncObserver = new AutoSyncObserver();
		mAutoSyncObject = ContentResolver.addStatusChangeListener(ContentResolver.SYNC_OBSERVER_TYPE_SETTINGS,
				mAutoSyncObserver);
	}

	private void initAutoRotate() {
		Handler handler = new Handler();
		mAutoRotateResolver = mContext.getContentResolver();
		Uri uri = Settings.System.getUriFor("accelerometer_rotation");
		mAutoRotateObserver = new AutoRotateObserver(handler);
		mAutoRotateResolver.registerContentObserver(uri, true, mAutoRotateObserver);
	}

	// 广播接收器
	private class Receiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {

			// Only actions added to mFilter arrive here, so branches for unselected flags never
			// run.
			String action = intent.getAction();
			if (action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
				// The raw WifiManager state is stored and sent as STATUS, including the
				// transitional enabling and disabling states.
				int wifi_state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
				if (mWifiState != wifi_state) {
					mWifiState = wifi_state;
					sendOwnBroadcast(DW_ACTION_WIFI_CHANGED, mWifiState);
				}
			} else if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
				// A missing extra gives -1, which equals the initial UNKNOWN, so nothing is sent
				// until a real state is received.
				int bluetooth_state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
				if (mBlueToothState != bluetooth_state) {
					mBlueToothState = bluetooth_state;
					sendOwnBroadcast(DW_ACTION_BLUETOOTH_CHANGED, mBlueToothState);
				}
			} else if (action.equals(ACTION_WIFI_AP_CHANGED)) {
				// The intent's extras are ignored; the current hotspot state is queried and
				// reduced to ON or OFF.
				if (WifiHotSpot.isOn(context)) {
					if (mWifiHotspotState != ON) {
						sendOwnBroadcast(DW_ACTION_WIFI_HOTSPOT_CHANGED, ON);
						mWifiHotspotState = ON;
					}
				} else {
					if (mWifiHotspotState != OFF) {
						sendOwnBroadcast(DW_ACTION_WIFI_HOTSPOT_CHANGED, OFF);
						mWifiHotspotState = OFF;
					}
				}
			} else if (action.equals(Intent.ACTION_SCREEN_OFF)) {
				// Screen state comes from the action alone; the first ON or OFF after construction
				// is always sent because the field starts at UNKNOWN.
				if (mScreenState != OFF) {
					sendOwnBroadcast(DW_ACTION_SCREEN_CHANGED, OFF);
					mScreenState = OFF;
				}
			} else if (action.equals(Intent.ACTION_SCREEN_ON)) {
				if (mScreenState != ON) {
					sendOwnBroadcast(DW_ACTION_SCREEN_CHANGED, ON);
					mScreenState = ON;
				}

			}
			else if (action.equals(Intent.ACTION_AIRPLANE_MODE_CHANGED)) {
				// A missing "state" extra counts as OFF.
				boolean isAirplaneOpen = intent.getBooleanExtra("state", false);
				if (isAirplaneOpen) {
					if (mAirplaneState != ON) {
						sendOwnBroadcast(DW_ACTION_AIRPLANE_CHANGED, ON);
						mAirplaneState = ON;
					}
				}
				else {
					if (mAirplaneState != OFF) {
						sendOwnBroadcast(DW_ACTION_AIRPLANE_CHANGED, OFF);
						mAirplaneState = OFF;
					}
				}
			}
		}
	}

	// 3G观察者
	private class MobileDataObserver extends ContentObserver {
		public MobileDataObserver(Handler handler) {
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			// The notification carries no value, so the state is re-read through MobileData on
			// every change.
			if (MobileData.isOn(mContext)) {
				if (mMobileDataState != ON) {
					sendOwnBroadcast(DW_ACTION_MOBILEDATA_CHANGED, ON);
					mMobileDataState = ON;
				}
			} else {
				if (mMobileDataState != OFF) {
					sendOwnBroadcast(DW_ACTION_MOBILEDATA_CHANGED, OFF);
					mMobileDataState = OFF;
				}
			}
		}
	}

	// GPS观察者
	private class GPSObserver extends ContentObserver {
		public GPSObserver(Handler handler) {
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange) {
			// Re-reads the GPS switch on every notification; writes to the location setting that
			// leave the switch unchanged produce no broadcast.
			if (Gps.isSwitchOpened(mContext)) {
				if (mGpsState != ON) {
					sendOwnBroadcast(DW_ACTION_GPS_CHANGED, ON);
					mGpsState = ON;
				}
			} else {
				if (mGpsState != OFF) {
					sendOwnBroadcast(DW_ACTION_GPS_CHANGED, OFF);
					mGpsState = OFF;
				}
			}
		}
	}

	/**
	 * ScreenBrightnessObserver: 屏幕亮度与自动亮度观察者
	 * */
	private class ScreenBrightnessObserver extends ContentObserver {

		public ScreenBrightnessObserver(Handler handler) {
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			// Converts the boolean mode to ON or OFF so it can be compared with
			// mScreenAutoBrightness.
			int autoBrightness = OFF;
			if (ScreenInfo.isAutoBrightness(mContext)) {
				autoBrightness = ON;
			}
			int brightness = ScreenInfo.getBrightness(mContext);
			// A change in either value sends one broadcast carrying both; for example, brightness
			// staying at 120 while auto mode turns on still sends BRIGHTNESS 120 and
			// AUTO_BRIGHTNESS ON. There is no STATUS extra here, so sendOwnBroadcast is not used.
			if ((mScreenBrightness != brightness) || (mScreenAutoBrightness != autoBrightness)) {
				mScreenBrightness = brightness;
				mScreenAutoBrightness = autoBrightness;
				Intent intent = new Intent(DW_ACTION_SCREEN_BRIGHTNESS_CHANGED);
				intent.putExtra(BRIGHTNESS, brightness);
				intent.putExtra(AUTO_BRIGHTNESS, autoBrightness);
				mContext.sendBroadcast(intent);
			}
		}
	}

	/**
	 * ScreenTimeoutObserver: 屏幕延迟时间观察者
	 * */
	private class ScreenTimeoutObserver extends ContentObserver {

		public ScreenTimeoutObserver(Handler handler) {
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			// Whatever number ScreenInfo returns is compared and sent unchanged under TIMEOUT.
			int timeoutInt = ScreenInfo.getLightTimeout(mContext);
			if (mScreenTimeout != timeoutInt) {
				mScreenTimeout = timeoutInt;
				Intent intent = new Intent(DW_ACTION_SCREEN_TIMEOUT_CHANGED);
				intent.putExtra(TIMEOUT, timeoutInt);
				mContext.sendBroadcast(intent);
			}
		}
	}

	/**
	 * HapticObserver: 震动反馈观察者
	 * */
	private class HapticObserver extends ContentObserver {

		public HapticObserver(Handler handler) {
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			// A missing setting reads as 0, which is later sent as OFF.
			int status = Settings.System.getInt(mHapticResolver, Settings.System.HAPTIC_FEEDBACK_ENABLED, 0);
			if (mHapticState != status) {
				mHapticState = status;
				// Only a stored value of exactly 1 is sent as ON; any other value, such as 2, is
				// stored unchanged but sent as OFF.
				if (mHapticState == ON) {
					sendOwnBroadcast(DW_ACTION_HAPTIC_CHANGED, ON);
				} else {
					sendOwnBroadcast(DW_ACTION_HAPTIC_CHANGED, OFF);
				}
			}
		}
	}

	// AutoSyncObserver--自动同步
	private class AutoSyncObserver implements SyncStatusObserver {
		@Override
		public void onStatusChanged(int which) {
			// The which argument is ignored; any settings-type sync status change triggers a fresh
			// read of the auto sync switch.
			if (AutoSync.isOn(mContext)) {
				if (mAutoSyncState != ON) {
					sendOwnBroadcast(DW_ACTION_AUTOSYNC_CHANGED, ON);
					mAutoSyncState = ON;
				}
			} else {
				if (mAutoSyncState != OFF) {
					sendOwnBroadcast(DW_ACTION_AUTOSYNC_CHANGED, OFF);
					mAutoSyncState = OFF;
				}
			}
		}
	}

	// AutoRotateObserver--屏幕旋转
	private class AutoRotateObserver extends ContentObserver {
		public AutoRotateObserver(Handler handler) {
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			// Same compare-then-store pattern as the GPS observer, reading the rotation setting
			// through ScreenRotate.
			if (ScreenRotate.isOn(mContext)) {
				if (mAutoRotateState != ON) {
					sendOwnBroadcast(DW_ACTION_AUTOROTATE_CHANGED, ON);
					mAutoRotateState = ON;
				}
			} else {
				if (mAutoRotateState != OFF) {
					sendOwnBroadcast(DW_ACTION_AUTOROTATE_CHANGED, OFF);
					mAutoRotateState = OFF;
				}
			}
		}
	}

	/**
	 * 自身监听的系统广播转换成自定义的广播
	 * 
	 * @param action 自定义广播的action
	 * @param status 开关状态
	 */
	private void sendOwnBroadcast(String action, int status) {
		// A null or empty action sends nothing; every caller passes one of the DW_ACTION
		// constants.
		if (!TextUtils.isEmpty(action)) {
			Intent intent = new Intent(action);
			intent.putExtra(STATUS, status);
			mContext.sendBroadcast(intent);
		}
	}
}
