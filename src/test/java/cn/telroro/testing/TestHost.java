package cn.telroro.testing;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import cn.telroro.commonlibrary.permissionhelper.PermissionActivity;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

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
        await(() -> !results.isEmpty());
        assertNotNull("no PluginResult came", results.isEmpty() ? null : results.get(0));
        return results.get(0);
    }

    /** Runs the main looper while background work goes on, until the condition holds or ten seconds pass. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next screen of that class started (from any activity), passing over the others. */
    public static ShadowActivity.IntentForResult nextStarted(Activity any, Class<? extends Activity> screen) {
        ShadowActivity.IntentForResult started;
        do {
            started = shadowOf(any).getNextStartedActivityForResult();
        } while (started != null && (started.intent.getComponent() == null
                || !started.intent.getComponent().getClassName().equals(screen.getName())));
        return started;
    }

    /** Answers the permission screen that was started as the user would: grants all, or denies all. */
    public static void answerPermissions(Activity any, boolean grant) {
        Intent permissionIntent = nextStarted(any, PermissionActivity.class).intent;
        PermissionActivity screen = Robolectric.buildActivity(PermissionActivity.class, permissionIntent).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        if (grant) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        } else {
            Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        }
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }
}
