/*
 * A binder-side message service that connects the one-to-one reader, the group reader and the
 * sender to one data source and config, and forwards each remote call to one of them. The
 * constructor builds all three helpers plus an offline handler; the processor that fetches offline
 * data comes in from outside, and fetchOffline only starts it. reset goes to the sender, then the
 * one-to-one reader, then the group reader.
 */
package com.yy.sdk.module.msg;

import android.content.Context;
import android.os.RemoteException;

import com.yy.sdk.config.YYConfig;
import com.yy.sdk.module.group.GroupManager;
import com.yy.sdk.module.msg.datatypes.YYMessage;
import com.yy.sdk.offline.OfflineProcessor;
import com.yy.sdk.offline.OfflineUriDataHandler;
import com.yy.sdk.offline.OfflineWrapDispatcher;
import com.yy.sdk.proto.DataSource;
import com.yy.sdk.protocol.offline.OfflineMsgRec;
import com.yy.sdk.util.Log;

import java.util.List;

public class MsgManager extends IMsgManager.Stub {

    public interface On1v1MessageListener {
        public void on1v1MessageEvent(YYMessage msg, long seq);
    }

    private MsgSender mMsgSender;
    private One2OneMsgReader mOne2OneMsgReader;
    private GroupMsgReader mGroupMsgReader;
    private Context mContext;
    private OfflineUriDataHandler mOfflineUriDataHandler;
    private YYConfig mConfig;
    private OfflineProcessor mOfflineProcessor;

    public MsgManager(Context context, DataSource dataSource, OfflineWrapDispatcher offlineWrapDispatcher, YYConfig config, GroupManager groupMgr, On1v1MessageListener listener1v1,
            OfflineProcessor offlineProcessor) {
        mContext = context;
        mConfig = config;
        mOfflineProcessor = offlineProcessor;
        // Both readers receive this manager and the shared offline dispatcher, so their
        // registrations all go to the same dispatch sources.
        mOne2OneMsgReader = new One2OneMsgReader(context, dataSource, offlineWrapDispatcher, config, this, listener1v1);
        mGroupMsgReader = new GroupMsgReader(context, dataSource, offlineWrapDispatcher, config, groupMgr, this);
        mMsgSender = new MsgSender(context, dataSource, config, groupMgr, listener1v1);

        // A null batch is logged with size 0 and skipped; records go to the one-to-one reader in
        // list order, and none are passed to the group reader from here.
        mOfflineUriDataHandler = new OfflineUriDataHandler() {
            @Override
            public void onOfflineData(int uri, List<OfflineMsgRec> datas) {
                Log.v("lorlator-msg", "onOfflineData uri:" + (uri & 0xFFFFFFFFL) + ", size:" + (datas == null ? 0 : datas.size()));
                if (datas != null) {
                    for (OfflineMsgRec msg : datas) {
                        mOne2OneMsgReader.processOfflinIMText(msg);
                    }
                }
            }
        };
    }
    
    public MsgSender sender() {
        return mMsgSender;
    }

    public OfflineUriDataHandler offlineHandler() {
        return mOfflineUriDataHandler;
    }

    public void reset() {
        mMsgSender.reset();
        mOne2OneMsgReader.reset();
        mGroupMsgReader.reset();
    }

    @Override
    public long sendWithSeq(YYMessage msg) throws RemoteException {
        return mMsgSender.queueSendMessage(msg);
    }

    @Override
    public void removeMsgCache(long gid) throws RemoteException {
        mGroupMsgReader.removeMsgCache(gid);
    }

    @Override
    public void ensure1v1MessageOrder(boolean order) throws RemoteException {
        mOne2OneMsgReader.ensure1v1MessageOrder(order);
    }

    public void fetchOffline() {
        mOfflineProcessor.fetchOffline();
    }

    public void flush() {
        mOne2OneMsgReader.flush();
    }
}
