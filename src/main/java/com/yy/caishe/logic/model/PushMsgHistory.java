package com.yy.caishe.logic.model;

import java.util.List;

/**
 * 小秘书推送历史
 *
 */
public class PushMsgHistory {

    private List<PushMsg> list;

    public List<PushMsg> getList() {
        return list;
    }

    public void setList(List<PushMsg> list) {
        this.list = list;
    }
}
