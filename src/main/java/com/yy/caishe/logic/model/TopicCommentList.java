package com.yy.caishe.logic.model;

import java.util.List;

/**
 * 吐槽列表，第一页带话题和活动
 *
 */
public class TopicCommentList {

    private List<TopicComment> list;

    private Topic topic;

    private Activities activity;

    public List<TopicComment> getList() {
        return list;
    }

    public void setList(List<TopicComment> list) {
        this.list = list;
    }

    public Topic getTopic() {
        return topic;
    }

    public void setTopic(Topic topic) {
        this.topic = topic;
    }

    public Activities getActivity() {
        return activity;
    }

    public void setActivity(Activities activity) {
        this.activity = activity;
    }
}
