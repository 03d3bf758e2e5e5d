/*
 * Drives the Alipay and WeChat Pay Cordova plugins through TestHost, which attaches a plugin to a
 * host activity, answers its permission prompt and collects the callback's PluginResult. The
 * Alipay cases share aliPay, which runs "coolMethod" with one order string, answers permissions
 * and waits for the result. One case swaps PayTask.payV2 for PaidPayTask through Robolectric's
 * shadow config to reach the paid path. PayResult is checked directly on a map, and the WeChat
 * case reads what the plugin did from the "WXAPI" log tag instead of from a callback result.
 */
package cn.telroro.plugins.alipay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alipay.sdk.app.PayTask;

import cn.telroro.plugins.wechatpay.WeChatPayHelper;
import cn.telroro.plugins.wechatpay.WeChatPayPlugin;
import cn.telroro.testing.TestHost;

import java.util.HashMap;
import java.util.Map;

import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PaymentPluginsTest {

    @Test
    public void aliPayAnswersDenialAndUnpaidFromTheStandIn() throws Exception {
        // Each call builds its own host, so the two runs share no state; with permissions granted
        // but PayTask left as it is, the answer is ERROR, not OK.
        assertEquals("permission denied", aliPay(false).getMessage());
        assertEquals(PluginResult.Status.ERROR, aliPay(true).getStatus());
    }

    @Test
    @Config(shadows = PaidPayTask.class, instrumentedPackages = "com.alipay.sdk")
    public void aliPayAnswersOkForResultStatus9000() throws Exception {
        PluginResult result = aliPay(true);
        assertEquals(PluginResult.Status.OK, result.getStatus());
        // This shows that the plugin passed the first element of the JSON array, "order", straight
        // to payV2.
        assertEquals("order", PaidPayTask.order);
    }

    @Test
    public void payResultReadsStatusAndResultFromTheMap() {
        Map<String, String> raw = new HashMap<>();
        raw.put("resultStatus", "9000");
        raw.put("result", "{\"ok\":1}");
        raw.put("memo", "");
        PayResult result = new PayResult(raw);
        assertEquals("9000", result.getResultStatus());
        assertEquals("{\"ok\":1}", result.getResult());
        // A null map yields a null status instead of throwing.
        assertNull(new PayResult(null).getResultStatus());
    }

    @Test
    public void weChatPayRegistersTheHelpersAppIdAndSendsThePayRequest() throws Exception {
        // The app id goes onto the shared helper singleton before the plugin runs, and the log
        // must then show registerApp with that same id.
        WeChatPayHelper.getInstance().setAppId("wx-app");
        TestHost host = new TestHost();
        host.attach(new WeChatPayPlugin()).execute("coolMethod", new JSONArray("[\"pay\"]"), host.callback);
        // The whole log is used as the assertion message, so a mismatch prints everything that was
        // logged.
        String log = ShadowLog.getLogsForTag("WXAPI").toString();
        assertTrue(log, log.contains("registerApp wx-app"));
        assertTrue(log, log.contains("sendReq WX1217752501201407033233368018 for wx-app refused"));
    }

    private static PluginResult aliPay(boolean grant) throws Exception {
        TestHost host = new TestHost();
        host.attach(new AliPayPlugin()).execute("coolMethod", new JSONArray("[\"order\"]"), host.callback);
        // Permissions are answered after execute, because the plugin asks for them during execute.
        TestHost.answerPermissions(host.activity, grant);
        return host.awaitResult();
    }

    /** Alipay paying the order: what a test alone may set. */
    @Implements(PayTask.class)
    public static class PaidPayTask {
        /**
         * Static, so it carries the last order from the shadow instance back to the test; nothing
         * resets it between tests.
         */
        static String order;

        @Implementation
        protected Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
            // Only "resultStatus" is filled, with "9000", the value the OK case names.
            order = orderInfo;
            Map<String, String> result = new HashMap<>();
            result.put("resultStatus", "9000");
            return result;
        }
    }
}
