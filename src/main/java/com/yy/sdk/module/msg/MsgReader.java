/*
 * An abstract uri handler base that gives each message reader protected fields for its context,
 * data source and owning manager.
 */
package com.yy.sdk.module.msg;

import android.content.Context;

import com.yy.sdk.proto.DataSource;
import com.yy.sdk.proto.UriDataHandler;

public abstract class MsgReader implements UriDataHandler {

    protected DataSource mDataSource;
    protected Context mContext;
    protected MsgManager mMsgManager;
    
    public MsgReader() {
    }
    
}
