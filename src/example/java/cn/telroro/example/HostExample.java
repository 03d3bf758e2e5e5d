/*
 * The example: does Cordova's part for one plug-in under Robolectric. It makes the plug-in named by
 * -Dplugin, gives it a CordovaInterfaceImpl over an Activity, calls execute("coolMethod", -Dargs,
 * a CallbackContext), lets the main looper and background work run, and prints each PluginResult
 * and each screen or intent the plug-in started.
 */
package cn.telroro.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HostExample {

    @Test
    public void run() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CordovaInterfaceImpl cordova = new CordovaInterfaceImpl(activity);
        CordovaPlugin plugin = (CordovaPlugin) Class.forName(System.getProperty("plugin"))
                .getDeclaredConstructor().newInstance();
        plugin.cordova = cordova;
        boolean handled = plugin.execute("coolMethod", new JSONArray(System.getProperty("args", "[]")),
                new CallbackContext() {
                    @Override
                    public void sendPluginResult(PluginResult result) {
                        System.out.println("PluginResult " + result.getStatus() + " " + result.getMessage());
                    }
                });
        System.out.println("execute returned " + handled);
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; ) {
            printStarted(i);
        }
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            printStarted(i);
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("Toast " + ShadowToast.getTextOfLatestToast());
        }
    }

    private static void printStarted(Intent intent) {
        System.out.println("Started action " + intent.getAction() + " data " + intent.getData()
                + " component " + intent.getComponent() + " extras " + intent.getExtras());
    }
}
