/*
 * Shows a one-to-one chat with the user carried in the launching Intent's IMSession, listing that
 * user's stored messages from a content provider and sending new ones through IMManager. onCreate
 * and onNewIntent both rebuild the screen by calling findView and then initView. initView reads
 * the session, publishes its user id in Const.mCurrentChatUserId, registers a ContentObserver that
 * refreshes the adapter, queries the user's rows into a BaseMsgCursorWrapper and asks the SDK for
 * the peer's state. That state comes back through onRefreshed, which rewrites the title, while a
 * popup menu from the right title button routes blacklist, clear, delete and cancel taps into
 * onClick. finish and onDestroy undo the shared state by clearing the current chat id and removing
 * the observer and refresh listener.
 */
package com.yy.caishe.ui;

import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.duowan.mobile.netroid.image.NetworkImageView;
import com.yy.caishe.LikeAPP;
import com.yy.caishe.R;
import com.yy.caishe.common.Const;
import com.yy.caishe.common.RefreshEventManager;
import com.yy.caishe.common.Report;
import com.yy.caishe.common.db.URIField;
import com.yy.caishe.common.log.Logger;
import com.yy.caishe.framework.ui.BaseActivity;
import com.yy.caishe.framework.ui.BaseDialog;
import com.yy.caishe.framework.view.widget.GlobalTipsTextView;
import com.yy.caishe.framework.view.xlistview.XListView;
import com.yy.caishe.logic.BaseMsgCursorWrapper;
import com.yy.caishe.logic.IMManager;
import com.yy.caishe.logic.adapter.IMMessageAdapter;
import com.yy.caishe.logic.model.IMMessage;
import com.yy.caishe.logic.model.IMSession;
import com.yy.caishe.logic.netroid.Netroid;
import com.yy.caishe.utils.StringUtil;
import com.yy.caishe.utils.Util;
import com.yy.sdk.YYMobileClient;
import com.yy.sdk.YYMobileSDK;
import com.yy.sdk.outlet.Group;

import java.util.List;

/**
 * Acts as the click listener for every button and popup item, the RefreshEventManager listener and
 * the XListView listener; all of its LikeAPP.ISdkListener callbacks are empty.
 */
