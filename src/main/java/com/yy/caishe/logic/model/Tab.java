package com.yy.caishe.logic.model;

/**
 * 滑动标签
 *
 */
public class Tab {

    private String name;

    public Tab(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
