/*
 * Stand-in for the WeChat SDK's WXAPIFactory (a payment service that cannot be had here). The
 * IWXAPI it makes has no WeChat to talk to: it logs each call and refuses it, so nothing is paid.
 */
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.util.Log;

import com.tencent.mm.opensdk.modelpay.PayReq;

public class WXAPIFactory {
    private static final String TAG = "WXAPI";

    public static IWXAPI createWXAPI(Context context, final String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                Log.w(TAG, "registerApp " + id + " refused: no WeChat here");
                return false;
            }

            @Override
            public boolean sendReq(PayReq req) {
                Log.w(TAG, "sendReq " + req.prepayId + " for " + req.appId + " refused: not paid, no WeChat here");
                return false;
            }
        };
    }
}
