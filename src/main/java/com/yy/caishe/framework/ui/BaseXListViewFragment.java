/*
 * Abstract list fragment that inflates a shared layout with an XListView, empty view, loading view
 * and tips text. It wires pull-to-refresh, load-more and item clicks back to itself, then lets the
 * subclass finish setup in initView. The base refresh only stamps the refresh time, and load-more
 * and item clicks do nothing until overridden.
 */
package com.yy.caishe.framework.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.yy.caishe.R;
import com.yy.caishe.framework.view.widget.GlobalTipsTextView;
import com.yy.caishe.framework.view.xlistview.EmptyView;
import com.yy.caishe.framework.view.xlistview.LoadingView;
import com.yy.caishe.framework.view.xlistview.XListView;
import com.yy.caishe.utils.Util;

public abstract class BaseXListViewFragment extends BaseFragment implements AdapterView.OnItemClickListener, XListView.IXListViewListener{
	public View mContentView;
	public GlobalTipsTextView mGlobalTipsText;
	public XListView mXListView;
	public EmptyView mEmptyView;
	public LoadingView mLoadingView;
	
	/**
	 * Page counter that starts at 1; nothing in this class changes it.
	 */
	public int page = 1;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mContentView = inflater.inflate(R.layout.fragment_base_xlistview, null);
		// init must run before initView so subclass code finds the views already bound.
		init();
		initView();
		return mContentView;
	}
	public void init(){
		mGlobalTipsText = (GlobalTipsTextView) mContentView.findViewById(R.id.global_tips_text);
		mXListView = (XListView) mContentView.findViewById(R.id.mListView);
		mEmptyView = (EmptyView) mContentView.findViewById(R.id.empty_view);
		// The empty view is optional, but the list view is used without a check, so the layout
		// must contain it.
		if(mEmptyView != null){
			mEmptyView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping the empty view retries through the same path as a pull-to-refresh.
					onRefresh();
				}
			});
		}
		mLoadingView = (LoadingView) mContentView.findViewById(R.id.loading_view);
		mXListView.setPullLoadEnable(true);
		mXListView.setPullRefreshEnable(true);
		mXListView.setXListViewListener(this);
		mXListView.setOnItemClickListener(this);
		mXListView.setEmptyView(mEmptyView);
		mXListView.setAutoLoadEnable(true);
	}
	public void addFootView(){
		ImageView imageView = new ImageView(getActivity());
		imageView.setBackgroundResource(R.drawable.listview_bottom_shadow);
		// The listener does nothing, but setting it makes the shadow image clickable.
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		if(mXListView != null)
			mXListView.addFooterView(imageView);
	}
	public void showLoadingView(){
		if(mLoadingView != null)
			mLoadingView.setVisibility(View.VISIBLE);
	}
	public void dissLoadingView(){
		// Hides the loading view only when it is visible, using GONE so it stops taking space.
		if(mLoadingView != null && mLoadingView.getVisibility() == View.VISIBLE)
			mLoadingView.setVisibility(View.GONE);
	}
	public abstract void initView();
	@Override
	public void onRefresh() {
		mXListView.setRefreshTime(Util.getRefreshTime(getActivity()));
	}
	@Override
	public void onLoadMore() {
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
	}
}
