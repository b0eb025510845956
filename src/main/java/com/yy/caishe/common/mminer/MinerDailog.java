/*
 * Shows a progress dialog and downloads an APK on a background thread. The download resumes into a
 * ".tmp" file from that file's current length by sending an HTTP Range request. The worker posts
 * progress (what 2) to MyHander about every 100 ms, then sends either 3 after renaming the temp
 * file to its final path, or 4 on failure. MyHander updates the percent text and bar, dismisses
 * the dialog and installs on 3, or shows a toast on 4. createDialog needs a thread with a Looper,
 * because the no-argument Handler binds to the calling thread's Looper.
 */
package com.yy.caishe.common.mminer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.yy.caishe.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class MinerDailog {
    
    private Context mContext;
    /**
     * Set by the worker thread in createDialog and disconnected in that thread's finally block.
     */
    private HttpURLConnection conn;
    private String mDownUrl;
    
    private TextView mTextView;
    private ProgressBar mProgressBar;
    private ImageView mCloseImg;
    
    private Dialog mDialog;
    
    /**
     * Runs on the thread that called createDialog. The what codes are 2 for progress (arg1 total
     * bytes, arg2 bytes saved), 3 for success and 4 for failure, and only the download thread
     * below sends them.
     */
    public class MyHander extends Handler{
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 2:
                int size=msg.arg1;
                int downloadsize=msg.arg2;
                
                // Both values include bytes saved by earlier attempts. For example, size 2000 and
                // downloadsize 500 give 25.
                int precent=(downloadsize*100)/size;
                if(size>0){
                    mTextView.setText(String.format("（%1$s%%）", String.valueOf(precent)));
                    mProgressBar.setProgress(precent);
                }  
                break;
                
            case 3: 
                if (mDialog != null){
                    mDialog.dismiss();
                }
                // By the time message 3 is sent, the worker has already renamed the temp file, so
                // installAPK finds it at the final path.
                installAPK();
                break;
              
            case 4:
                // The .tmp file is kept, so the next createDialog for the same URL resumes from
                // its length.
                Toast.makeText(mContext,"下载失败dddddddddd",0).show();
                break;
            default:
                break;
            }
            
        }
        
    }
    
    private MyHander mHander;
    
    public MinerDailog(Context context){
        mContext = context;
    }
    
    /**
     * Each call replaces the handler, URL, dialog and view fields, then starts a new download
     * thread for downUrl.
     */
    public void createDialog(String downUrl){
        mHander=new MyHander();
        mDownUrl=downUrl;
        mDialog = new AlertDialog.Builder(mContext).create();
        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.show();
        Window window = mDialog.getWindow();
        window.setContentView(R.layout.miner_download_dialog);
        // These views come from the miner_download_dialog layout just set on the dialog's window.
        mTextView=(TextView)window.findViewById(R.id.downinfo);
        mProgressBar=(ProgressBar)window.findViewById(R.id.downprogress);
        new Thread() {
            public void run() {
                boolean downfail=false;
                String localSavePath=getMinerApkPath(mDownUrl);
                // Partial data sits at the final path plus ".tmp". Its length is the resume
                // offset, and File.length() is 0 when the file does not exist, so the download
                // then starts from the beginning.
                File localfile=new File(localSavePath+".tmp");
                long localsize=localfile.length();
                Log.d("MinerDownload", "localsize="+localsize);
                RandomAccessFile  saveFile=null;
                BufferedInputStream input = null;
                try {
                    URL url=new URL(mDownUrl);
                    conn=(HttpURLConnection)url.openConnection();
                    conn.setRequestProperty("User-Agent", "NetFox");                    
                    // Requests only the bytes not yet saved. For example, 3000 saved bytes give
                    // "bytes=3000-".
                    conn.setRequestProperty("RANGE", "bytes=" + localsize + "-");    //设置获取实体数据的范围 
                    conn.setRequestMethod("GET");
                    conn.setConnectTimeout(30000);  
                    conn.setReadTimeout(30000);     
                    conn.setDoInput(true);
                    conn.setDoOutput(false);  
                    conn.setUseCaches(false);
                    // Any reply other than 206 Partial Content, including a full 200 reply, counts
                    // as failure. The return still runs the finally block, which sends message 4.
                    if (conn.getResponseCode() != 206) {             //206：请求部分资源成功码
                        downfail=true;
                        return;
                    }
                    input = new BufferedInputStream(conn.getInputStream());
                    // Length of the remaining part only, not of the whole file.
                    long size=conn.getContentLength();
                    saveFile=new RandomAccessFile(localfile,"rw");
                    // New bytes are written right after the ones already saved.
                    saveFile.seek(localsize);
                   
                    byte[] buffer = new byte[1024*4];
                    int byteCount = 0;
                    long readsize=0;
                    long starttime=System.currentTimeMillis();
                    long endtime=System.currentTimeMillis();
                    
                    while ((byteCount = input.read(buffer)) != -1) {                 
                        saveFile.write(buffer, 0, byteCount);
                        readsize+=byteCount;
                        
                        // endtime is refreshed after this check, so a progress message goes out
                        // only when a chunk completes more than 100 ms after the previous message.
                        if((endtime-starttime)>100){
                            Message message = new Message();
                            message.what = 2;
                            // Totals are reported for the whole file. For example, 3000 saved
                            // bytes plus 7000 remaining give arg1 10000, with both values cast to
                            // int.
                            message.arg1 = (int) (size + localsize);
                            message.arg2 = (int) (readsize + localsize);
                            mHander.sendMessage(message);
                            starttime=endtime;
                        }
                        endtime=System.currentTimeMillis();
                    }
                    
                } catch (Exception e) {
                    e.printStackTrace();
                    downfail=true;
                }finally{
                    if(conn != null){
                        try{
                            conn.disconnect();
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
                    // This runs in finally, so every path ends with exactly one of message 3 or 4.
                    if(!downfail){
                        localfile.renameTo(new File(localSavePath));
                        mHander.sendEmptyMessage(3);
                    }else{
                        mHander.sendEmptyMessage(4);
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
    
    
    private void installAPK(){        
        File file= new File(getMinerApkPath(mDownUrl));
        // Only a file of the size the game details give is installed; another one is deleted.
        if(MinerProxy.checkFileValid(file)){
            Utils.installAPK(mContext, file);
        }
    }
    
    /**
     * Maps a URL to a file in /sdcard/pluge whose name comes from MD5Encode.MD5(apkUrl), creating
     * the folder if needed. The same URL always yields the same path, so both download paths and
     * the validity checks share it.
     */
    public static String getMinerApkPath(String apkUrl){
        String apkName = MD5Encode.MD5(apkUrl);
        File container = new File("/sdcard", "pluge");
        if (!container.exists()){
            container.mkdirs();
        }
        File file = new File(container, apkName);
        return file.getAbsolutePath();
    }    

}
