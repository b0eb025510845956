/*
 * Shows a three-tab header above the list that BaseXListViewFragment manages, and leaves it to
 * subclasses to load content for the chosen tab. onCreateView inflates the layout, runs the base
 * init, then wires the tabs. A single listener maps each tab's view id to an index from 0 to 2.
 * selectTab passes that index to the abstract onTabChanged and then moves the highlight.
 */
package com.yy.caishe.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yy.caishe.R;
import com.yy.caishe.framework.ui.BaseXListViewFragment;

public abstract class BasePersonalXListViewFragment extends BaseXListViewFragment {
	
	public TextView mAllText;
	public TextView mImageText;
	public TextView mVoteText;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// initView looks up the tab views inside mContentView, so the layout must be inflated and
		// stored before it runs.
		mContentView = inflater.inflate(R.layout.fragment_personalinfo_xlistview, null);
		super.init();
		initView();
		return mContentView;
	}
	
	@Override
	public void initView(){
		mAllText = (TextView) mContentView.findViewById(R.id.all_text);
		mImageText = (TextView) mContentView.findViewById(R.id.image_text);
		mVoteText = (TextView) mContentView.findViewById(R.id.vote_text);
		
		OnTabClickListener listener = new OnTabClickListener();
		mAllText.setOnClickListener(listener);
		mImageText.setOnClickListener(listener);
		mVoteText.setOnClickListener(listener);
		
		// Only the highlight is set here; onTabChanged is not called for the default tab, so a
		// subclass must load index 0 content itself.
		mAllText.setSelected(true);
	}
	
	class OnTabClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
			case R.id.all_text:
				selectTab(0);
				break;
			case R.id.image_text:
				selectTab(1);
				break;
			case R.id.vote_text:
				selectTab(2);
				break;

			default:
				break;
			}
		}
		
	}
	
	/**
	 * onTabChanged runs before the highlight moves, so the subclass still sees the old selection.
	 * An index outside 0 to 2 still reaches onTabChanged but leaves all three highlights
	 * unchanged.
	 */
	public void selectTab(int selectIndex){
		onTabChanged(selectIndex);
		switch (selectIndex) {
		case 0:
			mAllText.setSelected(true);
			mImageText.setSelected(false);
			mVoteText.setSelected(false);
			break;
		case 1:
			mAllText.setSelected(false);
			mImageText.setSelected(true);
			mVoteText.setSelected(false);
			break;
		case 2:
			mAllText.setSelected(false);
			mImageText.setSelected(false);
			mVoteText.setSelected(true);
			break;

		default:
			break;
		}
	}
	
	public abstract void onTabChanged(int currentIndex);
}
