/*
 * Outbound-only kick request. marshall writes appId, sid, timestamp, kicker, the vecTargets list
 * and finally seqId. unmarshall throws UnsupportedOperationException, so this type is never
 * decoded from a buffer.
 */
package com.yy.sdk.protocol.groupchat;

import com.yy.sdk.proto.IProtoHelper;
import com.yy.sdk.proto.Marshallable;

import java.nio.ByteBuffer;
import java.util.Vector;

public class PCS_AppKickUserFromGroupChat implements Marshallable {

	public static final int URI = 0x7ef83;

	public int appId;

	public int sid;

	public int timestamp;

	public int kicker;

	public Vector<InviteInfo> vecTargets = new Vector<InviteInfo>();

	public int seqId;

	@Override
	public int size() {
		// Four fixed ints, the list's helper-encoded size, then the trailing seqId int.
		return 4 + 4 + 4 + 4 + IProtoHelper.calcMarshallSize(vecTargets) + 4;
	}

	@Override
	public ByteBuffer marshall(ByteBuffer out) {
		out.putInt(appId);
		out.putInt(sid);
		out.putInt(timestamp);
		out.putInt(kicker);
		// Each target is encoded as an InviteInfo element. seqId follows the variable-length list
		// rather than preceding it.
		IProtoHelper.marshall(out, vecTargets, InviteInfo.class);
		out.putInt(seqId);
		return out;
	}

	@Override
	public void unmarshall(ByteBuffer in) {
		throw new UnsupportedOperationException();
	}
}
