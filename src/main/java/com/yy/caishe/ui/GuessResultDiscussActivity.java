/*
 * Shows the ranking of everyone's price guesses for an article, with the real price taken from a
 * TopicComment in the launching Intent. init reads that object, shows the price on the ribbon and
 * requests the guess list. Each returned record is passed in order to addRecord, which inflates a
 * row into scoreList. Ranks 1 to 3 get a medal layout, later ranks a numbered layout, and an
 * ellipsis row marks skipped ranks. The current user's row is highlighted and given a message
 * built from count; count and preIndex are fields shared between the response handler and
 * addRecord.
 */
package com.yy.caishe.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duowan.mobile.netroid.Listener;
import com.google.gson.Gson;
import com.yy.caishe.LikeAPP;
import com.yy.caishe.R;
import com.yy.caishe.framework.ui.BaseActivity;
import com.yy.caishe.logic.StringImplRequest;
import com.yy.caishe.logic.model.BaseRequest;
import com.yy.caishe.logic.model.ScoreRecord;
import com.yy.caishe.logic.model.TopicComment;
import com.yy.caishe.logic.netroid.Netroid;

import java.util.List;

public class GuessResultDiscussActivity extends BaseActivity implements
		View.OnClickListener {
	String TAG = GuessResultDiscussActivity.class.getSimpleName();
	private LayoutInflater mLayoutInflater;
	private LinearLayout.LayoutParams lllpmw;
	private TextView ribbonText;
	private LinearLayout scoreList;
	private TopicComment topicComment;
	private String myUid;
	/**
	 * Total number of guesses from the response; the percentages in addRecord are worked out from
	 * it.
	 */
	private int count;
	/**
	 * Rank of the record added just before; 0 before the first one.
	 */
	private int preIndex;
	private int recordSize;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}

	private void init() {
		setContentView(R.layout.activity_guess_result_discuss);
		mLayoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		// -1 and -2 are MATCH_PARENT and WRAP_CONTENT; this one params object is reused for every
		// row.
		lllpmw = new LinearLayout.LayoutParams(-1, -2);
		myUid = LikeAPP.getInstance().mUser.getUserId();
		topicComment = (TopicComment) getIntent().getExtras().getParcelable(
				"com.yy.like@object");
		ribbonText = (TextView) findViewById(R.id.ribbonText);

		if (topicComment != null) {
			ribbonText.setText((topicComment.getPrice() + "RMB"));
		}

		findViewById(R.id.close_iv).setOnClickListener(this);
		scoreList = (LinearLayout) findViewById(R.id.scoreList);
		prepareScoreList();
	}

	
	private void prepareScoreList() {
		String Url = String.format(
				"https://api.photoguess.example/guess/list.do?tokenId=%1$s&articleId=%2$s",
				LikeAPP.getInstance().mUser.getTokenId(),
				topicComment.getArticleId());
		Netroid.get().add(new StringImplRequest(Url, new Listener<BaseRequest>() {

			@Override
			public void onSuccess(BaseRequest response) {
				// Only a "200" status fills the list; any other response leaves it empty.
				if (response.getStatus().equals(
						"200")) {
					Gson gson = new Gson();
					ScoreRecord score = gson.fromJson(response.getData(), ScoreRecord.class);
					count = score.getCount();
					List<ScoreRecord.Record> list = score.getList();
					recordSize = list.size();
					// Records are added in response order, and the gap check in addRecord depends
					// on that order being by rank.
					for (int i = 0; i < recordSize; i++) {
						ScoreRecord.Record record = list.get(i);
						addRecord(record);
					}
				}
			}
		}));
	}

	protected void addRecord(ScoreRecord.Record record) {
		View item = null;
		TextView posiText = null, ranking = null, nike = null, guessText = null;
		int index = record.getIndex();
		if (index < 4) {
			item = mLayoutInflater.inflate(R.layout.guess_item_up, null);
			ImageView score = (ImageView) item.findViewById(R.id.score);
			nike = (TextView) item.findViewById(R.id.nike);
			guessText = (TextView) item.findViewById(R.id.guessText);
			posiText = (TextView) item.findViewById(R.id.posiText);
			nike.setText(record.getUser().getName());
			guessText.setText(record.getPrice() + "RMB");
			item.setLayoutParams(lllpmw);
			scoreList.addView(item);

			// Ranks 1 to 3 each get their own medal drawable.
			if (index == 1) {
				score.setImageResource(R.drawable.score1);
			} else if (index == 2) {
				score.setImageResource(R.drawable.score2);
			} else if (index == 3) {
				score.setImageResource(R.drawable.score3);
			}

		} else if (index > 3) {
			item = mLayoutInflater.inflate(R.layout.guess_item_down, null);
			posiText = (TextView) item.findViewById(R.id.posiText);
			ranking = (TextView) item.findViewById(R.id.ranking);
			nike = (TextView) item.findViewById(R.id.nike);
			guessText = (TextView) item.findViewById(R.id.guessText);
			nike.setText(record.getUser().getName());
			ranking.setText("NO." + record.getIndex());
			guessText.setText(record.getPrice() + "RMB");
			item.setLayoutParams(lllpmw);

			// Rank 4 has its message view made visible here, but the check below hides it again
			// unless the row is the user's own.
			if (index == 4) {
				scoreList.addView(item);
				posiText.setVisibility(View.VISIBLE);
			} else if (index > 4) {
				// mark a gap in the ranking with an ellipsis row
				if (index - preIndex > 1) {
					TextView omit = new TextView(this);
					omit.setGravity(Gravity.CENTER);
					omit.setText(". . .");
					omit.setPadding(5, 5, 5, 5);
					omit.setTextSize(15);
					omit.getPaint().setFakeBoldText(true);
					omit.setLayoutParams(lllpmw);
					scoreList.addView(omit);
				}
				scoreList.addView(item);
			}
		}

		if (posiText != null) {
			if (isMyRecord(record)) {
				// Example with count 4: at index 2, up = 2 and down = 1, so 2 / 4 gives 50% of
				// players beaten; at index 3, up = 1 and down = 2, so it says 50% placed above.
				// Rank 1 and the last rank get fixed texts instead.
				if (count > 0) {
					posiText.setVisibility(View.VISIBLE);
					if (index == 1) {
						posiText.setText("你已登顶第一，独孤求败啦！");
					} else if (index == count) {
						posiText.setText("猜的不太准哦，快去试试其他竞猜吧！");
					} else {
						int up = count - index;
						int down = index - 1;
						if (up >= down) {
							posiText.setText("你超过了"
									+ (int) (up * 1.0 / count * 100) + "%的菜鸟");
						} else {
							posiText.setText("你被"
									+ (int) (down * 1.0 / count * 100)
									+ "%的大神超过了");
						}
					}
				}
				// An exact price match replaces whatever message was set above.
				if (topicComment.getPrice() == record.getPrice()) {
					posiText.setText("这么准你妈妈知道吗");
				}
				if (nike != null) {
					// The user's own row is shown in blue bold; the other branch resets rows to
					// grey and non-bold.
					nike.setTextColor(Color.parseColor("#367ff5"));
					nike.getPaint().setFakeBoldText(true);
				}
				if (guessText != null) {
					guessText.setTextColor(Color.parseColor("#367ff5"));
					guessText.getPaint().setFakeBoldText(true);
				}
				if (ranking != null) {
					ranking.setTextColor(Color.parseColor("#367ff5"));
					ranking.getPaint().setFakeBoldText(true);
				}

			} else {
				posiText.setVisibility(View.GONE);
				if (nike != null) {
					nike.setTextColor(Color.parseColor("#666666"));
					nike.getPaint().setFakeBoldText(false);
				}
				if (guessText != null) {
					guessText.setTextColor(Color.parseColor("#666666"));
					guessText.getPaint().setFakeBoldText(false);
				}
				if (ranking != null) {
					ranking.setTextColor(Color.parseColor("#666666"));
					ranking.getPaint().setFakeBoldText(false);
				}
			}
		}
		// Stored for the next call's gap check.
		preIndex = index;
	}

	private boolean isMyRecord(ScoreRecord.Record record) {
		String uid = record.getUser().getUserId();
		// Rows are matched to the signed-in user by user id.
		return uid.equals(myUid);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.close_iv:
			finish();
			break;
		default:
			break;
		}
	}
}
