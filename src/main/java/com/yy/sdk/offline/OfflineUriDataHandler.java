/*
 * Receives one batch of offline records that share a message type.
 */
package com.yy.sdk.offline;

import com.yy.sdk.protocol.offline.OfflineMsgRec;

import java.util.List;

public interface OfflineUriDataHandler {
	public void onOfflineData(int uri, List<OfflineMsgRec> datas);
}
