package com.yy.sdk.stat;

import com.yy.sdk.stat.CallStat;

/** Call statistics sent to linkd (StatManager). */
interface IStatManager {
    int getSeq();
    void logCallStart(in CallStat stat);
    void sendStat(in CallStat stat);
}
