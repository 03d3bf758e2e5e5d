/*
 * Runs an Alipay payment for a Cordova call. execute accepts only the "coolMethod" action and
 * passes the order string from the first argument to coolMethod. coolMethod asks for phone-state
 * and storage permissions. Only when they are granted does aliPay start the blocking payment on
 * Cordova's thread pool; the JS callback then gets OK or ERROR. Permission errors and denials end
 * the call with an ERROR result.
 */
package cn.telroro.plugins.alipay;

import android.Manifest;
import android.text.TextUtils;
import android.util.Log;

import cn.telroro.commonlibrary.permissionhelper.PermissionHelper;
import cn.telroro.commonlibrary.permissionhelper.PermissionListener;
import cn.telroro.constant.CustomConstant;

import com.alipay.sdk.app.PayTask;

import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

public class AliPayPlugin extends CordovaPlugin {


    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        Log.d("AliPayPlugin","AliPayPlugin");
        // Returning false for any other action makes Cordova report the action as invalid to the
        // caller.
        if (action.equals("coolMethod")) {
            // A missing first argument makes getString throw JSONException, which leaves execute
            // before any permission request.
            String orderParams = args.getString(0);
            coolMethod(orderParams, callbackContext);
            return true;
        }
        return false;
    }

    private void coolMethod(final String orderParams, final CallbackContext callbackContext) {
        Log.d("AliPayPlugin","coolMethod");
        PermissionHelper.getInstance().requestPermissions(cordova.getActivity(), new String[]{
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionListener() {
            @Override
            public void onError(String error) {
                Log.d("AliPayPlugin","error:"+error);
                callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR,CustomConstant.ERROR));
            }

            @Override
            public void onGranted() {
                aliPay(orderParams, callbackContext);
            }

            @Override
            public void onDenied(String deniedPermission) {
                Log.d("AliPayPlugin","permission denied");
                callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR,"permission denied"));
            }
        });

    }

    private void aliPay(final String orderParams, final CallbackContext callbackContext) {
        // payV2 blocks until the payment flow ends, so it runs on a pool thread rather than the
        // thread that called execute.
        cordova.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {

                PayTask alipay = new PayTask(cordova.getActivity());
                Map<String, String> result = alipay.payV2(orderParams, true);
                PayResult payResult = new PayResult(result);
                String resultInfo = payResult.getResult();
                String resultStatus = payResult.getResultStatus();

                Log.d("AliPayPlugin", "resultInfo:" + resultInfo);
                // 判断resultStatus 为9000则代表支付成功
                if (TextUtils.equals(resultStatus, "9000")) {
                    callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK));
                } else {
                    callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR));
                }
            }
        });
    }

}
