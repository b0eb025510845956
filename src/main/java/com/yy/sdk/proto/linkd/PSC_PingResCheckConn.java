/*
 * Reuses the uid-only layout of PSC_PingCheckConn under a different mUri, which hides the parent's
 * static value.
 */
package com.yy.sdk.proto.linkd;

public class PSC_PingResCheckConn extends PSC_PingCheckConn {
    public static final int mUri = 128535;
}
