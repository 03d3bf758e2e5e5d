/*
 * Runs HTTP GET and POST requests for a Cordova plugin on a shared pool of background threads and
 * reports each outcome to the JavaScript caller through a CallbackContext. Each public method
 * returns at once after queueing a Runnable that opens an HttpURLConnection, applies headers,
 * reads the whole response as UTF-8 text and sends it as a CordovaHttpResponse JSON object.
 * Success carries status 0 and the body; any failure carries status -1 and an error message naming
 * the exception kind. Both outcomes are sent with PluginResult.Status.OK, so the caller must
 * inspect the status field to tell them apart.
 */
package com.cymevex.customHttp;

import android.util.Log;

import com.cymevex.cordovahttp.CordovaHttpResponse;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import org.json.JSONException;

/**
 * Eagerly created singleton with a private constructor; its only shared state is the static
 * executor, so calls from any thread just enqueue work.
 */
public class HttpUrlConnectionHelper {

    private static final HttpUrlConnectionHelper ourInstance = new HttpUrlConnectionHelper();
    // 最多8个请求同时进行，其余排队
    private static final Executor executor = new ThreadPoolExecutor(8, 8, 60,
            TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());

    private HttpUrlConnectionHelper() {
    }

    /**
     * Returns the one instance built at class load; no lazy initialisation or locking is involved.
     */
    public static HttpUrlConnectionHelper getInstance() {
        return ourInstance;
    }


