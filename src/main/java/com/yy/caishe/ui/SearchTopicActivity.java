/*
 * Runs a topic keyword search whose one button both searches and closes, depending on its current
 * label. Typing sets the label to "search" and clearing the field sets it back to "cancel".
 * Tapping "search" runs requestData, which shows a "create topic" header built from the keyword
 * and asks TopicManager for matches. The callback replaces mTopicItems in place and refreshes the
 * adapter. Tapping a result opens TopicDetailActivity, and the create icon opens
 * CreateTopicActivity with the keyword for logged-in users.
 */
package com.yy.caishe.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.yy.caishe.R;
import com.yy.caishe.common.Report;
import com.yy.caishe.framework.ui.BaseActivity;
import com.yy.caishe.framework.ui.BaseTextWatcher;
import com.yy.caishe.framework.view.xlistview.XListView;
import com.yy.caishe.logic.TopicManager;
import com.yy.caishe.logic.adapter.FocusAdapter;
import com.yy.caishe.logic.model.Topic;
import com.yy.caishe.logic.model.TopicList;
import com.yy.caishe.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class SearchTopicActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener{
	private TextView searchText;
	private EditText keywordEdit;
	private ImageView createIv;
	private TextView createTipsText;
	
	private XListView mXListView;
	private FocusAdapter mAdapter;
	private View mHeadView;
	
	/**
	 * The same list object is handed to FocusAdapter, so results must be changed in place
	 * (clear/addAll) and then announced with notifyDataSetChanged; assigning a new list would
	 * leave the adapter showing the old one.
	 */
	private List<Topic> mTopicItems = new ArrayList<Topic>();
	
	private SharedPreferences mPreferences;
    private final String PREFERENCE_NAME = "topic_updata";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_topic);
		findView();
		initView();
	}
	
	private void findView() {
		searchText = (TextView) findViewById(R.id.search_btn);
		keywordEdit = (EditText) findViewById(R.id.keyword_text);
		mXListView = (XListView) findViewById(R.id.xListView);
		// Pull-to-refresh and load-more are both off, so rows only change through an explicit
		// search.
		mXListView.setPullLoadEnable(false);
		mXListView.setPullRefreshEnable(false);
		mXListView.setOnItemClickListener(this);
		
		mHeadView = findViewById(R.id.search_head);
		createIv = (ImageView) findViewById(R.id.create_iv);
		createTipsText = (TextView) findViewById(R.id.create_tip_text);
	}
	
	private void initView() {
		mPreferences = getSharedPreferences(PREFERENCE_NAME, MODE_PRIVATE);
		searchText.setOnClickListener(this);
		createIv.setOnClickListener(this);
		keywordEdit.addTextChangedListener(new BaseTextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				// An empty field hides the create header and relabels the button "cancel", so the
				// next tap closes the screen instead of searching.
				if(StringUtil.isNullOrEmpty(s.toString())){
					mHeadView.setVisibility(View.GONE);
					searchText.setText(R.string.cancel);
				}else{
					searchText.setText(R.string.search);
				}
			}
		});
		mAdapter = new FocusAdapter(this, mTopicItems, mPreferences);
		mXListView.setAdapter(mAdapter);
	}
	
	private void requestData(){
		String key = keywordEdit.getText().toString();
		// An empty keyword sends no request and leaves the header and list untouched.
		if(!StringUtil.isNullOrEmpty(key)){
			createTipsText.setText(String.format(getResources().getString(R.string.search_create_tips), key));
			mHeadView.setVisibility(View.VISIBLE);
			TopicManager.getInstance().requestSearchTopic(key, new TopicManager.TopicListener<TopicList>() {
				@Override
				public void onTopicListener(TopicList t, int code) {
					// Only code 1 replaces the rows; on any other code the previous results stay,
					// but the label still returns to "cancel".
					if(code == 1){
						mTopicItems.clear();
						mTopicItems.addAll(t.getList());
					}
					searchText.setText(R.string.cancel);
					mAdapter.notifyDataSetChanged();
				}
			});
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		reportPath4ChakanTopic();
		// Converts the list position into an adapter index by removing header rows; with one
		// header, a tap on it gives 0 - 1 = -1, which the check below skips.
		position = position - mXListView.getHeaderViewsCount();
		if (position != -1) {
			Intent intent = new Intent(this, TopicDetailActivity.class);
			intent.putExtra("com.yy.like@object", (Topic)mAdapter.getItem(position));
			startActivity(intent);
		}
	}
	
	private void reportPath4ChakanTopic(){
		// Records index 3 of the Report tab tables as the source of the topic view before the
		// detail screen opens.
		Report.topicFromId =  Report.foundTabEn[3];
		Report.topicFromDe =  Report.foundTabCn[3];
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_btn:
			// The button's action is chosen by comparing its visible label with the "search"
			// string, so the label doubles as the screen's mode flag.
			if(searchText.getText().toString().equals(getResources().getString(R.string.search))){
				requestData();
			}else{
				finish();
			}
			break;
		case R.id.create_iv:
			// Without a login, the tap on the create icon does nothing.
			if(isLogin()){
				Intent intent = new Intent(this, CreateTopicActivity.class);
				intent.putExtra("com.yy.like@object", keywordEdit.getText().toString());
				startActivity(intent);
			}
			break;
		case R.id.left_text:
			finish();
			break;
		default:
			break;
		}
	}
}
