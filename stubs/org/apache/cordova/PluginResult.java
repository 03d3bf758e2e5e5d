/*
 * Stand-in for Cordova's PluginResult (the host program cannot be had here): a status and an
 * optional message, a String or a JSONObject (kept as its JSON text).
 */
package org.apache.cordova;

import org.json.JSONObject;

public class PluginResult {
    public enum Status {
        OK,
        ERROR
    }

    private final Status status;
    private final String message;

    public PluginResult(Status status) {
        this(status, (String) null);
    }

    public PluginResult(Status status, String message) {
        this.status = status;
        this.message = message;
    }

    public PluginResult(Status status, JSONObject message) {
        this(status, message.toString());
    }

    public Status getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
