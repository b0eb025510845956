package com.yy.caishe.logic.model;

/**
 * 当前登录的用户。未登录时各项为 ""，不为 null
 *
 */
public class User {

    private String userId = "";

    private String name = "";

    private String tokenId = "";

    private String headImage = "";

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

    public String getTokenId() {
        return tokenId;
    }

    public void setTokenId(String tokenId) {
        this.tokenId = tokenId;
    }

    public String getHeadImage() {
        return headImage;
    }

    public void setHeadImage(String headImage) {
        this.headImage = headImage;
    }
}
