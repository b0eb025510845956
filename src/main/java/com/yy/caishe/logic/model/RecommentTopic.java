/*
 * Bean for one entry of a recommendation list, holding a numeric type, a topic and a guide;
 * nothing here ties the type to which of the other two is set, so callers decide how to read them.
 */
package com.yy.caishe.logic.model;

/**
 *  topic recomment
 *
 */
public class RecommentTopic {
    private int type;
    private Topic topicCache;
    private Guide guide;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Topic getTopicCache() {
        return topicCache;
    }

    public void setTopicCache(Topic topicCache) {
        this.topicCache = topicCache;
    }

    public Guide getGuide() {
        return guide;
    }

    public void setGuide(Guide guide) {
        this.guide = guide;
    }
}
