/*
 * Shows the official secretary's push messages as a list that is paged backwards in time. The
 * field timestamp is the paging cursor. At 0 it marks the first load, which clears the list and
 * records the newest message as an IM session row. Each successful response is sorted, inserted at
 * the top of the list, and moves the cursor to the create time of its first sorted message.
 * Pull-to-refresh and load-more both request from the current cursor, and tapping a message opens
 * a topic or article screen depending on its type.
 */
package com.yy.caishe.ui;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.yy.caishe.LikeAPP;
import com.yy.caishe.R;
import com.yy.caishe.common.db.URIField;
import com.yy.caishe.framework.ui.BaseXListViewActivity;
import com.yy.caishe.logic.IMManager;
import com.yy.caishe.logic.adapter.SecretaryAdapter;
import com.yy.caishe.logic.model.PushMsg;
import com.yy.caishe.logic.model.PushMsgHistory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SecretaryActivity extends BaseXListViewActivity implements View.OnClickListener {
    static String TAG = SecretaryActivity.class.getSimpleName();
    
    private List<PushMsg> mPushMsgs;
    private SecretaryAdapter mAdapter;
    
    /**
     * Stays 0 until the first non-empty page arrives; nothing here resets it, so later requests
     * continue from the last cursor.
     */
    private long timestamp;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    @Override
    public void initView() {
        mXListView.setDivider(null);
        mXListView.setBackgroundColor(getResources().getColor(R.color.rgb_fafafa));
        mTitleText.setText(R.string.secretary);
        mPushMsgs = new ArrayList<PushMsg>();
        mAdapter = new SecretaryAdapter(this, mPushMsgs);
        mXListView.setAdapter(mAdapter);
        mXListView.setPullLoadEnable(false);
        mXListView.setHeaderHintTextColor(getResources().getColor(R.color.rgb_999999));
        
        requestData();
    }
    
    private void requestData() {
        IMManager.getInstance(LikeAPP.getInstance()).requestSecretaryMessages(LikeAPP.getInstance().mUser.getUserId(),
                timestamp, new IMManager.IMListener<PushMsgHistory>() {
                    @Override
                    public void onIMListener(PushMsgHistory t, int code) {
                        if (code == 1) {
                            List<PushMsg> pushMsgs = t.getList();
                            if (timestamp == 0) {
                            	// Only the first load clears the list, and pushMsgs.get(0) is read
                            	// before sorting, so the session row uses the server's first item.
                            	mPushMsgs.clear();
                            	if(pushMsgs.size() > 0){
                            		updataIMSession(pushMsgs.get(0));
                            	}
                            }
                            Collections.sort(pushMsgs);// 排序
                            // Inserting at index 0 places each older page above what is already
                            // shown.
                            mPushMsgs.addAll(0, pushMsgs);
                            mAdapter.notifyDataSetChanged();
                            if (pushMsgs.size() > 0) {
                                PushMsg pushMsg = pushMsgs.get(0);
                                if (timestamp == 0) {
                                    // On the first load, scrolls to the last row of the batch; for
                                    // 5 messages that is selection 4.
                                    mXListView.setSelection((pushMsgs.size() - 1));
                                }
                                // The first element after sorting sets the cursor for the next
                                // request.
                                timestamp = pushMsg.getCreateTime();
                            }
                        }
                        // Both loading indicators are stopped whatever the result code, so a
                        // failed request does not leave a spinner showing.
                        mXListView.stopRefreshDelayed();
                        mXListView.stopLoadMore();
                    }
                });
    }
    
    /**
     * Inserts a row through the content resolver with a fixed userId of 0, the message description
     * as content, and its create time.
     */
    private void updataIMSession(PushMsg pushMsg) {
		ContentValues values = new ContentValues();
		values.put("userId", 0);
		values.put("content", pushMsg.getDescription());
		values.put("timestamp", pushMsg.getCreateTime());
		getApplicationContext().getContentResolver().insert(URIField.IMSESSION_URI, values);
	}
    
    @Override
    public void onRefresh() {
    	super.onRefresh();
    	requestData();
    }
    
    @Override
    public void onLoadMore() {
        requestData();
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            
        }
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Subtracts header rows so the tapped row maps to the matching adapter index.
        PushMsg pushMsg = mAdapter.getItem(position - mXListView.getHeaderViewsCount());
        // Type 1 opens the message's topic and type 2 its article; any other type ignores the tap.
        switch (pushMsg.getMessageType()) {
            case 1:
                Intent intent = new Intent(this, TopicDetailActivity.class);
                intent.putExtra("com.yy.like@object", pushMsg.getTopic());
                startActivity(intent);
                break;
            case 2:
                intent = new Intent(this, IMTopicActivity.class);
                intent.putExtra("com.yy.like@object", pushMsg.getArticle());
                startActivity(intent);
                break;

            default:
                break;
        }
    }
}
