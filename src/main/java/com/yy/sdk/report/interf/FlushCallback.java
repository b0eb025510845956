/*
 * Single-method callback taken by IAnalyseAgent.flush.
 */
package com.yy.sdk.report.interf;

public interface FlushCallback {
    void onFlushEnd();
}
