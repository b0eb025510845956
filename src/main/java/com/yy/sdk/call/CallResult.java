/*
 * Holds integer codes describing how a call ended: a small status pair and a larger set of end
 * reasons, with every value shifted left by 8 so its low byte is zero. The reasons are read by
 * CallQualityAssurance.getCallEndReasonByTimer when a signalling timer runs out.
 */
package com.yy.sdk.call;

public class CallResult {

    /**
     * Both values share the 8-bit offset used by the reasons, so CALLEND_STAT_NORMAL (0x100) is
     * equal in value to CALLEND_REASON_LOCAL_NORMAL_STOP, and CALLEND_STAT_UNNORMAL (0x200) equals
     * CALLEND_REASON_LOCAL_LINKD_DISCONNECTED.
     */
    public static class CallEndErrorStat {
        public static final int STAT_OFFSET = 8;
        public static final int CALLEND_STAT_NORMAL = 0x01 << STAT_OFFSET;//挂断P_STOP, P_BYE
        public static final int CALLEND_STAT_UNNORMAL = 0x02 << STAT_OFFSET;//挂断由超时引起
    }

    public static class CallEndReason {

        /**
         * The reason byte sits in bits 8 and up: 0x09 << 8 is 0x900, or 2304.
         */
        public static final int OFFSET = 8;

        /**
         * Local reasons use bytes 0x01 to 0x14, with 0x05 to 0x07 and 0x0D left unused; no two
         * local codes share a byte.
         */
        public static final int CALLEND_REASON_LOCAL_LINKD_DISCONNECTED = (0x02 << OFFSET);                        //link断开触发
        public static final int CALLEND_REASON_LOCAL_SYSCALL_BUSY = (0x03 << OFFSET);                                       //system call引起的
        public static final int CALLEND_REASON_LOCAL_JOIN_CHANNEL_FAIL = (0x09 << OFFSET);                          //joinchannel超时
        public static final int CALLEND_REASON_LOCAL_REQUEST_CHANNEL_FAIL = (0x08 << OFFSET);                       //requestchannel超时
        /**
         * Listed among the local codes but carries byte 0x2A, inside the remote range of 0x15 to
         * 0x2C.
         */
        public static final int CALLEND_REASON_REMOTE_USER_QUERY_TIMEOUT = (0x2A << OFFSET);                        //未知用户
        public static final int CALLEND_REASON_LOCAL_NO_PALTERING = (0x0A << OFFSET);                               //没有心跳
        /**
         * These comments tie timer reasons to the caller or callee side; getCallEndReasonByTimer
         * returns 0x0C << 8 for FAKE_RING_WAIT_URI and 0x0B << 8 for request 7112.
         */
        public static final int CALLEND_REASON_LOCAL_NO_PSTARTCALLRES = (0x0C << OFFSET);                           //主叫侧:没有收到PStartCallRes
        public static final int CALLEND_REASON_LOCAL_NO_PSTARTCALLCONFIRM = (0x0B << OFFSET);                       //被叫侧:没有收到PStartCallConfirm
        public static final int CALLEND_REASON_REMOTE_NO_PSTARTCALLRES = (0x20 << OFFSET);                          //主叫侧:没有发送PStartCallRes
        public static final int CALLEND_REASON_REMOTE_NO_PSTARTCALLCONFIRM = (0x1F << OFFSET);                      //被叫侧:没有发送PStartCallConfirm
        public static final int CALLEND_REASON_REMOTE_NO_PALTERING = (0x1E << OFFSET);                              //对方无心跳
        public static final int CALLEND_REASON_REMOTE_UI_NOTALIVE = (0x27 << OFFSET);                               //对方UI无响应
        public static final int CALLEND_REASON_REMOTE_PEER_NOT_ALIVE = (0x23 << OFFSET);                            //peer下线
        public static final int CALLEND_REASON_LOCAL_PEER_NOT_ALIVE = (0x0F << OFFSET);                             //peer下线
        public static final int CALLEND_REASON_LOCAL_MEDIA_START_FAIL = (0x04 << OFFSET);                           //media start fail
        public static final int CALLEND_REASON_LOCAL_NORMAL_STOP = (0x01 << OFFSET);                                //本地stop
        public static final int CALLEND_REASON_LOCAL_REJECT_CALL = (0x0E << OFFSET);                                 //本地reject call
        public static final int CALLEND_REASON_LOCAL_MEDIA_RECORD_FAIL = (0x11 << OFFSET);                        //media 录音失败
        public static final int CALLEND_REASON_LOCAL_MEDIA_CONNECT_FAIL = (0x10 << OFFSET);                         //media connect  failed
        public static final int CALLEND_REASON_LOCAL_HEATBEAT_TIMEOUT = (0x13 << OFFSET);                           //本地heat beat timeout
        public static final int CALLEND_REASON_LOCAL_PROCESS_CRASHED = (0x12 << OFFSET);                            //本地进程crash
        public static final int CALLEND_REASON_LOCAL_CALL_ALREADY_HANDLED = (0x14 << OFFSET);                       //有通话正在处理
        /**
         * Server refusals use bytes 0x65 and 0x66, well above both the local and the remote
         * ranges.
         */
        public static final int CALLEND_REASON_SERVER_REFUSED_CALL = (0x65 << OFFSET);                              //服务器拒绝
        public static final int CALLEND_REASON_SERVER_REFUSED_CALL_INTERERR = (0x66 << OFFSET);                     //服务器拒绝 拒绝理由值interactive error

