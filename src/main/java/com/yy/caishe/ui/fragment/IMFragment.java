package com.yy.caishe.ui.fragment;

import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.yy.caishe.R;
import com.yy.caishe.common.Report;
import com.yy.caishe.common.db.URIField;
import com.yy.caishe.framework.ui.BaseFragment;
import com.yy.caishe.framework.view.swipelistview.SwipeListView;
import com.yy.caishe.framework.view.xlistview.EmptyView;
import com.yy.caishe.logic.BaseMsgCursorWrapper;
import com.yy.caishe.logic.IMManager;
import com.yy.caishe.logic.TopicManager;
import com.yy.caishe.logic.adapter.IMSessionAdapter;
import com.yy.caishe.logic.model.IMMessage;
import com.yy.caishe.logic.model.IMSession;
import com.yy.caishe.ui.IMChatActivity;
import com.yy.caishe.ui.PraiseActivity;
import com.yy.caishe.ui.SecretaryActivity;
import com.yy.caishe.utils.StringUtil;

/**
 * The Messages tab: the praise entry with its unread count over the chat sessions, the
 * secretary's among them. Signed out, it shows the sign-in prompt instead.
 */
public class IMFragment extends BaseFragment implements AdapterView.OnItemClickListener {
	/** How often the unread praise count is asked for while signed in. */
	private static final long UNREAD_INTERVAL = 60 * 1000;
	/** The secretary's user id in the session and friend tables (DBHelper seeds its rows). */
	private static final String SECRETARY_ID = "0";

	private View mContentView;
	private SwipeListView mListView;
	private TextView mCountBadge;
	private IMSessionAdapter mAdapter;
	private boolean mRefreshUnRead;
	private final Handler mHandler = new Handler();

	/** Sessions change as messages come and go; the list follows. */
	private final ContentObserver mSessionObserver = new ContentObserver(mHandler) {
		@Override
		public void onChange(boolean selfChange) {
			if (mAdapter != null) {
				mAdapter.refreshMsg();
			}
		}
	};

	private final Runnable mUnReadTask = new Runnable() {
		@Override
		public void run() {
			requestUnReadCount();
			mHandler.postDelayed(this, UNREAD_INTERVAL);
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mContentView = inflater.inflate(R.layout.fragment_im_xlistview, null);
		((TextView) mContentView.findViewById(R.id.title_text)).setText(R.string.tab_message);
		mListView = (SwipeListView) mContentView.findViewById(R.id.mListView);

		View header = inflater.inflate(R.layout.fragment_im_header, null);
		mCountBadge = (TextView) header.findViewById(R.id.count_badge);
		header.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the sign-in screen instead when signed out.
				if (!StringUtil.isNullOrEmpty(getTokenId())) {
					startActivity(new Intent(getActivity(), PraiseActivity.class));
				}
			}
		});
		mListView.addHeaderView(header, null, false);

		EmptyView emptyView = (EmptyView) mContentView.findViewById(R.id.empty_view);
		emptyView.setMode(3);
		emptyView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getTokenId();
			}
		});
		mListView.setEmptyView(emptyView);
		mListView.setOnItemClickListener(this);

		initAdapter();
		getActivity().getContentResolver().registerContentObserver(URIField.IMSESSION_URI, true, mSessionObserver);
		if (isLogin()) {
			startRefreshUnRead();
		}
		return mContentView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Back from the praise list, whose reading may have cleared the count.
		if (mRefreshUnRead) {
			requestUnReadCount();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		mHandler.removeCallbacks(mUnReadTask);
		getActivity().getContentResolver().unregisterContentObserver(mSessionObserver);
		if (mAdapter != null && mAdapter.getCursor() != null) {
			mAdapter.getCursor().close();
		}
	}

	private boolean isLogin() {
		return !StringUtil.isNullOrEmpty(mApplication.mUser.getTokenId());
	}

	/**
	 * Builds the session list again, for the account now signed in (or none).
	 */
	public void initAdapter() {
		if (mListView == null) {
			return;
		}
		Cursor cursor = getActivity().getContentResolver().query(URIField.IMSESSION_URI, null, null, null, null);
		BaseMsgCursorWrapper wrapper = new BaseMsgCursorWrapper(cursor) {
			@Override
			public IMMessage parseMsgModel() {
				return null;
			}
		};
		IMSessionAdapter old = mAdapter;
		mAdapter = new IMSessionAdapter(getActivity(), wrapper, true, mListView);
		mListView.setAdapter(mAdapter);
		if (old != null && old.getCursor() != null) {
			old.getCursor().close();
		}
	}

	public void startRefreshUnRead() {
		mRefreshUnRead = true;
		mHandler.removeCallbacks(mUnReadTask);
		mHandler.post(mUnReadTask);
	}

	public void stopRefreshUnRead() {
		mRefreshUnRead = false;
		mHandler.removeCallbacks(mUnReadTask);
		if (mCountBadge != null) {
			mCountBadge.setVisibility(View.GONE);
		}
	}

	private void requestUnReadCount() {
		String token = mApplication.mUser.getTokenId();
		if (StringUtil.isNullOrEmpty(token)) {
			return;
		}
		TopicManager.getInstance().requestTopicPraiseUnReadCount(token, new TopicManager.TopicListener<Integer>() {
			@Override
			public void onTopicListener(Integer count, int code) {
				if (mCountBadge == null || !mRefreshUnRead) {
					return;
				}
				if (count != null && count > 0) {
					mCountBadge.setText(String.valueOf(count));
					mCountBadge.setVisibility(View.VISIBLE);
				} else {
					mCountBadge.setVisibility(View.GONE);
				}
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		IMSession session = mAdapter.getItem(position - mListView.getHeaderViewsCount());
		if (session == null) {
			return;
		}
		IMManager.getInstance(getActivity()).updataIMSessionCount(session.getUserId());
		if (SECRETARY_ID.equals(session.getUserId())) {
			Report.secretary(getActivity());
			startActivity(new Intent(getActivity(), SecretaryActivity.class));
		} else {
			Intent intent = new Intent(getActivity(), IMChatActivity.class);
			intent.putExtra("com.yy.like@object", session);
			startActivity(intent);
		}
	}
}
