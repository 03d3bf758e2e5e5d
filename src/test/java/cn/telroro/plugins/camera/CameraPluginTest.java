/*
 * Exercises the camera plugin end to end under Robolectric. The plugin asks for permissions and
 * starts CameraActivity for a result. A shot goes through cropping to PreviewActivity, and
 * confirming or cancelling there flows back to the camera screen and then into the plugin's
 * onActivityResult. TestCamera's shadows replace the camera, surface view, player and recorder,
 * and install() runs before each test. openCameraThroughPlugin, shoot and showPreview must run in
 * that order, since each needs the activity or intent the previous one produced. cameraStart
 * carries the camera's request code to the final hand-off.
 */
package cn.telroro.plugins.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Looper;
import android.util.Base64;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;

import cn.telroro.commonlibrary.base.CustomSize;
import cn.telroro.commonlibrary.camera.base.OnCameraTakeListener;
import cn.telroro.commonlibrary.camera.framework.CameraConfig;
import cn.telroro.commonlibrary.camera.framework.CameraHelper;
import cn.telroro.constant.CustomConstant;
import cn.telroro.education.hwk.R;
import cn.telroro.plugins.camera.task.CropImageTask;
import cn.telroro.plugins.camera.view.CameraActivity;
import cn.telroro.plugins.camera.view.PreviewActivity;
import cn.telroro.testing.TestCamera;
import cn.telroro.testing.TestHost;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.concurrent.TimeUnit;

