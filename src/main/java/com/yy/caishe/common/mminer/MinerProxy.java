/*
 * Keeps static details about the miner app: download URL, package name, required version code and
 * expected APK size. requestMinerAPKDown fills these from a game-details JSON request, and
 * startMiner uses them to launch the app or to ask for the details again. checkUpdate uses them to
 * download the APK silently over Wi-Fi into the same ".tmp"/final path that MinerDailog uses,
 * resuming with a Range request. checkFileValid accepts a file only when its length equals the
 * reported size. A separate download/stopDownload pair streams the APK into the app's external
 * files folder on an executor, reports start, progress, end and error to an OnDownloadListener
 * through a Handler, and stops through a shared AtomicBoolean.
 */
package com.yy.caishe.common.mminer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.duowan.mobile.netroid.Listener;
import com.duowan.mobile.netroid.request.JsonObjectRequest;
import com.yy.caishe.logic.netroid.Netroid;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class MinerProxy {
    
    /**
     * Codes that DownloadGameLive sends to the handler built in downloadGameLive.
     */
    private final int MSG_START = 0;
    private final int MSG_IN_PROGRESS = 1;
    private final int MSG_END = 2;
    private final int MSG_ERROR = 3;
    private final String APK_NAME = "miner.apk";
    
    /**
     * Set true by downloadGameLive and false by stopDownload. The worker loop and the handler both
     * read it, so a stop ends reading and also drops any messages still queued.
     */
    private AtomicBoolean mRunning = new AtomicBoolean(false);
    
    public static final String CHANNEL = "CAISHE";
    /**
     * Static connection used by the checkUpdate thread and set back to null once it is
     * disconnected.
     */
    public static HttpURLConnection conn;
    
    /* 获取掘金APK的地址 */
    public static String URL_DETIAL_GAME = "http://games.example/client/gameDetail.do?game=MMINER";
    
    /* 来源参数key */
    public static String RUN_REPORT_FROM = "RunSource";
    
    /* 掘金程序包名、启动类、版本号 */
    public static String MINER_PACKAGE_NAME = "com.duowan.android.mminer.test";
    public static String MINER_PACKAGE_MAIN_ACTTIVITY = "com.duowan.mobile.minersdk.activity.MinerMainActivity";
    public static int MINER_VERSION_CODE = 1;
    /**
     * Empty until requestMinerAPKDown succeeds, and startMiner and checkUpdate test for that.
     * MMINER_APKSIZE stays 0 until then as well.
     */
    public static String MMINER_DOWN_URL = "";
    public static String MMINER_FILE_MD5 = "";
    public static long MMINER_APKSIZE = 0;
    public static int URL_VERSION = 3;
    
    /**
     * 5000 ms, used only by DownloadGameLive.
     */
    public static final int CONNECT_TIME_OUT = (int) TimeUnit.SECONDS.toMillis(5);
    
    
    public MinerProxy(){

    }
    
    
    /**
     * Appends the channel to the details URL. On success it overwrites the URL, package name,
     * version code and size, then sends 1000 to mHandler if one was given. If a key is missing,
     * getString or getInt throws, and the exception is caught: fields read before that key keep
     * their new values and 1000 is not sent.
     */
    public void requestMinerAPKDown(Context context,Handler mHandler){
        String url = URL_DETIAL_GAME + "&channel=" + CHANNEL;
        JsonObjectRequest request = new JsonObjectRequest(url, null,
            new Listener<JSONObject>() {
                @Override
                public void onSuccess(JSONObject jsonObject) {                       
                    try {
                        MMINER_DOWN_URL = jsonObject.getString("apkUrl");
                        MINER_PACKAGE_NAME = jsonObject.getString("packageName");
                        MINER_VERSION_CODE=jsonObject.getInt("apkCodeVersion");
                        MMINER_APKSIZE=jsonObject.getLong("apkSize");
                        if(mHandler!=null){
                            mHandler.sendEmptyMessage(1000);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    
                }
            });              
        Netroid.get().add(request);                
    }

    
    /**
     * Does nothing unless the URL is known and the app is either missing or older than required
     * (for example, installed version 2 with 3 required). A final file that exists with the
     * expected size also ends the check. checkFileValid deletes a final file of the wrong size,
     * and a new download then starts only over Wi-Fi.
     */
    private static void checkUpdate(final Context mContext) {
        if(!TextUtils.isEmpty(MMINER_DOWN_URL) && (!Utils.checkApkExist(mContext, MINER_PACKAGE_NAME) || Utils.getAppCodeVersion(mContext, MINER_PACKAGE_NAME) < MINER_VERSION_CODE)){
            String saveFilePath=MinerDailog.getMinerApkPath(MMINER_DOWN_URL);
            File saveFile=new File(saveFilePath);
            if(saveFile.exists() && checkFileValid(saveFile)){
                return;
            }
            
                if (Utils.isWifiConnected(mContext)) {  
                    new Thread() {
                        public void run() {
                            // This path scheme matches MinerDailog's, so a partial .tmp left by
                            // either one is resumed by the other.
                            String localSavePath=MinerDailog.getMinerApkPath(MMINER_DOWN_URL);
                            File localfile=new File(localSavePath+".tmp");
                            long localsize=localfile.length();
                            Log.d("MinerDownload", "localsize="+localsize);
                            RandomAccessFile  saveFile=null;
                            BufferedInputStream input = null;
                            try {
                                URL url=new URL(MMINER_DOWN_URL);
                                conn=(HttpURLConnection)url.openConnection();
                                conn.setRequestProperty("User-Agent", "NetFox");                    
                                conn.setRequestProperty("RANGE", "bytes=" + localsize + "-");    //设置获取实体数据的范围 
                                conn.setRequestMethod("GET");
                                conn.setConnectTimeout(30000);  
                                conn.setReadTimeout(30000);     
                                conn.setDoInput(true);
                                conn.setDoOutput(false);  
                                conn.setUseCaches(false);
                                // Any reply other than 206 ends the thread quietly; nothing
                                // reports the result.
                                if (conn.getResponseCode() != 206) {             //206：请求部分资源成功码
                                    return;
                                }
                                input = new BufferedInputStream(conn.getInputStream());
                                saveFile=new RandomAccessFile(localfile,"rw");
                                saveFile.seek(localsize);
                               
                                byte[] buffer = new byte[1024*4];
                                int byteCount = 0;
                                while ((byteCount = input.read(buffer)) != -1) {                 
                                    saveFile.write(buffer, 0, byteCount);
                                }
                                // The rename is reached only when the whole stream was read
                                // without an exception; otherwise the .tmp file stays for a later
                                // resume.
                                localfile.renameTo(new File(localSavePath));
                                
                            } catch (Exception e) {
                                e.printStackTrace();
                            }finally{
                                if(conn != null){
                                    try{
                                        conn.disconnect();
                                        conn = null;
                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }
                                }
                                if (input != null){
                                    try {
                                        input.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }                           
                                if (saveFile != null){
                                    try {
                                        saveFile.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }                                       
                            }

                        };
                    }.start();
                           
                }
        }
    }
    
    
    
    /**
     * Returns true only when the file exists and its length equals MMINER_APKSIZE. A file with any
     * other length is deleted, so while the size is still 0 a non-empty file is removed.
     */
    static boolean checkFileValid(File f){
        boolean result =false;
        if(f.exists()){
            long localsize=f.length();
            if(localsize==MMINER_APKSIZE){
                result=true;
            }else{
                try{
                    f.delete();
                }catch(Exception e){
                    
                }
            }
        }            
        return result;
    }
    
    /**
     * onStart runs on the caller's thread before the worker starts. The other callbacks run on the
     * Looper thread of the handler built in downloadGameLive, and only while mRunning is true.
     */
    public static interface OnDownloadListener {

        public void onStart();

        public void onProgress(int progress, int max);

        public void onEnd(File file);

        public void onError(Exception e);
    }

    public void download(Context context, OnDownloadListener listener) {
        downloadGameLive(context, listener);
    }

    /**
     * Downloads the whole file with no Range header, replacing mFile. Any exception from
     * download() is sent as MSG_ERROR with the exception in obj.
     */
    private final class DownloadGameLive implements Runnable {

        private File mFile;

        private Handler mHandler;

        public DownloadGameLive(File file, Handler handler) {
            mFile = file;
            mHandler = handler;
        }

        @Override
        public void run() {
            try {
                download();
            } catch (Exception e) {
                mHandler.obtainMessage(MSG_ERROR, e).sendToTarget();
            }
        }

        private void download() throws IOException {
            URL url = new URL(MMINER_DOWN_URL);
            HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
            urlConn.setConnectTimeout(CONNECT_TIME_OUT);
            InputStream inputStream = urlConn.getInputStream();
            int contentLength = urlConn.getContentLength();
            // arg2 holds the total length, which getContentLength gives as -1 when the server does
            // not state it.
            mHandler.obtainMessage(MSG_START, 0, contentLength).sendToTarget();
            FileOutputStream bufferStream = new FileOutputStream(mFile);
            // If stopDownload ran before this point, nothing is read and mFile is left empty,
            // because FileOutputStream has already created or truncated it.
            boolean running = mRunning.get();
            if (running && inputStream != null) {
                try {
                    byte[] tmp = new byte[1024 * 4];
                    int l;
                    int count = 0;
                    // The flag is checked before each read, so a stop takes effect within one 4 KB
                    // chunk. count is cumulative: three full reads give 12288.
                    while ((running = mRunning.get()) && (l = inputStream.read(tmp)) != -1) {
                        count += l;
                        bufferStream.write(tmp, 0, l);
                        // One message per chunk, with no time throttling.
                        mHandler.obtainMessage(MSG_IN_PROGRESS, count, contentLength).sendToTarget();
                    }
                } finally {
                    inputStream.close();
                    bufferStream.flush();
                    bufferStream.close();
                }
            }
            urlConn.disconnect();
            // MSG_END is sent only if no stop happened at any point, both in the loop and after
            // it.
            if (running && mRunning.get()) {
                mHandler.obtainMessage(MSG_END, mFile).sendToTarget();
            }
        }
    }

    @SuppressLint("HandlerLeak")
    private void downloadGameLive(Context context, final OnDownloadListener listener) {
        mRunning.set(true);
        if (listener != null) {
            listener.onStart();
        }
        Handler handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                if (!mRunning.get()) {
                    return;
                }
                if (listener != null) {
                    switch (msg.what) {
                        case MSG_START:
                            listener.onProgress(0, msg.arg2);
                            break;
                        case MSG_IN_PROGRESS:
                            listener.onProgress(msg.arg1, msg.arg2);
                            break;
                        case MSG_END:
                            File file = (File) msg.obj;
                            listener.onEnd(file);
                            break;
                        case MSG_ERROR:
                            Exception e = (Exception) msg.obj;
                            listener.onError(e);
                            break;
                    }
                }
            }
        };
        // Each call creates a new cached pool to run one worker.
        Executors.newCachedThreadPool().execute(
                        new DownloadGameLive(new File(context.getExternalFilesDir(null), APK_NAME),
                                        handler));
    }

    public void stopDownload() {
        mRunning.set(false);
    }
    
    
    /**
     * Returns true only when the launch intent was started. If the app is missing or its version
     * is below MINER_VERSION_CODE, it fetches the details again, but only when a URL is already
     * known. Any Throwable, for example from startActivity, is swallowed and false is returned.
     */
    public boolean startMiner(Context mContext,Handler handler) {
        boolean result=false;
        try {
            if (Utils.checkApkExist(mContext, MINER_PACKAGE_NAME)) {  
                if (Utils.getAppCodeVersion(mContext, MINER_PACKAGE_NAME) >= MINER_VERSION_CODE) {  
                    Intent intent = new Intent();
                    intent.setClassName(MINER_PACKAGE_NAME,
                            MINER_PACKAGE_MAIN_ACTTIVITY);
                    // Tags the launch with the source key RUN_REPORT_FROM and the channel value.
                    intent.putExtra(RUN_REPORT_FROM, CHANNEL);
                    // Required when the given context is not an Activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                    result=true;
                }else if(!TextUtils.isEmpty(MMINER_DOWN_URL)){
                    requestMinerAPKDown(mContext,handler);
                }
            }else if(!TextUtils.isEmpty(MMINER_DOWN_URL)){
                requestMinerAPKDown(mContext,handler);
            }
            
        } catch (Throwable error) {

        }
        return result;
    }
    
   
}
