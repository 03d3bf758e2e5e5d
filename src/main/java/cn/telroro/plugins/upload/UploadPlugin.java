/*
 * Uploads a local file to a URL as a multipart form POST with OkHttp and reports the outcome to
 * JavaScript through the callback. execute unpacks the url, path and token, coolMethod moves the
 * work onto Cordova's thread pool, and uploadFile checks the file, builds a client with fixed
 * timeouts and enqueues the request. The OkHttp callback sends OK or ERROR and then empties that
 * client's connection pool.
 */
package cn.telroro.plugins.upload;

import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * 将本地文件上传到指定地址
 */
public class UploadPlugin extends CordovaPlugin {

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        // Stays true only for "coolMethod"; Cordova treats a false return as an unknown action.
        boolean result = true;
        Log.d("UploadPlugin", "execute");
        if (action.equals("coolMethod")) {
            // Arguments arrive nested as [[url, filePath, token]]; a missing element throws
            // JSONException before any upload work starts.
            JSONArray arr = args.getJSONArray(0);
            String url=arr.getString(0);
            String filePath=arr.getString(1);
            String token=arr.getString(2);
            // execute returns straight after this, so the result always reaches JavaScript later
            // through callbackContext.
            this.coolMethod(url,filePath, token, callbackContext);

        } else {
            result=false;
        }
        return result;
    }

    private void coolMethod(final String url,final String filePath, final String token,final CallbackContext callbackContext) {
        // The file check and request building run on a pool thread, off the thread that called
        // execute.
        cordova.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    uploadFile(url, filePath, token, callbackContext);
                } catch (IOException e) {
                    // An IOException here is only printed, and no plugin result is sent for it.
                    e.printStackTrace();
                }
            }
        });
    }

    private void uploadFile(String url, String filePath, String token, final CallbackContext callbackContext) throws IOException {
        final File file = new File(filePath);
        // A missing path reports ERROR at once and no request is built.
        if (!file.exists()) {
            // 文件不存在，无法上传
            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, "file not exit"));
        }else{
            Log.i("UploadPlugin", "url:" + url);
            Log.i("UploadPlugin", "filePath:" + filePath);
            // A fresh client is built for each upload: a 30 s connect timeout and 60 s read and
            // write timeouts.
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            // 设置超时时间
            builder.connectTimeout(30, TimeUnit.SECONDS);
            builder.readTimeout(60, TimeUnit.SECONDS);
            builder.writeTimeout(60, TimeUnit.SECONDS);
            // 开始构建
            final OkHttpClient client = builder.build();

            MultipartBody.Builder bodyBuild = new MultipartBody.Builder();
            bodyBuild.setType(MultipartBody.FORM)
                    .addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse("image/jpg"), file));
            Request request = new Request.Builder()
                    .url(url)
                    .addHeader("token", token)
                    .post(bodyBuild.build())
                    .build();

            Call call = client.newCall(request);
            // enqueue returns at once; OkHttp calls back on its own dispatcher thread, not the
            // pool thread.
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.w("UploadFilePlugin", "upload file");
                    e.printStackTrace();
                    // The exception message becomes the error payload seen by JavaScript.
                    callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, e.getMessage()));
                    // 释放资源
                    client.connectionPool().evictAll();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // string() reads the whole body into memory and closes it.
                    String result = response.body().string();
                    Log.d("UploadFilePlugin", "response:" + result);
                    // isSuccessful means a 2xx code; any other status still delivers the server's
                    // body text, but with ERROR status.
                    callbackContext.sendPluginResult(new PluginResult(response.isSuccessful() ? PluginResult.Status.OK : PluginResult.Status.ERROR, result));
                    // 释放资源
                    client.connectionPool().evictAll();
                }
            });
        }
    }
}
