/*
 * Sends a message at once, then keeps it in a queue and resends it until a reply with the expected
 * URI is reported or its timeout ends. A repeating check task on the Daemon handler scans the
 * queue every 1000 ms. It drops expired items, resends items whose next send time has passed, and
 * stops itself when the queue is empty. onRes removes items as replies come in, and reset clears
 * everything.
 */
package com.yy.sdk.proto;

import com.yy.sdk.outlet.SDKTimeouts;
import com.yy.sdk.util.Daemon;
import com.yy.sdk.util.Log;

import java.nio.ByteBuffer;
import java.util.Iterator;
import java.util.LinkedList;

public class EnsureSender {
    private static final String TAG = EnsureSender.class.getSimpleName();
    private static final int CHECK_INTERNAL = 1000;
    private static final int DEF_RESEND_COUNT = 2;
    private LinkedList<EnsureItem> mEnsureQueue = new LinkedList();

    private DataSource mDataSource = null;
    private boolean mCheckTaskRunning = false;

    private Runnable mCheckTask = new Runnable() {
        public void run() {
            long now = System.currentTimeMillis();
            synchronized (mEnsureQueue) {
                Log.v(TAG, "checkTask count=" + mEnsureQueue.size());
                Iterator it = mEnsureQueue.iterator();
                while (it.hasNext()) {
                    EnsureItem item = (EnsureItem) it.next();
                    // Expiry is tested first, so an item past its timeout is dropped rather than
                    // sent again. With timeout 15000 and resendCount 2, the interval is 7500 ms.
                    // That gives one resend at the first tick after 7500 ms, then removal at the
                    // first tick after 15000 ms, for two sends in total.
                    if (item.startTS + item.timeout < now) {
                        it.remove();
                        Log.v(TAG, "checkTask remove resUri=" + item.resUri);
                    } else if (item.nextTS < now) {
                        // The buffer was already sent once, which may have moved its position;
                        // rewind sends it again from position 0.
                        item.msg.rewind();
                        mDataSource.send(item.msg);
                        item.nextTS += item.timeout / item.resendCount;
                        Log.v(TAG, "checkTask send resUri=" + item.resUri);
                    }
                }

                // When the queue is empty the task stops, and the next send restarts it. Otherwise
                // it posts itself again.
                if (mEnsureQueue.isEmpty())
                    stopCheckTask();
                else
                    Daemon.handler().postDelayed(mCheckTask, CHECK_INTERNAL);
            }
        }
    };

    public EnsureSender(DataSource ds) {
        mDataSource = ds;
    }

    public void send(ByteBuffer msg, int resUri) {
        // The default timeout is read from SDKTimeouts at call time, so it follows the latest
        // network preset.
        send(msg, resUri, SDKTimeouts.IP_READ_TIMEOUT, DEF_RESEND_COUNT);
    }

    public void send(ByteBuffer msg, int resUri, int timeout, int resendCount) {
        Log.v(TAG, "send: resUri=" + resUri);

        mDataSource.send(msg);

        EnsureItem item = new EnsureItem();
        item.msg = msg;
        item.resUri = resUri;
        item.startTS = System.currentTimeMillis();
        item.timeout = timeout;
        item.resendCount = resendCount;
        // resendCount must not be zero, because the integer division here would throw
        // ArithmeticException. The first resend is due one interval after the start.
        item.nextTS = item.startTS + item.timeout / item.resendCount;

        synchronized (mEnsureQueue) {
            mEnsureQueue.add(item);
        }

        startCheckTask();
    }

    /**
     * Removes every queued item waiting for this URI, not only the first.
     */
    public void onRes(int resUri) {
        Log.v(TAG, "onRes: " + resUri);
        long now = System.currentTimeMillis();
        synchronized (mEnsureQueue) {
            Iterator it = mEnsureQueue.iterator();
            while (it.hasNext()) {
                EnsureItem item = (EnsureItem) it.next();
                if (item.resUri == resUri) {
                    it.remove();
                    Log.v(TAG, "onRes remove, total time=" + (now - item.startTS));
                }
            }
        }
    }

    public void reset() {
        Log.v(TAG, "reset");
        synchronized (mEnsureQueue) {
            mEnsureQueue.clear();
        }
        stopCheckTask();
    }

    /**
     * The flag stops a second copy of the task from being posted while one is already repeating
     * itself.
     */
    private synchronized void startCheckTask() {
        Log.v(TAG, "startCheckTask mCheckTaskRunning=" + mCheckTaskRunning);
        if (!mCheckTaskRunning) {
            Daemon.handler().postDelayed(mCheckTask, CHECK_INTERNAL);
            mCheckTaskRunning = true;
        }
    }

    private synchronized void stopCheckTask() {
        Log.v(TAG, "stopCheckTask mCheckTaskRunning=" + mCheckTaskRunning);
        // Cancels any pending post of the task; the flag is cleared so the next send can start it
        // again.
        Daemon.handler().removeCallbacks(mCheckTask);
        mCheckTaskRunning = false;
    }

    static class EnsureItem {
        public ByteBuffer msg;
        public int resUri;
        public long startTS;
        public long nextTS;
        public int timeout;
        public int resendCount;
    }
}
