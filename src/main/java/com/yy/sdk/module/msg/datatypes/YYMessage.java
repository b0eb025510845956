/*
 * Represents one chat message on top of the YYHistoryItem fields: uid, sender, sequence numbers,
 * direction, status, raw content bytes, file paths, task id and failure reason. typeOfMessage
 * classifies text by its leading marker. writeToParcel and readFromParcel carry most fields across
 * a Parcel in one fixed order, superclass fields first. CREATOR rebuilds instances through the
 * private Parcel constructor.
 */
package com.yy.sdk.module.msg.datatypes;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.yy.sdk.YYMobileSDK;

public class YYMessage extends YYHistoryItem implements Parcelable {
    public static final Creator<YYMessage> CREATOR = new Creator<YYMessage>() {
        public YYMessage createFromParcel(Parcel source) {
            return new YYMessage(source);
        }

        public YYMessage[] newArray(int size) {
            return new YYMessage[size];
        }
    };
    /**
     * These are the values of direction; the 1v1 reader sets 1 on every message it builds.
     */
    public static final int DIR_INBOUND = 1;
    public static final int DIR_OUTBOUND = 0;
    static final String RM_CARD = "/{rmcard";
    static final String RM_LOCATION = "/{rmlocation";
    static final String RM_MISSCALL = "/{rmmisscall";
    static final String RM_NOTICE = "/{rmnotice";
    static final String RM_PICTURE = "/{rmpicture";
    static final String RM_VIDEO = "/{rmvideo";
    static final String RM_VOICE = "/{rmvoice";
    public static final int STATUS_ACK = 3;
    public static final int STATUS_ACK_PEER = 15;
    public static final int STATUS_DOWNLOADING = 9;
    public static final int STATUS_DOWNLOAD_FAIL = 12;
    public static final int STATUS_FAILED = 5;
    public static final int STATUS_READED = 7;
    public static final int STATUS_REJECT_BLACKLIST = 14;
    public static final int STATUS_REJECT_NOT_FRIEND = 13;
    public static final int STATUS_SENDING = 2;
    public static final int STATUS_TIMEOUT = 4;
    public static final int STATUS_UNREADED = 8;
    public static final int STATUS_UPLOADING = 10;
    public static final int STATUS_UPLOAD_FAIL = 11;
    public static final int STATUS_WATING = 1;
    /**
     * The TYPE_* values are what typeOfMessage returns for the matching RM_* prefixes above.
     */
    public static final int TYPE_CARD = 5;
    public static final int TYPE_LOCATION = 6;
    public static final int TYPE_MISSCALL = 7;
    public static final int TYPE_NOTICE = 4;
    public static final int TYPE_PICTURE = 1;
    public static final int TYPE_TEXT = 0;
    public static final int TYPE_VIDEO = 3;
    public static final int TYPE_VOICE = 2;
    private static final long serialVersionUID = 5710018191384643134L;
    public int baseseq_1v1;
    public byte[] content;
    public int direction;
    public int groupFlag;
    public long groupPreTime;
    /**
     * This flag is not written to the parcel, so a copy rebuilt through CREATOR always has it
     * false.
     */
    private boolean mIsSignalMsg;
    public String path;
    public long reason;
    public String sender;
    public int seq;
    public int seq_1v1;
    /**
     * signalData is not carried by writeToParcel or readFromParcel.
     */
    public byte[] signalData;
    public int status;
    public long taskId;
    public String thumbPath;
    public int uid;
    public int version;

