/*
 * Shows a profile page for the secretary account from a PersonalInfo passed in the intent, and
 * finishes at once if the extra is absent. The chat button and the started and liked counters are
 * hidden. A fixed introduction replaces the time text, and both avatar views load the same head
 * image. The left title text closes the screen. The click handler still covers chatting, where it
 * refuses the user's own id and otherwise opens IMChatActivity with a session built from the
 * profile.
 */
package com.yy.caishe.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.yy.caishe.LikeAPP;
import com.yy.caishe.R;
import com.yy.caishe.common.Report;
import com.yy.caishe.framework.ui.BaseActivity;
import com.yy.caishe.framework.view.widget.CircleImageView;
import com.yy.caishe.logic.model.AttachUserVO;
import com.yy.caishe.logic.model.IMSession;
import com.yy.caishe.logic.model.PersonalInfo;
import com.yy.caishe.logic.netroid.Netroid;

public class SecretaryInfoActivity extends BaseActivity implements View.OnClickListener{
	
	public TextView mTitleText,mLeftText;
	private CircleImageView avaterIv,avatarPersonalIv;
	private TextView nameText,timeText,startedCountText,likedCountText;
	
	private PersonalInfo mPersonalInfo;
	private AttachUserVO mAttachUserVO;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_secretary_info);
		
		findView();
		initView();
        Report.otherPage(this);
	}
	
	private void findView() {
		avaterIv = (CircleImageView) findViewById(R.id.right_iv);
		mTitleText = (TextView) findViewById(R.id.title_text);
		mLeftText = (TextView) findViewById(R.id.left_text);
		
		avatarPersonalIv = (CircleImageView) findViewById(R.id.avatar);
		nameText = (TextView) findViewById(R.id.name);
		timeText = (TextView) findViewById(R.id.time);
		startedCountText = (TextView) findViewById(R.id.started);
		likedCountText = (TextView) findViewById(R.id.liked);
		findViewById(R.id.chat).setVisibility(View.GONE);
	}
	
	private void initView() {
		// Reads the profile under the shared "com.yy.like@object" extra key, the same key other
		// screens use to pass their objects.
		mPersonalInfo = getIntent().getParcelableExtra("com.yy.like@object");
		if(mPersonalInfo == null){
			finish();
			// The return stops the rest of setup, which would otherwise dereference the missing
			// profile.
			return;
		}
		// Copies the profile's id, name and head image into an AttachUserVO kept on the activity.
		mAttachUserVO = new AttachUserVO();
		mAttachUserVO.setUserId(mPersonalInfo.getUserId());
		mAttachUserVO.setName(mPersonalInfo.getName());
		mAttachUserVO.setHeadImage(mPersonalInfo.getHeadImage());
		
		avaterIv.setOnClickListener(this);
		
		mLeftText.setVisibility(View.VISIBLE);
		mLeftText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		mTitleText.setText(R.string.him_publish);
		reqestPersonalInfo();
	}
	
	private void reqestPersonalInfo() {
		nameText.setText(mPersonalInfo.getName());
		// Both counters are hidden and never filled; the time field shows a fixed introduction
		// instead of a date.
		startedCountText.setVisibility(View.GONE);
		likedCountText.setVisibility(View.GONE);
		timeText.setText("我是彩社官方小秘书，好消息坏消息通通由我来通知哦！");
		// The same head image URL fills the title-bar avatar and the profile avatar, with
		// ic_secretary passed for both drawable arguments.
		Netroid.displayImage(mPersonalInfo.getHeadImage(), avaterIv, R.drawable.ic_secretary, R.drawable.ic_secretary);
		Netroid.displayImage(mPersonalInfo.getHeadImage(), avatarPersonalIv, R.drawable.ic_secretary, R.drawable.ic_secretary);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.right_text:
			finish();
			break;
		case R.id.chat:
			if(mPersonalInfo != null){
				// Compares the logged-in user's id with the profile's id and shows a toast instead
				// of opening a chat with oneself.
				if(LikeAPP.getInstance().mUser.getUserId().equals(mPersonalInfo.getUserId())){
					Toast.makeText(this, R.string.dont_chat_self, Toast.LENGTH_LONG).show();
					return;
				}
				// The chat screen receives an IMSession holding the profile's id, name and head
				// image, which it reads as its intent extra.
				IMSession session = new IMSession();
				session.setUserId(mPersonalInfo.getUserId());
				session.setNickName(mPersonalInfo.getName());
				session.setLeftHeadImg(mPersonalInfo.getHeadImage());
				Intent intent = new Intent(this, IMChatActivity.class);
				intent.putExtra("com.yy.like@object", session);
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}
}
