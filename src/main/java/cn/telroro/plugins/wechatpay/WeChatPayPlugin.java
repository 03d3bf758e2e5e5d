/*
 * Bridges a Cordova call to the WeChat open SDK: execute routes the single supported action to
 * coolMethod, which registers an API handle under the helper's app id and sends a payment request
 * filled from fixed field values.
 */
package cn.telroro.plugins.wechatpay;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class WeChatPayPlugin extends CordovaPlugin {

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        // Any other action returns false, so Cordova reports it as not found.
        if (action.equals("coolMethod")) {
            String message = args.getString(0);
            this.coolMethod(message, callbackContext);
            return true;
        }
        return false;
    }

    private void coolMethod(String message, CallbackContext callbackContext) {
        // The app id comes from the shared helper, so any setAppId call must happen before this
        // action runs.
        IWXAPI api = WXAPIFactory.createWXAPI(cordova.getActivity(), WeChatPayHelper.getInstance().getAppId(), false);
        api.registerApp(WeChatPayHelper.getInstance().getAppId());

        PayReq req = new PayReq();
        req.appId = WeChatPayHelper.getInstance().getAppId();
        req.partnerId = "YOUR_PARTNER_ID";
        req.prepayId = "WX1217752501201407033233368018";
        req.nonceStr = "5K8264ILTKCH16CQ2502SI8ZNMTM67VS";
        req.timeStamp = "1412000000";
        req.packageValue = "Sign=WXPay";
        req.sign = "YOUR_SIGN";

        api.sendReq(req);
    }
}
