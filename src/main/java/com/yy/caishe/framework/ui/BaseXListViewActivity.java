package com.yy.caishe.framework.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.yy.caishe.R;
import com.yy.caishe.framework.view.xlistview.EmptyView;
import com.yy.caishe.framework.view.xlistview.XListView;
import com.yy.caishe.utils.Util;

/**
 * A screen with a title bar (whose left button goes back) over an XListView. Subclasses fill the
 * list in initView, called once the shared views are bound, and load pages in onRefresh and
 * onLoadMore.
 */
public abstract class BaseXListViewActivity extends BaseActivity implements XListView.IXListViewListener,
		AdapterView.OnItemClickListener {
	public XListView mXListView;
	public TextView mTitleText;
	/**
	 * Page numbering starts at 1; subclasses reset and advance it themselves.
	 */
	public int page = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before any lookup. An override must still supply title_text, left_text and
		// mListView, or the lookups below fail.
		setActivityContentView();
		mTitleText = (TextView) findViewById(R.id.title_text);
		View back = findViewById(R.id.left_text);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mXListView = (XListView) findViewById(R.id.mListView);
		EmptyView emptyView = (EmptyView) findViewById(R.id.empty_view);
		// empty_view is optional. Without it there is no empty view and no tap to reload.
		if (emptyView != null) {
			emptyView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A tap on the empty view reloads just as a pull to refresh would.
					onRefresh();
				}
			});
		}
		mXListView.setPullLoadEnable(true);
		mXListView.setPullRefreshEnable(true);
		mXListView.setXListViewListener(this);
		mXListView.setOnItemClickListener(this);
		mXListView.setEmptyView(emptyView);
		mXListView.setAutoLoadEnable(true);
		// Runs last, after the list is set up, so subclasses can add adapters, headers and footers
		// here.
		initView();
	}

	/**
	 * Sets the screen's layout, which holds title_text, left_text and the list mListView.
	 */
	public void setActivityContentView() {
		setContentView(R.layout.activity_base_xlistview);
	}

	public abstract void initView();

	public void addFootView() {
		ImageView imageView = new ImageView(this);
		imageView.setBackgroundResource(R.drawable.listview_bottom_shadow);
		// The empty click listener makes the footer consume taps so they do not fall through.
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		mXListView.addFooterView(imageView);
	}

	@Override
	public void onRefresh() {
		// Overrides should call super to keep the shown refresh time current.
		mXListView.setRefreshTime(Util.getRefreshTime(this));
	}

	@Override
	public void onLoadMore() {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}
}
