/*
 * Publishes a guess article (photo, question text and price) against a Topic passed in the
 * launching Intent. onCreate wires the views, and initView loads the topic and an optional preset
 * image. Tapping the photo opens an image-source popup that is rebuilt whenever the window gains
 * focus. onActivityResult chains pick or camera, then crop, then an image editor, and stores the
 * final file path as the photo view's tag. Publishing checks that tag and the fields, uploads on a
 * worker thread and handles the result back on the UI thread; finish is overridden to ask for
 * confirmation first.
 */
package com.yy.caishe.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.yy.caishe.R;
import com.yy.caishe.common.RefreshEventManager;
import com.yy.caishe.common.Report;
import com.yy.caishe.common.log.Logger;
import com.yy.caishe.framework.ui.BaseDialog;
import com.yy.caishe.framework.ui.BaseFragmentActivity;
import com.yy.caishe.framework.view.WithCleanEditText;
import com.yy.caishe.framework.view.WithMaxEmsAndCleanEditView;
import com.yy.caishe.framework.view.widget.MyPopupWindow;
import com.yy.caishe.logic.ImageTool;
import com.yy.caishe.logic.model.Topic;
import com.yy.caishe.utils.FileImageUpload;
import com.yy.caishe.utils.StringUtil;
import com.yy.caishe.utils.ToastManage;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class GuessPhotoReplyActivity extends BaseFragmentActivity implements
		View.OnClickListener {
	String tag = getClass().getSimpleName();
	private Topic mTopic;
	private MyPopupWindow myPopupWindow;
	private ImageView photoIv;
	private EditText bottomEdit;
	private PopupWindow mPopupWindow;
	/**
	 * The edit field clicked most recently; its window token is what hideInputWindows uses to
	 * close the keyboard.
	 */
	private View curView;
	private WithCleanEditText contentEidtText;
	/**
	 * URL-encoded values filled in on publish and then read by the upload thread.
	 */
	private String content = null, price = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guess_photo_reply);
		findView();
		initView();
		Report.fabuGuess(this);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			// A new popup is created on every focus gain, and the photo tap shows whichever was
			// created last.
			mPopupWindow = ImageTool.createSelectPW(this);
		}
	}


	private void findView() {
		WithMaxEmsAndCleanEditView contentEdt = (WithMaxEmsAndCleanEditView) findViewById(R.id.content_edit);
		photoIv = (ImageView) findViewById(R.id.photo_iv);
		TextView leftText = (TextView) findViewById(R.id.left_text);
		leftText.setVisibility(View.VISIBLE);
		leftText.setOnClickListener(this);

		TextView rightText = (TextView) findViewById(R.id.right_text);
		rightText.setText(R.string.publish);
		rightText.setVisibility(View.VISIBLE);
		rightText.setOnClickListener(this);

		findViewById(R.id.title_text).setVisibility(View.GONE);
		View.OnClickListener onClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only remembers the view so the keyboard can be hidden from it later.
				curView = v;
			}
		};

		contentEidtText = contentEdt.getEditView();
		contentEidtText.setHint(R.string.public_photo_article_hint);

		contentEdt.config(-1, 120, 3);
		contentEidtText.setOnClickListener(onClickListener);

		bottomEdit = (EditText) findViewById(R.id.bottomEdit);
		bottomEdit.setOnClickListener(onClickListener);
		bottomEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// keep at most two digits after the decimal point
				String ed = s.toString();
				if (s == null || s.length() == 0)
					return;
				int slen = ed.length();
				if (ed.contains(".")) {
					int index = ed.indexOf(".");
					// For example, "12.345" has its dot at index 2 and length 6; 6 - 2 = 4 > 3, so
					// it is cut to "12.34". setText runs this watcher again, and then 5 - 2 = 3
					// stops the loop.
					if ((slen - index) > 3) {
						bottomEdit.setText(ed.subSequence(0, index + 3));
						// Moves the caret to the end, since replacing the text would not leave it
						// after the last digit.
						bottomEdit.setSelection(bottomEdit.getText().toString()
								.length());
					}

				}
			}
		});

	}

	private void initView() {
		mTopic = getIntent().getParcelableExtra("com.yy.like@object");
		// Without a topic there is nothing to publish; super.finish skips the exit confirmation
		// dialog.
		if (mTopic == null) {
			super.finish();
			return;
		}
		myPopupWindow = new MyPopupWindow(this);
		photoIv.setOnClickListener(this);
		String imgPath = getIntent().getStringExtra("imgPath");
		if (!StringUtil.isNullOrEmpty(imgPath)) {
			Logger.e(tag, imgPath);
			photoIv.setImageBitmap(BitmapFactory.decodeFile(imgPath));
			// The path kept in the tag is what publishing uploads.
			photoIv.setTag(imgPath);
		}

	}

	private void hideInputWindows() {
		// If no edit field was ever clicked, the keyboard is left as it is.
		if (curView != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(curView.getWindowToken(), 0);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.photo_iv:
			hideInputWindows();
			mPopupWindow.showAtLocation(getWindow().getDecorView(),
					Gravity.BOTTOM, 0, 0);
			break;

		case R.id.left_text:
			finish();
			break;
		case R.id.right_text:
			hideInputWindows();
			// The photo path, or null when no image has been chosen yet.
			final Object tag = photoIv.getTag();

			try {
				// Both values are encoded because they are inserted into the request's query
				// string.
				content = URLEncoder.encode(contentEidtText.getText()
						.toString(), "UTF-8");
				price = URLEncoder.encode(bottomEdit.getText().toString(),
						"UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			// Each failed check shows a message and breaks out, so nothing is uploaded.
			if (tag == null) {
				ToastManage.getInstance().toastLongTime("您还没有设置图片");
             break;
			}

			if (content == null || content.isEmpty()) {
				ToastManage.getInstance().toastLongTime("您还没有设置竞猜问题");
             break;
			}
			if (price == null || price.isEmpty()) {
				ToastManage.getInstance().toastLongTime("您还没有设置价格");
             break;
			}
			// The field accepts only digits and a dot; text that does not parse is treated as out
			// of range. The allowed range is 0 to 9999999.
			double parseDouble;
			try {
				// URL encoding leaves digits and the dot unchanged, so "12.5" still parses to
				// 12.5; text that does not parse becomes -1 and fails the range test.
				parseDouble = Double.parseDouble(price);
			} catch (NumberFormatException e) {
				parseDouble = -1;
			}
			if (parseDouble < 0 || parseDouble > 9999999) {
				new BaseDialog.Builder(this).setTitle(R.string.note)
						.setMessage(R.string.new_play_create_error)
						.setPositiveButton(R.string.see, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).setNegativeButton(R.string.cancel, null).show();
             break;
			}

			myPopupWindow.show(findViewById(R.id.root), "");
			// The upload is blocking, so it runs on its own thread, and every view change is
			// posted back through runOnUiThread.
			new Thread(new Runnable() {

				@Override
				public void run() {
					// Sends the chosen image file, with token, topic id, content and price carried
					// in the URL.
					final String result = FileImageUpload
							.uploadFile(
									new File[] { new File((String) tag) },
									String.format("https://api.photoguess.example/article/add.do?tokenId=%1$s&topicId=%2$s&content=%3$s&price=%4$s&showType=4",
											GuessPhotoReplyActivity.super
													.getTokenId(),
											mTopic.getTopicId(), content,
											price, mTopic.getTopicId()));
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							myPopupWindow.dismiss();
							// Any non-empty response counts as success; the body is not otherwise
							// checked.
							if (!result.isEmpty()) {
								Report.fabuPhotoSuccess(GuessPhotoReplyActivity.this);
								Toast.makeText(getApplicationContext(),
										R.string.publish_success,
										Toast.LENGTH_LONG).show();
								// Tells registered listeners that a topic was published, then
								// closes through super.finish so no confirmation is shown.
								RefreshEventManager.notifyRefreshEvent(
										RefreshEventManager.RefreshType.PUBLISH_TOPIC,
										null);
								GuessPhotoReplyActivity.super.finish();
							} else {
								Report.fabuPhotoFailed(GuessPhotoReplyActivity.this);
								Toast.makeText(getApplicationContext(),
										R.string.publish_failed,
										Toast.LENGTH_LONG).show();
							}
						}
					});
				}
			}).start();

			break;
			
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results stop the chain at whichever step they came from.
		if (resultCode != RESULT_OK)
			return;
		switch (requestCode) {
		case ImageTool.REQUEST_CODE_SELECT:
			// A picked gallery image goes on to cropping.
			if (data != null) {
				ImageTool.startCropActivity(this, data.getData(),
						ImageTool.SIZE_CROP_LARGE);
			}
			break;
		case ImageTool.REQUEST_CODE_CAMERA:
			// A camera shot is first turned into a Uri by ImageTool, then cropped the same way.
			Uri tempUri = ImageTool.processImage(getContentResolver());
			ImageTool.startCropActivity(this, tempUri, ImageTool.SIZE_CROP_LARGE);
			break;
		case ImageTool.REQUEST_CODE_CROP:
			// The cropped file's path is handed on to the editing step; an empty path ends the
			// chain.
			String image_out_path = data
					.getStringExtra("com.yy.like@image_out_path");
			if (!StringUtil.isNullOrEmpty(image_out_path)) {
				ImageTool.startBaiduFeather(this, image_out_path);
			}
			break;
		case ImageTool.REQUEST_CODE_FILTER:
			// Final step: the edited image is shown and its path stored as the tag that publishing
			// reads.
			String imagePath = ImageTool.getPath(this, data);
			if (!StringUtil.isNullOrEmpty(imagePath)) {
				photoIv.setImageBitmap(BitmapFactory.decodeFile(imagePath));
				photoIv.setTag(imagePath);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void finish() {
		new BaseDialog.Builder(this)
				.setMessage(R.string.exit_pushlish)
				.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						GuessPhotoReplyActivity.super.finish();
					}

				}).setNegativeButton(R.string.cancel, null).show();
	}
}
