/*
 * Envelope of a server reply, with the status and message kept as strings.
 */
package com.yy.caishe.logic.model;

/**
 * 返回的外层：status、message，以及 data 的 JSON 原文
 *
 */
public class BaseRequest {

    private String status;

    private String message;

    /**
     * Keeping data as raw JSON text lets this one type wrap every reply, so the payload is parsed
     * into its model separately.
     */
    private String data;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
