/*
 * Stand-in for the Alipay SDK's PayTask (a payment service that cannot be had here). There is no
 * Alipay to pay through, so every order answers unpaid: resultStatus 6001 with a memo saying why.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("result", "");
        result.put("memo", "not paid: no Alipay here");
        return result;
    }
}
