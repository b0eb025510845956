/*
 * Hosts the sign-up and login flow inside a SignLoginLayout and does the Activity-level work that
 * the layout requests through onWork: closing, showing the image-source popup and starting
 * third-party authorization. The launching intent's "way" extra picks the first page and which
 * Report event is logged. A chosen avatar passes through the crop screen, and the resulting path
 * is handed back to the layout instead of being uploaded here.
 */
package com.yy.caishe.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.PopupWindow;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.yy.caishe.common.Report;
import com.yy.caishe.common.log.Logger;
import com.yy.caishe.framework.view.swipeback.SwipeBackActivity;
import com.yy.caishe.logic.ImageTool;
import com.yy.caishe.logic.SSThirdPlatform;
import com.yy.caishe.utils.StringUtil;

public class SignLoginActivity extends SwipeBackActivity implements
		SignLoginLayout.IActivityWork {
	String tag = getClass().getSimpleName();
	SignLoginLayout signLoginLayout;
	private SSThirdPlatform.Account sAccount;
    private PopupWindow mPopupWindow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With no extras at all the login page is shown.
		String way = "login";
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			way = bundle.getString("way");
		}
		signLoginLayout = new SignLoginLayout(this);
		signLoginLayout.setInsetType(false);
		signLoginLayout.setIActivityWork(this);
		setContentView(signLoginLayout);
		if (way.equals("sign")) {
			Report.zhuce(this);
			signLoginLayout.setFirstPage(true);
		} else {
			Report.denglu(this);
			signLoginLayout.setFirstPage(false);
		}
		// Used only by the third-party cases in onWork.
		sAccount = new SSThirdPlatform.Account(this);
	}

	 @Override
	    public void onWindowFocusChanged(boolean hasFocus) {
	        super.onWindowFocusChanged(hasFocus);
	        if (hasFocus) {
	            // Rebuilt on every focus gain, so it exists before the layout can ask for it in
	            // case 1.
	            mPopupWindow = ImageTool.createSelectPW(this);
	        }
	    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The layout decides: true lets the default handling close the screen, false consumes
			// the key so the activity stays.
			if (signLoginLayout.pageBackEnd()) {
				return super.onKeyDown(keyCode, event);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onWork(int type) {
		Logger.e(tag, "onWork:" + type);
		switch (type) {
		case 2:
			finish();
			break;
		case 3:
			finish();
			break;
		case 1:
			Logger.e(tag, "SET_AVATAR");
            mPopupWindow.showAtLocation(getWindow().getDecorView(),
                    Gravity.BOTTOM, 0, 0);
			break;
		case 4:
			Logger.e(tag, "THIRD_LOGIN_SINA");
			sAccount.authorize(SinaWeibo.NAME);
			break;
		case 5:
			Logger.e(tag, "THIRD_LOGIN_TENCENT");
            sAccount.authorize(QQ.NAME);
			break;
		case 6:
			Logger.e(tag, "THIRD_LOGIN_WECHAT");
            sAccount.authorize(Wechat.NAME);
			break;
		default:
			break;
		}
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Same select, camera and crop chain as the settings screen; only a non-empty crop path
        // reaches setAvatar.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case ImageTool.REQUEST_CODE_SELECT:
                    if (data != null) {
                        ImageTool.startCropActivity(this, data.getData(),
                                ImageTool.SIZE_CROP_SMALL);
                    }
                    break;
                case ImageTool.REQUEST_CODE_CROP:
                    String imgPath = data
                            .getStringExtra("com.yy.like@image_out_path");
                    Logger.e(tag, "裁剪后:" + imgPath);
                    if (!StringUtil.isNullOrEmpty(imgPath)) {
                    	setAvatar(imgPath);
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

    public void setAvatar(String imgPath) {
        Logger.e(tag, "imgPath:" + imgPath);
        // Hands the cropped file path to the layout, which owns the avatar view on this screen.
        if (signLoginLayout != null) {
        	signLoginLayout.onActivityResult(imgPath);
        }
	}

}
