/*
 * Collects an HTTP status, body and error message through setters, and toJSON turns them into the
 * object handed back to the page.
 */
package com.cymevex.cordovahttp;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 返回给页面的http结果：status，成功时的body，失败时的error
 */
public class CordovaHttpResponse {
    private int status;
    private String body;
    private String errorMessage;

    public void setStatus(int status) {
        this.status = status;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public JSONObject toJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("status", status);
        // putOpt skips null values, so an unset body or error is absent, while status is always
        // present (0 if never set).
        json.putOpt("body", body);
        json.putOpt("error", errorMessage);
        return json;
    }
}
