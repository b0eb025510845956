/*
 * Composes a photo reply to a topic: the user writes text, picks one image and publishes both in a
 * single upload. The image comes from an imgPath extra or from a picker popup whose camera or
 * gallery result passes through cropping and ImageTool.startBaiduFeather in onActivityResult; the
 * chosen file's path is kept as the tag of photoIv, which is what publishing reads. Publishing
 * runs the upload on a new thread and posts every outcome back to the UI thread. finish is
 * overridden to ask for confirmation, so paths that must close without asking call super.finish
 * directly.
 */
package com.yy.caishe.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.yy.caishe.R;
import com.yy.caishe.common.RefreshEventManager;
import com.yy.caishe.common.Report;
import com.yy.caishe.common.log.Logger;
import com.yy.caishe.framework.ui.BaseDialog;
import com.yy.caishe.framework.ui.BaseFragmentActivity;
import com.yy.caishe.framework.view.widget.MyPopupWindow;
import com.yy.caishe.logic.ImageTool;
import com.yy.caishe.logic.model.Topic;
import com.yy.caishe.utils.FileImageUpload;
import com.yy.caishe.utils.StringUtil;

import java.io.File;
import java.net.URLEncoder;

public class PhotoReplyActivity extends BaseFragmentActivity implements View.OnClickListener {
    /**
     * Log tag: the class's simple name.
     */
    String tag = this.getClass().getSimpleName();
    private EditText contentEdt;
    private ImageView photoIv;
    private PopupWindow mPopupWindow;
    private Topic mTopic;
    private MyPopupWindow myPopupWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_reply);
        findView();
        initView();
        Report.fabuVote(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // The picker popup is built here, once the window has focus, and rebuilt on each later
            // focus gain; photo taps use whichever instance was built last.
            mPopupWindow = ImageTool.createSelectPW(this);
        }
    }

    private void findView() {
        contentEdt = (EditText) findViewById(R.id.content_edit);
        photoIv = (ImageView) findViewById(R.id.photo_iv);
        TextView leftText = (TextView) findViewById(R.id.left_text);
        leftText.setVisibility(View.VISIBLE);
        leftText.setOnClickListener(this);
        TextView rightText = (TextView) findViewById(R.id.right_text);
        rightText.setText(R.string.publish);
        rightText.setVisibility(View.VISIBLE);
        rightText.setOnClickListener(this);
        findViewById(R.id.title_text).setVisibility(View.GONE);
    }

    private void initView() {
        mTopic = getIntent().getParcelableExtra("com.yy.like@object");
        // super.finish skips the exit confirmation, since there is no topic to reply to.
        if (mTopic == null) {
            super.finish();
            return;
        }
        myPopupWindow = new MyPopupWindow(this);
        photoIv.setOnClickListener(this);
        // Optional path of a preselected image; it is decoded for display and stored as the tag
        // that publishing uploads.
        String imgPath = getIntent().getStringExtra("imgPath");
        if (!StringUtil.isNullOrEmpty(imgPath)) {
            Logger.e(tag, imgPath);
            photoIv.setImageBitmap(BitmapFactory.decodeFile(imgPath));
            photoIv.setTag(imgPath);
        }
    }

    private void hideInputWindows() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE); // 隐藏软键盘
        imm.hideSoftInputFromWindow(contentEdt.getWindowToken(), 0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.photo_iv:

                hideInputWindows();
                mPopupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
                break;
            case R.id.left_text:
                finish();
                break;
            case R.id.right_text:

                hideInputWindows();
                // The progress popup stays up until the background work posts an outcome; every
                // branch below dismisses it.
                myPopupWindow.show(findViewById(R.id.root), "");
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        // The photo path is the tag set in initView or on the filter result; null
                        // means no image was chosen.
                        final Object tag = photoIv.getTag();
                        // Toasts must be shown from the UI thread
                        final Runnable publishFailed = new Runnable() {
                            @Override
                            public void run() {
                                myPopupWindow.dismiss();
                                Toast.makeText(getApplicationContext(), R.string.publish_failed,
                                        Toast.LENGTH_LONG).show();
                            }
                        };
                        // With no photo chosen nothing is uploaded and the progress popup is
                        // dismissed at once.
                        if (tag != null) {
                            try {
                                // The text is URL-encoded as UTF-8 because it goes into the query
                                // string, so a space becomes a plus sign; the token and topic id
                                // are inserted as they are.
                                final String url = String.format(
                                        "https://api.service.example/article/add.do?tokenId=%1$s"
                                                + "&content=%2$s&topicId=%3$s", getTokenId(),
                                        URLEncoder.encode(contentEdt.getText().toString(), "UTF-8"),
                                        mTopic.getTopicId());
                                // Blocking upload of the single chosen file, which is why this
                                // runs off the UI thread.
                                final String result = FileImageUpload.uploadFile(
                                        new File[]{new File((String) tag)}, url);
                                runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        myPopupWindow.dismiss();
                                        // An empty response body counts as failure and any
                                        // non-empty body as success.
                                        if (!result.isEmpty()) {
                                            Report.fabuPhotoSuccess(PhotoReplyActivity.this);
                                            Toast.makeText(getApplicationContext(),
                                                    R.string.publish_success, Toast.LENGTH_LONG)
                                                    .show();
                                            // A PUBLISH_TOPIC refresh event is sent so screens
                                            // listening for it can reload, then super.finish
                                            // closes without the confirmation dialog.
                                            RefreshEventManager.notifyRefreshEvent(
                                                    RefreshEventManager.RefreshType.PUBLISH_TOPIC, null);
                                            PhotoReplyActivity.super.finish();
                                        } else {
                                            Report.fabuPhotoFailed(PhotoReplyActivity.this);
                                            Toast.makeText(getApplicationContext(),
                                                    R.string.publish_failed, Toast.LENGTH_LONG)
                                                    .show();
                                        }
                                    }
                                });

                            } catch (Exception e) {
                                // Encoding or upload errors end in the same failure toast, posted
                                // to the UI thread.
                                e.printStackTrace();
                                runOnUiThread(publishFailed);
                            }
                        } else {
                            runOnUiThread(publishFailed);
                        }

                    }
                }).start();

                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK, such as a cancelled picker, are ignored and the current
        // image stays.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case ImageTool.REQUEST_CODE_CAMERA:
                    // A camera shot is read back through the content resolver and, like a gallery
                    // pick, sent to cropping at the large crop size.
                    final Uri localUri = ImageTool.processImage(this.getContentResolver());
                    ImageTool.startCropActivity(this, localUri, ImageTool.SIZE_CROP_LARGE);
                    break;
                case ImageTool.REQUEST_CODE_SELECT:

                    if (data != null) {
                        ImageTool.startCropActivity(this, data.getData(), ImageTool.SIZE_CROP_LARGE);
                    }

                    break;
                case ImageTool.REQUEST_CODE_FILTER:

                    // The REQUEST_CODE_FILTER result ends the chain: its path is displayed and
                    // becomes the file that publishing uploads.
                    final String uri = ImageTool.getPath(this, data);
                    if (!StringUtil.isNullOrEmpty(uri)) {
                        photoIv.setImageBitmap(BitmapFactory.decodeFile(uri));
                        photoIv.setTag(uri);
                    }

                    break;
                case ImageTool.REQUEST_CODE_CROP:

                    // The crop step returns its output path in an extra, and that path is passed
                    // on to ImageTool.startBaiduFeather.
                    final String sourcePath = data
                            .getStringExtra("com.yy.like@image_out_path");
                    if (!StringUtil.isNullOrEmpty(sourcePath)) {
                        ImageTool.startBaiduFeather(this, sourcePath);
                    }

                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void finish() {
        new BaseDialog.Builder(this)
                .setMessage(R.string.exit_pushlish)
                .setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PhotoReplyActivity.super.finish();
                    }
                }).setNegativeButton(R.string.cancel, null).show();
    }
}
