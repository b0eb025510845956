/*
 * A settings screen that shows the logged-in account, nickname and avatar from stored preferences,
 * and lets the user change the avatar, clean the cache, share, open the miner download flow or log
 * out. Work that may block runs on plain worker threads: measuring the cache size and uploading
 * the avatar. Those threads report back only by posting message codes to the single main-thread
 * handler, which updates views and toasts. The miner proxy is created once in init and reused by
 * the click handler and the download dialog. The avatar popup exists only after the window has
 * first gained focus.
 */
package com.yy.caishe.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.duowan.mobile.netroid.Listener;
import com.duowan.mobile.netroid.NetroidError;
import com.yy.caishe.LikeAPP;
import com.yy.caishe.R;
import com.yy.caishe.common.RefreshEventManager;
import com.yy.caishe.common.SPManage;
import com.yy.caishe.common.log.Logger;
import com.yy.caishe.common.mminer.MinerProxy;
import com.yy.caishe.common.mminer.Utils;
import com.yy.caishe.common.share.CustomShareBoardActivity;
import com.yy.caishe.framework.ui.BaseActivity;
import com.yy.caishe.framework.ui.BaseDialog;
import com.yy.caishe.framework.view.switchbutton.SwitchButton;
import com.yy.caishe.framework.view.widget.CircleImageView;
import com.yy.caishe.logic.ImageTool;
import com.yy.caishe.logic.SSThirdPlatform;
import com.yy.caishe.logic.StringImplRequest;
import com.yy.caishe.logic.UriRequestUtil;
import com.yy.caishe.logic.model.BaseRequest;
import com.yy.caishe.logic.model.User;
import com.yy.caishe.logic.netroid.Netroid;
import com.yy.caishe.utils.DataTempUtil;
import com.yy.caishe.utils.StringUtil;
import com.yy.caishe.utils.ToastManage;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener for every row and the title button, so onClick dispatches
 * on the clicked view's id.
 */
