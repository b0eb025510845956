package com.yy.sdk.module.msg;

import com.yy.sdk.module.msg.datatypes.YYMessage;

/** 1-to-1 and group text messages (MsgManager). */
interface IMsgManager {
    /** Returns msg.id, or a negative MSG_FAILED_REASON. */
    long sendWithSeq(in YYMessage msg);
    void removeMsgCache(long gid);
    void ensure1v1MessageOrder(boolean order);
}
