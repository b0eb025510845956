package com.yy.caishe.logic.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 话题
 *
 */
public class Topic implements Parcelable {

    /**话题ID*/
    private String topicId;

    /**标题*/
    private String title;

    /**描述*/
    private String description;

    /**封面地址*/
    private String coverImage;

    /**吐槽数*/
    private int articleCount;

    /**发布类型：2 投票，3 猜价格，其他 图文*/
    private int publishType;

    /**背景色，0到9*/
    private int bgColor;

    /**创建者*/
    private AttachUserVO attachUserVO;

    /**1 已关注，0 未关注*/
    private int followStatus;

    public String getTopicId() {
        return topicId;
    }

    public void setTopicId(String topicId) {
        this.topicId = topicId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCoverImage() {
        return coverImage;
    }

    public void setCoverImage(String coverImage) {
        this.coverImage = coverImage;
    }

    public int getArticleCount() {
        return articleCount;
    }

    public void setArticleCount(int articleCount) {
        this.articleCount = articleCount;
    }

    public int getPublishType() {
        return publishType;
    }

    public void setPublishType(int publishType) {
        this.publishType = publishType;
    }

    public int getBgColor() {
        return bgColor;
    }

    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
    }

    /**
     * Never returns null; a missing creator is replaced with an empty AttachUserVO.
     */
    public AttachUserVO getAttachUserVO() {
        if (attachUserVO == null) {
            attachUserVO = new AttachUserVO();
        }
        return attachUserVO;
    }

    public void setAttachUserVO(AttachUserVO attachUserVO) {
        this.attachUserVO = attachUserVO;
    }

    public int getFollowStatus() {
        return followStatus;
    }

    public void setFollowStatus(int followStatus) {
        this.followStatus = followStatus;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(topicId);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(coverImage);
        dest.writeInt(articleCount);
        dest.writeInt(publishType);
        dest.writeInt(bgColor);
        dest.writeSerializable(attachUserVO);
        dest.writeInt(followStatus);
    }

    public static final Parcelable.Creator<Topic> CREATOR = new Parcelable.Creator<Topic>() {

        @Override
        public Topic createFromParcel(Parcel source) {
            Topic topic = new Topic();
            topic.setTopicId(source.readString());
            topic.setTitle(source.readString());
            topic.setDescription(source.readString());
            topic.setCoverImage(source.readString());
            topic.setArticleCount(source.readInt());
            topic.setPublishType(source.readInt());
            topic.setBgColor(source.readInt());
            topic.setAttachUserVO((AttachUserVO) source.readSerializable());
            topic.setFollowStatus(source.readInt());
            return topic;
        }

        @Override
        public Topic[] newArray(int size) {
            return new Topic[size];
        }
    };
}