import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaRecorder;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {TestCamera.class, TestCamera.FramedSurfaceView.class, TestCamera.Player.class, TestCamera.Recorder.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraPluginTest {
    private TestHost host;
    // Set by openCameraThroughPlugin; only tests that answer the plugin through onActivityResult
    // read its requestCode.
    private ShadowActivity.IntentForResult cameraStart;

    @Before
    public void setUp() {
        TestCamera.install();
        host = new TestHost();
    }

    @After
    public void tearDown() {
        // getInstance() returns one shared helper, so an open camera would otherwise carry over
        // into the next test.
        CameraHelper.getInstance().releaseCamera();
    }

    @Test
    public void photoIsCroppedConfirmedAndAnsweredWithItsThumbnail() throws Exception {
        CameraActivity camera = openCameraThroughPlugin("idFront");
        ShadowActivity.IntentForResult previewStart = shoot(camera);
        PreviewActivity preview = showPreview(previewStart);

        // Unlike cancel, which finishes the preview at once, the sure button finishes it only
        // later, so the test waits for isFinishing.
        preview.findViewById(R.id.iv_sure).performClick();
        TestHost.await(preview::isFinishing);
        // Robolectric does not route results between activities, so the preview's result code and
        // intent are handed to the camera by hand; after a confirmed preview the camera finishes
        // as well.
        shadowOf(camera).receiveResult(previewStart.intent, shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());
        assertTrue(camera.isFinishing());
        // The same hand-off one level up: the camera's result goes to the Cordova host under the
        // request code the plugin used to start it.
        host.cordova.onActivityResult(cameraStart.requestCode, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());

        PluginResult result = host.awaitResult();
        assertEquals(PluginResult.Status.OK, result.getStatus());
        JSONObject answer = new JSONObject(result.getMessage());
        // The saved image's path lies under the app file directory's "img" folder.
        assertTrue(answer.getString("img").startsWith(new File(CustomConstant.APP_FILE_DIR, "img").getPath()));
        Bitmap image = BitmapFactory.decodeFile(answer.getString("img"));
        byte[] thumbnailJpeg = Base64.decode(answer.getString("thumbnail"), Base64.DEFAULT);
        Bitmap thumbnail = BitmapFactory.decodeByteArray(thumbnailJpeg, 0, thumbnailJpeg.length);
        // Each side of the thumbnail is a fifth of the image's, using integer division: a 400x480
        // image gives an 80x96 thumbnail.
        assertEquals(image.getWidth() / 5, thumbnail.getWidth());
        assertEquals(image.getHeight() / 5, thumbnail.getHeight());
        // The file at thumbnailPath holds as many bytes as the Base64 string decodes to.
        assertEquals(thumbnailJpeg.length, new File(answer.getString("thumbnailPath")).length());
    }

    @Test
    public void eachCropTypeShowsItsOwnScreen() throws Exception {
        for (String type : new String[]{"people", "idFront", "idBack", "other"}) {
            Intent intent = new Intent().putExtra("cropType", type).putExtra("hintText", "hint");
            // Built straight from an intent, without the plugin, because only each screen's setup
            // is checked here.
            CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, intent).setup().get();
            boolean people = type.equals("people");
            boolean id = type.startsWith("id");
            assertEquals(type, people, camera.findViewById(R.id.iv_people).getVisibility() == View.VISIBLE);
            assertEquals(type, people, camera.findViewById(R.id.iv_switch).getVisibility() == View.VISIBLE);
            assertEquals(type, !people, camera.findViewById(R.id.tv_hint).getVisibility() == View.VISIBLE);
            // Only the id types animate the hint text.
            assertEquals(type, id, camera.findViewById(R.id.tv_hint).getAnimation() != null);
            // The people type opens camera id 1; the other three open id 0.
            assertEquals(type, people ? 1 : 0, CameraHelper.getInstance().getCameraId());
            if (people) {
                // A created surface and one preview frame come before the tap on the surface,
                // which must then request autofocus.
                TestCamera.createSurface(camera.findViewById(R.id.surface));
                shadowOf(TestCamera.lastOpened).invokePreviewCallback(new byte[0]);
                camera.findViewById(R.id.surface).performClick();
                assertTrue(shadowOf(TestCamera.lastOpened).hasRequestedAutoFocus());
                // The switch button moves the people screen from camera 1 to camera 0.
                camera.findViewById(R.id.iv_switch).performClick();
                assertEquals(0, CameraHelper.getInstance().getCameraId());
            }
            // Released on every turn, since the shared helper would otherwise keep the previous
            // type's camera open.
            CameraHelper.getInstance().releaseCamera();
        }
    }

    @Test
    public void cropTakesTheFramedPartTurnedForBackAndFrontCamera() throws Exception {
        // The same input is cropped once for the back camera (0) and once for the front one (1).
        for (int cameraId = 0; cameraId <= 1; cameraId++) {
            CropImageTask task = new CropImageTask();
            task.setData(halfRedHalfBlueJpeg(640, 480));
            task.setCameraId(cameraId);
            // the 240x320 view shows the picture turned upright (480x640): the frame doubles
            task.setViewSize(new CustomSize(240, 320));
            // The 200x240 frame in the view doubles to 400x480 in the picture: (220 - 20) * 2 =
            // 400 and (280 - 40) * 2 = 480, the sizes asserted below.
            task.setCropRect(new Rect(20, 40, 220, 280));
            // get waits up to 5 seconds for the task's result, the path of the saved crop.
            Bitmap cropped = BitmapFactory.decodeFile(task.execute().get(5, TimeUnit.SECONDS));
            assertEquals(400, cropped.getWidth());
            assertEquals(480, cropped.getHeight());
            // the picture's left half (red) is turned to the top by the back camera, to the bottom by the front one
            int top = cropped.getPixel(200, 10);
            int bottom = cropped.getPixel(200, 470);
            assertTrue(Color.red(cameraId == 0 ? top : bottom) > 200 && Color.blue(cameraId == 0 ? top : bottom) < 60);
            assertTrue(Color.blue(cameraId == 0 ? bottom : top) > 200 && Color.red(cameraId == 0 ? bottom : top) < 60);
        }
    }

    @Test
    public void denialAnswersRefuseCancelKeepsCameraOpenAndBackAnswersError() throws Exception {
        TestHost refused = new TestHost();
        // The argument is a nested array holding the crop type and an empty hint.
        refused.attach(new CameraPlugin()).execute("coolMethod", new JSONArray("[[\"people\",\"\"]]"), refused.callback);
        TestHost.answerPermissions(refused.activity, false);
        // The denial is answered at once, so results.get(0) is read without waiting, and no
        // CameraActivity is started.
        assertEquals("refuse", refused.results.get(0).getMessage());
        assertNull(TestHost.nextStarted(refused.activity, CameraActivity.class));

        // The rest of the test uses the fixture's host and its cameraStart.
        CameraActivity camera = openCameraThroughPlugin("other");
        ShadowActivity.IntentForResult previewStart = shoot(camera);
        PreviewActivity preview = showPreview(previewStart);
        preview.findViewById(R.id.iv_cancel).performClick();
        assertTrue(preview.isFinishing());
        shadowOf(camera).receiveResult(previewStart.intent, shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());
        // Cancelling the preview leaves the camera screen open for another shot.
        assertFalse(camera.isFinishing());

        // Back gives the camera screen a result that the plugin answers with ERROR "error".
        camera.onBackPressed();
        host.cordova.onActivityResult(cameraStart.requestCode, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        assertEquals(PluginResult.Status.ERROR, host.results.get(0).getStatus());
        assertEquals("error", host.results.get(0).getMessage());
    }

    @Test
    public void helperTakesNoPictureBeforeAPreviewFrameOrWhileTakingOneAndRecordsWithThePhotoConfig() {
        CameraHelper helper = CameraHelper.getInstance();
        helper.setCameraConfig(new CameraConfig.Build().build()); // the photo screen's: result type 0
        // A one-element array lets the anonymous listener store the bytes, as a captured local
        // must stay effectively final.
        final byte[][] taken = new byte[1][];
        helper.setListener(new OnCameraTakeListener() {
            @Override
            public void onTakePicture(byte[] bytes) {
                taken[0] = bytes;
            }

            @Override
            public void onVideoResult(String videoPath) {
            }
        });
        helper.openCamera(Camera.CameraInfo.CAMERA_FACING_BACK);
        SurfaceHolder holder = TestCamera.createSurface(new SurfaceView(host.activity));
        helper.startPreview(holder);
        helper.takePicture();
        // With no preview frame yet, takePicture does not reach the camera.
        assertEquals(0, TestCamera.pictures);

        shadowOf(TestCamera.lastOpened).invokePreviewCallback(new byte[0]);
        // After a frame, the first take goes through, and the second, made while that JPEG is
        // still pending, is dropped: the count is 1.
        helper.takePicture();
        helper.takePicture();
        assertEquals(1, TestCamera.pictures);

        // Delivering the JPEG hands its one byte to the listener and lets the next take through,
        // so the count becomes 2.
        TestCamera.deliverJpeg(new byte[]{1});
        assertEquals(1, taken[0].length);
        helper.takePicture();
        assertEquals(2, TestCamera.pictures);

        // The second JPEG is delivered so no picture is pending when the video starts.
        TestCamera.deliverJpeg(new byte[]{2});
        helper.startVideo(holder); // that config gives no frame rate: the recorder keeps its own
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, TestCamera.Recorder.last.getState());
    }

    /** The page asks for a photo; the user grants the permissions; the camera screen opens on its surface. */
    private CameraActivity openCameraThroughPlugin(String type) throws Exception {
        host.attach(new CameraPlugin()).execute("coolMethod", new JSONArray().put(new JSONArray().put(type).put("hint")), host.callback);
        TestHost.answerPermissions(host.activity, true);
        cameraStart = TestHost.nextStarted(host.activity, CameraActivity.class);
        // setup().visible() runs the create, start and resume steps and attaches the window, so
        // the views get laid out.
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, cameraStart.intent).setup().visible().get();
        // Gives the camera screen's surface view a created surface, which the later preview frame
        // and take rely on.
        TestCamera.createSurface(camera.findViewById(R.id.surface));
        return camera;
    }

    /** A preview frame comes, the take button is pressed, the camera hands over its JPEG; the crop opens the preview. */
    private static ShadowActivity.IntentForResult shoot(CameraActivity camera) throws Exception {
        shadowOf(TestCamera.lastOpened).invokePreviewCallback(new byte[0]);
        camera.findViewById(R.id.iv_take).performClick();
        // This 640x480 half-red, half-blue JPEG is what gets cropped. The preview start is polled
        // for, since it comes only after the crop is done.
        TestCamera.deliverJpeg(halfRedHalfBlueJpeg(640, 480));
        // A one-element array lets the lambda keep the intent it found.
        ShadowActivity.IntentForResult[] previewStart = new ShadowActivity.IntentForResult[1];
        TestHost.await(() -> (previewStart[0] = TestHost.nextStarted(camera, PreviewActivity.class)) != null);
        return previewStart[0];
    }

    private static PreviewActivity showPreview(ShadowActivity.IntentForResult previewStart) throws Exception {
        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class, previewStart.intent).setup().visible().get();
        ImageView image = preview.findViewById(R.id.iv_preview);
        shadowOf(Looper.getMainLooper()).idle(); // laid out before pre-draw, as on a device
        // Pre-draw is dispatched again on each pass until the preview image has a drawable, since
        // one pass may come before the image is ready.
        TestHost.await(() -> {
            preview.getWindow().getDecorView().getViewTreeObserver().dispatchOnPreDraw();
            return image.getDrawable() != null;
        });
        assertNotNull(image.getDrawable());
        return preview;
    }

    private static byte[] halfRedHalfBlueJpeg(int width, int height) {
        // Blue fills the whole bitmap, then the clip limits the red fill to the left half. Quality
        // 100 keeps the JPEG's colours close to these.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.BLUE);
        canvas.clipRect(0, 0, width / 2, height);
        canvas.drawColor(Color.RED);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        return out.toByteArray();
    }
}
