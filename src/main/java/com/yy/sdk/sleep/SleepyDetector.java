/*
 * Detects whether the CPU slept while the screen was off, by comparing two clocks across an alarm
 * interval. startMonitor registers a receiver for screen on and off broadcasts. On screen off, a
 * delayed task records both clocks and arms a wake-up alarm that sends a CLOCKTICK intent to
 * LorlaTorService; on screen on, a delayed task cancels that alarm. sleepCheck measures how far
 * each clock moved since the recorded baseline, reports a sleep event when uptime lagged, and
 * otherwise arms the next alarm.
 */
package com.yy.sdk.sleep;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.SystemClock;

import com.yy.sdk.service.LorlaTorService;
import com.yy.sdk.util.Daemon;
import com.yy.sdk.util.Log;
import com.yy.sdk.util.YYDebug;

public class SleepyDetector {

    private static final String TAG = "lorlator-svc";

    /**
     * Both delays are in milliseconds; a screen change that reverses within 10 seconds cancels the
     * pending task before it runs.
     */
    private static final int SCREEN_OFF_DELAY = 10000;
    private static final int SCREEN_ON_DELAY = 10000;
    private static final int CLOCK_CHECK_INTERV = 300000; /* 5 minutes */
    /**
     * Uptime must cover at least 80% of elapsed real time to count as awake: for a 300000 ms
     * real-time gap, less than 240000 ms of uptime reports sleep.
     */
    private static final float CLOCK_MISS_RATIO = .8f;

    private Context mContext;
    private ScreenMonitor mScreenMonitor;

    private Handler mHandler = Daemon.reqHandler();
    private boolean mIsMonitoring;

    /**
     * Baselines set by the constructor, the clock task and sleepCheck; each sleepCheck measures
     * the span since whichever of these ran last.
     */
    private long mLastLiveClock;
    private long mLastRtcClock;

    private Runnable mClockMonitor = new Runnable() {
        @Override
        public void run() {
            // Resetting both baselines here makes the first check after screen off measure only
            // the span since this task ran.
            mLastLiveClock = SystemClock.uptimeMillis();
            mLastRtcClock = SystemClock.elapsedRealtime();
            scheduleClockTicks(mContext);
        }
    };

    private Runnable mRemoveClockMonitor = new Runnable() {
        @Override
        public void run() {
            stopClockTicks(mContext);
        }
    };

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }

            String action = intent.getAction();
            if (Intent.ACTION_SCREEN_ON.equals(action)) {
                Log.v(TAG, "broadcast screen on");

                // trigger screen on event
                mScreenMonitor.onEvent(100);

                // remove all pending tasks
                mHandler.removeCallbacks(mClockMonitor);
                // Clearing both tasks first keeps at most one pending: screen off at 0 s and on at
                // 4 s removes the start task before it fires, leaving only the removal task, due
                // at 14 s.
                mHandler.removeCallbacks(mRemoveClockMonitor);

                // add a task to remove the clock-monitor
                mHandler.postDelayed(mRemoveClockMonitor, SCREEN_ON_DELAY);
                return;
            }

            if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                Log.v(TAG, "broadcast screen off");

                // trigger screen off event
                mScreenMonitor.onEvent(101);

                // remove all pending tasks
                mHandler.removeCallbacks(mRemoveClockMonitor);
                mHandler.removeCallbacks(mClockMonitor);

                // add a task to start the clock-monitor
                mHandler.postDelayed(mClockMonitor, SCREEN_OFF_DELAY);
                return;
            }
        }
    };

    public SleepyDetector(Context context, ScreenMonitor screenMonitor) {
        mContext = context;
        mScreenMonitor = screenMonitor;

        mLastLiveClock = SystemClock.uptimeMillis();
        mLastRtcClock = SystemClock.elapsedRealtime();
        mIsMonitoring = false;
    }

    public void startMonitor() {
        Log.d(TAG, "sleep-detector start monitor...");

        // The flag prevents registering the same receiver twice and lets stopMonitor skip
        // unregisterReceiver, which throws IllegalArgumentException for a receiver that is not
        // registered.
        if (!mIsMonitoring) {
            final IntentFilter monitor = new IntentFilter();
            monitor.addAction(Intent.ACTION_SCREEN_ON);
            monitor.addAction(Intent.ACTION_SCREEN_OFF);

            mIsMonitoring = true;
            mContext.registerReceiver(mReceiver, monitor);
        }
    }

    public void stopMonitor() {
        Log.d(TAG, "sleep-detector stop monitor.");

        if (mIsMonitoring) {
            mContext.unregisterReceiver(mReceiver);
            mIsMonitoring = false;

            // Cancels any armed alarm so no clock tick arrives after monitoring stops.
            stopClockTicks(mContext);
        }
    }

    /**
     * uptimeMillis pauses during deep sleep while elapsedRealtime keeps counting, so a gap between
     * the two deltas shows sleep time. Example: deltaRtcTime 300000 and deltaUptime 120000 gives
     * 120000 < 240000, so event 104 is raised and no further alarm is armed; deltaUptime 290000
     * passes, and the next alarm is set.
     */
    public synchronized void sleepCheck() {
        long curUptime = SystemClock.uptimeMillis();
        long curRtcTime = SystemClock.elapsedRealtime();

        long deltaUptime = curUptime - mLastLiveClock;
        long deltaRtcTime = curRtcTime - mLastRtcClock;

        mLastLiveClock = curUptime;
        mLastRtcClock = curRtcTime;

        YYDebug.logfile(TAG, "[clock]past-uptime=" + deltaUptime + ",past-RTCtime=" + deltaRtcTime);

        // while not asleep, the uptime clock should keep pace with real time
        if (!mScreenMonitor.isAsleep()) {
            if (deltaUptime < CLOCK_MISS_RATIO * deltaRtcTime) {
                // clock deviated, cpu enter into sleep
                Log.i(TAG, "### clock enter into sleep mode.");
                YYDebug.logfile(TAG, "### clock enter into sleep mode.");
                mScreenMonitor.onEvent(104);
            } else {
                scheduleClockTicks(mContext);
            }
        }
    }

    /**
     * The intent, request code 0 and flags 0 match those in stopClockTicks, so both build matching
     * PendingIntents and either cancel removes this alarm; cancelling first leaves at most one
     * armed. RTC_WAKEUP measures the trigger against wall-clock time and wakes the device when it
     * fires.
     */
    public static void scheduleClockTicks(Context context) {
        Intent intent = new Intent(context, LorlaTorService.class);
        intent.setAction("com.yy.sdk.service.CLOCKTICK");

        PendingIntent pi = PendingIntent.getService(context, 0, intent, 0);

        AlarmManager alarmMgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        alarmMgr.cancel(pi);
        alarmMgr.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + CLOCK_CHECK_INTERV, pi);

        Log.i(TAG, "schedule a clock check...interv=" + CLOCK_CHECK_INTERV);
    }

    public static void stopClockTicks(Context context) {
        Intent intent = new Intent(context, LorlaTorService.class);
        intent.setAction("com.yy.sdk.service.CLOCKTICK");

        PendingIntent pi = PendingIntent.getService(context, 0, intent, 0);

        AlarmManager alarmMgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        alarmMgr.cancel(pi);

        Log.i(TAG, "stop clock ticks.");
    }
}
