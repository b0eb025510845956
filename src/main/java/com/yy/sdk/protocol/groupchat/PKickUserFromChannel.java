/*
 * Write-only request to remove users from a channel: reqId and srcId, the list of target uids,
 * then sid, appId and timestamp; decoding throws.
 */
package com.yy.sdk.protocol.groupchat;

import com.yy.sdk.proto.IProtoHelper;
import com.yy.sdk.proto.Marshallable;

import java.nio.ByteBuffer;
import java.util.Vector;

public class PKickUserFromChannel implements Marshallable {
    public static final int URI = 6088;

    public int reqId;
    public int srcId;
    public int sid;
    public int appId;
    public int timestamp;

    /**
     * Initialized at declaration, so size and marshall can run on a fresh object with an empty
     * target list.
     */
    public Vector<Integer> vecTargets = new Vector<Integer>();

    public int size() {
        // 8 bytes for reqId and srcId before the list and 12 for the three ints after it, matching
        // marshall.
        return 8 + IProtoHelper.calcMarshallSize(vecTargets) + 12;
    }

    @Override
    public ByteBuffer marshall(ByteBuffer out) {
        out.putInt(reqId);
        out.putInt(srcId);
        IProtoHelper.marshall(out, vecTargets, Integer.class);
        out.putInt(sid);
        out.putInt(appId);
        out.putInt(timestamp);

        return out;
    }

    @Override
    public void unmarshall(ByteBuffer in) {
        throw new UnsupportedOperationException();
    }
    
    public String toString() {
    	String str = "PKickUserFromChannel["
    		+ "reqId:" + (0xFFFFFFFFL&reqId)
    		+ "[srcId:" + (0xFFFFFFFFL&srcId)
    		+ "[sid:" + (0xFFFFFFFFL&sid)
    		+ "[appId:" + (0xFFFFFFFFL&appId)
    		+ "[timestamp:" + (0xFFFFFFFFL&timestamp)
    		+ "[vecTargets:" + vecTargets.toString()
    		+ "]";
    	return str;
    }
}
