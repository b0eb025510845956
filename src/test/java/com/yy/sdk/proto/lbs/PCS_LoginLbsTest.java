/*
 * Marshals a cookie-type PCS_LoginLbs through IProtoHelper and checks the framed header. It then
 * unmarshalls the body into a fresh object and compares the fields.
 */
package com.yy.sdk.proto.lbs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.yy.sdk.proto.IProtoHelper;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class) // LoginLbsAuthType maps its values with android.util.SparseArray
public class PCS_LoginLbsTest {

    @Test
    public void cookieLoginIsFramedAndReadBackWithItsUid() throws Exception {
        PCS_LoginLbs req = new PCS_LoginLbs();
        req.appId = "app";
        req.appSecret = "secret";
        req.authType = LoginLbsAuthType.COOKIE;
        req.userId = "alice";
        req.token = new byte[] {1, 2, 3};
        req.deviceId = "dev";
        req.sdkVersion = 7;
        req.userFlag = 1;
        req.uid = 42;

        ByteBuffer packet = IProtoHelper.protoToByteBuffer(PCS_LoginLbs.URI, req);
        // The length field counts the whole packet, header included, so it equals the buffer's
        // limit.
        assertEquals(packet.limit(), IProtoHelper.peekLength(packet));
        assertEquals(PCS_LoginLbs.URI, IProtoHelper.peekUri(packet));
        // The position then sits past the header, which is where unmarshall starts reading the
        // body.
        assertEquals(IProtoHelper.RES_SUCCESS, IProtoHelper.skipHeaderAndGetRes(packet));

        PCS_LoginLbs read = new PCS_LoginLbs();
        read.unmarshall(packet.order(ByteOrder.LITTLE_ENDIAN));
        assertEquals(LoginLbsAuthType.COOKIE, read.authType);
        assertEquals("alice", read.userId);
        assertArrayEquals(new byte[] {1, 2, 3}, read.token);
        assertEquals(42, read.uid);
        // Nothing is left over, so unmarshall consumed exactly what marshall wrote.
        assertEquals(0, packet.remaining());
    }
}
