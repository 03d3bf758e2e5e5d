/*
 * Robolectric tests for the request flow of PermissionHelper through PermissionActivity. A shared
 * listener appends one word per callback to a StringBuilder, so each test checks the exact
 * sequence of grants, named denials and errors. The cases are: a grant through a host activity,
 * then a repeat answered at once with no screen started; a single denial reported by the denied
 * permission's name; an interrupted result reported as denial; and two misuses that throw
 * IllegalStateException.
 */
package cn.telroro.commonlibrary.permissionhelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;

import cn.telroro.testing.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PermissionHelperTest {
    /**
     * Two permissions, so a denial case can show which one gets named.
     */
    private static final String[] PERMS = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
    private final StringBuilder events = new StringBuilder();
    private final PermissionListener listener = new PermissionListener() {
        @Override
        public void onGranted() {
            events.append("granted ");
        }

        @Override
        public void onDenied(String permission) {
            events.append("denied ").append(permission).append(' ');
        }

        @Override
        public void onError(String reason) {
            events.append("error ");
        }
    };

    @Test
    public void permissionScreenAsksAndReportsGrantOrTheFirstDenial() {
        TestHost host = new TestHost();
        PermissionHelper.getInstance().requestPermissions(host.activity, PERMS, listener);
        TestHost.answerPermissions(host.activity, true);
        assertEquals("granted ", events.toString());

        // Once both permissions are granted, a repeat request calls onGranted directly.
        PermissionHelper.getInstance().requestPermissions(host.activity, PERMS, listener);
        assertEquals("granted granted ", events.toString());
        // The repeat starts no PermissionActivity.
        assertNull(TestHost.nextStarted(host.activity, PermissionActivity.class));
    }

    @Test
    public void oneDeniedPermissionIsReportedByNameAndAnInterruptedRequestAsDenied() {
        Application app = RuntimeEnvironment.getApplication();
        // Requesting from the Application starts the screen from the application context, so the
        // test takes that intent and builds the activity itself.
        PermissionHelper.getInstance().requestPermissions(app, PERMS, listener);
        PermissionActivity screen = Robolectric.buildActivity(PermissionActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        // CAMERA granted and RECORD_AUDIO denied: only the denied name is reported, and the screen
        // finishes.
        screen.onRequestPermissionsResult(69, PERMS, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertEquals("denied android.permission.RECORD_AUDIO ", events.toString());
        assertTrue(screen.isFinishing());

        PermissionHelper.getInstance().requestPermissions(app, PERMS, listener);
        screen = Robolectric.buildActivity(PermissionActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        // Empty result arrays, as when the request is interrupted, report each permission as
        // denied, here RECORD_AUDIO before CAMERA.
        screen.onRequestPermissionsResult(69, new String[0], new int[0]);
        assertEquals("denied android.permission.RECORD_AUDIO denied android.permission.CAMERA ", events.toString());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void undeclaredPermissionOrMissingExtraIsAnError() {
        // SEND_SMS must make requestPermissions throw IllegalStateException.
        assertThrows(IllegalStateException.class, () -> PermissionHelper.getInstance().requestPermissions(
                RuntimeEnvironment.getApplication(), new String[]{Manifest.permission.SEND_SMS}, listener));
        // Starting PermissionActivity from an intent with no extras must throw as well.
        assertThrows(IllegalStateException.class, () -> Robolectric.buildActivity(PermissionActivity.class).setup());
    }
}
