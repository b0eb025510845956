package com.yy.caishe.logic.model;

/**
 * IM消息：type 0 文字，1 图片，2 语音，3 位置，4 吐槽
 *
 */
public class IMMessage {

    private int type;

    private String content;

    private TopicComment article;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public TopicComment getArticle() {
        return article;
    }

    public void setArticle(TopicComment article) {
        this.article = article;
    }
}
