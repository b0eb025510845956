/*
 * Supplies tab views to a ScrollingTabs strip from a list of Tab models, and restyles a tab when
 * the strip reports it selected or unselected. getView builds each tab's view from the list entry
 * at that position. The selection callbacks find the tab again as the container's child at the
 * same position, so list order and child order must match.
 */
package com.yy.caishe.logic.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.yy.caishe.R;
import com.yy.caishe.framework.view.scrollingtabs.ScrollingTabs;
import com.yy.caishe.logic.model.Tab;

import java.util.List;

public class ScrollTabAdapter implements ScrollingTabs.TabAdapter {
	private Context mContext;
	private List<Tab> tabList;

	public ScrollTabAdapter(Context context, List<Tab> tabList) {
		this.mContext = context;
		this.tabList = tabList;
	}

	public ScrollTabAdapter(Context context) {
		this.mContext = context;
	}

	public void setList(List<Tab> Tabs){
		tabList = Tabs;
	}
	
	/**
	 * Empties the list object itself, so a list handed in through the constructor or setList is
	 * also cleared for whoever else holds it.
	 */
	public void clearList(){
		if(tabList != null && !tabList.isEmpty())
			tabList.clear();
	}
	
	@Override
	public View getView(int position) {
		View tabView = LayoutInflater.from(mContext).inflate(R.layout.tab,
				null);
		TextView tv = (TextView) tabView.findViewById(R.id.tv_tabs);
		// A position past the list end yields a tab with no text or tag rather than an exception.
		if(position < tabList.size()){
			Tab tab = tabList.get(position);
			if (tab != null) {
				tv.setTag(tab);
				tv.setText(tab.getName());
			}
		}
		return tabView;
	}

	@Override
	public View getSeparator() {
		return null;
	}

	@Override
	public void onTabSelected(int position, ViewGroup mContainer) {
		View tab = mContainer.getChildAt(position);
		TextView tv = (TextView) tab.findViewById(R.id.tv_tabs);
		ImageView iv = (ImageView) tab.findViewById(R.id.iv_tabs);
		tv.setTextColor(mContext.getResources().getColor(R.color.title_bg));
		iv.setVisibility(View.VISIBLE);
	}

	@Override
	public void onTabUnSelected(int position, ViewGroup mContainer) {
		View tab = mContainer.getChildAt(position);
		TextView tv = (TextView) tab.findViewById(R.id.tv_tabs);
		ImageView iv = (ImageView) tab.findViewById(R.id.iv_tabs);
		tv.setTextColor(Color.BLACK);
		iv.setVisibility(View.INVISIBLE);
	}

}
