/*
 * Opens a camera screen from a Cordova call and returns the captured image paths to JavaScript.
 * execute saves the callback in mCallback and reads the crop type and hint text from a nested
 * array. coolMethod asks for camera and storage permissions. On grant, startActivity launches
 * CameraActivity for a result, and onActivityResult turns the returned extras into a JSON string.
 * Every response goes through mCallback, so each new execute call replaces the callback that later
 * results reach.
 */
package cn.telroro.plugins.camera;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import cn.telroro.commonlibrary.permissionhelper.PermissionHelper;
import cn.telroro.commonlibrary.permissionhelper.PermissionListener;
import cn.telroro.constant.CustomConstant;
import cn.telroro.plugins.camera.view.CameraActivity;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CameraPlugin extends CordovaPlugin {
    private static final int REQ_CODE = 80;
    private CallbackContext mCallback;

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        // Stored before the action is checked, so even an unknown action replaces the callback
        // that a pending camera result would go to.
        mCallback = callbackContext;
        if (action.equals("coolMethod")) {
            // The first argument must itself be an array holding the type at index 0 and the hint
            // at index 1; otherwise JSONException is thrown.
            JSONArray argsArray = args.getJSONArray(0);
            final String type = argsArray.getString(0);
            final String hintText=argsArray.getString(1);
            Log.d("CameraPlugin","hintText:"+hintText);
            coolMethod(type,hintText,callbackContext);
        } else {
            return false;
        }
        return true;
    }

    private void coolMethod(final String type, final String hintText, final CallbackContext callbackContext) {
        PermissionHelper.getInstance().requestPermissions(cordova.getActivity(), new String[]{
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionListener() {
            @Override
            public void onError(String error) {
                sendResponse(null,error);
            }

            @Override
            public void onGranted() {
                startActivity(type,hintText,CameraActivity.class,REQ_CODE);

            }

            @Override
            public void onDenied(String deniedPermission) {
                sendResponse(null,CustomConstant.ERROR_REFUSE);
            }
        });
    }

    /**
     * A non-null success string wins; otherwise the error string is sent, with a null error
     * replaced by CustomConstant.ERROR. Nothing is sent when no callback has been stored.
     */
    private void sendResponse(String successObj, String errorObj) {
        if (mCallback != null) {
            if (successObj != null) {
                mCallback.sendPluginResult(new PluginResult(PluginResult.Status.OK, successObj));
            } else {
                if (errorObj == null) {
                    errorObj = CustomConstant.ERROR;
                }
                mCallback.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, errorObj));
            }
        }
    }

    private void startActivity(String type,String hintText, Class<? extends Activity> targetActivity,int reqCode) {
        Intent intent = new Intent();
        intent.setClass(cordova.getActivity(), targetActivity);
        intent.putExtra(CustomConstant.CROP_TYPE, type);
        intent.putExtra(CustomConstant.HINT_TEXT,hintText);
        // Passing this plugin makes Cordova deliver the activity's result to this plugin's
        // onActivityResult.
        cordova.startActivityForResult(this, intent, reqCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // requestCode is not compared with REQ_CODE, so any result delivered to this plugin is
        // answered through mCallback.
        super.onActivityResult(requestCode, resultCode, intent);
        // Any result code other than RESULT_OK, such as the user backing out, ends the call with
        // ERROR.
        if (resultCode == Activity.RESULT_OK) {
            String thumbnail = intent.getStringExtra(CustomConstant.IMG_THUMBNAIL);
            String path = intent.getStringExtra(CustomConstant.IMG_PATH);
            String thumbnailPath = intent.getStringExtra(CustomConstant.IMG_THUMBNAIL_PATH);
            JSONObject jsonObject = new JSONObject();
            try {
                // org.json drops a key whose value is null, so a missing path or thumbnail extra
                // means that key is absent from the JSON.
                jsonObject.put(CustomConstant.NET_IMG, path);
                jsonObject.put("thumbnail", thumbnail);
                if (thumbnailPath != null) {
                    jsonObject.put("thumbnailPath", thumbnailPath);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The result is sent as a JSON string, so the JavaScript side must parse it.
            mCallback.sendPluginResult(new PluginResult(PluginResult.Status.OK, jsonObject.toString()));
        }else{
            mCallback.sendPluginResult(new PluginResult(PluginResult.Status.ERROR,CustomConstant.ERROR));
        }
    }
}
