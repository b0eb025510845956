/*
 * Hosts the SDK client in an Android service and reacts to alarm-driven start intents. onCreate
 * sets the log level, tries foreground mode by reflection below API 18, then creates and
 * initialises the client. onStartCommand routes the keep-alive, clock-tick and screen-timeout
 * actions to the client. It then starts a reconnect under a wake lock when the network, cookie and
 * keep-alive settings allow, and picks sticky restart or stopSelf. onBind and onUnbind share an
 * atomic bind count that sets the link's foreground flag. onDestroy deinitialises the client and
 * stops Daemon and NIORunner.
 */
package com.yy.sdk.service;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;

import com.yy.sdk.network.NIORunner;
import com.yy.sdk.outlet.SDKTimeouts;
import com.yy.sdk.sleep.SafeWakeLock;
import com.yy.sdk.sleep.ScreenMonitor;
import com.yy.sdk.util.Daemon;
import com.yy.sdk.util.FileLogger;
import com.yy.sdk.util.Log;
import com.yy.sdk.util.Utils;
import com.yy.sdk.util.YYDebug;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicInteger;

public class LorlaTorService extends Service {
	private static final String TAG = "lorlator-svc";

	public static final String ACTION_KEEPALIVE = "com.yy.sdk.service.KEEPALIVE";
	public static final String ACTION_CLOCKTICK = "com.yy.sdk.service.CLOCKTICK";
	public static final String ACTION_SCREEN_TIMEOUT = "com.yy.sdk.service.SCREENTIMEOUT";
	public static final String ACTION_CHECK = "com.yy.sdk.service.CHECK";
	public static final String ACTION_RECONNECT = "com.yy.sdk.service.RECONNECT";
	
	public static final String WAKELOCK_KEEPALIVE = "lorlator.keepalive";
	public static final String WAKELOCK_RECONNECT = "lorlator.reconnect";

	/**
	 * Starts the service with ACTION_CHECK, which matches no action branch, so only the reconnect
	 * and stop checks in onStartCommand run.
	 */
	public static void check(Context context)
	{
		Intent i = new Intent(context, LorlaTorService.class);
		i.setAction(ACTION_CHECK);
		context.startService(i);
	}
    /**
     * Created in onCreate and returned as the binder from onBind; every later callback assumes it
     * is already set.
     */
    private YYClient mClient;
    /**
     * Count of currently bound clients; a positive count marks the link as foreground and, with an
     * earlier login, allows reconnecting without background keeping.
     */
    private AtomicInteger mBindCount = new AtomicInteger();

    
	/**
	 * Filled by initForeground; start and stop stay null when lookup fails, and the compat methods
	 * then fall back to mSetForeground.
	 */
	private Method mSetForeground;
    private static final Class<?>[] mSetForegroundSignature = new Class[] {
        boolean.class};
	private Method mStartForeground;
    private static final Class<?>[] mStartForegroundSignature = new Class[] {
        int.class, Notification.class};
	private Method mStopForeground;
    private static final Class<?>[] mStopForegroundSignature = new Class[] {
        boolean.class};
    
    /**
     * Argument arrays reused by invokeMethod and filled just before each call.
     */
    private Object[] mSetForegroundArgs = new Object[1];
    private Object[] mStartForegroundArgs = new Object[2];
    private Object[] mStopForegroundArgs = new Object[1];
	
	@Override
	public void onCreate() {
		super.onCreate();
		Log.d(TAG, "### lorlator service created.");

		if (YYDebug.DEBUG) {
			Log.setLogLevel(android.util.Log.VERBOSE);
			FileLogger.init(this);
			YYDebug.logfile(TAG, "### lorlator service init.");
		} else {
			Log.setLogLevel(android.util.Log.ASSERT);
		}

		// Foreground mode is only attempted below API 18; on newer levels the service runs as a
		// plain started or bound service.
		if(Build.VERSION.SDK_INT < 18){
            initForeground();
            startForegroundCompat();
		}
        
		mClient = new YYClient(this);
		mClient.init();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		super.onStartCommand(intent, flags, startId);
		SDKTimeouts.reset(this);
		
		// The empty default lets a null intent, as after a sticky restart, skip every action
		// branch and reach only the reconnect and stop logic.
		String action = "";
		if(intent != null)
			action = intent.getAction();
		if(ACTION_KEEPALIVE.equals(action)){
			Log.d(TAG, "[yyservice]keep-alive action!");
			PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
			String info = "[" + WAKELOCK_KEEPALIVE + "@" + System.currentTimeMillis() + "]";
			// The lock is passed on already acquired; this method never releases it.
			SafeWakeLock wlock = new SafeWakeLock(pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, WAKELOCK_KEEPALIVE), info);
			wlock.acquire();
			mClient.linkd().sendKeepAlive(wlock);
		} else if(ACTION_CLOCKTICK.equals(action)){
			mClient.sleepDetector().sleepCheck();
		} else if(ACTION_SCREEN_TIMEOUT.equals(action)){
			mClient.screenMonitor().onEvent(ScreenMonitor.EVENT_SCREEN_TIMEOUT);
		}
		
