/*
 * A serializable entry pairing a sequence number with a byte payload.
 */
package com.yy.sdk.stat;

import java.io.Serializable;

public class HistoryItem implements Serializable {
    private static final long serialVersionUID = 1L;
    
    public int      seq;
    public byte[]   mData;

}
