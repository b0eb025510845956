/*
 * A one-shot signal: myWait blocks until myNotify has set the flag, then clears it, so a notify
 * that comes before the wait is not lost.
 */
package com.yy.sdk.util;

public class MyLock {
    protected volatile boolean notified = false;

    protected Object lockObject = new Object();

    public void myWait() {
        synchronized (lockObject) {
            while (!notified) {
                try {
                    lockObject.wait();
                } catch (InterruptedException e) {
                }
            }
            notified = false;
        }
    }

    public void myNotify() {
        synchronized (lockObject) {
            notified = true;
            lockObject.notify();
        }
    }
}