        /**
         * Remote reasons use bytes 0x15 to 0x2C, each distinct, with 0x21 unused; many mirror a
         * local code, as media start fail is 0x04 locally and 0x2C remotely.
         */
        public static final int CALLEND_REASON_REMOTE_MEDIA_RECORD_FAIL = (0x25 << OFFSET);                         //media 录音失败
        public static final int CALLEND_REASON_REMOTE_MEDIA_START_FAIL = (0x2C << OFFSET);                          //media start fail
        public static final int CALLEND_REASON_REMOTE_MEDIA_CONNECT_FAIL = (0x24 << OFFSET);                        //media connect  failed
        public static final int CALLEND_REASON_REMOTE_HEATBEAT_TIMEOUT = (0x26 << OFFSET);                          //对方heat beat timeout

        public static final int CALLEND_REASON_REMOTE_REJECT_CALL_FOR_BLACK_LIST = (0x17 << OFFSET);                /*远端拒绝call begin发起的call,*/
        public static final int CALLEND_REASON_REMOTE_CALL_ALREADY_HANDLED = (0x2B << OFFSET);

        public static final int CALLEND_REASON_REMOTE_EMPATY = (0x15 << OFFSET);                                   /* 通 对方没有人接听*/
        public static final int CALLEND_REASON_REMOTE_NORMAL_STOP = (0x16 << OFFSET);                              /* 正常挂断*/
        public static final int CALLEND_REASON_REMOTE_CALLED_BUSY = (0x1a << OFFSET);                              /*被叫 对方忙.该次呼叫被呼叫方忙*/
        public static final int CALLEND_REASON_REMOTE_GROUP_BUSY = (0x19 << OFFSET);                               /*组呼 当前已有组呼正在发起*/
        public static final int CALLEND_REASON_REMOTE_CALLING_BUSY = (0x1b << OFFSET);
        public static final int CALLEND_REASON_REMOTE_CALLCONNECTED_BUSY = (0x1c << OFFSET);                        /*组呼 当前已有组呼, 被邀请通话 连接中*/
        public static final int CALLEND_REASON_REMOTE_SYSCALL_BUSY = (0x18 << OFFSET);
        public static final int CALLEND_REASON_REMOTE_USER_NOT_REGISTER = (0x28 << OFFSET);
        public static final int CALLEND_REASON_REMOTE_USER_NOT_ONLINE = (0x29 << OFFSET);

        public static final int CALLEND_REASON_REMOTE_REJECT_CALL = (0x22 << OFFSET);                               /* 通 对方拒接*/
        /**
         * Remote counterpart of the local join failure (0x09); returned for request 5064 when the
         * timer is not local.
         */
        public static final int CALLEND_REASON_REMOTE_JOIN_CHANNEL_FAIL = (0x1D << OFFSET);
    }
}
