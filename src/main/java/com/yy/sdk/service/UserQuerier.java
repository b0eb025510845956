/*
 * Asks the server whether a named user can be reached, and reports the answer to a listener as a
 * UserState value. queryUser sends a PCS_FetchAppUserInfo on 513060 and passes 513316 to
 * ensureSend as the reply URI. The handler registered in the constructor parses that reply and
 * calls onResult with the user name taken from the reply. Results are therefore tied to the
 * queried name, not to the request seqId.
 */
package com.yy.sdk.service;

import com.yy.sdk.YYMobileSDK;
import com.yy.sdk.config.YYConfig;
import com.yy.sdk.linkd.LinkdManager;
import com.yy.sdk.proto.IProtoHelper;
import com.yy.sdk.proto.InvalidProtocolData;
import com.yy.sdk.proto.UriDataHandler;
import com.yy.sdk.proto.linkd.PCS_FetchAppUserInfo;
import com.yy.sdk.proto.linkd.PCS_FetchAppUserInfoRes;
import com.yy.sdk.util.Log;

import java.nio.ByteBuffer;

// 就是查询用户是否在线,再回包后通过call back通知上层 
public class UserQuerier {
    private LinkdManager mLinkd;
    private YYConfig mConfig;
    private IUserQueryListener mListener;
    public UserQuerier(YYConfig config, LinkdManager linkd, IUserQueryListener listener) {
        mConfig = config;
        mLinkd = linkd;
        mListener = listener;
        mLinkd.regUriHandler(513316, mUriDataHandler);
    }
    
    private UriDataHandler mUriDataHandler = new UriDataHandler() {
        @Override
        public void onData(int uri, ByteBuffer in, boolean response) {
            IProtoHelper.skipHeader(in);
            if (uri == 513316) {
                PCS_FetchAppUserInfoRes res = new PCS_FetchAppUserInfoRes();
                try {
                    res.unmarshall(in);
                    Log.i("lorlator-svc", "user query result, user:" + res.toName + ",state:" + (int) res.resCode);
                    // resCode 4 maps to accessible, 0 or 1 to offline, and any other code to
                    // unregistered.
                    if (res.resCode == 4) {
                        mListener.onResult(res.toName, YYMobileSDK.UserState.USER_ACCESSIBLE.intValue());
                    } else if (res.resCode == 0 || res.resCode == 1) {
                        mListener.onResult(res.toName, YYMobileSDK.UserState.USER_OFFLINE.intValue());
                    } else {
                        mListener.onResult(res.toName, YYMobileSDK.UserState.USER_UN_REGISTERED.intValue());
                    }
                } catch (InvalidProtocolData e) {
                    e.printStackTrace();
                    // On a parse failure the listener is not called and the buffer is not rewound.
                    return;
                }
                in.rewind();
            }
        }
    };
    private int nextSeq() {
        return mConfig.nextSeq();
    }
    
    public void queryUser(String user) {
        PCS_FetchAppUserInfo req = new PCS_FetchAppUserInfo();
        req.senderUid = mConfig.uid();
        req.toName = user;
        req.appId = mConfig.appId();
        req.seqId = nextSeq();
        ByteBuffer bb = IProtoHelper.protoToByteBuffer(513060, req);
        // The reply URI 513316 is passed along with the request; the reply itself reaches
        // mUriDataHandler.
        mLinkd.ensureSend(bb, 513316);
        Log.i("lorlator-svc", "querying user:" + user);
    }

    public interface IUserQueryListener {
        /**
         * Despite its name, isAccessible carries a YYMobileSDK.UserState int value, not a boolean.
         */
        void onResult(String user, int isAccessible);
    }
}
