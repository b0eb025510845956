package com.yy.sdk.report.entity;

/**
 * One key/value attached to an event: "content" and "contentId" fill the event's own fields, any
 * other key goes to its ext list.
 */
public class ExtraInfo {

    private String key;
    private String value;

    /**
     * This constructor leaves key and value null. Set the key before use, because it decides where
     * the value goes.
     */
    public ExtraInfo() {
    }

    public ExtraInfo(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
