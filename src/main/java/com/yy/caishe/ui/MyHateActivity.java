/*
 * Lists the entries the user has blocked. onCreate sets up the title bar and the list, then
 * requests the first page from the server through the Netroid queue, using the stored token. On a
 * 200 status the JSON data is parsed into a HateList and handed to the adapter, which is then
 * refreshed. Item clicks and long clicks only log the position, and the left nav button closes the
 * screen.
 */
package com.yy.caishe.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.duowan.mobile.netroid.Listener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.yy.caishe.R;
import com.yy.caishe.common.SPManage;
import com.yy.caishe.common.log.Logger;
import com.yy.caishe.framework.view.slideright.SlideRightListView;
import com.yy.caishe.framework.view.swipeback.SwipeBackActivity;
import com.yy.caishe.logic.StringImplRequest;
import com.yy.caishe.logic.adapter.HateListAdapter;
import com.yy.caishe.logic.model.BaseRequest;
import com.yy.caishe.logic.model.HateList;
import com.yy.caishe.logic.netroid.Netroid;

import java.lang.reflect.Type;

public class MyHateActivity extends SwipeBackActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener{
    String tag = getClass().getSimpleName();
    SlideRightListView listView;
    HateListAdapter hateListAdapter;
    HateList hateList;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_hate);
        initTitle();
        listView = (SlideRightListView) findViewById(R.id.listView);
        hateListAdapter = new HateListAdapter(this);
        listView.setAdapter(hateListAdapter);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        getHateList();
    }

    private void getHateList() {
        String tokenId = SPManage.getInstance().readTokenId();
        // Always asks for page 1 with a size of 10. For token abc the query ends in
        // tokenId=abc&pageNo=1&pageSize=10, so only the first ten entries are requested.
        String url = String.format("http://api.example/black/list.do?tokenId=%1$s&pageNo=%2$s&pageSize=%3$s",
                tokenId, 1, 10);
        Netroid.get().add(new StringImplRequest(url,new Listener<BaseRequest> (){
            @Override
            public void onSuccess(BaseRequest response) {
                // Only status 200 fills the list. Any other status, 300 included, leaves the
                // adapter as it was.
                if(response.getStatus().equals("200")){
                    Logger.e(tag, "data:" + response.getData());
                    // The TypeToken keeps the HateList type for Gson, which parses the data string
                    // into that object.
                    Type type = new TypeToken<HateList> (){}.getType();
                    if(type != null){
                        hateList = new Gson().fromJson(response.getData(),type);
                        hateListAdapter.setHateList(hateList.getList());
                        // The adapter is told to refresh after the new list is set, so the rows
                        // are redrawn.
                        hateListAdapter.notifyDataSetChanged();
                        Logger.e(tag,"size:" + hateList.getList().size());
                    }
                } else if(response.getStatus().equals("300")){

                }
            }
        }));
    }

    private void initTitle() {
        findViewById(R.id.navLeft).setOnClickListener(this);
        TextView mTv = (TextView) findViewById(R.id.navMiddle);
        mTv.setText("我拉黑的");
        findViewById(R.id.navRight).setVisibility(View.GONE);

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Log.e(tag, "onItemClick position:" + position);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        Log.e(tag, "onItemLongClick position:" + position);
        // Returning false marks the long click as not handled.
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.navLeft:
                finish();
                break;
        }
    }
}
