/*
 * Signs in with and shares to Sina Weibo, QQ and WeChat through ShareSDK. Account.authorize asks
 * the platform for authorization. On success it exchanges the platform user id, name and icon,
 * URL-encoded, for an app account through the third-login endpoint. A "200" answer records a
 * sign-in label, stores the account through AccountHelper and finishes the activity. Share keeps
 * static staged content that one of its set methods fills and share() later sends, so the most
 * recent call to stage wins.
 */
package com.yy.caishe.logic;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.duowan.mobile.netroid.Listener;
import com.duowan.mobile.netroid.NetroidError;
import com.yy.caishe.LikeAPP;
import com.yy.caishe.R;
import com.yy.caishe.common.log.Logger;
import com.yy.caishe.common.share.SinaShareView;
import com.yy.caishe.logic.model.BaseRequest;
import com.yy.caishe.logic.model.CommentShareWapperSupportSina;
import com.yy.caishe.logic.model.TopicShareWapperSupportSina;
import com.yy.caishe.logic.netroid.Netroid;
import com.yy.caishe.utils.FileUtil;
import com.yy.caishe.utils.StringUtil;
import com.yy.caishe.utils.ToastManage;

import java.io.File;
import java.net.URLEncoder;
import java.util.HashMap;

/**
 * Signing in with and sharing to the third-party platforms (Sina Weibo, QQ, WeChat).
 */
public class SSThirdPlatform {

	private static final String TAG = "SSThirdPlatform";

	/** Exchanges a platform account for the app's account; answers as user/login.do does. */
	private static final String THIRD_LOGIN_URL = "https://api.signin.example/user/thirdLogin.do?platform=%1$s&openId=%2$s&name=%3$s&headImage=%4$s";

	/**
	 * The platforms whose authorizations signOut removes.
	 */
	private static final String[] PLATFORMS = { SinaWeibo.NAME, QQ.NAME, Wechat.NAME };

	public static void initShareSDK(Context context) {
		ShareSDK.initSDK(context);
	}

	public static class Account {

		private final Activity mActivity;

		public Account(Activity activity) {
			mActivity = activity;
		}

		/**
		 * Authorizes on the platform, signs in to the app with that account and closes the
		 * sign-in screen.
		 */
		public void authorize(String platformName) {
			Platform platform = ShareSDK.getPlatform(mActivity, platformName);
			// The listener must be set before authorize(), since the platform reports its result
			// to it.
			platform.setPlatformActionListener(new PlatformActionListener() {
				@Override
				public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
					signIn(platform);
				}

				@Override
				public void onError(Platform platform, int action, Throwable t) {
					Logger.e(TAG, "authorize " + platform.getName() + " failed", t);
					ToastManage.getInstance().toastShortTime("授权失败");
				}

				// A cancelled authorization does nothing.
				@Override
				public void onCancel(Platform platform, int action) {
				}
			});
			platform.authorize();
		}

		private void signIn(final Platform platform) {
			PlatformDb db = platform.getDb();
			String url;
			try {
				// A null id, name or icon makes URLEncoder.encode throw, and the sign-in is then
				// dropped without any message.
				url = String.format(THIRD_LOGIN_URL, platform.getName(),
						URLEncoder.encode(db.getUserId(), "UTF-8"),
						URLEncoder.encode(db.getUserName(), "UTF-8"),
						URLEncoder.encode(db.getUserIcon(), "UTF-8"));
			} catch (Exception e) {
				return;
			}
			Netroid.get().add(new StringImplRequest(url, new Listener<BaseRequest>() {
				@Override
				public void onSuccess(BaseRequest response) {
					if ("200".equals(response.getStatus())) {
						// Set before saveAccountInfo, which stores singinWay as the login source.
						AccountHelper.singinWay = "来自" + platformLabel(platform.getName()) + "登录";
						// Passing false makes the stored nearest account the phone field.
						AccountHelper.saveAccountInfo(response.getData(), false);
						mActivity.finish();
					} else {
						// The data of a non-200 answer is toasted, with "error" shown when it is
						// empty.
						StringImplRequest.toastMessageResponse(response.getData(), "error");
					}
				}

				@Override
				public void onError(NetroidError error) {
					ToastManage.getInstance().toastShortTime(R.string.request_failed);
				}
			}));
		}

