/*
 * Keeps a single CallStat in the app-private file cur_call so it outlasts the process. saveCurCall
 * serializes the record and replaces the file, and clearCurCall deletes it. loadLastCall reads it
 * back, deleting the file if it cannot be read or decoded.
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

public class CurrentCall {

    private static final String TAG = "stat-sdk";
    private static final String FILE_NAME = "cur_call";

    private Context mContext;

    public CurrentCall(Context context) {
        mContext = context;
    }

    // ====================================
    // current call management
    // ====================================

    public void saveCurCall(CallStat cs) {
        try {
            // serialize
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            // The object is fully serialized in memory before the file is opened, so an exception
            // during serialization leaves any earlier file untouched.
            final ObjectOutputStream objOut = new ObjectOutputStream(out);
            objOut.writeObject(cs);
            final byte[] data = out.toByteArray();
            objOut.close();
            out.close();

            // store to application file
            final FileOutputStream outs = mContext.openFileOutput(FILE_NAME, Context.MODE_PRIVATE);
            outs.write(data);
            outs.close();

            Log.i(TAG, "##CallStat saved, timestamp=" + cs.timestamp);
        } catch (IOException e) {
            // Failures are only logged, and the caller gets no signal that nothing was stored.
            Log.e(TAG, "CallStat saving failed", e);
        }
    }

    public void clearCurCall() {
        final File lastCallFile = new File(mContext.getFilesDir(), FILE_NAME);
        if (lastCallFile.exists()) {
            lastCallFile.delete();
            Log.i(TAG, "last call record deleted.");
        }
    }

    /**
     * Returns null when no file exists or loading fails. A successful load leaves the file in
     * place, so the same call comes back again until clearCurCall runs.
     */
    public CallStat loadLastCall() {
        CallStat cs = null;
        FileInputStream ins = null;
        boolean isFileError = false;

        final File lastCallFile = new File(mContext.getFilesDir(), FILE_NAME);
        if (!lastCallFile.exists()) {
            return null;
        }

        try {
            ins = mContext.openFileInput(FILE_NAME);

            // deserialize
            byte[] data = new byte[(int)lastCallFile.length()];
            ins.read(data);

            final ByteArrayInputStream in = new ByteArrayInputStream(data);
            final ObjectInputStream objIn = new ObjectInputStream(in);
            cs = (CallStat) objIn.readObject();
            objIn.close();
            in.close();

            Log.i(TAG, "##CallStat loaded, timestamp=" + cs.timestamp);
        } catch (IOException e) {
            // Any failure marks the file bad, including a record saved under another
            // serialVersionUID or an object that is not a CallStat.
            isFileError = true;
        } catch (Exception e) {
            Log.e(TAG, "CallStat class error when loading", e);
            isFileError = true;
        } finally {
            if (ins != null) {
                try {
                    ins.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // Deleting the bad file keeps later loads from failing on the same bytes.
            if (isFileError && lastCallFile.exists()) {
                lastCallFile.delete();
            }
        }

        return cs;
    }
}
