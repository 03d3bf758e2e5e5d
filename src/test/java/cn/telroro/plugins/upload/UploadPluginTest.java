/*
 * Runs the upload plugin against a local MockWebServer to check its multipart POST and its answers
 * to success, an error status, a missing file and an unreachable server. Responses are served in
 * the order they were queued, so the first upload gets 200 "saved" and the second gets 500 "not
 * saved". The last two calls come after shutdown. Each call goes through upload, which builds a
 * fresh host, passes URL, path and token as one nested array, and waits for the result.
 */
package cn.telroro.plugins.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.telroro.testing.TestHost;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UploadPluginTest {

    @Test
    public void fileIsPostedAsPartFileWithTokenAndTheBodyComesBack() throws Exception {
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody("saved"));
        server.enqueue(new MockResponse().setResponseCode(500).setBody("not saved"));
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        File file = File.createTempFile("photo", ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("jpeg bytes".getBytes("UTF-8"));
        }

        PluginResult result = upload(server.url("/upload").toString(), file.getPath());
        assertEquals(PluginResult.Status.OK, result.getStatus());
        assertEquals("saved", result.getMessage());
        // takeRequest returns the earliest recorded request, the one from the successful upload.
        RecordedRequest request = server.takeRequest();
        assertEquals("POST", request.getMethod());
        assertEquals("tok", request.getHeader("token"));
        assertTrue(request.getHeader("Content-Type").startsWith("multipart/form-data"));
        String body = request.getBody().readUtf8();
        // The multipart part is named "file" and carries the temp file's own name.
        assertTrue(body.contains("name=\"file\"; filename=\"" + file.getName() + "\""));
        assertTrue(body.contains("jpeg bytes"));
        PluginResult refused = upload(server.url("/upload").toString(), file.getPath());
        // A 500 status answers ERROR with the response body as its message.
        assertEquals(PluginResult.Status.ERROR, refused.getStatus());
        assertEquals("not saved", refused.getMessage());
        server.shutdown();

        // A path that does not exist answers ERROR with the plugin's own message, even though the
        // server is already down.
        PluginResult missing = upload(server.url("/upload").toString(), file.getPath() + ".gone");
        assertEquals(PluginResult.Status.ERROR, missing.getStatus());
        assertEquals("file not exit", missing.getMessage());

        PluginResult noServer = upload(server.url("/upload").toString(), file.getPath());
        assertEquals(PluginResult.Status.ERROR, noServer.getStatus());
        // With the server shut down, the connection fails and the error message names the address
        // it tried.
        assertTrue(noServer.getMessage(), noServer.getMessage().contains("127.0.0.1"));
    }

    private static PluginResult upload(String url, String path) throws Exception {
        TestHost host = new TestHost();
        host.attach(new UploadPlugin()).execute("coolMethod", new JSONArray().put(new JSONArray().put(url).put(path).put("tok")), host.callback);
        return host.awaitResult();
    }
}
