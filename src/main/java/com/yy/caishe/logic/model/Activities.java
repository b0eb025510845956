/*
 * Plain data holder for one activity entry on the topic page. It carries a name, description and
 * image URL, two label/link pairs, and three int fields for display, closability and login
 * requirement. Nothing in this class reads or checks any value.
 */
package com.yy.caishe.logic.model;

/**
 * 话题页的活动
 *
 */
public class Activities {

    /**
     * Held as an int rather than a boolean; this class gives no meaning to its values.
     */
    private int isDisplay;

    private String name;

    private String description;

    private String imageUrl;

    /**
     * link1Name is the label paired with link1, and link2Name the label paired with link2.
     */
    private String link1Name;

    private String link1;

    private String link2Name;

    private String link2;

    /**
     * Int field like isDisplay; its values are not interpreted here.
     */
    private int isClosable;

    /**
     * Int field; no code in this class reads it.
     */
    private int isNeedLogin;

    public int getIsDisplay() {
        return isDisplay;
    }

    public void setIsDisplay(int isDisplay) {
        this.isDisplay = isDisplay;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getLink1Name() {
        return link1Name;
    }

    public void setLink1Name(String link1Name) {
        this.link1Name = link1Name;
    }

    public String getLink1() {
        return link1;
    }

    public void setLink1(String link1) {
        this.link1 = link1;
    }

    public String getLink2Name() {
        return link2Name;
    }

    public void setLink2Name(String link2Name) {
        this.link2Name = link2Name;
    }

    public String getLink2() {
        return link2;
    }

    public void setLink2(String link2) {
        this.link2 = link2;
    }

    public int getIsClosable() {
        return isClosable;
    }

    public void setIsClosable(int isClosable) {
        this.isClosable = isClosable;
    }

    public int getIsNeedLogin() {
        return isNeedLogin;
    }

    public void setIsNeedLogin(int isNeedLogin) {
        this.isNeedLogin = isNeedLogin;
    }
}
