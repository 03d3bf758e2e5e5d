/*
 * Opens the URL given as the first argument of the "coolMethod" action with an ACTION_VIEW intent,
 * so the system picks an app such as a browser to load it; a null or empty URL shows a short toast
 * instead.
 */
package cn.telroro.plugins.updateapp;

import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * 在浏览器中打开更新文件的下载地址
 */
public class UpdateAppPlugin extends CordovaPlugin {

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        // Any other action returns false, which Cordova reports to JavaScript as an invalid
        // action.
        if (action.equals("coolMethod")) {
            // Throws JSONException out of execute when args has no first element.
            String message = args.getString(0);
            this.coolMethod(message, callbackContext);
            return true;
        }
        return false;
    }

    private void coolMethod(String message, CallbackContext callbackContext) {
        if (message != null && !"".equals(message)) {
            Uri uri = Uri.parse(message);
            Intent myIntent = new Intent(Intent.ACTION_VIEW,uri);
            cordova.getActivity().startActivity(myIntent);
        } else {
            // execute不在主线程，提示需在主线程显示
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(cordova.getActivity(), "下载地址为空", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