    /**
     * Prefixes are tested in a fixed order and the first match wins. Null or empty text, or text
     * with no known prefix, gives TYPE_TEXT (0). For example, "/{rmvoice..." yields TYPE_VOICE
     * (2).
     */
    public static int typeOfMessage(String text) {
        if (!TextUtils.isEmpty(text)) {
            if (text.startsWith(RM_PICTURE)) {
                return 1;
            }
            if (text.startsWith(RM_VIDEO)) {
                return 3;
            }
            if (text.startsWith(RM_VOICE)) {
                return 2;
            }
            if (text.startsWith(RM_NOTICE)) {
                return 4;
            }
            if (text.startsWith(RM_CARD)) {
                return 5;
            }
            if (text.startsWith(RM_LOCATION)) {
                return 6;
            }
            if (text.startsWith(RM_MISSCALL)) {
                return 7;
            }
        }
        return 0;
    }

    /**
     * Both factories ignore text and return a fresh instance with the constructor defaults, never
     * null.
     */
    public static YYMessage getInstance(String text) {
        return new YYMessage();
    }

    public static YYMessage getInstanceAndValidate(String text) {
        return new YYMessage();
    }

    public void setSignalMsg(boolean isSignalMsg) {
        this.mIsSignalMsg = isSignalMsg;
    }

    public boolean isSignalMsg() {
        return this.mIsSignalMsg;
    }

    /**
     * Defaults are set first, then readFromParcel overwrites every parceled field, so only
     * mIsSignalMsg keeps its default.
     */
    private YYMessage(Parcel in) {
        this.taskId = -1;
        this.version = 1;
        this.reason = YYMobileSDK.MSG_FAILED_REASON.MSG_OTHER.longValue();
        this.mIsSignalMsg = false;
        readFromParcel(in);
    }

    /**
     * New messages start with taskId -1, version 1 and reason MSG_OTHER until callers overwrite
     * them.
     */
    protected YYMessage() {
        this.taskId = -1;
        this.version = 1;
        this.reason = YYMobileSDK.MSG_FAILED_REASON.MSG_OTHER.longValue();
        this.mIsSignalMsg = false;
    }

    public int describeContents() {
        return 0;
    }

    /**
     * A Parcel carries no field names, so this order must match readFromParcel exactly; a new
     * field has to be added at the same position in both.
     */
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.uid);
        dest.writeInt(this.seq);
        dest.writeInt(this.direction);
        dest.writeInt(this.status);
        // The reader allocates the array from the written length, so null is sent as an empty array
        if (this.content == null) {
            dest.writeInt(0);
            dest.writeByteArray(new byte[0]);
        } else {
            dest.writeInt(this.content.length);
            dest.writeByteArray(this.content);
        }
        dest.writeString(this.path);
        dest.writeLong(this.taskId);
        dest.writeLong(this.groupPreTime);
        dest.writeInt(this.groupFlag);
        dest.writeString(this.thumbPath);
        dest.writeInt(this.version);
        dest.writeLong(this.reason);
        dest.writeInt(this.seq_1v1);
        dest.writeInt(this.baseseq_1v1);
        dest.writeString(this.sender);
    }

    public void readFromParcel(Parcel in) {
        super.readFromParcel(in);
        this.uid = in.readInt();
        this.seq = in.readInt();
        this.direction = in.readInt();
        this.status = in.readInt();
        // The length written just before the bytes sizes the array, which readByteArray then
        // fills. A writer's null content therefore comes back as a zero-length array, not null.
        this.content = new byte[in.readInt()];
        in.readByteArray(this.content);
        this.path = in.readString();
        this.taskId = in.readLong();
        this.groupPreTime = in.readLong();
        this.groupFlag = in.readInt();
        this.thumbPath = in.readString();
        this.version = in.readInt();
        this.reason = in.readLong();
        this.seq_1v1 = in.readInt();
        this.baseseq_1v1 = in.readInt();
        this.sender = in.readString();
    }

    /**
     * True for STATUS_ACK, STATUS_TIMEOUT and both reject statuses.
     */
    public boolean isOutStatusDone() {
        if (this.status == STATUS_ACK || this.status == STATUS_TIMEOUT || this.status == STATUS_REJECT_NOT_FRIEND || this.status == STATUS_REJECT_BLACKLIST) {
            return true;
        }
        return false;
    }
}
