/*
 * Composes and publishes a vote post made of body text, an optional photo and two to six option
 * fields. Option rows are kept both in itemViews and in the continer layout, and the add row hides
 * once six exist. A photo is chosen through ImageTool's popup and the onActivityResult chain (pick
 * or camera, then crop, then filter). The final file path is stored as photoIv's tag, which is the
 * state that both remove and publish read. Publishing checks that every field is filled and builds
 * a query string with URL-encoded text. It uploads on a background thread, then parses the reply
 * on the UI thread and broadcasts a refresh event. finish is overridden to ask for confirmation,
 * so paths that must close directly call super.finish.
 */
package com.yy.caishe.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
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
import com.yy.caishe.logic.model.TopicComment;
import com.yy.caishe.utils.FileImageUpload;
import com.yy.caishe.utils.StringUtil;
import com.yy.caishe.utils.ToastManage;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class VotePhotoReplyActivity extends BaseFragmentActivity implements View.OnClickListener{
    
	String TAG = getClass().getSimpleName();
    private EditText contentEdt;
    private ImageView photoIv;
    private PopupWindow mPopupWindow;//弹出框
    private Topic mTopic;
    private MyPopupWindow myPopupWindow;
    private ImageView remove_iv;
    private LinearLayout continer;
    /**
     * The list order matches the index i used in voteItems[i]. Its size sets both the next hint
     * numeral and whether the add row is visible.
     */
    private List<View> itemViews = new LinkedList<View>();
    /**
     * Holds hint numerals for positions 0 to 5; addNewItem indexes this array directly with its
     * position.
     */
    final String[] number = { "一", "二", "三", "四", "五", "六"};
    
    LinearLayout add;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vote_photo_reply);
        findView();
        initView();
        Report.fabuPhoto(this);
    }
    
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    	super.onWindowFocusChanged(hasFocus);
    	if (hasFocus) {
    		// The photo-source popup is rebuilt each time the window gains focus, and photo_iv's
    		// click handler relies on it already existing.
    		mPopupWindow = ImageTool.createSelectPW(this);
    	}
    }
    
    private void findView(){
        TextView leftText = (TextView) findViewById(R.id.left_text);
        leftText.setVisibility(View.VISIBLE);
        leftText.setOnClickListener(this);
        
        TextView rightText = (TextView) findViewById(R.id.right_text);
        rightText.setText(R.string.publish);
        rightText.setVisibility(View.VISIBLE);
        rightText.setOnClickListener(this);
        
        findViewById(R.id.title_text).setVisibility(View.GONE);
        
        remove_iv = (ImageView)findViewById(R.id.remove_iv);
        remove_iv.setVisibility(View.GONE);
        remove_iv.setOnClickListener(this);
        
        contentEdt = (EditText) findViewById(R.id.content_edit);
        
        photoIv = (ImageView) findViewById(R.id.photo_iv);
        
        continer = (LinearLayout) findViewById(R.id.continer);
        add = (LinearLayout) findViewById(R.id.add);
        add.setOnClickListener(this);
        
        // The screen starts with two option rows, so itemViews has size 2 and the add row is
        // visible.
        addNewItem(0);
        addNewItem(1);
    }
    
    private void addNewItem(int position){
    	WithMaxEmsAndCleanEditView withMaxEmsAndCleanEditView = new WithMaxEmsAndCleanEditView(this)
    																	.config(1, 16, Gravity.CENTER);
		
    	WithCleanEditText edit = withMaxEmsAndCleanEditView.getEditView();
		// For example, position 2 gets the hint "选项" followed by the third numeral.
		edit.setHint("选项" + number[position]);
		
		itemViews.add(withMaxEmsAndCleanEditView);
    	continer.addView(withMaxEmsAndCleanEditView);
    	// 最多六个选项
    	if (itemViews.size() >= 6) {
			add.setVisibility(View.GONE);
		}else {
			add.setVisibility(View.VISIBLE);
		}
    }
    
    private void initView(){
        // Without a topic, super.finish closes the screen directly and skips the exit
        // confirmation.
        mTopic = (Topic) getIntent().getParcelableExtra("com.yy.like@object");
        if(mTopic == null)
            super.finish();
        else {
            myPopupWindow = new MyPopupWindow(this);
            photoIv.setOnClickListener(this);
             String imgPath = getIntent().getStringExtra("imgPath");
             // A path passed in the intent preselects the photo. Setting the tag makes publish
             // upload it, just as a photo chosen on this screen would be.
             if(!StringUtil.isNullOrEmpty(imgPath)) {
                 photoIv.setImageBitmap(BitmapFactory.decodeFile(imgPath));
                 photoIv.setTag(imgPath);
             }
        }
    }
    
    private void hideInputWindows() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(contentEdt.getWindowToken(), 0);
    }

    /**
     * Reset at the start of each publish and set when any option or the body text is empty.
     */
    public boolean hasUnCompleteItem;
    
    @Override
    public void onClick(View v) {
        switch(v.getId()){
        case R.id.left_text:
            finish();
            break;
        case R.id.remove_iv:
            // A non-null tag means a photo is chosen; clearing it removes the photo from the next
            // upload.
            Object object = photoIv.getTag();
            if(object != null) {
                photoIv.setTag(null);
                photoIv.setImageResource(R.drawable.add_pic);
                remove_iv.setVisibility(View.GONE);
            }
            break;
        case R.id.right_text://发布
        	hasUnCompleteItem = false;
            hideInputWindows();
            final StringBuilder sb = new StringBuilder();
            // The loop stops at the first empty option. For example, options "A", "", "C" break at
            // i=1, and publishing is then blocked by the flag.
            for (int i = 0; i < itemViews.size(); i++) {
				View itemView = itemViews.get(i);
				if (itemView != null) {
					WithCleanEditText edit = (WithCleanEditText) itemView.findViewById(R.id.edit);
					if (edit != null) {
						String itemTxt = edit.getText().toString();
						Logger.e(TAG, itemTxt);
						if (itemTxt.isEmpty()) {
							hasUnCompleteItem = true;
							break;
						}
						try {
							// For example, i=0 with text "a b" appends
							// "&voteItems[0].content=a+b", because URLEncoder encodes a space as
							// "+".
							sb.append("&voteItems["+i+"].content="+java.net.URLEncoder.encode(itemTxt, "UTF-8"));
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}	
				}
			}
            
            final String contentText = contentEdt.getText().toString();
            // Empty body text blocks publishing just as an empty option does.
            if (contentText.isEmpty()) {
				hasUnCompleteItem = true;
			}
            
            if (!hasUnCompleteItem) {
            	// Shows the progress popup, which the UI-thread callback dismisses once the upload
            	// returns.
            	myPopupWindow.show(findViewById(R.id.root), "");
                
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                        	// Uses positional format arguments: the token from the base activity,
                        	// the topic id and the encoded body text, with showType fixed at 2.
                        	String url = String.format("https://vote.app.example/article/add.do?tokenId=%1$s&topicId=%2$s&content=%3$s&showType=2", VotePhotoReplyActivity.super.getTokenId(), mTopic.getTopicId(), java.net.URLEncoder.encode(contentText, "UTF-8"));
                        	// The option parameters collected in sb are appended after the base
                        	// query.
                        	url += new String(sb);
                        	Logger.e(TAG, new String(sb));
                            final Object tag = photoIv.getTag();
                            File file = null;
                            // With no photo selected, the array passed to uploadFile holds a
                            // single null entry.
                            if(tag != null) file = new File((String) tag);
                            final String result = FileImageUpload.uploadFile(new File[]{file}, url);
                            // View and Toast work has to run on the main thread, so the result is
                            // handled there.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    myPopupWindow.dismiss();
                                    // An empty reply counts as failure. A non-empty reply is
                                    // reported as success before its JSON is parsed.
                                    if(!result.isEmpty()) {
                                        Report.fabuPhotoSuccess(VotePhotoReplyActivity.this);
                                        Toast.makeText(getApplicationContext(), R.string.publish_success, Toast.LENGTH_LONG).show();
                                        try {
                                            JSONObject jsonObject = new JSONObject(result);
                                            // The reply's "data" field holds the created
                                            // TopicComment as JSON.
                                            String data = jsonObject.getString("data");
                                            TopicComment tc = new Gson().fromJson(data, TopicComment.class);
                                            if(tc != null){
                                                // The local image path is attached so listeners of
                                                // the refresh event can show the photo without
                                                // downloading it.
                                                if(tag != null) tc.setPicLocalTimpPath((String) tag);
                                                RefreshEventManager.notifyRefreshEvent(RefreshEventManager.RefreshType.PUBLISH_TOPIC, tc);
                                                // super.finish bypasses the confirmation dialog
                                                // after a successful publish.
                                                VotePhotoReplyActivity.super.finish();
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    else {
                                        Report.fabuPhotoFailed(VotePhotoReplyActivity.this);
                                        Toast.makeText(getApplicationContext(), R.string.publish_failed, Toast.LENGTH_LONG).show();
                                    }
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        
                    }
                }).start();
			}else {
				ToastManage.getInstance().toastLongTime("你尚未填写完成");
			}
            break;
        case R.id.add:
        	Logger.e(TAG, "size:"+itemViews.size());
        	// The next hint index equals the current row count; for example, 3 rows give position
        	// 3 and the fourth numeral.
        	addNewItem(itemViews.size());
        	break;
        case R.id.photo_iv:
            hideInputWindows();
            // The popup is shown from the bottom of the decor view, using the instance created in
            // onWindowFocusChanged.
            mPopupWindow.showAtLocation(this.getWindow().getDecorView(),Gravity.BOTTOM, 0, 0);
            break;
        }
        
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed steps leave the current photo unchanged.
        if (resultCode == Activity.RESULT_OK) {//RESULT_OK = -1
            Uri uri = null;
            switch (requestCode) {
                // A gallery pick returns a Uri that goes straight to cropping at the large crop
                // size.
                case ImageTool.REQUEST_CODE_SELECT :
                    // 接收Uri 跳转到图片裁剪
                    if (data != null) {
                        uri = data.getData();
                        ImageTool.startCropActivity(this,uri,ImageTool.SIZE_CROP_LARGE);
                    }
                    break;
                case ImageTool.REQUEST_CODE_CROP :
                    // The cropped file path goes on to ImageTool.startBaiduFeather, and its result
                    // arrives as REQUEST_CODE_FILTER.
                    String imgPath = data.getStringExtra("com.yy.like@image_out_path");
                    if (!StringUtil.isNullOrEmpty(imgPath)) {
                        ImageTool.startBaiduFeather(this, imgPath);
                    }
                    break;
                case ImageTool.REQUEST_CODE_CAMERA:
                    // For a camera shot, ImageTool.processImage supplies the Uri, which then
                    // follows the same crop step as a gallery pick.
                    uri = ImageTool.processImage(getContentResolver());
                    ImageTool.startCropActivity(this, uri,ImageTool.SIZE_CROP_LARGE);
                    break;
                case ImageTool.REQUEST_CODE_FILTER:
                    // This is the final step of the chain. Its path becomes the tag that publish
                    // uploads, and the remove icon appears.
                    String path = ImageTool.getPath(this, data);
                    if (!StringUtil.isNullOrEmpty(path)) {
                        photoIv.setImageBitmap(BitmapFactory.decodeFile(path));
                        photoIv.setTag(path);
                        remove_iv.setVisibility(View.VISIBLE);
                    }

                    break;
            }
        }
    }
    
	@Override
	public void finish() {
		// Every plain finish call, including the back text, asks first. Only the positive button
		// really closes the screen, while cancel leaves it open.
		new BaseDialog.Builder(this).setMessage(R.string.exit_pushlish)
		.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener(){
		    public void onClick(DialogInterface dialog,int whichButton){
		        VotePhotoReplyActivity.super.finish();
		    }
		}).setNegativeButton(R.string.cancel, null).show();
		
	}
	
	
}
