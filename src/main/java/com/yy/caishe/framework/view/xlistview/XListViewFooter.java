package com.yy.caishe.framework.view.xlistview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yy.caishe.R;

/**
 * XListView's load-more footer: the xlistview_footer layout.
 */
class XListViewFooter extends LinearLayout {
	static final int STATE_NORMAL = 0;
	static final int STATE_READY = 1;
	static final int STATE_LOADING = 2;

	private View mContent;
	private View mProgressBar;
	private TextView mHintText;
	private int mState = STATE_NORMAL;

	XListViewFooter(Context context) {
		super(context);
		View footer = LayoutInflater.from(context).inflate(R.layout.xlistview_footer, null);
		addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		mContent = footer.findViewById(R.id.xlistview_footer_content);
		mProgressBar = footer.findViewById(R.id.xlistview_footer_progressbar);
		mHintText = (TextView) footer.findViewById(R.id.xlistview_footer_hint_textview);
		setState(STATE_NORMAL);
	}

	void setState(int state) {
		mState = state;
		mProgressBar.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.GONE);
		mHintText.setVisibility(state == STATE_LOADING ? View.GONE : View.VISIBLE);
		mHintText.setText(state == STATE_READY ? R.string.xlistview_footer_hint_ready
				: R.string.xlistview_footer_hint_normal);
	}

	int getState() {
		return mState;
	}

	void hide() {
		mContent.setVisibility(View.GONE);
		setClickable(false);
	}

	void show() {
		mContent.setVisibility(View.VISIBLE);
		setClickable(true);
	}
}