		/** Drops every platform authorization the app holds. */
		public static void signOut() {
			for (String name : PLATFORMS) {
				Platform platform = ShareSDK.getPlatform(LikeAPP.getInstance(), name);
				if (platform != null && platform.isValid()) {
					platform.removeAccount();
				}
			}
		}
	}

	private static String platformLabel(String platformName) {
		if (SinaWeibo.NAME.equals(platformName)) {
			return "新浪微博";
		} else if (Wechat.NAME.equals(platformName)) {
			return "微信";
		}
		// Any platform other than Sina Weibo or WeChat is labelled QQ.
		return "QQ";
	}

	/**
	 * What the share board shares: staged by the screen that opens it, sent by share().
	 */
	public static class Share {

		/**
		 * Static so the staged content survives from opening the share board until share() runs.
		 * Only one item is staged at a time.
		 */
		private static String sTitle;
		private static String sText;
		private static String sImageUrl;
		private static TopicShareWapperSupportSina sTopicShare;
		private static CommentShareWapperSupportSina sContentShare;

		private static void stage(String title, String text, String imageUrl) {
			sTitle = StringUtil.stringNUll2Empty(title);
			sText = StringUtil.stringNUll2Empty(text);
			sImageUrl = imageUrl;
			// Clears both wrappers so an earlier topic or article does not carry over into the
			// next share.
			sTopicShare = null;
			sContentShare = null;
		}

		/** The app itself (Settings → share). */
		public static void setAppShareData() {
			String name = LikeAPP.getInstance().getString(R.string.app_name);
			// The app share has no image URL, so share() sends it as text unless a picture is
			// rendered.
			stage(name, name, null);
		}

		/** A topic (TopicDetail → share). */
		public static void setTopicShareData(TopicShareWapperSupportSina topicShare) {
			stage(topicShare.mTopic.getTitle(), topicShare.mTopic.getDescription(),
					topicShare.mTopic.getCoverImage());
			sTopicShare = topicShare;
		}

		/** An article (a row's share button). */
		public static void setContentShareData(CommentShareWapperSupportSina contentShare) {
			// A comment without a cached topic passes a null title to stage.
			String title = contentShare.topicComment.getTopicCache() == null ? null
					: contentShare.topicComment.getTopicCache().getTitle();
			stage(title, contentShare.topicComment.getContent(),
					contentShare.topicComment.getImageUrl());
			sContentShare = contentShare;
		}

		/**
		 * Shares the staged content on the platform. Sina Weibo gets a picture of the topic or
		 * article as SinaShareView draws it; the others get the text and the picture's address.
		 */
		public static void share(Context context, String platformName, PlatformActionListener listener) {
			Platform.ShareParams params = new Platform.ShareParams();
			params.setTitle(sTitle);
			params.setText(sText);
			// Starts as a text share and switches to an image share only when a picture is
			// available.
			params.setShareType(Platform.SHARE_TEXT);
			String imagePath = null;
			// Only Sina Weibo gets a rendered picture. Other platforms ignore the staged wrappers.
			if (SinaWeibo.NAME.equals(platformName)) {
				if (sTopicShare != null) {
					imagePath = draw(context, new SinaShareView(sTopicShare));
				} else if (sContentShare != null) {
					imagePath = draw(context, new SinaShareView(sContentShare));
				}
			}
			// A rendered picture takes precedence over the image URL.
			if (imagePath != null) {
				params.setImagePath(imagePath);
				params.setShareType(Platform.SHARE_IMAGE);
			} else if (!StringUtil.isNullOrEmpty(sImageUrl)) {
				params.setImageUrl(sImageUrl);
				params.setShareType(Platform.SHARE_IMAGE);
			}
			Platform platform = ShareSDK.getPlatform(context, platformName);
			platform.setPlatformActionListener(listener);
			platform.share(params);
		}

		/** Lays the view out at its size, draws it and saves it as a picture; null on failure. */
		private static String draw(Context context, SinaShareView shareView) {
			try {
				int width = shareView.getWidth();
				// The height is at least 1 because Bitmap.createBitmap rejects a zero size. A zero
				// width still throws, which is caught below and returns null.
				int height = Math.max(1, shareView.getHeight());
				View root = shareView.rootView;
				root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
						View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
				root.layout(0, 0, width, height);
				Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
				root.draw(new Canvas(bitmap));
				// The same cache file is overwritten on every share.
				File file = new File(context.getCacheDir(), "share.png");
				FileUtil.saveBitmapToSdCard(bitmap, file.getPath());
				bitmap.recycle();
				return file.getPath();
			} catch (Exception e) {
				Logger.e(TAG, "share picture failed", e);
				return null;
			}
		}
	}
}
