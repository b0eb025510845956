/*
 * Shows a paged list of topic comments from TopicManager, with pull-to-refresh, load-more and a
 * prefetch when selection nears the end all going through requestData. The callback fills
 * mCommentList, which the adapter also holds, and then notifies the adapter. Page 1 replaces the
 * list and later pages append to it. mCurrentPage changes only when a request succeeds. initView
 * sends the first request while the loading view is shown, and the callback hides it.
 */
package com.yy.caishe.ui.fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.yy.caishe.R;
import com.yy.caishe.framework.ui.BaseDialog;
import com.yy.caishe.framework.ui.BaseFragment;
import com.yy.caishe.framework.view.widget.GlobalTipsTextView;
import com.yy.caishe.framework.view.xlistview.LoadingView;
import com.yy.caishe.framework.view.xlistview.XListView;
import com.yy.caishe.logic.TopicManager;
import com.yy.caishe.logic.adapter.XiaGuangAdapter;
import com.yy.caishe.logic.model.TopicComment;
import com.yy.caishe.logic.model.TopicCommentList;
import com.yy.caishe.utils.Util;

import java.util.ArrayList;

public class ExploreFragment extends BaseFragment implements XListView.IXListViewListener{

	private View mContentView;
	private XListView mGrallery;
	private XiaGuangAdapter mAdapter;
	private ArrayList<TopicComment> mCommentList = new ArrayList<TopicComment>();
	/**
	 * Holds the last page that loaded successfully, because only the success branch sets it. After
	 * a failed load-more, the next attempt asks for the same page again.
	 */
	private int mCurrentPage = 1;
	private SharedPreferences mPreferences;
	private GlobalTipsTextView globalTipsText;
	private LoadingView mLoadingView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		mContentView = inflater.inflate(R.layout.fragment_explore, null);
		findView();
		initView();
		return mContentView;
	}
	
	private void findView(){
		mGrallery = (XListView) mContentView.findViewById(R.id.grallery);
		mGrallery.setXListViewListener(this);
		mGrallery.setAutoLoadEnable(true);
		globalTipsText = (GlobalTipsTextView) mContentView.findViewById(R.id.global_tips_text);
		mLoadingView = (LoadingView) mContentView.findViewById(R.id.loading_view);
		
		TextView title_text = (TextView) mContentView.findViewById(R.id.title_text);
		title_text.setText(R.string.tab_xiaguan);
	}
	
	public void showLoadingView(){
		if(mLoadingView != null){
			mLoadingView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Does nothing when the view is absent or already hidden, so the callback can call it on every
	 * response.
	 */
	public void dissLoadingView(){
		if(mLoadingView != null && mLoadingView.getVisibility() == View.VISIBLE){
			mLoadingView.setVisibility(View.GONE);
		}
	}
	
	private void initView(){
	    showLoadingView();
	    requestData(1);
	    
	    // mPreferences is only assigned here; guide reads it, so guide must not run before
	    // initView.
	    mPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
		mAdapter = new XiaGuangAdapter(getActivity(), mCommentList);
		mAdapter.setShowFloor(false);
		mGrallery.setAdapter(mAdapter);
		
		mGrallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Prefetches when the selected row is the last one. For example, with 10 items,
				// position 9 is greater than 8 and asks for mCurrentPage + 1, while position 8
				// does not.
				if(position > mAdapter.getCount() - 2){
					requestData(mCurrentPage + 1);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
	}
	
	public void requestData(final int page){
		TopicManager.getInstance().requetTopicXiaGuangList(getTokenId(), page, new TopicManager.TopicListener<TopicCommentList>() {

			@Override
			public void onTopicListener(TopicCommentList t, int code) {
				dissLoadingView();
				// Code 1 is the success path. Any other code shows an error and leaves the list
				// and mCurrentPage unchanged.
				if(code == 1){
					if(page == 1){
						mCommentList.clear();
					}
					
					// This runs even when the page comes back empty. If page 3 is empty,
					// mCurrentPage becomes 3 and the next load-more asks for page 4.
					mCurrentPage = page;
					
					if(t.getList().size()==0){
						globalTipsText.showTips(R.string.global_tpis_refresh);
					}
					mCommentList.addAll(t.getList());
					mAdapter.notifyDataSetChanged();
					mGrallery.stopRefreshDelayed();
				}else {
					globalTipsText.showError(R.string.request_failed);
					// Failure stops the refresh at once, while success uses the delayed stop.
					// stopLoadMore below runs on both paths, so the footer always resets.
					mGrallery.stopRefresh();
				}
				mGrallery.stopLoadMore();
			}
		});
	}
	
	private void guide(){
		// The flag defaults to true, so the dialog shows until the first display writes false.
		boolean frist = mPreferences.getBoolean("APP_FRIST_XIAGUANG", true);
		if(frist){
			new BaseDialog.Builder(getActivity()).setMessage(R.string.app_frist_xiaguan).setIcon(R.drawable.doll_app_frist_xiaguang).
			setNegativeButton(R.string.get_out, null).show();
			mPreferences.edit().putBoolean("APP_FRIST_XIAGUANG", false).commit();
		}
	}

	@Override
	public String getTokenId() {
		return mApplication.mUser.getTokenId();
	}

	@Override
	public void onRefresh() {
		mGrallery.setRefreshTime(Util.getRefreshTime(getActivity()));
		// Requesting page 1 makes the callback clear the old items before adding the new ones.
		requestData(1);
	}

	@Override
	public void onLoadMore() {
		requestData(mCurrentPage + 1);
	}

	public void refreshTab() {
		// Scrolls to the top before triggering the list's own refresh animation.
		mGrallery.setSelection(0);
		mGrallery.autoRefresh();
	}
	
	
}
