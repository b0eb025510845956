/*
 * Builds the share board from three parallel arrays, one inflated item per platform, each tagged
 * with its platform name; onClick tells items from the close targets by that tag, and the share
 * result callbacks decide whether the board closes.
 */
package com.yy.caishe.common.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.yy.caishe.R;
import com.yy.caishe.logic.SSThirdPlatform;

import java.util.HashMap;

/**
 * The share board: a panel of platforms at the bottom of the screen. A tap on one shares what
 * SSThirdPlatform.Share staged before the board was opened; a tap beside the panel or on cancel
 * closes it.
 */
public class CustomShareBoardActivity extends Activity implements View.OnClickListener,
		PlatformActionListener {
	/**
	 * PLATFORMS, ICONS and NAMES pair by index, so they must keep the same length and order; e.g.
	 * index 1 is the QQ name, icon and label.
	 */
	private static final String[] PLATFORMS = { SinaWeibo.NAME, QQ.NAME, Wechat.NAME };
	private static final int[] ICONS = { R.drawable.icon_sina_weibo, R.drawable.icon_qq,
			R.drawable.icon_wechat_friends };
	private static final int[] NAMES = { R.string.sinaweibo, R.string.qq, R.string.wechat };

	public static void openSharePanel(Context context) {
		context.startActivity(new Intent(context, CustomShareBoardActivity.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custom_share_board);
		ViewGroup container = (ViewGroup) findViewById(R.id.linearContainer);
		LayoutInflater inflater = LayoutInflater.from(this);
		for (int i = 0; i < PLATFORMS.length; i++) {
			// Inflated with the container as parent but not attached, so the item gets fitting
			// layout params and is added by the addView call below.
			View item = inflater.inflate(R.layout.item_share_platform, container, false);
			((ImageView) item.findViewById(R.id.iv)).setImageResource(ICONS[i]);
			((TextView) item.findViewById(R.id.tv)).setText(NAMES[i]);
			item.setTag(PLATFORMS[i]);
			item.setOnClickListener(this);
			container.addView(item);
		}
		findViewById(R.id.cancel).setOnClickListener(this);
		findViewById(R.id.rootView).setOnClickListener(this);
		// Taps on the panel itself do not reach the root, which closes the board.
		findViewById(R.id.body).setClickable(true);
	}

	@Override
	public void onClick(View v) {
		// Only platform items carry a String tag; cancel and the root view have none, so they
		// close the board.
		if (v.getTag() instanceof String) {
			SSThirdPlatform.Share.share(this, (String) v.getTag(), this);
		} else {
			finish();
		}
	}

	@Override
	public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
		Toast.makeText(this, R.string.share_completed, Toast.LENGTH_SHORT).show();
		// Only a completed share closes the board; on error or cancel it stays open so another
		// platform can be tried.
		finish();
	}

	@Override
	public void onError(Platform platform, int action, Throwable t) {
		Toast.makeText(this, R.string.share_failed, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onCancel(Platform platform, int action) {
		Toast.makeText(this, R.string.share_canceled, Toast.LENGTH_SHORT).show();
	}
}
