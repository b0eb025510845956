/*
 * Shows one TopicComment image full-screen in a zoomable network photo view. It closes at once
 * when the intent carries no comment. Otherwise it starts the image load with a progress bar
 * attached. A tap on the photo closes the screen. The download button writes the displayed
 * drawable to a timestamped file under the app's photo root path and registers it with the
 * MediaStore.
 */
package com.yy.caishe.framework.view.imagepager;

import android.app.Activity;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.yy.caishe.R;
import com.yy.caishe.framework.view.widget.MyPopupWindow;
import com.yy.caishe.framework.view.zoomimageview.NetworkPhotoView;
import com.yy.caishe.framework.view.zoomimageview.PhotoViewAttacher;
import com.yy.caishe.logic.model.TopicComment;
import com.yy.caishe.logic.netroid.Netroid;
import com.yy.caishe.utils.FileUtil;
import com.yy.caishe.utils.ImageUtil;
import com.yy.caishe.utils.PathUtil;

import java.io.File;

import java.util.Date;

public class ImageShowActivity extends Activity implements View.OnClickListener, PhotoViewAttacher.OnViewTapListener {
    private NetworkPhotoView mNetworkPhotoView;
    private TopicComment mComment = null;
    private ImageView mDownloadIv;
    private ProgressBar mProgressBar;
    private MyPopupWindow mWaitPop;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_show);
        mComment = (TopicComment) getIntent().getParcelableExtra("com.yy.like@object");
        // Finishing before findView means no view is looked up when the extra is missing.
        if (mComment == null) {
            ImageShowActivity.this.finish();
            return;
        }
        findView();
        initView();
    }

    private void findView() {
        mNetworkPhotoView = (NetworkPhotoView) findViewById(R.id.image);
        mProgressBar = (ProgressBar) findViewById(R.id.loading);
        mDownloadIv = (ImageView) findViewById(R.id.download_iv);
    }

    public void initView() {
        mWaitPop = new MyPopupWindow(this);
        // Tapping the photo calls onViewTap, which closes the activity.
        mNetworkPhotoView.setOnViewTapListener(this);
        mDownloadIv.setOnClickListener(this);
        mProgressBar.setVisibility(View.VISIBLE);
        mNetworkPhotoView.setProgressBar(mProgressBar);
        Netroid.displayImage(mComment.getImageUrl(), mNetworkPhotoView, R.drawable.default_img,
                R.drawable.default_img);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.download_iv: {
                // Nothing is saved until the image has produced a drawable.
                if (mNetworkPhotoView != null && mNetworkPhotoView.getDrawable() != null) {
                    try {
                        // The path is the photo root path followed by the current time in
                        // milliseconds, so repeated saves do not collide.
                        String to = PathUtil.getPhotoRootPath() + System.currentTimeMillis()
                                + ".jpg";
                        Bitmap bitmap = ImageUtil
                                .drawableToBitmap(mNetworkPhotoView.getDrawable());
                        FileUtil.saveBitmapToSdCard(bitmap, to);
                        System.out.println("to:" + to + "--- " + new File(to).exists());
                        // Adding a MediaStore row whose DATA is the saved path makes the file
                        // visible to apps that query the image store.
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Images.Media.DISPLAY_NAME, to);
                        values.put(MediaStore.Images.Media.DATE_TAKEN, new Date().toString());
                        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
                        values.put(MediaStore.Images.Media.DATA, to);
                        getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                values);
                        Toast.makeText(
                                this,
                                String.format(getResources().getString(R.string.sava_picture_success),
                                        to), Toast.LENGTH_SHORT).show();
                        // The bitmap is recycled after being written and registered, to free its
                        // pixel memory.
                        if (bitmap != null && !bitmap.isRecycled()) {
                            bitmap.recycle();
                        }
                    } catch (Exception e) {
                        // Failures are printed only, and no success message is shown.
                        e.printStackTrace();
                    }
                }
                break;
            }
        }

    }

    @Override
    public void onViewTap(View view, float x, float y) {
        // A tap anywhere on the photo closes the screen.
        ImageShowActivity.this.finish();
    }

}
