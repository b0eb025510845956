package com.yy.caishe.logic.model;

/**
 * 赞了我的吐槽
 *
 */
public class Praise {

    private AttachUserVO attachUserVO;

    private Topic topicCache;

    private long publishTime;

    private String imageUrl;

    private String content;

    private int templateName;

    public AttachUserVO getAttachUserVO() {
        return attachUserVO;
    }

    public void setAttachUserVO(AttachUserVO attachUserVO) {
        this.attachUserVO = attachUserVO;
    }

    public Topic getTopicCache() {
        return topicCache;
    }

    public void setTopicCache(Topic topicCache) {
        this.topicCache = topicCache;
    }

    public long getPublishTime() {
        return publishTime;
    }

    public void setPublishTime(long publishTime) {
        this.publishTime = publishTime;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * Like TopicComment, a template outside 0 to 14 is taken as 0.
     */
    public int getTemplateName() {
        if (templateName < 0 || templateName >= 15) {
            templateName = 0;
        }
        return templateName;
    }

    public void setTemplateName(int templateName) {
        this.templateName = templateName;
    }
}