		boolean network = Utils.isNetworkAvailable(this);
		boolean connected = mClient.linkd().isConnected();
		boolean isConnecting = mClient.linkd().isConnecting();
		boolean cookie = mClient.config().isCookieValid();
		boolean background = mClient.config().isKeepingBackground();
		// Counts only while at least one client is bound; for example, bind count 0 with an
		// earlier login gives false.
		boolean isOnceLogined = mBindCount.get() > 0 && mClient.isLoginedOnce();
		Log.i(TAG, "[yyservice]onStartCommand:" + action + ",net:" + network + ",cookie:" + cookie + 
				",keepBg:" + background + ",bindCount:" + mBindCount.get()+",connected:"+connected+",connecting:"+isConnecting+",logined once:"+isOnceLogined);
		
		// Example: network true, cookie true, background false, bind count 1 and logged in once
		// gives a reconnect, unless the link is already connected or connecting.
		if(network && cookie && (background || isOnceLogined)){
			if(!connected && !isConnecting){
				// Clears the cached addresses before doReconnect runs.
				mClient.linkd().clearAddrs();
				Log.i(TAG, "[yyservice]reconnect action start!");
				PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
				String info = "[" + WAKELOCK_RECONNECT + "@" + System.currentTimeMillis() + "]";
				SafeWakeLock wlock = new SafeWakeLock(pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, WAKELOCK_KEEPALIVE), info);
				wlock.acquire();
				mClient.reconnector().doReconnect(wlock);
				// Keeps the CPU awake for 10 s while the reconnect runs; if the lock is released
				// earlier, releaseDelayed does nothing.
				wlock.releaseDelayed(10000);
			}
		}

        // Sticky restart needs background keeping; a bound-only session gets START_NOT_STICKY and
        // stopSelf, and the bound service keeps running until its last unbind.
        int ret = START_NOT_STICKY;
		if(network && cookie && background){
            ret = START_STICKY;
		} else {
			Log.i(TAG, "onStartCommand stopSelf bindCount:" + mBindCount.get());
			stopSelf();
		}
		
		return ret;
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		Log.i(TAG, "[yyservice]onBind");
		mBindCount.incrementAndGet();
		// Setting the flag after the increment means any bind turns foreground on.
		mClient.linkd().setForeground(mBindCount.get() > 0);
		return mClient;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		mBindCount.decrementAndGet();
		// The flag turns off only when the count drops back to zero.
		mClient.linkd().setForeground(mBindCount.get() > 0);
		
		boolean network = Utils.isNetworkAvailable(this);
		boolean cookie = mClient.config().isCookieValid();
		boolean backKeep = mClient.config().isKeepingBackground();
		Log.i(TAG, "[yyservice]onUnbind,network:"+network+",cookie:"+cookie+",keepBg:"+backKeep);
		// Missing network, an invalid cookie or no background keeping stops the started service;
		// super returns false, so later binds call onBind again.
		if(!network || !cookie || !backKeep){
			Log.i(TAG, "[yyservice]onUnbind stopSelf bindCount:" + mBindCount.get());
			stopSelf();
		}
		return super.onUnbind(intent);
	}

	@Override
	public void onDestroy(){
		// Deinitialises the client before stopping the shared Daemon and NIORunner.
		mClient.deinit();
		Daemon.tryStop();
        NIORunner.getInstance().tryStop();
		Log.i(TAG, "[yyservice]onDestroy.");
		super.onDestroy();
	}

    /**
     * Uses notification id 1024 with an empty Notification when startForeground was found,
     * otherwise calls setForeground(true).
     */
    protected void startForegroundCompat() {
        if (mStartForeground != null) {
            // 高版本使用startForeground
            mStartForegroundArgs[0] = Integer.valueOf(1024);
			Notification notification = new Notification();
            mStartForegroundArgs[1] = notification;
            invokeMethod(mStartForeground, mStartForegroundArgs);
            return;
        }

        // 低版本只能使用setForeground
        mSetForegroundArgs[0] = Boolean.TRUE;
        invokeMethod(mSetForeground, mSetForegroundArgs);
    }

    /**
     * Passes true so stopForeground also removes the notification; otherwise calls
     * setForeground(false).
     */
    protected void stopForegroundCompat() {
        if (mStopForeground != null) {
            mStopForegroundArgs[0] = Boolean.TRUE;
            invokeMethod(mStopForeground, mStopForegroundArgs);
            return;
        }

        // Fall back on the old API.
        mSetForegroundArgs[0] = Boolean.FALSE;
        invokeMethod(mSetForeground, mSetForegroundArgs);
    }

    /**
     * getMethod finds public methods inherited from Service. If either lookup fails, both are
     * nulled and setForeground is tried; if that also fails, all three handles stay null.
     */
    private void initForeground()
    {
        try {
            mStartForeground = getClass().getMethod("startForeground", mStartForegroundSignature);
            mStopForeground = getClass().getMethod("stopForeground", mStopForegroundSignature);
        } catch (NoSuchMethodException e) {
            // Running on an older platform.
            mStopForeground = mStartForeground = null;
			Log.e(TAG, "", e);
			try{
				mSetForeground = getClass().getMethod("setForeground",mSetForegroundSignature);
			}catch(NoSuchMethodException e2){
				Log.e(TAG, "", e2);
			}
        }
    }

    /**
     * Reflection errors are logged and swallowed, so a failed foreground call does not abort
     * onCreate.
     */
    private void invokeMethod(Method method, Object[] args) {
        try {
        	method.invoke(this, args);
        } catch (InvocationTargetException e) {
            Log.e(TAG, "invokeMethod", e);
        } catch (IllegalAccessException e) {
            Log.e(TAG, "invokeMethod", e);
        }
    }
    
}
