/*
 * Stand-in for Cordova's CallbackContext (the host program cannot be had here): where a plug-in
 * sends its results. The host, here the example or a test, subclasses it to receive them; this
 * one only logs them.
 */
package org.apache.cordova;

import android.util.Log;

public class CallbackContext {

    public void sendPluginResult(PluginResult pluginResult) {
        Log.d("CallbackContext", pluginResult.getStatus() + " " + pluginResult.getMessage());
    }
}
