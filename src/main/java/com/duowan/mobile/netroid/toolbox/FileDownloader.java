package com.duowan.mobile.netroid.toolbox;

import android.os.Handler;
import android.os.Looper;

import com.duowan.mobile.netroid.Listener;
import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.RequestQueue;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Saves URLs to files, parallelTaskCount at a time. A download streams into "file.tmp" on the
 * downloader's own threads (not the queue's, which hold whole answers in memory), resumes a
 * partial one with a Range request, and is renamed to the file when complete.
 */
public class FileDownloader {
    private static final int TIMEOUT_MS = 30 * 1000;

    private final ExecutorService mExecutor;
    private final Handler mDelivery = new Handler(Looper.getMainLooper());

    public FileDownloader(RequestQueue queue, int parallelTaskCount) {
        mExecutor = Executors.newFixedThreadPool(parallelTaskCount);
    }

    /**
     * Downloads url into storeFilePath; the listener hears of the end on the main thread.
     */
    public void add(final String storeFilePath, final String url, final Listener<Void> listener) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                NetroidError error = null;
                try {
                    download(new File(storeFilePath), url);
                } catch (IOException e) {
                    error = new NetroidError(e);
                }
                final NetroidError outcome = error;
                mDelivery.post(new Runnable() {
                    @Override
                    public void run() {
                        if (outcome == null) {
                            listener.onSuccess(null);
                        } else {
                            listener.onError(outcome);
                        }
                    }
                });
            }
        });
    }

    private static void download(File file, String url) throws IOException {
        File tmp = new File(file.getPath() + ".tmp");
        long done = tmp.length();
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        RandomAccessFile out = null;
        try {
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setRequestProperty("Range", "bytes=" + done + "-");
            int status = conn.getResponseCode();
            if (status != HttpURLConnection.HTTP_PARTIAL) {
                if (status != HttpURLConnection.HTTP_OK) {
                    throw new IOException("HTTP status " + status);
                }
                done = 0; // the server sends the whole file again
            }
            out = new RandomAccessFile(tmp, "rw");
            out.setLength(done);
            out.seek(done);
            InputStream in = conn.getInputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            in.close();
        } finally {
            if (out != null) {
                out.close();
            }
            conn.disconnect();
        }
        if (!tmp.renameTo(file)) {
            throw new IOException("Cannot rename " + tmp + " to " + file);
        }
    }
}
