package com.yy.caishe.logic.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 个人资料
 *
 */
public class PersonalInfo implements Parcelable {

    private String userId;

    private String name;

    private String headImage;

    /**发布的话题数*/
    private String pubTopicCount;

    /**发布的吐槽数*/
    private String pubArticleCount;

    /**注册时间，毫秒；没有时为"0"*/
    private String createTime;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHeadImage() {
        return headImage;
    }

    public void setHeadImage(String headImage) {
        this.headImage = headImage;
    }

    public String getPubTopicCount() {
        return pubTopicCount;
    }

    public void setPubTopicCount(String pubTopicCount) {
        this.pubTopicCount = pubTopicCount;
    }

    public String getPubArticleCount() {
        return pubArticleCount;
    }

    public void setPubArticleCount(String pubArticleCount) {
        this.pubArticleCount = pubArticleCount;
    }

    /**
     * Null or empty becomes "0", which callers take as "no date".
     */
    public String getCreateTime() {
        if (createTime == null || createTime.length() == 0) {
            createTime = "0";
        }
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userId);
        dest.writeString(name);
        dest.writeString(headImage);
        dest.writeString(pubTopicCount);
        dest.writeString(pubArticleCount);
        dest.writeString(createTime);
    }

    public static final Parcelable.Creator<PersonalInfo> CREATOR = new Parcelable.Creator<PersonalInfo>() {

        @Override
        public PersonalInfo createFromParcel(Parcel source) {
            PersonalInfo info = new PersonalInfo();
            info.setUserId(source.readString());
            info.setName(source.readString());
            info.setHeadImage(source.readString());
            info.setPubTopicCount(source.readString());
            info.setPubArticleCount(source.readString());
            info.setCreateTime(source.readString());
            return info;
        }

        @Override
        public PersonalInfo[] newArray(int size) {
            return new PersonalInfo[size];
        }
    };
}
