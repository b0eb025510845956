/*
 * Manages a TCP link to one LBS address and tries its ports in random order until one connects.
 * openLink records the address and candidate ports, then starts the first attempt. Each attempt
 * takes its port out of the list. After an error the next port is tried, unless LbsLinkManager
 * already reports a connection or no port remains. Channel callbacks are posted to the Handler
 * made in the first connect, so LbsLinkManager and the data handler run on that Handler's thread.
 */
package com.yy.sdk.lbs;

import android.os.Handler;

import com.yy.sdk.network.AbstractChannel;
import com.yy.sdk.network.ILinkHandler;
import com.yy.sdk.proto.IProtoHelper;
import com.yy.sdk.proto.UriDataHandler;
import com.yy.sdk.service.SDKState;
import com.yy.sdk.util.Log;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Random;
import java.util.Vector;

public class LbsLink implements ILinkHandler {
    private static final String TAG = "lorlator-lbs";
    private AbstractChannel mChannel = null;
    private Handler mCallHandler = null;
    private LbsLinkManager mLinkManager = null;
    private InetAddress ip = null;
    private short ispType = (short) 0;
    private UriDataHandler mDataHandler = null;
    /**
     * Ports not yet tried; onConnected puts the port that worked back into the list.
     */
    private Vector<Short> ports = null;
    /**
     * Set only by closeLink and never cleared, so a closed link stops reconnecting and ignores its
     * pending callbacks.
     */
    private boolean isClosed = false;
    private short curPort = 0;
    private SDKState mSdkState;

    public LbsLink(LbsLinkManager linkManager, SDKState sdkState) {
        this.mLinkManager = linkManager;
        this.mSdkState = sdkState;
    }

    public void openLink(InetAddress lbsIp, short[] lbsPorts, short lbsIspType) {
        this.ip = lbsIp;
        this.ports = new Vector<>();
        for (short s : lbsPorts) {
            this.ports.add(Short.valueOf(s));
        }
        this.ispType = lbsIspType;
        connect();
    }

    public void closeLink() {
        // ip is dereferenced here, so openLink must have run before closeLink.
        Log.d(TAG, "closeLink " + this.ip.getHostAddress() + ", isClosed = " + this.isClosed);
        if (!this.isClosed) {
            this.isClosed = true;
            if (this.mChannel != null) {
                this.mChannel.close();
            }
        }
    }

    public boolean sendData(ByteBuffer bb) {
        // Returns false until the first connect has created a channel.
        return this.mChannel != null ? this.mChannel.sendData(bb) : false;
    }

    public InetAddress getIp() {
        return this.ip;
    }

    public short getISP() {
        return this.ispType;
    }

    /**
     * Returns false when no untried port is left or the link is closed, which tells onError to
     * report failure.
     */
    private boolean connect() {
        if (this.ports.isEmpty()) {
            Log.w(TAG, "no ports available " + this.ip.getHostAddress());
            return false;
        } else if (this.isClosed) {
            Log.w(TAG, "cur link is closed " + this.ip.getHostAddress());
            return false;
        } else {
            if (this.mCallHandler == null) {
                // new Handler() binds to the Looper of the calling thread, so the first connect
                // must run on a thread that has a Looper.
                this.mCallHandler = new Handler();
            }
            // pick a random remaining port and drop it from the candidates
            Random r = new Random(System.currentTimeMillis());
            // For example, with ports {80, 443, 8080} and index 1, port 443 is tried and the list
            // becomes {80, 8080}, so a port is not retried after it fails.
            int index = r.nextInt(this.ports.size());
            this.curPort = this.ports.get(index).shortValue();
            this.ports.remove(index);
            Log.i(TAG, "connect to " + this.ip.getHostAddress() + ",port " + this.curPort);
            this.mChannel = AbstractChannel.createTCPChannel(new InetSocketAddress(this.ip, this.curPort), null, 5380, this);
            // Proxy settings are applied before connect. Auth info is fetched only when auth by
            // name is enabled; otherwise null is passed.
            if (this.mSdkState != null && this.mSdkState.isEnableProxy()) {
                InetSocketAddress proxy = this.mSdkState.getProxy();
                boolean enableAuthName = this.mSdkState.isEnableProxyAuthName();
                String[] strs = null;
                if (enableAuthName) {
                    strs = this.mSdkState.getProxyAuthInfo();
                }
                this.mChannel.setProxy(proxy, enableAuthName, strs);
            }
            this.mChannel.connect();
            return true;
        }
    }

    public void onConnected() {
        Log.i(TAG, "connected to " + this.ip.getHostAddress() + ",port " + this.curPort);
        this.mCallHandler.post(new Runnable() {
            public void run() {
                if (!LbsLink.this.isClosed) {
                    // Putting the connected port back lets it be chosen again if this link later
                    // has to reconnect.
                    LbsLink.this.ports.addElement(Short.valueOf(LbsLink.this.curPort));
                    LbsLink.this.mLinkManager.onConnected(LbsLink.this);
                }
            }
        });
    }

    public void onError() {
        Log.w(TAG, "failed to connect " + this.ip.getHostAddress() + ",port " + this.curPort);
        this.mCallHandler.post(new Runnable() {
            public void run() {
                // If another link has already connected, this error is passed on at once.
                // Otherwise the next port is tried, and the error is reported only when connect
                // cannot start another attempt.
                if (LbsLink.this.mLinkManager.isConnected()) {
                    LbsLink.this.mLinkManager.onError(LbsLink.this);
                } else if (!LbsLink.this.connect() || LbsLink.this.isClosed) {
                    LbsLink.this.mLinkManager.onError(LbsLink.this);
                }
            }
        });
    }

    public void setUriDataHandler(UriDataHandler h) {
        this.mDataHandler = h;
    }

    public void onData(final ByteBuffer bb) {
        int uri = IProtoHelper.peekUri(bb);
        Log.v(TAG, "onData uri=" + uri + ", len=" + bb.limit());
        if (this.mDataHandler != null) {
            // Copies the whole packet from position 0 to the limit into a new little-endian
            // buffer, then flips the copy for reading; for limit 120, the copy ends with position
            // 0 and limit 120. bb is rewound afterwards.
            ByteBuffer data = ByteBuffer.allocate(bb.limit());
            data.order(ByteOrder.LITTLE_ENDIAN);
            bb.rewind();
            data.put(bb);
            bb.rewind();
            data.flip();
            this.mCallHandler.post(new Runnable() {
                public void run() {
                    // Passes fromLinkd as true, which makes LbsGetLinkd skip the packet header
                    // before unmarshalling.
                    LbsLink.this.mDataHandler.onData(uri, data, true);
                }
            });
            return;
        }
        // Without a data handler, the packet is dropped after this warning.
        Log.w(TAG, "LbsLink.onData UriDataHandler not found for uri=" + uri);
    }
}
