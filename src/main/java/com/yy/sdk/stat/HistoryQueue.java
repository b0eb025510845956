/*
 * A bounded FIFO of HistoryItem entries that holds at most 10, drops the oldest when full, and can
 * be written to and read from the app-private file yy_stat_history. Every instance method
 * synchronizes on the queue, so pushes, polls and saves from different threads do not interleave.
 * save serializes the whole queue object. The static load returns a new queue, or null when the
 * file is missing or unreadable, and deletes an unreadable file.
 */
package com.yy.sdk.stat;

import android.content.Context;

import com.yy.sdk.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.LinkedList;

public class HistoryQueue implements Serializable {
    
    private static final long serialVersionUID = 1L;

    private static final String TAG = "stat-sdk";
    private static final String FILE_NAME = "yy_stat_history";

    private static final int MAX_SAVED_COUNT = 10;

    public HistoryQueue() {
        mHistoryList = new LinkedList<HistoryItem>();
    }

    private LinkedList<HistoryItem> mHistoryList;

    /**
     * Returns null on an empty queue, whereas getFirst and removeFirst throw
     * NoSuchElementException.
     */
    public synchronized HistoryItem poll() {
        return mHistoryList.poll();
    }

    /**
     * Evicts from the head before appending, so size never passes 10: pushing an 11th item onto a
     * full queue drops the oldest and leaves size at 10.
     */
    public synchronized void push(HistoryItem item) {
        if (mHistoryList.size() >= MAX_SAVED_COUNT) {
            mHistoryList.removeFirst();
        }

        mHistoryList.addLast(item);
    }

    public synchronized HistoryItem getFirst() {
        return mHistoryList.getFirst();
    }

    public synchronized void removeFirst() {
        mHistoryList.removeFirst();
    }

    public synchronized boolean isEmpty() {
        return mHistoryList.isEmpty();
    }

    public synchronized int size() {
        return mHistoryList.size();
    }

    public synchronized void clear() {
        mHistoryList.clear();
    }

    /**
     * Holding the lock while serializing keeps the list from changing mid-write; the size() call
     * in the log re-enters the same lock.
     */
    public synchronized void save(Context context) {
        // save to file
        try {
            // serialize
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            final ObjectOutputStream objOut = new ObjectOutputStream(out);
            objOut.writeObject(this);
            final byte[] data = out.toByteArray();
            objOut.close();
            out.close();

            // store
            final FileOutputStream outs = context.openFileOutput(FILE_NAME, Context.MODE_PRIVATE);
            outs.write(data);
            outs.close();

            Log.i(TAG, "##HistoryQueue saved item count=" + size());
        } catch (IOException e) {
            Log.e(TAG, "HistoryQueue saving failed", e);
        }
    }

    /**
     * Static because it builds the queue from the file; a null result means there is no usable
     * saved queue.
     */
    public static HistoryQueue load(Context context) {
        HistoryQueue queue = null;
        FileInputStream ins = null;
        boolean isFileError = false;

        final File file = new File(context.getFilesDir(), FILE_NAME);
        if (!file.exists()) {
            return null;
        }

        try {
            // load from file
            ins = context.openFileInput(FILE_NAME);

            // deserialize
            byte[] data = new byte[(int)file.length()];
            ins.read(data);

            final ByteArrayInputStream in = new ByteArrayInputStream(data);
            final ObjectInputStream objIn = new ObjectInputStream(in);
            queue = (HistoryQueue) objIn.readObject();
            objIn.close();
            in.close();

            Log.i(TAG, "##HistoryQueue loaded item count=" + queue.size());
        } catch (IOException e) {
            Log.d(TAG, "HistoryQueue not found when loading", e);
            isFileError = true;
        } catch (Exception e) {
            Log.e(TAG, "HistoryQueue exception", e);
            isFileError = true;
        } finally {
            if (ins != null) {
                try {
                    ins.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // Removing a corrupt or incompatible file lets the next save start fresh instead of
            // every load failing.
            if (isFileError && file.exists()) {
                file.delete();
            }
        }

        return queue;
    }
}
