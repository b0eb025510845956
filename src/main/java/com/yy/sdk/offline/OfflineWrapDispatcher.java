/*
 * Unwraps offline records. It hands each record's text bytes, as a little-endian buffer, to the
 * UriDataHandler registered under that record's m_uOUri. It passes hasHead as false, so the
 * handlers skip no header.
 */
package com.yy.sdk.offline;

import android.util.SparseArray;

import com.yy.sdk.proto.UriDataHandler;
import com.yy.sdk.protocol.offline.OfflineMsgRec;
import com.yy.sdk.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;

public class OfflineWrapDispatcher implements OfflineUriDataHandler {

    private static final String TAG = "lorlator-offline";

    private SparseArray<UriDataHandler> mUriHandlers = new SparseArray<UriDataHandler>() ;
    
    /**
     * A later registration for the same uri replaces the earlier one.
     */
    public void regUriHandler(int uri, UriDataHandler handler) {
    	mUriHandlers.put(uri, handler);
    }

	@Override
	public void onOfflineData(int uri, List<OfflineMsgRec> datas) {
		// A record with empty or null text is skipped, and later records in the batch are still dispatched.
		for (OfflineMsgRec data: datas) {
			if (data.text == null || data.text.length <= 0) {
				Log.w(TAG, "offlineMsg empty OfflineMsgRec.text");
				continue;
			}
			Log.v(TAG, "offline uri = " + data.m_uOUri);
			
			ByteBuffer internalData = ByteBuffer.wrap(data.text);
			internalData.order(ByteOrder.LITTLE_ENDIAN);
			// Routing uses each record's m_uOUri, not the uri argument, so one batch can reach
			// several handlers.
			UriDataHandler handler = mUriHandlers.get(data.m_uOUri);
			if (null != handler) {
				handler.onData(data.m_uOUri, internalData, false);
			} else {
				Log.v(TAG, "onOfflineData UriDataHandler not found for uri="+data.m_uOUri);
			}
		}
		
	}

}
