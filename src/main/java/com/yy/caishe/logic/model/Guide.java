/*
 * Serializable holder for one guide entry: image, background colour, title and a choice of
 * destination.
 */
package com.yy.caishe.logic.model;

import java.io.Serializable;

/**
 * 导读：guideType 为1时打开缓存的话题，否则打开网页
 *
 */
public class Guide implements Serializable {

    private static final long serialVersionUID = 1L;

    private String imageUrl;

    /**
     * Stored as a plain int; this class does not fix its format.
     */
    private int bgColor;

    private String title;

    /**
     * A whole Topic object travels with the guide, so serializing a Guide also needs Topic to be
     * serializable when this field is set.
     */
    private Topic topicCache;

    private String linkUrl;

    /**
     * Selects which of topicCache or linkUrl is used.
     */
    private int guideType;

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public int getBgColor() {
        return bgColor;
    }

    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Topic getTopicCache() {
        return topicCache;
    }

    public void setTopicCache(Topic topicCache) {
        this.topicCache = topicCache;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public int getGuideType() {
        return guideType;
    }

    public void setGuideType(int guideType) {
        this.guideType = guideType;
    }
}
