/*
 * Extends MyLock with a timed wait that expects a Marshallable reply: myWait clears the old result
 * and arms the notified flag, and notifyWithData stores the response and wakes the waiter only
 * while that flag is armed, so replies arriving outside a wait are dropped.
 */
package com.yy.sdk.util;

import android.os.SystemClock;

import com.yy.sdk.proto.Marshallable;

import java.net.SocketTimeoutException;

public class FileJobLock extends MyLock {
    private Marshallable result;

    public FileJobLock() {
        super();
    }

    public void myWait(long ms) throws SocketTimeoutException {
        synchronized (lockObject) {
            result = null;
            notified = true;
            long ret, origRet;
            origRet = SystemClock.uptimeMillis();
            try {
                lockObject.wait(ms);
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Remaining time is the budget minus elapsed uptime; waiting 5000 ms from uptime
                // 1000 and waking at 6000 leaves 0, which counts as a timeout.
                ret = ms + origRet - SystemClock.uptimeMillis();
                notified = false;
                if (ret <= 0) {
                    throw new SocketTimeoutException("wait more than " + ms);
                }
            }
        }
    }

    public void notifyWithData(Marshallable response) {
        synchronized (lockObject) {
            if (notified) {
                result = response;
                notified = false;
                lockObject.notify();
            }
        }
    }

    public Marshallable getResult() {
        return result;
    }

    public void setResult(Marshallable result) {
        this.result = result;
    }

}
