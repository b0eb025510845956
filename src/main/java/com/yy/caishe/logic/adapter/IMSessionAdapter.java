/*
 * Binds the rows of a message-session cursor to swipeable list rows that show a name, the last
 * message, its time, an unread dot and an avatar. The cursor must be a BaseMsgCursorWrapper.
 * newView inflates each row once and caches its widgets in a ViewHolder. bindView fills those
 * widgets and tags the avatar and the delete button with the cursor position. The adapter is the
 * click listener for both: onClick reads the tag, rebuilds an IMSession through getItem, and then
 * either deletes the session or opens a profile screen.
 */
package com.yy.caishe.logic.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.duowan.mobile.netroid.image.NetworkImageView;
import com.yy.caishe.LikeAPP;
import com.yy.caishe.R;
import com.yy.caishe.common.log.Logger;
import com.yy.caishe.framework.view.swipelistview.SwipeListView;
import com.yy.caishe.logic.BaseMsgCursorWrapper;
import com.yy.caishe.logic.IMManager;
import com.yy.caishe.logic.model.IMSession;
import com.yy.caishe.logic.model.PersonalInfo;
import com.yy.caishe.logic.netroid.Netroid;
import com.yy.caishe.ui.PersonalInfoActivity;
import com.yy.caishe.ui.SecretaryInfoActivity;
import com.yy.caishe.utils.DateUtil;
import com.yy.caishe.utils.StringUtil;

import java.util.Date;

public class IMSessionAdapter extends CursorAdapter implements View.OnClickListener {

	private final String TAG = getClass().getSimpleName();

	/**
	 * Holds the value returned by the wrapper's setCount the last time refreshMsg ran.
	 */
	private int mCurMsgCount;

	private Context mContext;

	/**
	 * After a successful remote delete, the opened swipe item of this list is closed.
	 */
	private SwipeListView mListView;

	public IMSessionAdapter(Context context, Cursor c, boolean autoRequery, SwipeListView listView) {
		super(context, c, autoRequery);
		// The cursor passed in must be a non-null BaseMsgCursorWrapper: the next statement casts
		// it and lifts its count cap to Integer.MAX_VALUE before any row is bound.
		mContext = context;
		((BaseMsgCursorWrapper) this.getCursor()).setCount(Integer.MAX_VALUE);
		mListView = listView;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		ViewHolder holder = new ViewHolder();
		View view = LayoutInflater.from(context).inflate(R.layout.list_item_message, null);
		holder.headIv = (NetworkImageView) view.findViewById(R.id.ivPreview);
		// The avatar listener is set once per inflated row. The delete button's listener is set in
		// bindView instead.
		holder.headIv.setOnClickListener(this);
		holder.nameText = (TextView) view.findViewById(R.id.nick_name_text);
		holder.msgText = (TextView) view.findViewById(R.id.message_text);
		holder.timeText = (TextView) view.findViewById(R.id.time_text);
		holder.deleteBtn = (Button) view.findViewById(R.id.recent_del_btn);
		holder.reddotIv = (ImageView) view.findViewById(R.id.red_dot_view);
		view.setTag(holder);
		return view;
	}

	@Override
	public boolean isEmpty() {
		// Emptiness depends only on whether the logged-in user has a token id, not on the cursor's
		// row count. ListView uses this result to decide whether to show its empty view.
		return StringUtil.isNullOrEmpty(LikeAPP.getInstance().mUser.getTokenId());
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		ViewHolder holder = (ViewHolder) view.getTag();
		// The position is stored as a tag so onClick can map a clicked avatar or delete button
		// back to its cursor row. It is rewritten on every bind because recycled rows move between
		// positions.
		Integer pos = new Integer(cursor.getPosition());
		holder.headIv.setTag(pos);
		holder.deleteBtn.setTag(pos);

		String nickname = cursor.getString(cursor.getColumnIndex("nickname"));
		String userId = cursor.getString(cursor.getColumnIndex("userId"));
		// A null or empty nickname falls back to showing the raw user id.
		if (!StringUtil.isNullOrEmpty(nickname)) {
			holder.nameText.setText(nickname);
		} else {
			holder.nameText.setText(userId);
		}

		// Any positive unreadCount shows the dot. Zero hides it with GONE.
		int unreadCount = cursor.getInt(cursor.getColumnIndex("unreadCount"));
		if (unreadCount > 0) {
			holder.reddotIv.setVisibility(View.VISIBLE);
		} else {
			holder.reddotIv.setVisibility(View.GONE);
		}

		String content = cursor.getString(cursor.getColumnIndex("content"));
		holder.msgText.setText(content);

		// Empty content hides the time with INVISIBLE, so the row keeps its space and the layout
		// does not shift.
		if (StringUtil.isNullOrEmpty(content)) {
			holder.timeText.setVisibility(View.INVISIBLE);
		} else {
			holder.timeText.setVisibility(View.VISIBLE);
			holder.timeText.setText(DateUtil.getFormatChatTimeByDate(context,
					new Date(cursor.getLong(cursor.getColumnIndex("timestamp")))));
		}

		// User id "0" uses the secretary drawable as both placeholder and error image, and every
		// other user gets the default avatar. onClick applies the same "0" test to choose the
		// activity.
		if ("0".equals(userId)) {
			Netroid.displayImage(cursor.getString(cursor.getColumnIndex("avatar")), holder.headIv,
					R.drawable.ic_secretary, R.drawable.ic_secretary);
		} else {
			Netroid.displayImage(cursor.getString(cursor.getColumnIndex("avatar")), holder.headIv,
					R.drawable.avatar_default, R.drawable.avatar_default);
		}

		holder.deleteBtn.setOnClickListener(this);
	}

