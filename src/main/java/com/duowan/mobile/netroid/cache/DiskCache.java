package com.duowan.mobile.netroid.cache;

import com.duowan.mobile.netroid.NetworkResponse;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Responses kept on disk, a file per URL under rootDirectory, each with the time it expires.
 * When the files outgrow maxCacheSizeInBytes the oldest are deleted.
 */
public class DiskCache {
    private final File mRootDirectory;
    private final int mMaxCacheSizeInBytes;

    public DiskCache(File rootDirectory, int maxCacheSizeInBytes) {
        mRootDirectory = rootDirectory;
        mMaxCacheSizeInBytes = maxCacheSizeInBytes;
    }

    /**
     * The response stored for url, or null when there is none or it has expired.
     */
    public synchronized NetworkResponse get(String url) {
        File file = getFile(url);
        if (!file.exists()) {
            return null;
        }
        DataInputStream in = null;
        try {
            in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)));
            long expireAt = in.readLong();
            // another URL with the same file name is a miss too
            if (expireAt >= System.currentTimeMillis() && url.equals(in.readUTF())) {
                int statusCode = in.readInt();
                String charset = in.readUTF();
                byte[] data = new byte[in.readInt()];
                in.readFully(data);
                return new NetworkResponse(statusCode, data, charset);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            close(in);
        }
        file.delete();
        return null;
    }

    public synchronized void put(String url, NetworkResponse response, long expireAt) {
        if (!mRootDirectory.isDirectory() && !mRootDirectory.mkdirs()) {
            return;
        }
        File file = getFile(url);
        DataOutputStream out = null;
        boolean written = false;
        try {
            out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file)));
            out.writeLong(expireAt);
            out.writeUTF(url);
            out.writeInt(response.statusCode);
            out.writeUTF(response.charset);
            out.writeInt(response.data.length);
            out.write(response.data);
            written = true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            close(out);
        }
        if (!written) {
            file.delete();
        }
        prune();
    }

    private void prune() {
        File[] files = mRootDirectory.listFiles();
        if (files == null) {
            return;
        }
        long size = 0;
        for (File f : files) {
            size += f.length();
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.valueOf(a.lastModified()).compareTo(b.lastModified());
            }
        });
        for (int i = 0; i < files.length && size > mMaxCacheSizeInBytes; i++) {
            size -= files[i].length();
            files[i].delete();
        }
    }

    private File getFile(String url) {
        return new File(mRootDirectory, Integer.toHexString(url.hashCode()));
    }

    private static void close(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
