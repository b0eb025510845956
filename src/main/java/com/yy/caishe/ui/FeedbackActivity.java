/*
 * Sends user feedback: a suggestion with a live length counter, an optional contact field and the
 * device model. On submit, all three values are URL-encoded into a query. An empty suggestion
 * opens a reminder dialog. Otherwise the request goes on the shared Netroid queue and the activity
 * closes at once, so the reply is handled after the screen is gone and reaches the user only
 * through toasts.
 */
package com.yy.caishe.ui;

import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.duowan.mobile.netroid.Listener;
import com.yy.caishe.R;
import com.yy.caishe.common.log.Logger;
import com.yy.caishe.framework.ui.BaseActivity;
import com.yy.caishe.framework.ui.BaseDialog;
import com.yy.caishe.logic.StringImplRequest;
import com.yy.caishe.logic.model.BaseRequest;
import com.yy.caishe.logic.netroid.Netroid;
import com.yy.caishe.utils.ToastManage;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 意见反馈
 */
public class FeedbackActivity extends BaseActivity implements View.OnClickListener {

    TextView navMiddle;
    TextView navRight;
    EditText suggestion;
    EditText connection;
    TextView suggestionCount;

    /**
     * Log tag used when printing the raw response.
     */
    String tag = getClass().getSimpleName();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        findViewById(R.id.navLeft).setOnClickListener(this);
        navMiddle = (TextView) findViewById(R.id.navMiddle);
        navMiddle.setText("意见反馈");
        navRight = (TextView) findViewById(R.id.navRight);
        navRight.setText("提交");
        findViewById(R.id.navRight).setOnClickListener(this);

        suggestion = (EditText) findViewById(R.id.suggestion);
        suggestion.addTextChangedListener(textWatcher);
        connection = (EditText) findViewById(R.id.connection);
        suggestionCount = (TextView) findViewById(R.id.suggestionCount);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.navLeft:
                finish();
                break;
            case R.id.navRight:
                feedback();
                break;
        }
    }

    /**
     * A field initializer, so it already exists when onCreate attaches it to the suggestion box.
     */
    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence cs, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence cs, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable e) {
            // Displays the length against 200, e.g. 45 characters show "45/200"; input is not cut
            // off here.
            suggestionCount.setText(e.toString().length() + "/" + "200");
        }
    };

    private void feedback() {
        String userName = connection.getText().toString();
        // Device model string reported alongside the feedback.
        String model = Build.MODEL;
        String feedContent = suggestion.getText().toString();
        try {
            // Encoding keeps spaces, "&" and non-ASCII text from breaking the query; if it threw,
            // the raw values would be used.
            userName = URLEncoder.encode(userName, "UTF-8");
            model = URLEncoder.encode(model, "UTF-8");
            feedContent = URLEncoder.encode(feedContent, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String url = String.format("http://app-server.example/feedback/add.do?userName=%1$s&mobileType=%2$s&feedContent=%3$s",
                userName, model, feedContent);
        // Checks the encoded content; encoding never turns non-empty text empty, and spaces become
        // "+", so whitespace-only feedback is sent.
        if (feedContent.isEmpty()) {
            // The button's listener does nothing, so it only closes the dialog; the close X is
            // hidden.
            new BaseDialog.Builder(this)
                    .setMessage("您还没有输入内容，请输入内容")
                    .setNegativeButton("知道了", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .hideCloseX(true)
                    .show();
        } else {
            Netroid.get().add(new StringImplRequest(url, new Listener<BaseRequest>() {
                @Override
                public void onSuccess(BaseRequest baseRequest) {
                    // Logged at error level so the status and data are visible when debugging
                    // replies.
                    Logger.e(tag, "json:" + baseRequest.getStatus() + baseRequest.getData());
                    if (baseRequest.getStatus().equals("200")) {
                        // The thank-you toast appears only when the data is "true"; any other data
                        // under "200" is silent.
                        if (baseRequest.getData().equals("true")) {
                            ToastManage.getInstance().toastLongTime("感谢你的宝贵意见!");
                        }
                    } else {
                        // This error path passes the message field, unlike the data field used for
                        // errors elsewhere.
                        StringImplRequest.toastMessageResponse(baseRequest.getMessage(), "error");
                    }
                }
            }));
            // Runs right after enqueuing, without waiting for the reply.
            finish();
        }
    }

}
