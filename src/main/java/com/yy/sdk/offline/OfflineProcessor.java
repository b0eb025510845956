/*
 * Fetches offline messages and fans them out to handlers registered per message type. fetchOffline
 * schedules a request on a Handler. The constructor registers onData for uri 1716 with the
 * DataSource, so the reply arrives there. handleOfflineMsg acknowledges the reply and drops
 * messages whose uid equals mConfig.uid(). It groups the rest by m_uTextType and passes each group
 * to the OfflineUriDataHandler registered for that type. A group with no registered handler is
 * logged and dropped.
 */
package com.yy.sdk.offline;

import android.content.Context;
import android.os.Handler;
import android.util.SparseArray;

import com.yy.sdk.config.YYConfig;
import com.yy.sdk.proto.DataSource;
import com.yy.sdk.proto.IProtoHelper;
import com.yy.sdk.proto.InvalidProtocolData;
import com.yy.sdk.proto.UriDataHandler;
import com.yy.sdk.protocol.offline.OfflineMsgRec;
import com.yy.sdk.protocol.offline.OfflineMsgRecList;
import com.yy.sdk.protocol.offline.PCS_OfflineMsgNormalACK;
import com.yy.sdk.protocol.offline.PCS_OfflineMsgRequestNormal;
import com.yy.sdk.protocol.offline.PSC_OfflineMsgRequestNormalRes;
import com.yy.sdk.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class OfflineProcessor implements UriDataHandler {

    private static final String TAG = "lorlator-offline";

    private Context mContext;
    private DataSource mDataSource;
    private YYConfig mConfig;
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this object, so
     * the fetch request runs on that thread.
     */
    private Handler mHandler = new Handler();
    
    private SparseArray<OfflineUriDataHandler> mOfflineUriHandlers = new SparseArray<OfflineUriDataHandler>();
    
    private Runnable mOfflineFetchRunner = new Runnable() {
		
		@Override
		public void run() {
			PCS_OfflineMsgRequestNormal req = new PCS_OfflineMsgRequestNormal();
	    	mDataSource.send(IProtoHelper.protoToByteBuffer(1460, req));
	    	Log.v(TAG, "request offline msg");
		}
	};
    
    public OfflineProcessor(DataSource dataSource, YYConfig config, Context context) {
    	mDataSource = dataSource;
    	mConfig = config;
    	mContext = context;
        mDataSource.regUriHandler(1716, this);
	}
    
    /**
     * Registering the same type again replaces the earlier handler.
     */
    public void regOfflineUriHandler(int uri, OfflineUriDataHandler handler) {
    	mOfflineUriHandlers.put(uri, handler);
    }
    
    public void fetchOffline() {
    	// Removing before posting makes repeated calls debounce. Three calls within a second send
    	// one request, one second after the last call.
    	mHandler.removeCallbacks(mOfflineFetchRunner);
    	mHandler.postDelayed(mOfflineFetchRunner, 1000);
    }
    
    public void fetchGroupOffline() {
    	
    }

	@Override
	public void onData(int uri, ByteBuffer data, boolean hasHead) {
		
		data.order(ByteOrder.LITTLE_ENDIAN);
		
		if (hasHead)
			IProtoHelper.skipHeader(data);
		
		switch (uri) {
		case 1716:
			PSC_OfflineMsgRequestNormalRes res = new PSC_OfflineMsgRequestNormalRes();
            try {
                res.unmarshall(data);
            } catch (InvalidProtocolData e1) {
                e1.printStackTrace();
                res = null;
            }
            handleOfflineMsg(res);
			break;
		default:
			break;
		}
		
	}
	
	private void handleOfflineMsg(PSC_OfflineMsgRequestNormalRes res) {
		if (res == null)
			return;
		Log.v(TAG, "handleOfflineMsg res msg size:" + (res.m_MsgListMap == null? 0: res.m_MsgListMap.size()));
		
		// The ack goes out before dispatch, and even when the reply carries no message map.
		PCS_OfflineMsgNormalACK ack = new PCS_OfflineMsgNormalACK();
		mDataSource.send(IProtoHelper.protoToByteBuffer(1972, ack));
		
		if (res.m_MsgListMap == null)
			return;
		
		HashMap<Integer,ArrayList<OfflineMsgRec>> offlineMsgMap = new HashMap<Integer, ArrayList<OfflineMsgRec>>();
		for (OfflineMsgRecList msgList: res.m_MsgListMap.values()) {
			for (OfflineMsgRec msg: msgList.m_MsgList) {
				if (msg.uid == mConfig.uid())
					continue;
				int uri = msg.m_uTextType;
				// Masking with 0xFFFFFFFFL logs the type as unsigned, so -1 prints as 4294967295.
				Log.e(TAG, "handleOfflineMsg uri:" + ((long)uri & 0xFFFFFFFFL));
				if (!offlineMsgMap.containsKey(uri)) {
					ArrayList<OfflineMsgRec> msgSet = new ArrayList<OfflineMsgRec>();
					msgSet.add(msg);
					offlineMsgMap.put(uri, msgSet);
				} else {
					offlineMsgMap.get(uri).add(msg);
				}
			}
		}
		
		// HashMap iteration order is unspecified, so groups reach their handlers in no fixed
		// order. Within a group, records keep the order they were read in.
		for (Map.Entry<Integer, ArrayList<OfflineMsgRec>> entry: offlineMsgMap.entrySet()) {
			
			int uri = entry.getKey();
			ArrayList<OfflineMsgRec> messages = entry.getValue();
			
			Log.d(TAG, "[offline]msg uri=" + uri + ", count=" + messages.size());
			
			OfflineUriDataHandler handler = mOfflineUriHandlers.get(uri);
			if (null != handler) {
				handler.onOfflineData(uri, messages);
			} else {
				Log.v(TAG, "onOfflineData UriDataHandler not found for uri="+uri);
			}
		}
		
	}

}
