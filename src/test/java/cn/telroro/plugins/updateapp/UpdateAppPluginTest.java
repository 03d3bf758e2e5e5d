/*
 * Checks that the update plugin opens its one URL argument with an ACTION_VIEW intent from the
 * host activity, and that an empty URL starts nothing and shows a toast instead.
 */
package cn.telroro.plugins.updateapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import cn.telroro.testing.TestHost;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UpdateAppPluginTest {

    @Test
    public void urlOpensItsDownloadAddressAndEmptyUrlShowsToast() throws Exception {
        TestHost host = new TestHost();
        UpdateAppPlugin plugin = host.attach(new UpdateAppPlugin());

        plugin.execute("coolMethod", new JSONArray("[\"https://example.org/app.apk\"]"), host.callback);
        // getNextStartedActivity takes the intent off Robolectric's queue, so the later null check
        // sees only what the empty-URL call started.
        Intent started = shadowOf(host.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("https://example.org/app.apk", started.getDataString());

        plugin.execute("coolMethod", new JSONArray("[\"\"]"), host.callback);
        assertNull(shadowOf(host.activity).getNextStartedActivity());
        // The latest toast must match the plugin's empty-address text exactly.
        assertEquals("下载地址为空", ShadowToast.getTextOfLatestToast());
    }
}
