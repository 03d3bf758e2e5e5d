/*
 * Launches VideoActivity for a result when JavaScript calls "coolMethod", then answers with a JSON
 * string holding the recorded video path and thumbnail, or with an error. mCallback carries the
 * callback from execute to onActivityResult, and Cordova routes the activity's result back through
 * REQ_CODE.
 */
package cn.telroro.plugins.video;

import android.app.Activity;
import android.content.Intent;

import cn.telroro.constant.CustomConstant;
import cn.telroro.plugins.video.view.VideoActivity;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 打开录像界面，返回视频路径和缩略图
 */
public class VideoPlugin extends CordovaPlugin {

    private CallbackContext mCallback;
    private static final int REQ_CODE = 3;

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        // Stored before the action check, so every call, even an unknown action, replaces the
        // context that onActivityResult will answer.
        mCallback = callbackContext;
        if (action.equals("coolMethod")) {
            // A first argument must be present or getString throws; coolMethod does not read it.
            String message = args.getString(0);
            this.coolMethod(message, callbackContext);
            return true;
        }
        return false;
    }

    private void coolMethod(String message, CallbackContext callbackContext) {
        Intent intent = new Intent();
        intent.setClass(cordova.getActivity(), VideoActivity.class);
        // Passing this plugin makes Cordova deliver the activity's result to onActivityResult
        // below.
        cordova.startActivityForResult(this, intent, REQ_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only the result code picks the branch; requestCode is not compared with REQ_CODE.
        if (resultCode == Activity.RESULT_OK) {
            String videoPath = intent.getStringExtra(CustomConstant.VIDEO_PATH);
            String thumbnailData = intent.getStringExtra(CustomConstant.VIDEO_THUMBNAIL);
            JSONObject jsonObject = new JSONObject();
            try {
                // The path goes under the key in CustomConstant.NET_VIDEO and the base64 thumbnail
                // under "thumbnail"; the object is sent as a string, so the JavaScript side must
                // parse it.
                jsonObject.put(CustomConstant.NET_VIDEO, videoPath);
                jsonObject.put("thumbnail", thumbnailData);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            mCallback.sendPluginResult(new PluginResult(PluginResult.Status.OK, jsonObject.toString()));
        } else {
            // Every non-OK result lands here, including RESULT_CANCELED when the activity finishes
            // without setting a result.
            mCallback.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, CustomConstant.ERROR));
        }
    }
}