public class IMChatActivity extends BaseActivity implements
        View.OnClickListener, LikeAPP.ISdkListener, RefreshEventManager.RefreshEventListener,
        XListView.IXListViewListener {
    private static final String TAG = "IMChatActivity";
    private TextView titleText;
    private TextView leftText;
    private TextView rightText;
    private XListView mXListView;
    private TextView sendBtn;
    private EditText msgEdit;
    private IMMessageAdapter mAdapter;
    private PopupWindow mPopupWindow;
    private YYMobileClient mMobileSdk;
    private View topicLayout;
    private NetworkImageView topicIv;
    private TextView topicText;
    private IMSession mSession;
    private ImageView closeTopicIv;
    private ContentObserver mContentObserver;
    private ContentResolver mContentResolver;
    private BaseMsgCursorWrapper mCursorWrapper;
    private GlobalTipsTextView mGlobalTipsTextView;
    private SharedPreferences mPreferences;
    /**
     * handleMessage does nothing: the handler only gives the ContentObserver a looper, so onChange
     * runs on the thread that built the activity instead of a binder thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        }
    };

    /**
     * findView has to run before initView, because initView writes into the views it looks up.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_main);
        findView();
        initView();
        Report.siliao(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // The layout is inflated again and setIntent runs before initView, so getIntent there
        // returns the new Intent and the new session replaces the old one.
        setContentView(R.layout.activity_chat_main);
        setIntent(intent);
        findView();
        initView();
        super.onNewIntent(intent);
    }

    /**
     * Only looks up views and wires the title and close buttons; the send button gets its listener
     * later, in initView, and only when a session exists.
     */
    @SuppressWarnings("deprecation")
    private void findView() {
        mXListView = (XListView) findViewById(R.id.msg_listView);
        mXListView.setHeaderHintTextColor(getResources().getColor(R.color.rgb_999999));
        mGlobalTipsTextView = (GlobalTipsTextView) findViewById(R.id.global_tips_text);
        sendBtn = (TextView) findViewById(R.id.send_btn);
        msgEdit = (EditText) findViewById(R.id.msg_et);
        titleText = (TextView) findViewById(R.id.title_text);
        leftText = (TextView) findViewById(R.id.left_text);
        leftText.setVisibility(View.VISIBLE);
        leftText.setOnClickListener(this);
        rightText = (TextView) findViewById(R.id.right_text);
        rightText.setVisibility(View.VISIBLE);
        rightText.setOnClickListener(this);
        topicLayout = findViewById(R.id.topic_layout);
        topicIv = (NetworkImageView) findViewById(R.id.topic_iv);
        topicText = (TextView) findViewById(R.id.topic_text);
        closeTopicIv = (ImageView) findViewById(R.id.close_iv);
        closeTopicIv.setOnClickListener(this);
        // setCompoundDrawables draws with the drawable's current bounds, so without setBounds the
        // icon would have zero size and not show.
        Drawable drawable = getResources().getDrawable(R.drawable.ic_chat_more);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                drawable.getMinimumHeight());
        rightText.setCompoundDrawables(drawable, null, null, null);
    }

    /**
     * Reads the session from the Intent, and everything after the null check depends on it; with
     * no session the activity only finishes, leaving mAdapter and mContentResolver null.
     */
    private void initView() {
        mMobileSdk = LikeAPP.getInstance().mMobileSdk;
        mSession = (IMSession) getIntent().getParcelableExtra(
                "com.yy.like@object");
        if (mSession == null) {
            finish();
        } else {
            if (mSession.getArticle() != null) {
                topicLayout.setVisibility(View.VISIBLE);
                topicText.setText(mSession.getArticle().getContent());
                Netroid.displayImage(mSession.getArticle().getImageUrl(),
                        topicIv, R.drawable.default_img,
                        R.drawable.default_img);
            } else {
                topicLayout.setVisibility(View.GONE);
            }

            // Static value shared with other code; finish resets it to an empty string.
            Const.mCurrentChatUserId = mSession.getUserId();
            mPreferences = PreferenceManager.getDefaultSharedPreferences(this);
            IMManager.getInstance(this).checkSessionUser(mSession.getUserId());
            titleText.setText(mSession.getNickName());
            mContentResolver = getContentResolver();
            // On a repeated call from onNewIntent, the previous observer is removed first so one
            // activity never keeps two observers alive.
            if (mContentObserver != null) {
                mContentResolver.unregisterContentObserver(mContentObserver);
            }
            // mAdapter is assigned further down this method, but onChange is posted through
            // mHandler on the same thread that is running initView, so it cannot run before the
            // adapter exists.
            mContentObserver = new ContentObserver(mHandler) {
                public void onChange(boolean selfChange) {
                    mAdapter.refreshMsg();
                };
            };
            // true means changes to any URI below IMMESSAGE_URI also trigger onChange.
            mContentResolver.registerContentObserver(
                    URIField.IMMESSAGE_URI, true, mContentObserver);
            sendBtn.setOnClickListener(this);
            mXListView.setPullLoadEnable(false);
            mXListView.setXListViewListener(this);
            // Selects only this user's rows; the null sort order leaves the row order to the
            // provider.
            Cursor cursor = mContentResolver.query(
                    URIField.IMMESSAGE_URI, null,
                    "userId= ?", new String[] {
                            mSession.getUserId()
                    }, null);
            mCursorWrapper = new BaseMsgCursorWrapper(cursor) {
                @Override
                public IMMessage parseMsgModel() {
                    return null;
                }

            };
            mAdapter = new IMMessageAdapter(this, mCursorWrapper, true,
                    mSession);
            mXListView.setAdapter(mAdapter);
            // Jumps to the last position so the newest message is shown when the screen opens.
            mXListView.setSelection(mXListView.getCount() - 1);
            // The reply is not returned here; it arrives later as a QUERY_USERSTATE event in
            // onRefreshed.
            mMobileSdk.queryUserState(mSession.getUserId());
            RefreshEventManager.addRefreshListener(this);

        }
    }

    /**
     * Shows the first-chat dialog at most once: the flag defaults to true, and right after the
     * dialog is shown it is written back as false with a synchronous commit, so later calls skip
     * it.
     */
    private void guide() {
        boolean frist = mPreferences.getBoolean("APP_FRIST_CHAT", true);
        if (frist) {
            BaseDialog.Builder builder = new BaseDialog.Builder(this);
            builder.setMessage(R.string.app_frist_chat)
                    .setIcon(R.drawable.doll_app_frist_chat)
                    .setNegativeButton(R.string.get_out, null)
                    .show();
            mPreferences.edit()
                    .putBoolean("APP_FRIST_CHAT", false)
                    .commit();
        }
    }

    /**
     * The popup is built once on first use and reused after that; every item sends its click to
     * this activity's onClick.
     */
    public void showMoreTab() {
        if (mPopupWindow == null) {
            View contentView = LayoutInflater.from(this).inflate(
                    R.layout.activity_im_chat_menu, null);
            contentView.findViewById(R.id.hate_text).setOnClickListener(this);
            contentView.findViewById(R.id.delete_all_messgae_text);
            contentView.findViewById(R.id.delete_all_messgae_text)
                    .setOnClickListener(this);
            contentView.findViewById(R.id.delete_text)
                    .setOnClickListener(this);
            contentView.findViewById(R.id.cancel_text).setOnClickListener(this);
            // The popup fills the screen and takes focus; its content view catches taps that no
            // menu item handles.
            mPopupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, true);
            mPopupWindow.setFocusable(true);
            mPopupWindow.setTouchable(true);
            // A background drawable is set so that outside touches and the back key can dismiss
            // the popup; setOutsideTouchable alone does not do this.
            mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
            mPopupWindow.setOutsideTouchable(true);
            // A tap on any part of the full-screen content that no menu item consumes closes the
            // menu.
            contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPopupWindow.dismiss();

                }
            });
        }
        // The soft keyboard is hidden first so it does not cover the menu anchored to the bottom
        // of the window.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(msgEdit.getWindowToken(), 0);
        mPopupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM,
                0, 0);
    }

    public void dismissMoreTab() {
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
        }
    }

    /**
     * A pull-down raises the wrapper's count by 18 rows, so a wrapper showing 20 messages then
     * shows 38; notifyDataSetChanged redraws the list with the larger count.
     */
    public void onRefresh() {
        mXListView.stopRefresh();
        // pulling down reveals 18 more older messages
        int curMsgCount = mCursorWrapper.getCount()
                + 18;
        mCursorWrapper.setCount(curMsgCount);
        mAdapter.notifyDataSetChanged();
        mXListView.stopLoadMore();
        mXListView.setRefreshTime(Util.getRefreshTime(this));
    }

    /**
     * Left empty because initView disables pull-to-load at the bottom of the list.
     */
    public void onLoadMore() {
    }

    /**
     * Sends only while the SDK reports started; otherwise it shows a connection error in the tips
     * view. Null or empty input is ignored without any message.
     */
    private void sendMessage() {
        try {
            if (mMobileSdk.isStarted()) {
                Report.fasong(this);
                String userId = mSession.getUserId();
                String content = msgEdit.getText().toString();
                if (!StringUtil.isNullOrEmpty(content)) {
                    // The session's article, if any, travels with this message; it is cleared
                    // right after, so later messages carry no article.
                    IMManager.getInstance(this).sendMessage(userId,
                            mSession.getArticle(), content, mContentResolver);
                    msgEdit.setText("");
                    mSession.setArticle(null);
                    if (topicLayout.getVisibility() == View.VISIBLE) {
                        topicLayout.setVisibility(View.GONE);
                    }
                    // The sent row reaches the list through the content observer's refresh; this
                    // line only scrolls to the end.
                    mXListView.setSelection(mXListView.getCount() - 1);
                }
            } else {
                mGlobalTipsTextView.showError(R.string.chat_connect_failed);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.d(TAG, "SEND MESSAGE FAILED..");
        }
    }

    /**
     * Handles taps for both the screen's own buttons and the popup menu items, which all resolve
     * by view id.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_iv: {
                // Closing the banner also drops the article from the session, so the next send
                // goes out without it.
                topicLayout.setVisibility(View.GONE);
                mSession.setArticle(null);
                break;
            }
            case R.id.send_btn: {
                sendMessage();
                break;
            }
            case R.id.hate_text: {
                // The blacklist request runs only after the positive button is pressed; the result
                // code is ignored and only the Boolean picks the toast.
                BaseDialog.Builder builder = new BaseDialog.Builder(this);
                builder.setMessage(R.string.app_hate_him_tips)
                        .setIcon(R.drawable.doll_app_hate_him)
                        .setPositiveButton(R.string.yes_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                IMManager.getInstance(IMChatActivity.this)
                                        .addBlackList(getTokenId(),
                                                mSession.getUserId(),
                                                new IMManager.IMListener<Boolean>() {
                                                    @Override
                                                    public void onIMListener(Boolean t,
                                                            int code) {
                                                        if (t) {
                                                            Toast.makeText(
                                                                    IMChatActivity.this,
                                                                    R.string.add_black_list_success,
                                                                    Toast.LENGTH_LONG)
                                                                    .show();
                                                        } else {
                                                            Toast.makeText(
                                                                    IMChatActivity.this,
                                                                    R.string.add_black_list_failed,
                                                                    Toast.LENGTH_LONG)
                                                                    .show();
                                                        }
                                                    }
                                                });
                            }
                        })
                        .setNegativeButton(R.string.shouhua, null)
                        .show();
                // The menu closes right away while the confirmation dialog stays open.
                dismissMoreTab();
                break;
            }
            case R.id.delete_all_messgae_text: {
                // Removes all stored messages with this user through IMManager; the menu closes
                // without any confirmation.
                IMManager.getInstance(this).deleteIMMessageByUserId(
                        mSession.getUserId());
                dismissMoreTab();
                break;
            }
            case R.id.delete_text: {
                // The remote delete is sent only when the user is logged in and the session has a
                // user id. The activity finishes at once without waiting: the callback later
                // deletes the local session on success or shows a toast on failure.
                if (isLogin() && !StringUtil.isNullOrEmpty(mSession.getUserId())) {
                    IMManager.getInstance(IMChatActivity.this)
                            .requestRentContactsDelete(getTokenId(),
                                    mSession.getUserId(),
                                    new IMManager.IMListener<Boolean>() {
                                        @Override
                                        public void onIMListener(Boolean t,
                                                int code) {
                                            if (t) {
                                                IMManager.getInstance(IMChatActivity.this)
                                                        .deleteIMSessionByUserId(mSession.getUserId());
                                            } else {
                                                Toast.makeText(
                                                        IMChatActivity.this,
                                                        R.string.delete_he_failed,
                                                        Toast.LENGTH_LONG)
                                                        .show();
                                            }
                                        }
                                    });
                }
                dismissMoreTab();
                finish();
                break;
            }
            case R.id.cancel_text: {
                dismissMoreTab();
                break;
            }
            case R.id.left_text: {
                finish();
                break;
            }
            case R.id.right_text: {
                showMoreTab();
                break;
            }
            default:
                break;
        }
    }

    /**
     * mContentResolver is set only when initView found a session, so the null check skips
     * unregistering when nothing was registered.
     */
    public void onDestroy() {
        super.onDestroy();
        if (mContentResolver != null) {
            mContentResolver.unregisterContentObserver(mContentObserver);
        }
        RefreshEventManager.removeRefreshListener(this);
    }

    /**
     * Every SDK callback below is left empty; this screen learns about connection problems only by
     * checking isStarted in sendMessage.
     */
    @Override
    public void onSdkStarted() {

    }

    @Override
    public void onSdkReconnecting() {

    }

    @Override
    public void onSdkFail(YYMobileSDK.ClientError error) {

    }

    @Override
    public void onSdkTransmitMessageRes(int msgid, YYMobileSDK.TrasmitMessageRes res) {

    }

    @Override
    public void onSdkRecvTransmitMessage(String from, String message) {

    }

    @Override
    public void onCreateGroupResult(Group group, boolean res) {

    }

    @Override
    public void onFetchAllGroupInfoRes(List<Group> groups, boolean res) {

    }

    /**
     * For QUERY_USERSTATE the payload is cast to YYMobileSDK.UserState. Accessible and offline
     * states put the nickname into the matching format string; other states and a null payload
     * leave the title as it is.
     */
    @Override
    public void onRefreshed(RefreshEventManager.RefreshType refreshType, Object object) {
        switch (refreshType) {
            case QUERY_USERSTATE: {
                if (object != null) {
                    YYMobileSDK.UserState userState = (YYMobileSDK.UserState) object;
                    if (userState == YYMobileSDK.UserState.USER_ACCESSIBLE) {
                        titleText.setText(String.format(
                                getResources().getString(R.string.online),
                                mSession.getNickName()));
                    } else if (userState == YYMobileSDK.UserState.USER_OFFLINE) {
                        titleText.setText(String.format(
                                getResources().getString(R.string.offline),
                                mSession.getNickName()));
                    }
                }
                break;
            }
            default:
                break;
        }

    }

    /**
     * Every exit that goes through finish clears the shared current chat id, including the early
     * finish when no session was passed.
     */
    @Override
    public void finish() {
        super.finish();
        Const.mCurrentChatUserId = "";
    }
}