    /**
     * Returns immediately; the request runs later on a pool thread, and the result is sent only if
     * callbackContext is non-null. A null headersMap fails inside the task and is reported as
     * "Exception".
     */
    public void doGet(final String url, final HashMap<String, String> headersMap, final CallbackContext callbackContext) {
        Log.w("HttpUrlConnectionHelper", "doGet");

        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Declared outside the try so the finally block can close whatever was opened
                // before a failure.
                HttpURLConnection connection = null;
                InputStream responseStream = null;
                BufferedReader responseReader = null;

                try {
                    URL getUrl = new URL(url);
                    connection = (HttpURLConnection) getUrl.openConnection();
                    connection.setRequestMethod("GET");
                    connection.setDoInput(true);
                    connection.setDoOutput(false);
                    // Connect waits at most 60 s and each read at most 90 s; a timeout surfaces as
                    // an IOException.
                    connection.setConnectTimeout(60000);
                    connection.setReadTimeout(90000);

                    // Caller headers are copied one by one; setRequestProperty replaces any
                    // earlier value for the same key.
                    Set<String> headers = headersMap.keySet();

                    for (String key : headers) {
                        connection.setRequestProperty(key, headersMap.get(key));
                    }

                    connection.connect();
                    // HttpURLConnection throws an IOException here for 4xx and 5xx responses, so
                    // those end in the IOException branch rather than returning an error body.
                    responseStream = connection.getInputStream();
                    responseReader = new BufferedReader(new InputStreamReader(responseStream, "utf-8"), 1024);

                    String line = null;
                    StringBuilder builder = new StringBuilder();

                    // readLine drops each line ending, so lines are rejoined with '\n'; "a\r\nb\n"
                    // becomes "a\nb\n".
                    while ((line = responseReader.readLine()) != null) {
                        builder.append(line).append('\n');
                    }

                    // trim removes the trailing '\n' added above plus any leading or trailing
                    // whitespace from the server body.
                    String response = builder.toString().trim();

                    if (callbackContext != null) {
                        CordovaHttpResponse httpResp = new CordovaHttpResponse();
                        httpResp.setBody(response);
                        // Status 0 marks success for the JavaScript side; the HTTP status code
                        // itself is not passed on.
                        httpResp.setStatus(0);

                        try {
                            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, httpResp.toJSON()));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (MalformedURLException e) {
                    // This catch must precede the IOException one because MalformedURLException is
                    // a subclass of IOException; Java rejects the reverse order.
                    e.printStackTrace();

                    if (callbackContext != null) {
                        CordovaHttpResponse httpResp = new CordovaHttpResponse();
                        httpResp.setErrorMessage("MalformedURLException");
                        httpResp.setStatus(-1);

                        try {
                            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, httpResp.toJSON()));
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    }
                } catch (IOException e) {
                    // Covers connect or read timeouts, network errors and HTTP error responses;
                    // only the exception kind reaches the caller, not its message.
                    e.printStackTrace();

                    if (callbackContext != null) {
                        CordovaHttpResponse httpResp = new CordovaHttpResponse();
                        httpResp.setErrorMessage("IOException");
                        httpResp.setStatus(-1);

                        try {
                            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, httpResp.toJSON()));
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    // Catches everything else thrown in the task, such as a NullPointerException
                    // from a null headersMap, so the caller still gets a reply.
                    e.printStackTrace();

                    if (callbackContext != null) {
                        CordovaHttpResponse httpResp = new CordovaHttpResponse();
                        httpResp.setErrorMessage("Exception");
                        httpResp.setStatus(-1);

                        try {
                            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, httpResp.toJSON()));
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    }
                } finally {
                    // Closing the stream and then the reader closes the same underlying stream
                    // twice, which is harmless; an IOException from either skips the remaining
                    // close.
                    try {
                        if (responseStream != null) {
                            responseStream.close();
                        }

                        if (responseReader != null) {
                            responseReader.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        // Nested finally so disconnect runs even when closing a stream throws.
                        if (connection != null) {
                            connection.disconnect();
                        }
                    }
                }
            }
        });
    }

    /**
     * Same queuing, timeouts, response handling and callback contract as doGet, plus a request
     * body. body is written with its string form, so a null body sends the text "null".
     */
    public void doPost(final String url, final Object body, final HashMap<String, String> headersMap, final String serializer, final CallbackContext callbackContext) {
        Log.w("HttpUrlConnectionHelper", "doPost");

        executor.execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                OutputStream requestStream = null;
                PrintWriter writer = null;
                InputStream responseStream = null;
                BufferedReader responseReader = null;

                try {
                    URL postUrl = new URL(url);
                    connection = (HttpURLConnection) postUrl.openConnection();
                    connection.setDoInput(true);
                    connection.setDoOutput(true);
                    connection.setRequestMethod("POST");
                    connection.setConnectTimeout(60000);
                    connection.setReadTimeout(90000);

                    Set<String> headers = headersMap.keySet();

                    for (String key : headers) {
                        connection.setRequestProperty(key, headersMap.get(key));
                    }

                    // Applied after the caller headers, so a recognised serializer overrides any
                    // caller Content-Type; any other serializer value leaves the caller's header,
                    // or none, in place.
                    if ("json".equals(serializer)) {
                        connection.setRequestProperty("Content-Type", "application/json");
                    } else if ("utf8".equals(serializer)) {
                        connection.setRequestProperty("Content-Type", "text/html");
                    } else if ("urlencoded".equals(serializer)) {
                        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    }

                    // Headers and method must be fixed before connect; setting them afterwards
                    // throws IllegalStateException.
                    connection.connect();

                    requestStream = connection.getOutputStream();
                    // PrintWriter encodes with the platform default charset and never throws
                    // IOException, so a failed write shows up later when the response is read.
                    writer = new PrintWriter(requestStream);
                    writer.print(body);
                    writer.flush();

                    // Reading the response completes the request; error status codes throw here
                    // just as in doGet.
                    responseStream = connection.getInputStream();
                    responseReader = new BufferedReader(new InputStreamReader(responseStream, "utf-8"), 1024);

                    String line = null;
                    StringBuilder builder = new StringBuilder();
                    while ((line = responseReader.readLine()) != null) {
                        builder.append(line).append('\n');
                    }

                    String response = builder.toString().trim();
                    if (callbackContext != null) {
                        CordovaHttpResponse httpResp = new CordovaHttpResponse();
                        httpResp.setBody(response);
                        // Status 0 marks success; failures below use -1 with the exception kind as
                        // the message.
                        httpResp.setStatus(0);
                        try {
                            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, httpResp.toJSON()));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (MalformedURLException e) {
                    // Must stay ahead of the IOException catch since MalformedURLException extends
                    // it.
                    e.printStackTrace();

                    if (callbackContext != null) {
                        CordovaHttpResponse httpResp = new CordovaHttpResponse();
                        httpResp.setErrorMessage("MalformedURLException");
                        httpResp.setStatus(-1);

                        try {
                            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, httpResp.toJSON()));
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    }
                } catch (IOException e) {
                    // Includes timeouts, failed writes detected at response time and HTTP error
                    // responses.
                    e.printStackTrace();

                    if (callbackContext != null) {
                        CordovaHttpResponse httpResp = new CordovaHttpResponse();
                        httpResp.setErrorMessage("IOException");
                        httpResp.setStatus(-1);

                        try {
                            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, httpResp.toJSON()));
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    // Reports any other failure, such as a null headersMap, so the caller is
                    // always answered when a callback exists.
                    e.printStackTrace();

                    if (callbackContext != null) {
                        CordovaHttpResponse httpResp = new CordovaHttpResponse();
                        httpResp.setErrorMessage("Exception");
                        httpResp.setStatus(-1);

                        try {
                            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, httpResp.toJSON()));
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    }
                } finally {
                    // Streams are closed in order; the first IOException skips the rest, and the
                    // writer and reader close the streams they wrap again.
                    try {
                        if (requestStream != null) {
                            requestStream.close();
                        }

                        if (writer != null) {
                            writer.close();
                        }

                        if (responseStream != null) {
                            responseStream.close();
                        }

                        if (responseReader != null) {
                            responseReader.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        // Runs regardless of close failures, releasing the connection opened for
                        // this request.
                        if (connection != null) {
                            connection.disconnect();
                        }
                    }
                }
            }
        });
    }


}
