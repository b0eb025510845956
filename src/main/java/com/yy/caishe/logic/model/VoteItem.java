package com.yy.caishe.logic.model;

import java.io.Serializable;

/**
 * 投票选项
 *
 */
public class VoteItem implements Serializable {

    private static final long serialVersionUID = 1L;


    /**得票比例，客户端计算*/
    public float percent;

    /**得票排名，客户端计算*/
    public int position;

    private String itemId;

    private String content;

    private int count;

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
