/*
 * Lets the user preview one-key filters on an image and save the chosen result back over the same
 * file. The image at the "imgPath" extra is decoded once into mOriginalBitmap. Each tap in the
 * horizontal list maps its position to a label and filters a fresh copy of that original on a
 * background task, so filters never stack. The right nav button either returns the path unchanged,
 * when nothing was filtered, or first writes the filtered bitmap over it. Two flags, centerLock
 * and saveLock, let only one filter job and one save job run at a time.
 */
package com.yy.caishe.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import cn.garrilix.lib.filters.FilterFactory;
import cn.garrilix.lib.filters.OneKeyFilter;
import cn.garrilix.lib.statistics.Config;

import com.yy.caishe.R;
import com.yy.caishe.framework.ui.BaseFragmentActivity;
import com.yy.caishe.framework.view.HorizontalListView;
import com.yy.caishe.utils.DesplayUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class BaiduFilterActivity extends BaseFragmentActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    private String TAG = getClass().getSimpleName();

    // filter name
    public static final String[] ONE_KEY_LIVE_NAMES = {"原图", "鲜活", "回忆", "美颜", "美食", "负片", "哥特", "流年", "黑白",
            "都市", "复古", "暖阳", "艳丽", "沉静", "清新", "热情"

    };

    // filter preview images
    public static final int[] ONE_KEY_LIVE_PIC = {R.drawable.filter_orginal, R.drawable.filter_xianhuo, R.drawable.filter_huiyi, R.drawable.filter_roufu,
            R.drawable.filter_dacan, R.drawable.filter_chenjing,
            R.drawable.filter_gete, R.drawable.filter_liunian, R.drawable.filter_heibai, R.drawable.filter_dushi,
            R.drawable.filter_fugu, R.drawable.filter_louguang,
            R.drawable.filter_yanli, R.drawable.filter_chenjing, R.drawable.filter_qingxin,
            R.drawable.filter_reqing};

    // the string label for the one-key filter engine
    public static final String[] ONE_KEY_LIVE_LABELS = {"original", "clvivid", "clzaoan", "justsmooth",
            "clfood6", "clcaisefupian", "clm3", "clrise", "clheibai", "cldushi", "clfuguscenery", "cllouguang",
            "clyanli", "clwalden", "cqingxin", "clfood2"};

    private ImageView imageView;
    /**
     * Never changed after decoding; every filter works on a copy of it.
     */
    private Bitmap mOriginalBitmap;
    /**
     * Holds the latest filter result; it stays null until a filter job assigns it, and saving
     * relies on that.
     */
    private Bitmap mBigFilterBitmap;
    private HorizontalListView hListView;
    private FilterListAdapter filterListAdapter;
    private Uri orginalUri;

    private int screenWidth;
    /**
     * Set and cleared on the UI thread around a filter job; while it is true, new filter taps are
     * dropped.
     */
    private boolean centerLock;
    /**
     * Guards saving in the same way, so a second tap on the right button during a write does
     * nothing.
     */
    private boolean saveLock;

    private String imgPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Config.statisticsInit(this);
        // Must run first, since later steps use imageView and hListView looked up here.
        initView();
        loadBottomBar();
        imgPath = getIntent().getStringExtra("imgPath");
        // BitmapFactory returns null if the file can't be decoded; the filter job's copy then
        // throws and is caught, so no result appears.
        mOriginalBitmap = BitmapFactory.decodeFile(imgPath);
        imageView.setImageBitmap(mOriginalBitmap);
        findViewById(R.id.centerProgressBar).setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both bitmaps are recycled here because the activity alone holds them.
        if (mOriginalBitmap != null) {
            mOriginalBitmap.recycle();
        }
        if (mBigFilterBitmap != null) {
            mBigFilterBitmap.recycle();
        }
        System.gc();
    }

    private void initView() {
        setContentView(R.layout.activity_baidu_filter);
        findViewById(R.id.navLeft).setOnClickListener(this);
        imageView = (ImageView) findViewById(R.id.imageView);
        hListView = (HorizontalListView) findViewById(R.id.hListView);

        findViewById(R.id.navRight).setOnClickListener(this);

        hListView.setOnItemClickListener(this);
    }

    private void loadBottomBar() {

        DisplayMetrics displaysMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaysMetrics);
        screenWidth = displaysMetrics.widthPixels;
        // Tile edge in pixels, fitting about three and a half tiles across the screen: with a
        // width of 1080 and a px2dip result of 10, 1080 / 3.5 = 308.57, minus 5, plus 5, truncated
        // to 308.
        int squreLen = (int) (screenWidth / 3.5
                - DesplayUtil.px2dip(this.getApplicationContext(), 32.0F) / 2 + 5);
        List<HashMap<String, Integer>> filterList = new LinkedList<HashMap<String, Integer>>();
        // Entry i pairs ONE_KEY_LIVE_NAMES[i] with ONE_KEY_LIVE_PIC[i] in a one-key map. The loop
        // is bounded by the labels array, so list positions match label indexes in onItemClick.
        for (int i = 0; i < ONE_KEY_LIVE_LABELS.length; i++) {
            HashMap<String, Integer> item = new HashMap<String, Integer>();
            item.put(ONE_KEY_LIVE_NAMES[i], ONE_KEY_LIVE_PIC[i]);
            filterList.add(item);
        }
        filterListAdapter = new FilterListAdapter(this, filterList, squreLen);
        hListView.setAdapter(filterListAdapter);
        findViewById(R.id.bottomProgressBar).setVisibility(View.GONE);
    }

    private void applyFilterSelect(final String label) {
        // A tap during a running job is ignored rather than queued.
        if (!centerLock) {
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected void onPreExecute() {
                    centerLock = true;
                    findViewById(R.id.centerProgressBar).setVisibility(View.VISIBLE);
                }

                @Override
                protected Void doInBackground(Void... params) {
                    try {
                        // A mutable copy, so the filter can't alter the original and the next
                        // filter starts from the unfiltered image again.
                        Bitmap bitmap = mOriginalBitmap.copy(mOriginalBitmap.getConfig(), true);
                        OneKeyFilter mFilter = FilterFactory.createOneKeyFilter(BaiduFilterActivity.this, label);
                        mBigFilterBitmap = mFilter.apply(BaiduFilterActivity.this, bitmap);
                        // The filter may return its input or a new bitmap. The copy is freed only
                        // in the second case, since in the first it is the result being shown.
                        if (mBigFilterBitmap != bitmap) {
                            bitmap.recycle();
                        }
                        System.gc(); // 释放内存占用
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    centerLock = false;
                    imageView.setImageBitmap(mBigFilterBitmap);
                    findViewById(R.id.centerProgressBar).setVisibility(View.GONE);
                }
            }.execute();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.navLeft:
                finish();
                break;
            case R.id.navRight:
                saveFilterBitmap();
                break;
        }
    }

    private void saveFilterBitmap() {
        if (!saveLock) {
            // With no filter applied, the file on disk is already the wanted image, so the path is
            // returned without writing.
            if (mBigFilterBitmap == null) {
                Intent intent = new Intent();
                intent.putExtra("imgPath", imgPath);
                setResult(Activity.RESULT_OK,intent);
                finish();
            } else {
                new AsyncTask<Void, Void, Boolean>() {
                    @Override
                    protected void onPreExecute() {
                        saveLock = true;
                        findViewById(R.id.centerProgressBar).setVisibility(View.VISIBLE);
                    }

                    @Override
                    protected Boolean doInBackground(Void... params) {

                        // The bitmap is written to imgPath + ".tmp" first, so a failed write
                        // leaves the existing file in place.
                        final File file = new File(imgPath);
                        final File tmpFile = new File(imgPath + ".tmp");
                        boolean ok = false;
                        FileOutputStream fOut;
                        try {
                            fOut = new FileOutputStream(tmpFile);
                            try {
                                // PNG is lossless, so Android ignores the quality value of 90
                                // here.
                                ok = mBigFilterBitmap.compress(Bitmap.CompressFormat.PNG, 90, fOut);
                                fOut.flush();
                            } finally {
                                fOut.close();
                            }
                        } catch (FileNotFoundException e) {
                            ok = false;
                            e.printStackTrace();
                        } catch (IOException e) {
                            ok = false;
                            e.printStackTrace();
                        }
                        // The old file is deleted before the rename. ok then reflects whether the
                        // temp file took its place.
                        if (ok) {
                            if (file.exists()) {
                                file.delete();
                            }
                            ok = tmpFile.renameTo(file);
                        }
                        // Any failure, in the write or in the rename, removes the leftover temp
                        // file.
                        if (!ok) {
                            tmpFile.delete();
                        }

                        return ok;
                    }

                    @Override
                    protected void onPostExecute(Boolean result) {
                        saveLock = false;
                        findViewById(R.id.centerProgressBar).setVisibility(View.GONE);
                        // On failure the screen stays open with the lock cleared, so the user can
                        // try again.
                        if (result == null || !result) {
                            return;
                        }

                        // success

                        Intent intent = new Intent();
                        // Returns the same path that came in, whose file now holds the filtered
                        // image.
                        intent.putExtra("imgPath", imgPath);
                        setResult(Activity.RESULT_OK,intent);
                        finish();
                    }
                }.execute();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes the label array in the same order as the list built in loadBottomBar.
        applyFilterSelect(ONE_KEY_LIVE_LABELS[position]);
        // The highlight moves even when applyFilterSelect dropped the tap because a job was
        // running.
        filterListAdapter.setSelectPosition(position);
        filterListAdapter.notifyDataSetChanged();
    }

}
