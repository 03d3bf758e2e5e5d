package cn.telroro.testing;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.robolectric.Robolectric;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Does the host's part for a plug-in in a test: an activity, Cordova's interface and a callback that keeps results. */
public class TestHost {
    public final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    public final CordovaInterfaceImpl cordova = new CordovaInterfaceImpl(activity);
    public final List<PluginResult> results = new CopyOnWriteArrayList<>();
    public final CallbackContext callback = new CallbackContext() {
        @Override
        public void sendPluginResult(PluginResult pluginResult) {
            results.add(pluginResult);
        }
    };

    public <T extends CordovaPlugin> T attach(T plugin) {
        plugin.cordova = cordova;
        return plugin;
    }

    /** Runs the main looper until a result has come, for at most ten seconds. */
    public PluginResult awaitResult() throws InterruptedException {
        for (int i = 0; i < 200 && results.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertNotNull("no PluginResult came", results.isEmpty() ? null : results.get(0));
        return results.get(0);
    }
}
