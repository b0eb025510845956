package com.yy.caishe.framework.view.xlistview;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.yy.caishe.R;
import com.yy.caishe.ui.SignLoginActivity;

/**
 * Stands in for an empty list; a tap on it means "retry" to the owner's click listener. Mode 3
 * shows the logged-out prompt, whose buttons open the login or the register page.
 */
public class EmptyView extends FrameLayout {
	private static final int MODE_EMPTY = 0;
	private static final int MODE_NOT_LOGIN = 3;

	private View mEmptyImage;
	private View mEmptyText;
	private View mNoLoginLayout;

	public EmptyView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater.from(context).inflate(R.layout.xlistview_empty_view, this);
		mEmptyImage = findViewById(R.id.empty_iv);
		mEmptyText = findViewById(R.id.empty_text);
		mNoLoginLayout = findViewById(R.id.no_login_layout);
		findViewById(R.id.login_btn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				openSignLogin("login");
			}
		});
		findViewById(R.id.register_btn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				openSignLogin("sign");
			}
		});
		setMode(MODE_EMPTY);
	}

	private void openSignLogin(String way) {
		Intent intent = new Intent(getContext(), SignLoginActivity.class);
		intent.putExtra("way", way);
		getContext().startActivity(intent);
	}

	public void setMode(int mode) {
		boolean notLogin = mode == MODE_NOT_LOGIN;
		mNoLoginLayout.setVisibility(notLogin ? View.VISIBLE : View.GONE);
		mEmptyImage.setVisibility(notLogin ? View.GONE : View.VISIBLE);
		mEmptyText.setVisibility(notLogin ? View.GONE : View.VISIBLE);
	}
}
