/*
 * Lets the user create a topic from a title and a description, with live character counters and an
 * optional title prefilled from a search keyword. Pressing the right header text checks both
 * fields, shows a popup while TopicManager sends them URL-encoded with the token, and closes on
 * success or shows a failure toast so the user can retry. On first use it shows a one-time guide
 * dialog tracked in default shared preferences.
 */
package com.yy.caishe.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.yy.caishe.R;
import com.yy.caishe.framework.ui.BaseActivity;
import com.yy.caishe.framework.ui.BaseDialog;
import com.yy.caishe.framework.ui.BaseTextWatcher;
import com.yy.caishe.framework.view.widget.MyPopupWindow;
import com.yy.caishe.logic.TopicManager;
import com.yy.caishe.utils.StringUtil;

import java.net.URLEncoder;

/**
 * 创建新话题
 * 
 */
public class CreateTopicActivity extends BaseActivity implements
		View.OnClickListener {

	/** 输入标题 **/
	private EditText titleEdt;
	/** 输入说明 **/
	private EditText descEdt;

	/** 标题字数统计 **/
	private TextView titleCountText;
	/** 说明字数统计 **/
	private TextView contentCountText;

	/**
	 * Shown before the create request starts and dismissed first thing in its callback, whatever
	 * the result.
	 */
	private MyPopupWindow mPopup;

	/**
	 * Assigned in initView, which onCreate runs before guide, so guide can read it.
	 */
	private SharedPreferences mPreferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_tipic);
		// Order matters: findView must bind the edit texts before initView attaches watchers to
		// them.
		findView();
		initView();
		guide();
	}

	/**
	 * 指引弹框
	 */
	private void guide() {
		// Defaults to true, so the guide dialog appears when the flag has never been written.
		boolean frist = mPreferences.getBoolean("APP_FRIST_CREATE_TOPIC", true);
		if (frist) {
			new BaseDialog.Builder(this) //
					.setMessage(R.string.first_create_topic) //
					.setIcon(R.drawable.doll_app_frist_create_topic)//
					.setNegativeButton(R.string.i_will, null)//
					.show();
			// Cleared right after showing, so the guide appears only once no matter how the dialog
			// is closed; commit writes synchronously.
			mPreferences.edit().putBoolean("APP_FRIST_CREATE_TOPIC", false).commit();
		}
	}

	/**
	 * init view
	 * 
	 * @Method void findView
	 */
	private void findView() {
		mPopup = new MyPopupWindow(this);
		titleEdt = (EditText) findViewById(R.id.title_edit);
		descEdt = (EditText) findViewById(R.id.content_edit);

		titleCountText = (TextView) findViewById(R.id.title_count_text);
		contentCountText = (TextView) findViewById(R.id.content_count_text);

		TextView leftText = (TextView) findViewById(R.id.left_text);
		leftText.setVisibility(View.VISIBLE);
		leftText.setOnClickListener(this);
		leftText.setText(R.string.create_topic);

		TextView rightText = (TextView) findViewById(R.id.right_text);
		rightText.setText(R.string.create);
		rightText.setVisibility(View.VISIBLE);
		rightText.setOnClickListener(this);

		// Hides the centre title because the left text already carries the screen title.
		findViewById(R.id.title_text).setVisibility(View.GONE);
	}

	/**
	 * init Data
	 * @Method void initView
	 */
	private void initView() {
		mPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		titleEdt.addTextChangedListener(new BaseTextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				super.afterTextChanged(s);
				// Shows the current length against 18, e.g. 5 typed characters display "5/18"; the
				// limit is not enforced here.
				titleCountText.setText(s.length() + "/18");
			}
		});

		descEdt.addTextChangedListener(new BaseTextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				super.afterTextChanged(s);
				// Same counter for the description against 120, e.g. "37/120".
				contentCountText.setText(s.length() + "/120");
			}
		});
		
		//如果创建的时候，已经搜索了一个关键字，则把该关键字赋值给创建的话题名称
		String key = getIntent().getStringExtra("com.yy.like@object");
		// The watcher is already attached, so setting the keyword also updates the title counter.
		if (!StringUtil.isNullOrEmpty(key)) {
			titleEdt.setText(key);
		}
	}

	/**
	 * 创建话题
	 * @Method void createTopic
	 */
	private void createTopic() {
		String title = titleEdt.getText().toString();
		String desc = descEdt.getText().toString();

		// Title is checked before description, so at most one empty-field toast is shown per tap.
		if (StringUtil.isNullOrEmpty(title)) {
			Toast.makeText(this, R.string.create_topic_title_empty,
					Toast.LENGTH_LONG).show();
		} else if (StringUtil.isNullOrEmpty(desc)) {
			Toast.makeText(this, R.string.create_topic_desc_empty,
					Toast.LENGTH_LONG).show();
		} else {
			mPopup.show(findViewById(R.id.root), null);
			try {
				// The token comes from BaseActivity; title and description are encoded as UTF-8 so
				// they survive as query values.
				TopicManager.getInstance().addTopic(super.getTokenId(),
						URLEncoder.encode(title, "UTF-8"),
						URLEncoder.encode(desc,"UTF-8"),
						new TopicManager.TopicListener<Boolean>() {
							@Override
							public void onTopicListener(Boolean t, int loadType) {
								mPopup.dismiss();
								if (t) {
									Toast.makeText(CreateTopicActivity.this,
											R.string.create_topic_success,
											Toast.LENGTH_LONG).show();
									// Closes only on success; on failure the typed text stays for
									// another attempt.
									finish();
								} else {
									Toast.makeText(CreateTopicActivity.this,
											R.string.create_topic_failed,
											Toast.LENGTH_LONG).show();
								}
							}
						});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_text:
			finish();
			break;
		case R.id.right_text:
			createTopic();
			break;
		default:
			break;
		}
	}

}
