package com.yy.caishe.logic.model;

/**
 * 小秘书推送：messageType 1 话题，2 吐槽，3 链接。按 createTime 升序排列
 *
 */
public class PushMsg implements Comparable<PushMsg> {

    private int messageType;

    private Topic topic;

    private TopicComment article;

    private String image;

    private String document;

    private String url;

    private String description;

    private long createTime;

    public int getMessageType() {
        return messageType;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public Topic getTopic() {
        return topic;
    }

    public void setTopic(Topic topic) {
        this.topic = topic;
    }

    public TopicComment getArticle() {
        return article;
    }

    public void setArticle(TopicComment article) {
        this.article = article;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getDocument() {
        return document;
    }

    public void setDocument(String document) {
        this.document = document;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    @Override
    public int compareTo(PushMsg another) {
        if (createTime == another.createTime) {
            return 0;
        }
        return createTime < another.createTime ? -1 : 1;
    }
}
