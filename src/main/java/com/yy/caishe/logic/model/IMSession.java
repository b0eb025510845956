/*
 * Carries one IM session's peer user id, message text, nickname, head image address, timestamp and
 * attached topic comment, and lets it pass between Android components as a Parcelable.
 * writeToParcel and CREATOR must write and read the fields in the same sequence, because a Parcel
 * stores values by position, not by name.
 */
package com.yy.caishe.logic.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * IM Session
 * 
 */
public class IMSession implements Parcelable {
    private String userId;
    private String content;
    private String nickName;
    private String leftHeadImg;
    private  long timestamp;
    private TopicComment article;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getLeftHeadImg() {
        return leftHeadImg;
    }

    public void setLeftHeadImg(String leftHeadImg) {
        this.leftHeadImg = leftHeadImg;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public TopicComment getArticle() {
        return article;
    }

    public void setArticle(TopicComment article) {
        this.article = article;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(userId);
        parcel.writeString(content);
        parcel.writeString(nickName);
        // The timestamp is written fourth, before leftHeadImg, which differs from the field
        // declaration order; createFromParcel mirrors this exact sequence, so a change on one side
        // needs the same change on the other.
        parcel.writeLong(timestamp);
        parcel.writeString(leftHeadImg);
        // Flag 1 is Parcelable.PARCELABLE_WRITE_RETURN_VALUE, handed on to the nested comment's
        // writeToParcel; writeParcelable also records the class name, and a null article is read
        // back as null.
        parcel.writeParcelable(article, 1);
    }

    public static final Parcelable.Creator<IMSession> CREATOR = new Parcelable.Creator<IMSession>() {
        @Override
        public IMSession createFromParcel(Parcel source) {
            IMSession session = new IMSession();
            session.setUserId(source.readString());
            session.setContent(source.readString());
            session.setNickName(source.readString());
            session.setTimestamp(source.readLong());
            session.setLeftHeadImg(source.readString());
            // TopicComment's class loader resolves the class name that writeParcelable stored for
            // the nested comment.
            session.setArticle((TopicComment)source.readParcelable(TopicComment.class.getClassLoader()));
            return session;
        }

        @Override
        public IMSession[] newArray(int i) {
            return new IMSession[i];
        }
    };
}
