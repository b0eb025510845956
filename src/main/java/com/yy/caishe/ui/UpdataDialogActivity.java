/*
 * Shows an app-update prompt as a dialog-styled activity. onCreate reads the update text from the
 * intent extra. If that text is missing, the activity closes at once. Otherwise it fills in the
 * title, the message and the confirm and cancel labels, then calls createDialog. createDialog
 * shows or hides each part of the base_dialog layout depending on whether its field is null.
 * Confirm hands the download to AppUpdateMgr's shared manager and then closes; cancel and the
 * close icon only close.
 */
package com.yy.caishe.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yy.caishe.R;
import com.yy.caishe.logic.AppUpdateMgr;
import com.yy.caishe.utils.StringUtil;

/**
 * Holds the dialog's configuration in fields that createDialog reads, so every field must be
 * assigned before createDialog runs.
 */
public class UpdataDialogActivity extends Activity {
    
    private String positiveButtonText;
    private String negativeButtonText;
    private String neutralButtonText;
    private String title;
    private String message;
    private int icon;
    private String appUpdata;
    private View contentView;
    private RelativeLayout.LayoutParams contentParams;
    private String[] strArray;
    
    /**
     * A value of -1 means no row is preselected, so the list is built as a plain list. Any other
     * value switches the list to single-choice mode with that row checked.
     */
    private int defaltValue = -1;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.base_dialog);
        // The same extra key carries the update text; a null value means there is nothing to
        // prompt about.
        appUpdata = getIntent().getStringExtra("com.yy.like@object");
        if (appUpdata != null) {
            title = "更新提示";
            message = appUpdata;
            positiveButtonText = "确定";
            negativeButtonText = "取消";
            // This must run after setContentView, because createDialog looks up every view by id
            // inside base_dialog.
            createDialog();
        } else {
            // With no update text, the activity closes without showing any UI.
            finish();
        }

    }
    
    private void createDialog() {
        // isNullOrEmpty treats both null and "" as no title, and the whole title template is
        // hidden in either case.
        if (StringUtil.isNullOrEmpty(title)) {
            findViewById(R.id.title_template).setVisibility(View.GONE);
        } else {
            findViewById(R.id.title_template).setVisibility(View.VISIBLE);
            ((TextView)findViewById(R.id.title)).setText(title);
            ((ImageView)findViewById(R.id.icon)).setImageResource(icon);
        }
        
        
        // The close icon always dismisses the dialog without starting a download, whatever buttons
        // are shown.
        findViewById(R.id.close_iv).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
               UpdataDialogActivity.this.finish();
            }
        });
        //确定按钮，开始下载更新
        if (positiveButtonText != null) {
            // Any non-null label makes button_layout visible. Each button branch sets this again,
            // so the order of the branches does not affect the result.
            findViewById(R.id.button_layout).setVisibility(View.VISIBLE);
            ((Button)findViewById(R.id.positiveButton)).setVisibility(View.VISIBLE);
            ((Button)findViewById(R.id.positiveButton)).setText(positiveButtonText);
            ((Button)findViewById(R.id.positiveButton)).setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    // The download is handed to the shared AppUpdateMgr instance before the
                    // activity finishes.
                    AppUpdateMgr.getSharedMgr().startDownload();
                    UpdataDialogActivity.this.finish();
                }
            });
        }
        
        // This runs only when neutralButtonText is non-null; onCreate never assigns it, so with
        // the current setup this button stays in its layout state.
        if (neutralButtonText != null) {
            findViewById(R.id.button_layout).setVisibility(View.VISIBLE);
            ((Button)findViewById(R.id.neutralButton)).setVisibility(View.VISIBLE);
            ((Button)findViewById(R.id.neutralButton)).setText(neutralButtonText);
            ((Button)findViewById(R.id.neutralButton)).setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    UpdataDialogActivity.this.finish();
                }
            });
        }
        // The cancel button closes the dialog and does not call AppUpdateMgr.
        if (negativeButtonText != null) {
            findViewById(R.id.button_layout).setVisibility(View.VISIBLE);
            ((Button)findViewById(R.id.negativeButton)).setVisibility(View.VISIBLE);
            ((Button)findViewById(R.id.negativeButton)).setText(negativeButtonText);
            ((Button)findViewById(R.id.negativeButton)).setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                   UpdataDialogActivity.this.finish();
                }
            });
        }
        //是否显示内容
        if (message != null) {
            ((LinearLayout)findViewById(R.id.content)).setVisibility(View.VISIBLE);
            ((LinearLayout)findViewById(R.id.content)).removeAllViews();
            // The message view is built in code after removeAllViews, so it replaces whatever the
            // content container held before.
            TextView messageText = new TextView(this);
            messageText.setText(message);
            // setTextSize(float) interprets 16 as sp, while setPadding below takes raw pixels.
            messageText.setTextSize(16);
            messageText.setTextColor(getResources().getColor(R.color.rgb_333333));
            messageText.setPadding(32, 64, 32, 64);
            ((LinearLayout)findViewById(R.id.content)).addView(messageText, new  ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        // 设置界面参数
        if (contentView != null) {
            ((LinearLayout)findViewById(R.id.content)).setVisibility(View.VISIBLE);
            ((LinearLayout)findViewById(R.id.content)).removeAllViews();
            ((LinearLayout)findViewById(R.id.content)).addView(contentView , new  ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            // contentParams, when set, replaces the layout params of the whole content container,
            // not of contentView. Because the container was cleared just above, a non-null
            // contentView also replaces the message view.
            if (contentParams!=null) {
                ((LinearLayout)findViewById(R.id.content)).setLayoutParams(contentParams);   
            } 
        }
        // 是否有单选选项
        if (strArray != null) {
            ((LinearLayout)findViewById(R.id.list_content)).setVisibility(View.VISIBLE);
            // The list goes into list_content, not content, so it can appear together with a
            // message.
            ListView SingleChoice = new ListView(this);
            // With defaltValue -1, the rows use the app's simple_list_item_1 layout and have no
            // choice mode.
            if (defaltValue == -1) {
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                        R.layout.simple_list_item_1, strArray);
                SingleChoice.setAdapter(adapter);
                SingleChoice.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id) {
                    }
                });
            } else {
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                        android.R.layout.simple_list_item_single_choice, strArray);
                SingleChoice.setAdapter(adapter);
                SingleChoice.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                // For example, defaltValue 2 starts with the third row checked.
                SingleChoice.setItemChecked(defaltValue, true);
                SingleChoice.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id) {
                    }
                });
            }
            ((LinearLayout)findViewById(R.id.list_content)).removeAllViews();
            ((LinearLayout)findViewById(R.id.list_content)).addView(
                    SingleChoice, contentParams != null ? contentParams
                            : new ViewGroup.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }
}
