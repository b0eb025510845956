package com.yy.caishe.logic.model;

import java.util.List;

/**
 * 话题列表
 *
 */
public class TopicList {

    private List<Topic> list;

    public List<Topic> getList() {
        return list;
    }

    public void setList(List<Topic> list) {
        this.list = list;
    }
}
