/*
 * Records what happened on one group call: begin and end timestamps, an end cause from the nested
 * enum, and a failure record whose code is one of the GroupFailCode constants. Failure codes are
 * stored shifted left by GroupFailCode.OFFSET and shifted back to their base number when printed.
 */
package com.yy.sdk.module.group.call;

/**
 * Holds the timing, end cause and failure detail of one group call. The getters and clone() use
 * mGroupCallEndCause; toString() reads it too and prints null while it is unset.
 */
public class GroupCallDetails {
    public long mBeginTime;
    public long mEndTime;
    public GroupCallEndCause mEndCause;
    public GroupCallEndCause mGroupCallEndCause ;

    public static enum GroupCallEndCause {
        UNKNOWN,
        DENIED,
        FAILURE,
        HUNG_UP,
        NO_ANSWER,
        BUSY;
    }

    public GroupCallEndCause getEndCause()
    {
        return mGroupCallEndCause;
    }

    public static class GroupFailCode{
        /**
         * Each listed code is its base number shifted left by 8 bits, so its low 8 bits are zero;
         * for example NETWORK_ERR is 101<<8 = 25856.
         */
        public static final int OFFSET= 8;

        public static int NORMAL_NO_ERR= (100<<OFFSET);

        public static int NETWORK_ERR = 101<<OFFSET;
        public static int JOIN_MEDIA_GROUP_CHANNEL_ERR =102<<OFFSET;
        public static int START_MEDIA_SDK_ERR = 103<<OFFSET;
        public static int UI_PING_TIMEOUT= 104<<OFFSET;
        public static int SYSTEM_CALL_BUSY= 105<<OFFSET;

        public static int START_MEDIA_GROUPCALL_RES_ERR= 106<<OFFSET;
        public static int START_MEDIA_GROUPCALL_TIMEOUT_ERR= 107<<OFFSET;
        public static int JOIN_MEDIA_GROUP_CHANNEL_RES_ERR= 108<<OFFSET;
        public static int JOIN_MEDIA_GROUP_CHANNEL_TIMEOUT_ERR= 109<<OFFSET;
        public static int JOIN_MEDIA_GROUPCALL_RES_ERR= 110<<OFFSET;
        public static int JOIN_MEDIA_GROUPCALL_TIMEOUT_ERR= 111<<OFFSET;

        public static int INCOMING_CALL_TIMEOUT_ERR= 112<<OFFSET;
        public static int MEDIA_RECORDER_ERR= 113<<OFFSET;

        public static int REJECT_GROUPCALL= 114<<OFFSET;

        public static int KICK_BY_ADMIN =115<<OFFSET;
    }

    /**
     * A non-static inner class, so every instance is tied to an enclosing GroupCallDetails; the
     * one these methods use is mGroupCallFail.
     */
    public class GroupCallFail{
        public int mFailCode;
        public String mFailDesc =" no desc ";

        @Override
        public String toString() {
            // Shifting right by OFFSET recovers the base number, so NETWORK_ERR (25856) prints as
            // failcode:101, and any bits set in the low 8 are left out of the text.
            String fail = "failcode:"+(mFailCode>>GroupFailCode.OFFSET)+", faildesc:"+mFailDesc;
            return fail;
        }
    }


    public long getStartTime() {
        return mBeginTime;
    }

    public long getEndTime() {
        return mEndTime;
    }

    /**
     * Copies field by field and writes the failure values into this object's own mGroupCallFail,
     * so the two details objects do not share one GroupCallFail afterwards; in and its
     * mGroupCallFail must be non-null.
     */
    public void clone(GroupCallDetails in)
    {
        this.mBeginTime=in.mBeginTime;
        this.mEndTime=in.mEndTime;
        this.mGroupCallEndCause = in.mGroupCallEndCause;
        this.mGroupCallFail.mFailCode = in.mGroupCallFail.mFailCode;
        this.mGroupCallFail.mFailDesc = in.mGroupCallFail.mFailDesc;
    }

    public GroupCallFail mGroupCallFail = new GroupCallFail();

    /**
     * Returns the live failure record, so a caller that sets mFailCode or mFailDesc changes this
     * details object directly.
     */
    public GroupCallFail getError()
    {
        return mGroupCallFail;
    }

    @Override
    public String toString() {
        String str = String.valueOf(mGroupCallEndCause)+", "+mGroupCallFail.toString();
        return str;
    }
}
