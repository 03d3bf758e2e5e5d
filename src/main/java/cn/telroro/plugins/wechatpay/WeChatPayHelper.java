/*
 * Keeps one eagerly created, process-wide instance holding a mutable app id, which the payment
 * plugin reads when it builds a request.
 */
package cn.telroro.plugins.wechatpay;

public class WeChatPayHelper {
    private static final WeChatPayHelper ourInstance = new WeChatPayHelper();
    private String appId = "YOUR_WECHAT_APP_ID";

    public static WeChatPayHelper getInstance() {
        return ourInstance;
    }

    private WeChatPayHelper() {
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }
}
