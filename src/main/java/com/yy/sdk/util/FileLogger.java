/*
 * Appends timestamped lines to an app-private file and mirrors each to logcat. A static instance
 * built by init backs write, which does nothing until init runs; an instance writes only after
 * open succeeds, and close stops writing until open is called again.
 */
package com.yy.sdk.util;

import android.content.Context;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FileLogger {
    Writer mWriter;
    SimpleDateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSZ");
    boolean mIsOpened = false;
    Context mContext;
    String mFileName;

    public FileLogger(Context cxt, String name) {
        mContext = cxt;
        mFileName = name;
    }

    public synchronized boolean open() {
        try {
            // MODE_APPEND keeps earlier contents, so the log grows across sessions.
            FileOutputStream fs = mContext.openFileOutput(mFileName, Context.MODE_APPEND);
            mWriter = new OutputStreamWriter(fs);
            mIsOpened = true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            mIsOpened = false;
            return false;
        }

        return true;
    }

    public synchronized void close() {
        if (mIsOpened) {
            try {
                mWriter.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            mIsOpened = false;
        }
    }

    public void log(String tag, String msg) {
        if (mIsOpened) {
            // Each line is wrapped as [time:tag]msg with a newline and flushed at once, so it
            // reaches the file even if the process dies soon after.
            String line = String.format("[%s:%s]%s\n", mFormat.format(new Date()), tag, msg);
            android.util.Log.i("FileLogger", line);
            try {
                mWriter.write(line);
                mWriter.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private static FileLogger sLogger = null;

    public static void init(Context context) {
        sLogger = new FileLogger(context, "app_log");
        sLogger.open();
    }

    public static void write(String tag, String msg) {
        if (sLogger != null) {
            sLogger.log(tag, msg);
        }
    }
}