	/**
	 * Returns a new IMSession copied from the row at position, or null when there is no cursor or
	 * position is not below the count. For example, with 3 rows, position 3 gives null. It moves
	 * the shared cursor, and it does not copy unreadCount.
	 */
	public IMSession getItem(int position) {
		IMSession session = null;
		Cursor cursor = getCursor();
		if (cursor != null) {
			Logger.i(TAG, "cursor:" + cursor.getCount() + " position:" + position);
			if (cursor.getCount() > position) {
				cursor.moveToPosition(position);
				session = new IMSession();
				session.setUserId(cursor.getString(cursor.getColumnIndex("userId")));
				session.setContent(cursor.getString(cursor.getColumnIndex("content")));
				session.setNickName(cursor.getString(cursor.getColumnIndex("nickname")));
				session.setTimestamp(cursor.getLong(cursor.getColumnIndex("timestamp")));
				session.setLeftHeadImg(cursor.getString(cursor.getColumnIndex("avatar")));
			}
		}
		return session;
	}

	/**
	 * Requeries the wrapped cursor, then sets its count cap back to Integer.MAX_VALUE, as the
	 * constructor does. The value setCount returns is kept in mCurMsgCount.
	 */
	public void refreshMsg() {
		BaseMsgCursorWrapper cursor = (BaseMsgCursorWrapper) this.getCursor();
		cursor.requery();
		if (mCurMsgCount < 18) {
			mCurMsgCount = 18;
		}
		mCurMsgCount = Integer.MAX_VALUE;
		mCurMsgCount = cursor.setCount(mCurMsgCount);
	}

	@Override
	public void onClick(View v) {
		// Views without a tag are ignored. Only the avatar and the delete button are tagged in
		// bindView.
		if (v.getTag() != null) {
			int position = (Integer) v.getTag();
			IMSession iMSession = getItem(position);
			switch (v.getId()) {
			case R.id.recent_del_btn: // 删除
				if (iMSession != null) {
					// The local session row is deleted first, whatever the remote outcome. The
					// remote delete runs only for a non-empty user id. Its failure shows a toast
					// but does not restore the local row.
					IMManager.getInstance(mContext).deleteIMSessionByUserId(iMSession.getUserId());
					if (!StringUtil.isNullOrEmpty(iMSession.getUserId())) {
						IMManager.getInstance(mContext).requestRentContactsDelete(LikeAPP.getInstance().mUser.getTokenId(),
								iMSession.getUserId(), new IMManager.IMListener<Boolean>() {

									@Override
									public void onIMListener(Boolean t, int code) {
										if (t) {
											mListView.closeOpenedItems();
										} else {
											Toast.makeText(mContext, R.string.delete_he_failed, Toast.LENGTH_LONG).show();
										}
									}
								});
					}
				}
				break;
			case R.id.ivPreview:
				if (iMSession != null) {
					// The profile extra is stored under the key "com.yy.like@object". User id "0"
					// opens SecretaryInfoActivity, and any other id opens PersonalInfoActivity.
					PersonalInfo personalInfo = new PersonalInfo();
					personalInfo.setUserId(iMSession.getUserId());
					personalInfo.setHeadImage(iMSession.getLeftHeadImg());
					personalInfo.setName(iMSession.getNickName());

					if (!"0".equals(iMSession.getUserId())) {
						Intent intent = new Intent(mContext, PersonalInfoActivity.class);
						intent.putExtra("com.yy.like@object", personalInfo);
						mContext.startActivity(intent);
					} else {
						// 租约管家
						Intent intent = new Intent(mContext, SecretaryInfoActivity.class);
						intent.putExtra("com.yy.like@object", personalInfo);
						mContext.startActivity(intent);
					}
				}
				break;
			}
		}
	}

	/**
	 * Widgets looked up once in newView and fetched back through the view tag in bindView.
	 */
	static class ViewHolder {
		NetworkImageView headIv;
		TextView nameText;
		TextView msgText;
		TextView timeText;
		Button deleteBtn;
		ImageView reddotIv;
	}
}
