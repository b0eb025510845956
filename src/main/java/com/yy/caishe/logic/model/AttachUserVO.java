/*
 * Serializable holder for a user's id, name and head image, attached to other data.
 */
package com.yy.caishe.logic.model;

import java.io.Serializable;

/**
 * 附带的用户信息
 *
 */
public class AttachUserVO implements Serializable {

    /**
     * A fixed id keeps streams written by an earlier build readable, provided the field changes
     * are compatible.
     */
    private static final long serialVersionUID = 1L;

    private String userId;

    private String name;

    private String headImage;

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
}
