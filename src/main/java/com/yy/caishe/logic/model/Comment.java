/*
 * Serializable holder for one comment. CommentAdapter reads its fields to fill a row.
 */
package com.yy.caishe.logic.model;

import java.io.Serializable;

/**
 * 评论
 *
 */
public class Comment implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * CommentAdapter wraps this value in new Date(long), so it is milliseconds since the epoch.
     */
    private long createTime;

    /**
     * Image address that CommentAdapter passes to Netroid.displayImage for the avatar.
     */
    private String headImage;

    private String userName;

    private String content;

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getHeadImage() {
        return headImage;
    }

    public void setHeadImage(String headImage) {
        this.headImage = headImage;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
