/*
 * Stand-in for Cordova's CordovaPlugin (the host program cannot be had here): the base class of
 * a plug-in. The host sets `cordova` and calls execute; results of started screens come back
 * through onActivityResult.
 */
package org.apache.cordova;

import android.content.Intent;

import org.json.JSONArray;
import org.json.JSONException;

public class CordovaPlugin {
    public CordovaInterface cordova;

    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        return false;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    }
}
