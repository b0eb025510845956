/*
 * Hosts three topic pages (focus, recommend, newest) in a ViewPager, with a ScrollingTabs header
 * bound to the same pager, and a search button in the title bar. onPageSelected keeps mSeleteTab
 * equal to the page shown, so refreshTab can pass a repeat tap on to that page's doubleClickTab.
 * The pager opens on index 1, the recommend page.
 */
package com.yy.caishe.ui.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yy.caishe.R;
import com.yy.caishe.common.Report;
import com.yy.caishe.framework.ui.BaseFragment;
import com.yy.caishe.framework.view.scrollingtabs.ScrollingTabs;
import com.yy.caishe.logic.adapter.ScrollTabAdapter;
import com.yy.caishe.logic.adapter.XPagarFragmentAdapter;
import com.yy.caishe.logic.model.Tab;
import com.yy.caishe.ui.SearchTopicActivity;

import java.util.ArrayList;
import java.util.List;

public class FoundFragment extends BaseFragment implements View.OnClickListener, ScrollingTabs.PageSelectedListener{

	private View mConetntView;
	private ViewPager mViewPager;
	private ScrollingTabs mScrollingTabs;
	private XPagarFragmentAdapter mPagarFragmentAdapter;
	/**
	 * Starts at 1 to match setCurrentItem(1) in initView, and afterwards changes only through
	 * onPageSelected.
	 */
	private int mSeleteTab = 1;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mConetntView = inflater.inflate(R.layout.fragment_found, null);
		mViewPager = (ViewPager) mConetntView.findViewById(R.id.viewpager);
		findView();
		initView();
		return mConetntView;
	}
	
	private void findView(){
		TextView right_text = (TextView) mConetntView.findViewById(R.id.right_text);
		Drawable drawable = getResources().getDrawable(R.drawable.icon_search);
		// setCompoundDrawables draws nothing without bounds. The width comes from the minimum
		// width and the height from the intrinsic height.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getIntrinsicHeight());
		right_text.setCompoundDrawables(drawable, null, null, null);
		right_text.setOnClickListener(this);
		right_text.setVisibility(View.VISIBLE);
		TextView title_text = (TextView) mConetntView.findViewById(R.id.title_text);
		title_text.setText(R.string.tab_found);
		
		mScrollingTabs = (ScrollingTabs) mConetntView.findViewById(R.id.stv);
	}
	
	private void initView(){
		mPagarFragmentAdapter = new XPagarFragmentAdapter(getActivity(), getActivity().getSupportFragmentManager(), mViewPager);
		// All three pages receive this same empty Bundle.
		Bundle bundle = new Bundle();
		mPagarFragmentAdapter.addTab(getResources().getString(R.string.focus), FocusFragment.class, bundle);
		mPagarFragmentAdapter.addTab(getResources().getString(R.string.recommend), RecommendFragment.class, bundle);
		mPagarFragmentAdapter.addTab(getResources().getString(R.string.newest), NewestFragment.class, bundle);
		mViewPager.setAdapter(mPagarFragmentAdapter);
		mViewPager.setCurrentItem(1);
		
		mScrollingTabs.setEqualWidth(true);
		mScrollingTabs.setViewPager(this.mViewPager);
		
		// Tab labels are added in the same order as the addTab calls, so index i names the same
		// page in both the header and the pager.
		List<Tab> tabs = new ArrayList<Tab>();
		tabs.add(new Tab(getResources().getString(R.string.focus)));
		tabs.add(new Tab(getResources().getString(R.string.recommend)));
		tabs.add(new Tab(getResources().getString(R.string.newest)));
		ScrollTabAdapter adapter = new ScrollTabAdapter(getActivity(), tabs);
		mScrollingTabs.setTabAdapter(adapter);
		mScrollingTabs.setPageSelectedListener(this);
	}

	/**
	 * The lock is this fragment's monitor and covers only the lookup and dispatch.
	 */
	public synchronized void refreshTab() {
		// The adapter can return null for a page it has not created yet. The instanceof checks
		// also skip a fragment of an unexpected type at that index.
		Fragment fragment = mPagarFragmentAdapter.getFragments(mSeleteTab);
		switch (mSeleteTab) {
		case 0:
			if(fragment != null && fragment instanceof FocusFragment){
				((FocusFragment)fragment).doubleClickTab();
			}
			break;
		case 1:
			if(fragment != null && fragment instanceof RecommendFragment){
				((RecommendFragment)fragment).doubleClickTab();
			}
			break;
		case 2:
			if(fragment != null && fragment instanceof NewestFragment){
				((NewestFragment)fragment).doubleClickTab();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onPageSelected(int position) {
		// Records the shown page for refreshTab; report index 3 is kept for the search button
		// below.
		mSeleteTab = position;
		// 上报点击监测
		Report.subTabWayFoundFragment(getActivity(), position);
	}

	@Override
	public String getTokenId() {
		return mApplication.mUser.getTokenId();
	}
	
	public void changeFragmentPage(int index){
		mViewPager.setCurrentItem(index);
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.right_text:
			startActivity(new Intent(getActivity(), SearchTopicActivity.class));
		//上报点击监测
		Report.subTabWayFoundFragment(getActivity(), 3);
			break;

		default:
			break;
		}
	}
}