public class SetingActivity extends BaseActivity implements
        View.OnClickListener {
    /**
     * Log tag for the Logger calls in onResume and the avatar upload thread.
     */
    String tag = getClass().getSimpleName();

    /**
     * Carries the formatted cache size string in msg.obj.
     */
    static final int MSG_TEMP_SIZE = 512;
    static final int MSG_UPLOAD_AVATAR_SUCCESS = 768;
    /**
     * May carry a server message in msg.obj, or nothing when the request or parsing failed.
     */
    static final int MSG_UPLOAD_AVATAR_FAILD = 769;

    /**
     * Shares one switch with the private codes above, so its value must stay distinct from 512,
     * 768 and 769.
     */
    public static final int REQUEST_DOWNLOAD_APK_SUCCESS = 1000;

    private CircleImageView userHead;
    private TextView nike;
    private TextView phone;
    private TextView hateNum;
    private TextView tmpCount;
    private TextView logout;
    /**
     * Set from the crop result in onActivityResult, then read by setHead and by the upload thread.
     */
    private String imgPath;

    private LinearLayout waitPage;
    /**
     * bringToFront moves the overlay above its siblings in the parent, so it covers the settings
     * rows while an upload runs.
     */
    private void showWaitPage() {
        waitPage.setVisibility(View.VISIBLE);
        waitPage.bringToFront();
    }

    private void hideWaitPage() {
        waitPage.setVisibility(View.GONE);
    }

    /**
     * Built with no Looper argument, so it binds to the thread that constructs the activity, which
     * is the main thread. Posting through it is how the worker threads may safely touch views.
     */
    private Handler handler = new Handler() {
        ToastManage toastManage = ToastManage.getInstance();
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_TEMP_SIZE:
                    // The size string, for example "3.2M", is put into the total_x_mb format
                    // resource.
                    tmpCount.setText(String.format(getString(R.string.total_x_mb), (String) msg.obj));
                    break;
                case MSG_UPLOAD_AVATAR_FAILD:
                    hideWaitPage();
                    String message = (String) msg.obj;
                    // A null obj arrives from the network and JSON failure paths, and a fixed
                    // fallback text is then shown instead.
                    if (StringUtil.isNullOrEmpty(message)) message = "上传头像失败";
                    toastManage.toastLongTime(message);
                    break;
                case MSG_UPLOAD_AVATAR_SUCCESS:
                    hideWaitPage();
                    toastManage.toastLongTime("上传头像成功");
                    // Lets other screens listening for personal changes reload the new avatar.
                    RefreshEventManager.notifyRefreshEvent(RefreshEventManager.RefreshType.CHANGE_PERSONAL, null);
                    break;
                // Any sender holding this handler, such as the miner flow it is passed to in
                // onClick, triggers the download by posting this code.
                case  REQUEST_DOWNLOAD_APK_SUCCESS:
                    startDownloadAndInstall();
                    break;
                default:
                    break;
            }
        };
    };
    /**
     * Null until onWindowFocusChanged first runs with focus, and replaced by a new popup on each
     * later focus gain.
     */
    private PopupWindow mPopupWindow;
    private MinerProxy minerProxy;
    /**
     * Built lazily on the first download start and then reused; mMessage and mProgress below are
     * views inside it.
     */
    private BaseDialog.Builder mDownloading;
    private TextView mMessage;
    private ProgressBar mProgress;
    private SwitchButton msgCheck;
    private EditText changNikeText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    private void init() {
        // waitPage is looked up before anything else, so the overlay reference exists before any
        // upload can start.
        setContentView(R.layout.activity_setting);
        waitPage = (LinearLayout) findViewById(R.id.waitPage);
        initTitle();
        userHead = (CircleImageView) findViewById(R.id.userHead);
        userHead.setOnClickListener(this);
        nike = (TextView) findViewById(R.id.nike);
        phone = (TextView) findViewById(R.id.phone);
        // Shown at once from storage; onResume overwrites it again when the login state is true.
        phone.setText(getAccount());
        hateNum = (TextView) findViewById(R.id.hateNum);
        tmpCount = (TextView) findViewById(R.id.tmpCount);
        logout = (TextView) findViewById(R.id.logout);
        findViewById(R.id.changeHead).setOnClickListener(this);
        findViewById(R.id.changeNike).setOnClickListener(this);
        findViewById(R.id.nikeChange).setOnClickListener(this);
        findViewById(R.id.myHate).setOnClickListener(this);
        findViewById(R.id.cleanTmp).setOnClickListener(this);
        findViewById(R.id.share).setOnClickListener(this);
        findViewById(R.id.feedback).setOnClickListener(this);
        findViewById(R.id.aboutLike).setOnClickListener(this);
        logout.setOnClickListener(this);
        findViewById(R.id.wakuang_layout).setOnClickListener(this);

        initWakuangNewTip();
        // One proxy per activity instance. It serves the startup request, the download dialog and
        // the miner row click.
        minerProxy = new MinerProxy();
        minerProxy.requestMinerAPKDown(this, null);
    }

    private void initWakuangNewTip() {
        // A missing key reads as true, so the badge shows until the miner row is tapped once; that
        // tap writes false.
        boolean isNew = PreferenceManager.getDefaultSharedPreferences(this)
                .getBoolean("WAKUANG_NEW", true); //默认：true
        if (isNew)
            findViewById(R.id.wakuang_badge).setVisibility(View.VISIBLE);
        else
            findViewById(R.id.wakuang_badge).setVisibility(View.GONE);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Re-created on every focus gain, so the avatar rows use whichever popup was built
            // most recently.
            mPopupWindow = ImageTool.createSelectPW(this);
        }
    }

    /**
     * Prefers the most recent login account, and falls back to the stored login source when that
     * is null or empty.
     */
    private CharSequence getAccount() {
        SPManage spm = SPManage.getInstance();
        String account = spm.readLoginNearestAccount();
        if (StringUtil.isNullOrEmpty(account)) {
            account = SPManage.getInstance().readLoginFrom();
        }
        return account;
    }

    private void getHateCount() {
        String tokenId = SPManage.getInstance().readTokenId();
        String uri = String.format("http://like.example/black/count.do?tokenId=%1$s", tokenId);
        StringImplRequest request = new StringImplRequest(uri,
                new Listener<BaseRequest>() {
                    @Override
                    public void onSuccess(BaseRequest baseRequest) {
                        if (baseRequest.getStatus().equals("200")) {
                            String totalCount;
                            try {
                                String data = baseRequest.getData();
                                if (data != null) {
                                    JSONObject object = new JSONObject(data);
                                    totalCount = object.getString("totalCount");
                                    if (totalCount != null
                                            && !totalCount.isEmpty()) {
                                        SPManage.getInstance().writeHateNum(
                                                totalCount);
                                        hateNum.setText(totalCount);
                                    } else {
                                        String hate = SPManage.getInstance()
                                        .readHateNum();
                                        hateNum.setText(hate);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onError(NetroidError error) {
                        super.onError(error);
                    }

                    @Override
                    public void onCancel() {
                        super.onCancel();
                    }
                });

        Netroid.get().add(request);
    }

    /**
     * Runs on the main thread from the handler; the listener's callbacks drive the progress dialog
     * and then install the APK.
     */
    private void startDownloadAndInstall() {
        minerProxy.download(this, new MinerProxy.OnDownloadListener() {

            @Override
            public void onStart() {
                // The dialog is built on the first download only, and later downloads show the
                // same instance again.
                if (mDownloading == null)
                    initProgressDialog();
                mDownloading.show();
            }

            @Override
            public void onProgress(int value, int max) {
                // Skips updates while max is 0 to avoid division by zero. With value 512 and max
                // 2048, the integer math gives 512*100/2048 = 25, shown as "25%".
                if (max != 0) {
                    mMessage.setText(value * 100 / max + "%");
                    mProgress.setProgress(value);
                    mProgress.setMax(max);
                }
            }

            @Override
            public void onEnd(File apk) {
                // Closes the dialog before handing the finished file to the installer.
                mDownloading.dismiss();
                Utils.installAPK(SetingActivity.this, apk);
            }

            @Override
            public void onError(Exception e) {
                // A failed download only closes the dialog and shows the failure toast; no retry
                // is made here.
                mDownloading.dismiss();
                Toast.makeText(SetingActivity.this,
                        R.string.download_fail_tip, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Inflates the layout holding the percent label and bar. The single button, labelled with the
     * cancel string, stops the download through the proxy and closes the dialog.
     */
    private void initProgressDialog() {
        View view = View.inflate(this, R.layout.miner_download_dialog, null);
        mMessage = (TextView) view.findViewById(R.id.downinfo);
        mProgress = (ProgressBar) view.findViewById(R.id.downprogress);
        mDownloading = new BaseDialog.Builder(this)
                .setContentView(view)
                .setPositiveButton(R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                minerProxy.stopDownload();
                                mDownloading.dismiss();
                            }
                        });
    }

    /**
     * Runs on every return to the screen. The cache size is recomputed each time, and the name,
     * account and avatar are reloaded only when the stored login state is true. This is how edits
     * made in ChangeNikeActivity appear after coming back.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Logger.e(tag, "onResume");
        updateTempSize();
        SPManage spm = SPManage.getInstance();
        if (spm.readLoginState()) {
            updateLoginUI();
        }
    }

    private void updateLoginUI() {
        SPManage spm = SPManage.getInstance();
        String name = spm.readName();
        nike.setText(name);
        phone.setText(getAccount());
        updateAvatar();
    }

    /**
     * The default avatar serves as both the placeholder and the error image, so an empty or
     * failing URL still shows something.
     */
    private void updateAvatar() {
        SPManage spManage = SPManage.getInstance();
        String spec = spManage.readHeadImage();
        Netroid.displayImage(spec, userHead, R.drawable.avatar_default,
                R.drawable.avatar_default);
    }

    /**
     * The size is measured on a worker thread and only passed back through the handler, because
     * views may be changed only on the main thread. Failures are printed and leave the label
     * unchanged.
     */
    private void updateTempSize() {
        new Thread() {
            public void run() {
                try {
                    String size = DataTempUtil
                            .getCustomDataSizeOfClean(SetingActivity.this);
                    Message msg = handler.obtainMessage(MSG_TEMP_SIZE);
                    msg.obj = size;
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            };
        }.start();
    }

    /**
     * The left button closes the screen, and the right one is hidden.
     */
    private void initTitle() {
        findViewById(R.id.navLeft).setOnClickListener(this);
        ((TextView) findViewById(R.id.navMiddle)).setText("设置");
        findViewById(R.id.navRight).setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.navLeft:
            finish();
            break;
        case R.id.userHead:
        case R.id.changeHead:
            // Anchored to the decor view at the bottom, so the photo-source popup slides over the
            // whole window.
            mPopupWindow.showAtLocation(getWindow().getDecorView(),
                    Gravity.BOTTOM, 0, 0);
            break;
        case R.id.nikeChange:
        case R.id.changeNike:
            Intent intent = new Intent(this, ChangeNikeActivity.class);
            startActivity(intent);
            break;
        case R.id.myHate:
            Intent intent1 = new Intent(this, MyHateActivity.class);
            startActivity(intent1);
            break;
        case R.id.cleanTmp:
            cleanTemp();
            break;
        case R.id.wakuang_layout:
            // commit writes synchronously, so initWakuangNewTip keeps the badge hidden the next
            // time the screen opens.
            PreferenceManager.getDefaultSharedPreferences(this).edit()
            .putBoolean("WAKUANG_NEW", false).commit();
            findViewById(R.id.wakuang_badge).setVisibility(View.GONE);
            // The handler is passed so messages from the miner flow, including
            // REQUEST_DOWNLOAD_APK_SUCCESS, reach the switch above.
            minerProxy.startMiner(this, handler);
            break;
        case R.id.share:
        	// The share data is set to the app's own share content before the panel opens, so the
        	// panel shares the app.
        	SSThirdPlatform.Share.setAppShareData();
        	CustomShareBoardActivity.openSharePanel(this);
            break;
        case R.id.feedback:
            Intent intent2 = new Intent(this, FeedbackActivity.class);
            startActivity(intent2);
            break;
        case R.id.aboutLike:
            Intent intent3 = new Intent(this, AboutLikeActivity.class);
            startActivity(intent3);
            break;
        case R.id.logout:
            logout();
            break;
        case R.id.sign_out:
            logout();
        default:
            break;
        }
    }

    /**
     * Asks for confirmation first. On confirm, it signs out of the third-party platform, reports
     * the logout to the server, clears the stored and in-memory credentials, broadcasts LOGOUT and
     * closes the screen. Cancel does nothing.
     */
    private void logout() {
        new BaseDialog.Builder(this)
                .setMessage(R.string.exit_login)
                .setPositiveButton(R.string.sure,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                            	SSThirdPlatform.Account.signOut();
                            	//上报后台
                            	SPManage spm = SPManage.getInstance();
                            	// The token and user id are read here, before the lines below
                            	// blank them; reading them afterwards would send empty values.
                            	String spec = String.format("http://like.example/user/logout.do?tokenId=%1$s&userId=%2$s",
                                        spm.readTokenId(),
                                        spm.readUserId());
                            	// The report is queued and its response ignored, so the local
                            	// logout goes ahead without waiting for the server.
                            	Netroid.get().add(new StringImplRequest(spec,
                            			new Listener<BaseRequest>() {
                                        @Override
                                        public void onSuccess(BaseRequest response) {
                                        }
                                    }));
                            	//退出
                                spm.writeUserId("");
                                spm.writeTokenId("");
                                // Clearing the login state makes onResume skip the login UI
                                // refresh from now on.
                                spm.writeLoginState(false);
                                User user = LikeAPP.getInstance().mUser;
                                user.setTokenId("");
                                user.setUserId("");
                                // Listeners such as other screens reset themselves to the
                                // logged-out state.
                                RefreshEventManager
                                        .notifyRefreshEvent(
                                                RefreshEventManager.RefreshType.LOGOUT, null);
                                finish();
                            }
                        })
                .setNegativeButton(R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).hideCloseX(true).show();
    }

    /**
     * Non-OK results are ignored. A selected image goes to cropping, and a camera shot is
     * processed into a Uri and then cropped. A crop result yields a file path that starts the
     * upload.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case ImageTool.REQUEST_CODE_SELECT:
                    if (data != null) {
                        ImageTool.startCropActivity(this, data.getData(),
                                ImageTool.SIZE_CROP_SMALL);
                    }
                    break;
                case ImageTool.REQUEST_CODE_CROP:
                    // The extra key must match the one the crop activity writes its output path
                    // under.
                    imgPath = data
                            .getStringExtra("com.yy.like@image_out_path");
                    Logger.e(tag, "裁剪后:" + imgPath);
                    if (!StringUtil.isNullOrEmpty(imgPath)) {
                        setAvatarAndUpload();
                    }
                    break;
                case ImageTool.REQUEST_CODE_CAMERA:
                    Uri uri = ImageTool.processImage(getContentResolver());
                    ImageTool.startCropActivity(this, uri,
                            ImageTool.SIZE_CROP_SMALL);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The overlay is shown and the cropped image displayed locally at once, then the upload runs
     * on a worker thread. Each outcome handled in the try, including a null response, a non-200
     * status and a JSON error, posts exactly one SUCCESS or FAILD message. That message hides the
     * overlay again.
     */
    private void setAvatarAndUpload() {
        showWaitPage();
        setHead();
        final String tokenId = SPManage.getInstance().readTokenId();
        // The token is read on the main thread, and the final locals let the anonymous thread use
        // the URL.
        final String spec = String.format("http://like.example/user/updateHeadImage.do?tokenId=%1$s", tokenId);
        new Thread() {
            public void run() {
                Looper.prepare();
                String response = UriRequestUtil.uploadFileRequest(spec, imgPath);
                try {
                    if (response == null) {
                        handler.sendMessage(handler
                                .obtainMessage(MSG_UPLOAD_AVATAR_FAILD));
                        return;
                    }
                    Logger.e(tag, response + "");
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    String message = jsonObject.getString("message");
                    String data = jsonObject.getString("data");
                    // The status is compared as the string "200". Any other value, such as "500",
                    // posts FAILD carrying the server's message text.
                    if (status.equals("200")) {
                        handler.sendMessage(handler
                                .obtainMessage(MSG_UPLOAD_AVATAR_SUCCESS));
                        // The returned data string becomes the in-memory user's head image.
                        LikeAPP.getInstance().mUser.setHeadImage(data);
                    } else {
                        Message msg = handler
                                .obtainMessage(MSG_UPLOAD_AVATAR_FAILD);
                        msg.obj = message;
                        handler.sendMessage(msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    handler.sendMessage(handler
                            .obtainMessage(MSG_UPLOAD_AVATAR_FAILD));
                }
                Looper.myLooper().quit();
            };
        }.start();
    }

    /**
     * Decodes the cropped file directly. If decoding fails the result is null and the current
     * avatar stays.
     */
    protected void setHead() {
        BitmapDrawable bitmapDrawable = (BitmapDrawable) BitmapDrawable
                .createFromPath(imgPath);
        if (bitmapDrawable != null) {
            userHead.setImageDrawable(bitmapDrawable);
        }
    }

    /**
     * Asks for confirmation first. On confirm, the cache is cleared synchronously on the main
     * thread and the label is set to "0M" directly instead of being measured again.
     */
    private void cleanTemp() {
        new BaseDialog.Builder(this)
                .setMessage("你确定要清理缓存?")
                .setPositiveButton(R.string.sure,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                DataTempUtil.cleanCustomData(SetingActivity.this);
                                tmpCount.setText(String.format(getString(R.string.total_x_mb), "0M"));
                                ToastManage.getInstance().toastLongTime(R.string.done_temp_clean);
                            }
                        })
                .setNegativeButton(R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                    int which) {
                            }
                        }).hideCloseX(true).show();
    }

}
