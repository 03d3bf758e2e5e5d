/*
 * Sends GET and POST requests through one shared OkHttp client and reports each outcome to a
 * Cordova callback as JSON built by CordovaHttpResponse. doGet and doPost build a request with the
 * caller's headers and enqueue it asynchronously. The inner callback then turns the response or
 * the failure into an OK or ERROR plugin result. The client is built once in the private
 * constructor, so every request shares its timeouts and connection pool.
 */
package com.cymevex.customHttp;

import android.util.Log;

import com.cymevex.cordovahttp.CordovaHttpResponse;

import java.io.IOException;
import java.util.HashMap;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.ConnectionPool;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import org.json.JSONException;

public class OkHttpHelper {
    /**
     * 单例
     */
    private static final OkHttpHelper OK_HTTP_HELPER = new OkHttpHelper();

    private OkHttpClient okHttpClient;

    private OkHttpHelper() {
        // Connects time out after 60 seconds, reads and writes after 90 seconds; the pool keeps at
        // most 2 idle connections, each dropped after 1 idle minute.
        okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(90, TimeUnit.SECONDS)
                .writeTimeout(90, TimeUnit.SECONDS)
                .connectionPool(new ConnectionPool(2, 1, TimeUnit.MINUTES))
                .build();
    }

    /**
     * 获取单例
     */
    public static OkHttpHelper getInstance() {
        return OK_HTTP_HELPER;
    }

    public void doGet(String url, HashMap<String, String> headersMap, CallbackContext calls) {
        Log.e("OkHttpHelper", "doGet");
        Request.Builder builder = new Request.Builder().get().url(url);

        // headersMap must not be null, since keySet is called on it directly.
        Set<String> readOnlySet = headersMap.keySet();
        for (String cur : readOnlySet) {
            builder.addHeader(cur, headersMap.get(cur));
        }


        Request request = builder.build();
        Call call = okHttpClient.newCall(request);
        // enqueue returns at once; the result arrives later on an OkHttp worker thread through
        // OkHttpCallback.
        call.enqueue(new OkHttpCallback(calls));
    }


    /**
     * 提交param
     */
    public void doPost(String url, Object data, HashMap<String, String> headers, String serializer, CallbackContext calls) throws JSONException {
        Log.e("OkHttpHelper", "doPost");

        // 其他serializer不发送请求
        RequestBody requestBody = null;
        // Only these three serializer values produce a body, each sent as data.toString(), so data
        // must already hold the serialized text; any other value, e.g. "multipart", leaves
        // requestBody null and takes the error branch below.
        if ("json".equals(serializer)) {
            requestBody = RequestBody.create(MediaType.parse("application/json"), data.toString());
        } else if ("utf8".equals(serializer)) {
            requestBody = RequestBody.create(MediaType.parse("text/html"), data.toString());
        } else if ("urlencoded".equals(serializer)) {
            requestBody = RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), data.toString());
        }

        if (requestBody != null) {
            //设置请求
            Request.Builder builder = new Request.Builder().url(url).post(requestBody);

            Set<String> readOnlySet = headers.keySet();
            for (String cur : readOnlySet) {
                builder.addHeader(cur, headers.get(cur));
            }

            Request request = builder.build();
            Call call = okHttpClient.newCall(request);
            call.enqueue(new OkHttpCallback(calls));
        } else if (calls != null) {
            // 不发送请求，直接回调失败
            CordovaHttpResponse httpResp = new CordovaHttpResponse();
            // Status -1 marks a request that was never sent or failed; with a null CallbackContext
            // nothing is reported.
            httpResp.setErrorMessage("Error");
            httpResp.setStatus(-1);
            // A JSONException from toJSON here propagates out of doPost to its caller.
            calls.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, httpResp.toJSON()));
        }

    }


    /**
     * Carries the Cordova context of a single request so its result goes back to the JavaScript
     * call that started it.
     */
    private class OkHttpCallback implements Callback {

        private CallbackContext callbackContext;

        public OkHttpCallback(CallbackContext calls) {
            this.callbackContext = calls;
        }


        @Override
        public void onFailure(Call call, IOException e) {
            //失败被调用的回调方法
            Log.d("OkHttpHelper", "error:" + e.getMessage());
            e.printStackTrace();
            // With no context the failure is only logged.
            if (callbackContext != null) {
                final CordovaHttpResponse httpResp = new CordovaHttpResponse();
                httpResp.setErrorMessage("Error");
                httpResp.setStatus(-1);

                try {
                    callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, httpResp.toJSON()));
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
            call.cancel();
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            // The body is read into a string before the context check, and string() closes the
            // body, so the response is released even when nobody listens.
            String resp = response.body().string();

            //成功被调用的回调方法
            if (callbackContext != null) {
                final CordovaHttpResponse httpResp = new CordovaHttpResponse();
                httpResp.setBody(resp);
                // Starts as 0 for success and is overwritten with -1 outside 200–299, while the
                // body is kept so the caller still sees the server's error text.
                httpResp.setStatus(0);
                // 4xx、5xx按失败回调
                if (!response.isSuccessful()) {
                    httpResp.setErrorMessage("Error");
                    httpResp.setStatus(-1);
                }

                try {
                    callbackContext.sendPluginResult(new PluginResult(response.isSuccessful() ? PluginResult.Status.OK : PluginResult.Status.ERROR, httpResp.toJSON()));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }


        }

    }
}
