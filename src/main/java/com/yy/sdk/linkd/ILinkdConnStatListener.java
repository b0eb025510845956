/*
 * Callback that receives a linkd connection state as an int.
 */
package com.yy.sdk.linkd;

public interface ILinkdConnStatListener {

    void onLinkdConnStat(int connStat);
}
