/*
 * Runs OkHttpHelper and HttpUrlConnectionHelper against a local MockWebServer. For a GET and for a
 * POST under each serializer, it checks the method, header, content type and body the server
 * receives, and the status and body in the JSON answer. It also checks the answers given for error
 * statuses and failed connections. Each call gets a fresh TestHost, so that host's results hold
 * only that call's answer, and awaitResult runs the main looper until the answer arrives.
 */
package com.cymevex.customHttp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.telroro.testing.TestHost;

import java.net.InetAddress;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpHelpersTest {
    /**
     * Each pair is the serializer name passed to doPost and the prefix the request's Content-Type
     * must start with, a prefix because a charset may follow.
     */
    private static final String[][] SERIALIZERS = {
            {"json", "application/json"}, {"utf8", "text/html"}, {"urlencoded", "application/x-www-form-urlencoded"}};
    private final MockWebServer server = new MockWebServer();
    private final HashMap<String, String> headers = new HashMap<>();

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port on loopback.
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        headers.put("X-Token", "abc");
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void okHttpHelperSendsGetAndEachSerializersPostAndAnswersTheBody() throws Exception {
        assertGetAndPosts(OkHttpHelper.getInstance()::doGet, OkHttpHelper.getInstance()::doPost);
        // No answer is awaited here. The count of four is the one GET and three POSTs made by
        // assertGetAndPosts.
        OkHttpHelper.getInstance().doPost(server.url("/post").toString(), "a=1", headers, "multipart", new TestHost().callback);
        assertEquals(4, server.getRequestCount());
    }

    @Test
    public void okHttpHelperFailureOrErrorStatusAnswersErrorWithStatusMinusOne() throws Exception {
        // The first pass gets this 500 response. The second pass runs after the server is shut
        // down, so it fails to connect. OkHttpHelper must answer both cases with ERROR, status -1
        // and error "Error".
        server.enqueue(new MockResponse().setResponseCode(500).setBody("down"));
        for (int i = 0; i < 2; i++) {
            TestHost host = new TestHost();
            OkHttpHelper.getInstance().doGet(server.url("/get").toString(), headers, host.callback);
            PluginResult result = host.awaitResult();
            assertEquals(PluginResult.Status.ERROR, result.getStatus());
            assertEquals(-1, new JSONObject(result.getMessage()).getInt("status"));
            assertEquals("Error", new JSONObject(result.getMessage()).getString("error"));
            server.shutdown();
        }
    }

    @Test
    public void urlConnectionHelperSendsGetAndEachSerializersPostAndAnswersTheBody() throws Exception {
        assertGetAndPosts(HttpUrlConnectionHelper.getInstance()::doGet, HttpUrlConnectionHelper.getInstance()::doPost);
    }

    @Test
    public void urlConnectionHelperFailuresAnswerStatusMinusOneWithTheErrorsName() throws Exception {
        // The URL is taken before shutdown, so it names a port that no longer listens.
        String url = server.url("/get").toString();
        server.shutdown();
        // Each pair is a URL and the error name expected in the answer. The connection helper
        // reports these failures with status OK and status code -1.
        String[][] failures = {{url, "IOException"}, {"no url", "MalformedURLException"}};
        for (String[] failure : failures) {
            TestHost host = new TestHost();
            HttpUrlConnectionHelper.getInstance().doGet(failure[0], headers, host.callback);
            assertAnswer(host.awaitResult(), PluginResult.Status.OK, -1, null);
            assertEquals(failure[1], new JSONObject(host.results.get(0).getMessage()).getString("error"));
        }
        TestHost host = new TestHost();
        // A failed POST, sent here with null headers, is expected to answer with the name
        // "Exception" rather than a specific class.
        HttpUrlConnectionHelper.getInstance().doPost(url, "a=1", null, "json", host.callback);
        assertEquals("Exception", new JSONObject(host.awaitResult().getMessage()).getString("error"));
    }

    /**
     * A response is enqueued before each send because MockWebServer answers requests in the order
     * the responses were queued.
     */
    private void assertGetAndPosts(Get get, Post post) throws Exception {
        TestHost host = new TestHost();
        server.enqueue(new MockResponse().setBody("got"));
        get.send(server.url("/get").toString(), headers, host.callback);
        assertAnswer(host.awaitResult(), PluginResult.Status.OK, 0, "got");
        // The GET has no Content-Type to check and an empty body.
        assertRequest("GET", null, "");

        for (String[] serializer : SERIALIZERS) {
            host = new TestHost();
            server.enqueue(new MockResponse().setBody("posted"));
            post.send(server.url("/post").toString(), "a=1", headers, serializer[0], host.callback);
            assertAnswer(host.awaitResult(), PluginResult.Status.OK, 0, "posted");
            assertRequest("POST", serializer[1], "a=1");
        }
    }

    private static void assertAnswer(PluginResult result, PluginResult.Status status, int code, String body) throws Exception {
        assertEquals(status, result.getStatus());
        JSONObject answer = new JSONObject(result.getMessage());
        assertEquals(code, answer.getInt("status"));
        // With optString's null default, an answer without a body compares as null.
        assertEquals(body, answer.optString("body", null));
    }

    private void assertRequest(String method, String contentType, String body) throws Exception {
        // Requests are taken in the order they arrived, waiting up to five seconds for each.
        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals(method, request.getMethod());
        assertEquals("abc", request.getHeader("X-Token"));
        if (contentType != null) {
            assertTrue(request.getHeader("Content-Type"), request.getHeader("Content-Type").startsWith(contentType));
        }
        assertEquals(body, request.getBody().readUtf8());
    }

    /**
     * Get and Post let the two helpers' methods be passed in as method references, so one routine
     * can test both helpers.
     */
    private interface Get {
        void send(String url, HashMap<String, String> headers, CallbackContext callback);
    }

    private interface Post {
        void send(String url, String data, HashMap<String, String> headers, String serializer, CallbackContext callback) throws Exception;
    }
}
