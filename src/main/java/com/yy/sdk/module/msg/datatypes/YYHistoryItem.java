/*
 * Holds the common history-entry fields (id, chat id, time, item type) with matching Parcel write
 * and read methods.
 */
package com.yy.sdk.module.msg.datatypes;

import android.os.Parcel;

import java.io.Serializable;

public class YYHistoryItem implements Serializable {
    private static final long serialVersionUID = -2354197054390999540L;
    public long chatId;
    public long id;
    public int itemType;
    public long time;

    /**
     * Writes id, chatId, time and itemType in that order, readFromParcel reads them back in the
     * same order, and YYMessage appends its own fields after these.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeLong(this.chatId);
        dest.writeLong(this.time);
        dest.writeInt(this.itemType);
    }

    public void readFromParcel(Parcel in) {
        this.id = in.readLong();
        this.chatId = in.readLong();
        this.time = in.readLong();
        this.itemType = in.readInt();
    }
}
