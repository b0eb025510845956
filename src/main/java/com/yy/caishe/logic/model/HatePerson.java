/*
 * One blacklisted person: the other user's id, name and head image, plus a client-side object for
 * the row.
 */
package com.yy.caishe.logic.model;

/**
 * 黑名单里的人
 *
 */
public class HatePerson {

    private String otherId;

    private String name;

    private String headImage;

    public String getOtherId() {
        return otherId;
    }

    public void setOtherId(String otherId) {
        this.otherId = otherId;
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

    /**该行的滑动视图，只在客户端使用*/
    private transient Object object;

    /**
     * Attaches the row's swipe view to this entry; it lives only in memory.
     */
    public void setObject(Object object) {
        this.object = object;
    }
}
