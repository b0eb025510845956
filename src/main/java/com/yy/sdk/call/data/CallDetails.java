package com.yy.sdk.call.data;

/**
 * A class representing details of a call that has terminated.
 */
public class CallDetails {

    public enum CallEndCause {
        UNKNOWN,
        CANCELED,
        DENIED,
        FAILURE,
        HUNG_UP,
        NO_ANSWER,
        BUSY}

    /**
     * A class representing result of making the call
     */
    public class CallFail {
        public int mFailCode;
        /**
         * Starts non-empty so toString never prints a null description unless one is assigned.
         */
        public String mFailDesc = " no desc ";
        @Override
        public String toString() {
            // The fail code is shifted right by 8 before printing, so a code of 0x0305 shows as 3;
            // the low byte is dropped from the text.
            return "failcode:"+(mFailCode >> 8) +", faildesc:" + mFailDesc;
        }
    }

    public long mBeginTime;
    public long mEndTime;
    public CallEndCause mCallEndCause;
    public CallFail mCallFail = new CallFail();
    /**
     * Returns the call end-cause.
     *
     */
    public CallEndCause getEndCause() {
        return mCallEndCause;
    }

    /**
     * Returns the error specifying why the call has ended
     * @return result of making the call
     */
    public CallFail getError() {
        return mCallFail;
    }

    /**
     * Returns the start time of the call.
     *
     * @return start time
     */
    public long getStartTime() {
        return mBeginTime;
    }

    /**
     * Returns the end time of the call.
     *
     * @return end time
     */
    public long getEndTime() {
        return mEndTime;
    }

    /**
     * Copies field by field into this instance's own CallFail rather than sharing the other's
     * object, so later changes to copy.mCallFail do not reach this one.
     */
    public void clone(CallDetails copy) {
        this.mBeginTime = copy.mBeginTime;
        this.mEndTime = copy.mEndTime;
        this.mCallEndCause = copy.mCallEndCause;
        this.mCallFail.mFailCode = copy.mCallFail.mFailCode;
        this.mCallFail.mFailDesc = copy.mCallFail.mFailDesc;
    }

    @Override
    public String toString() {
        // mCallEndCause has no default and prints null while it is unset.
        return String.valueOf(mCallEndCause) + ", " + mCallFail.toString();

    }

}
