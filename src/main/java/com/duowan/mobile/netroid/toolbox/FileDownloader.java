package com.duowan.mobile.netroid.toolbox;

import com.duowan.mobile.netroid.RequestQueue;

/**
 * Saves URLs to files, parallelTaskCount at a time. The app creates one (Netroid.init) and hands
 * it out through Netroid.getFileDownloader; nothing in the app asks it for a download yet.
 */
public class FileDownloader {

    /**
     * Neither argument is kept, so an instance holds no state.
     */
    public FileDownloader(RequestQueue queue, int parallelTaskCount) {
    }
}
