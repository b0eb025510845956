/*
 * Lets the user rename their account: tapping the right nav button reads the new name, rejects an
 * empty one, and sends it with the stored token to the server through the shared Netroid queue. On
 * a "200" reply the activity saves the name locally, but only when the data is "true". In both
 * cases it then broadcasts a personal-info refresh event and closes. Other replies go to the
 * shared error toast.
 */
package com.yy.caishe.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.duowan.mobile.netroid.Listener;
import com.yy.caishe.R;
import com.yy.caishe.common.RefreshEventManager;
import com.yy.caishe.common.SPManage;
import com.yy.caishe.framework.ui.BaseActivity;
import com.yy.caishe.logic.StringImplRequest;
import com.yy.caishe.logic.model.BaseRequest;
import com.yy.caishe.logic.netroid.Netroid;
import com.yy.caishe.utils.ToastManage;

import java.net.URLEncoder;

/**
 * 修改昵称
 */
public class ChangeNikeActivity extends BaseActivity implements View.OnClickListener {

    private TextView navMiddle;
    private TextView navRight;

    /**
     * Set on each submit and read again inside the async success callback, so the value saved is
     * whatever this field holds when the response arrives.
     */
    private String nikeWant;
    private EditText newNike;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_nike);
        findViewById(R.id.navLeft).setOnClickListener(this);
        navMiddle = (TextView) findViewById(R.id.navMiddle);
        navMiddle.setText("修改昵称");
        navRight = (TextView) findViewById(R.id.navRight);
        navRight.setText("完成");
        findViewById(R.id.navRight).setOnClickListener(this);
        newNike = (EditText) findViewById(R.id.newNike);
    }

    private void changeNike() {
        try {
            nikeWant = newNike.getText().toString();
            SPManage spm = SPManage.getInstance();
            String tokenId = spm.readTokenId();
            // The text is not trimmed, so a name of only spaces passes this check and is sent.
            if (nikeWant.isEmpty()) {
                ToastManage.getInstance().toastLongTime("用户名不为空");
            } else {
                // The name is URL-encoded as UTF-8 so spaces, "&" or non-ASCII characters cannot
                // break the query string; the token is inserted unencoded.
                String url = String.format("http://app-server.example/user/updateName.do?tokenId=%1$s&name=%2$s",
                        tokenId, URLEncoder.encode(nikeWant, "UTF-8"));
                Netroid.get().add(new StringImplRequest(url, new Listener<BaseRequest>() {
                    @Override
                    public void onSuccess(BaseRequest baseRequest) {
                        // Status is compared as a string; a "200" with data other than "true"
                        // still shows success and closes the screen, just without updating the
                        // stored name.
                        if (baseRequest.getStatus().equals("200")) {
                            if (baseRequest.getData().equals("true")) {
                                SPManage.getInstance().writeName(nikeWant);
                            }
                            ToastManage.getInstance().toastLongTime("修改成功");
                            // Lets other screens that listen for CHANGE_PERSONAL reload the
                            // profile showing the name.
                            RefreshEventManager.notifyRefreshEvent(RefreshEventManager.RefreshType.CHANGE_PERSONAL, null);
                            finish();
                        } else {
                            StringImplRequest.toastMessageResponse(baseRequest.getData(), "error");
                        }
                    }
                }));
            }
        } catch (Exception e) {
            // Any exception, including from encoding, is only printed; the user gets no message
            // and the screen stays open.
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.navLeft:
                finish();
                break;
            case R.id.navRight:
                changeNike();
                break;
        }
    }

}
