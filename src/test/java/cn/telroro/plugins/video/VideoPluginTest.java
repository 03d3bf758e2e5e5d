/*
 * Drives the video plugin and its recording screen. The plugin starts VideoActivity for a result;
 * holding the round record button counts down and records, releasing it plays the clip, and
 * confirming hands the path and a thumbnail back through the plugin's onActivityResult.
 * TestCamera's shadows replace the camera, surface view, player and recorder. The button counts
 * down on its own thread and looper, so time moves only through tick, which steps the main looper
 * and every other live looper together. openVideoThroughPlugin stores videoStart and videoScreen
 * for the request code and lifecycle steps that follow. TimeDownView and FramesSequenceAnimation
 * are also driven on their own.
 */
package cn.telroro.plugins.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import cn.telroro.commonlibrary.camera.framework.CameraHelper;
import cn.telroro.commonlibrary.view.TimeDownView;
import cn.telroro.constant.CustomConstant;
import cn.telroro.education.hwk.R;
import cn.telroro.plugins.video.view.VideoActivity;
import cn.telroro.testing.TestCamera;
import cn.telroro.testing.TestHost;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {TestCamera.class, TestCamera.FramedSurfaceView.class, TestCamera.Player.class, TestCamera.Recorder.class})
public class VideoPluginTest {
    private TestHost host;
    private ShadowActivity.IntentForResult videoStart;
    private ActivityController<VideoActivity> videoScreen;

    @Before
    public void setUp() {
        TestCamera.install();
        host = new TestHost();
    }

    @After
    public void tearDown() {
        CameraHelper.getInstance().releaseCamera();
    }

    @Test
    public void videoIsRecordedPlayedConfirmedAndAnsweredWithItsThumbnail() throws Exception {
        VideoActivity video = openVideoThroughPlugin();
        ImageView countDown = video.findViewById(R.id.iv_count);
        touch(video.findViewById(R.id.tdv), MotionEvent.ACTION_DOWN, 45, 75);
        assertEquals(View.VISIBLE, countDown.getVisibility());
        // Pressing the button at once shows the count-down image, starting at down_3.
        assertEquals(R.drawable.down_3, shadowOf(countDown.getDrawable()).getCreatedFromResId());
        tick(2000);
        // Released after 2000 ms; the extra 100 ms lets the screen switch to the player.
        touch(video.findViewById(R.id.tdv), MotionEvent.ACTION_UP, 45, 75);
        tick(100);

        assertEquals(View.VISIBLE, video.findViewById(R.id.rl_player).getVisibility());
        assertEquals(View.GONE, video.findViewById(R.id.tdv).getVisibility());
        // Shadow.extract returns the video view's Player shadow, whose path and playing show what
        // was loaded and started.
        TestCamera.Player player = Shadow.extract(video.findViewById(R.id.video_view));
        String path = player.path;
        assertTrue(path.startsWith(CustomConstant.APP_FILE_DIR) && path.endsWith(".mp4"));
        assertTrue(player.playing);

        // The shadow retriever knows nothing of the file unless told, so size, duration and a
        // frame are registered for the recorded path. The frame sits at 1,000,000 µs (1 s), the
        // middle of the 2000 ms clip.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "48");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        ShadowMediaMetadataRetriever.addFrame(path, 1000 * 1000, Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
        video.findViewById(R.id.iv_sure).performClick();
        TestHost.await(video::isFinishing);
        // The same hand-off as with the camera: the activity's result goes to the Cordova host
        // under the plugin's request code.
        host.cordova.onActivityResult(videoStart.requestCode, shadowOf(video).getResultCode(), shadowOf(video).getResultIntent());

        PluginResult result = host.awaitResult();
        assertEquals(PluginResult.Status.OK, result.getStatus());
        JSONObject answer = new JSONObject(result.getMessage());
        assertEquals(path, answer.getString("video"));
        byte[] thumbnail = Base64.decode(answer.getString("thumbnail"), Base64.DEFAULT);
        Bitmap bitmap = BitmapFactory.decodeByteArray(thumbnail, 0, thumbnail.length);
        // The 64x48 frame comes back as a 120x90 thumbnail, keeping the 4:3 ratio.
        assertEquals(120, bitmap.getWidth());
        assertEquals(90, bitmap.getHeight());
    }

    @Test
    public void recordButtonCountsOnlyInsideItsCircleAndEndsAtTwentySeconds() {
        TimeDownView button = new TimeDownView(host.activity);
        // Measured as 400x400 but laid out as 300x400, so a radius of 150 puts the circle's centre
        // at 400 - 150 = 250.
        button.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        button.layout(0, 0, 300, 400); // circle at (150, 250), radius 150
        final List<String> events = new ArrayList<>();
        button.setCountDownListener(new TimeDownView.OnCountDownListener() {
            @Override
            public void onStartCountDown() {
                events.add("start");
            }

            @Override
            public void onStopCountDown(int duration) {
                events.add("stop " + duration);
            }
        });
        tick(100);
        // (10, 10) lies more than 150 px from (150, 250), so the touch starts nothing.
        touch(button, MotionEvent.ACTION_DOWN, 10, 10);
        tick(300);
        assertTrue(events.isEmpty());

        // Down inside, held 1000 ms, then up: "stop 1000".
        touch(button, MotionEvent.ACTION_DOWN, 150, 250);
        tick(1000);
        touch(button, MotionEvent.ACTION_UP, 150, 250);
        touch(button, MotionEvent.ACTION_DOWN, 150, 250);
        tick(300);
        // Moving outside after 300 ms stops the count at 300.
        touch(button, MotionEvent.ACTION_MOVE, 10, 10);
        touch(button, MotionEvent.ACTION_DOWN, 150, 250);
        // Held past 20 s, the button stops itself at 20000; the extra 100 ms gives it time to do
        // so.
        tick(20100);
        assertEquals("[start, stop 1000, start, stop 300, start, stop 20000]", events.toString());
    }

    @Test
    public void shortRecordingStopsAtOneAndAHalfSecondsResetReturnsToPreviewAndBackCloses() throws Exception {
        VideoActivity video = openVideoThroughPlugin();
        touch(video.findViewById(R.id.tdv), MotionEvent.ACTION_DOWN, 45, 75);
        tick(500);
        touch(video.findViewById(R.id.tdv), MotionEvent.ACTION_UP, 45, 75);
        // A 500 ms press plus 900 ms still shows no player; 100 ms more, 1500 ms after the press
        // began, shows it.
        tick(900);
        assertEquals(View.GONE, video.findViewById(R.id.rl_player).getVisibility());
        tick(100);
        assertEquals(View.VISIBLE, video.findViewById(R.id.rl_player).getVisibility());

        File recorded = new File(((TestCamera.Player) Shadow.extract(video.findViewById(R.id.video_view))).path);
        // The test makes the file at the player's path so that the reset's deletion can be seen.
        assertTrue(recorded.createNewFile());
        video.findViewById(R.id.iv_reset).performClick();
        assertEquals(View.GONE, video.findViewById(R.id.rl_player).getVisibility());
        assertEquals(View.VISIBLE, video.findViewById(R.id.tdv).getVisibility());
        assertTrue(shadowOf(TestCamera.lastOpened).isPreviewing());
        // The file is removed only some time after the reset, so its removal is awaited.
        TestHost.await(() -> !recorded.exists());
        assertFalse(recorded.exists());

        video.findViewById(R.id.iv_change_camera).performClick();
        // The change button moves from the back camera (0) to the front one (1).
        assertEquals(1, CameraHelper.getInstance().getCameraId());
        video.findViewById(R.id.iv_back).performClick();
        assertTrue(video.isFinishing());
    }

    @Test
    public void recordingThatCannotStartLetsTheNextOneStart() throws Exception {
        VideoActivity video = openVideoThroughPlugin();
        File folder = new File(CustomConstant.APP_FILE_DIR);
        // Any existing folder is moved aside under a unique name, then a plain file is put at its
        // path.
        folder.renameTo(new File(folder.getPath() + System.nanoTime()));
        assertTrue(folder.createNewFile()); // the videos' folder cannot be made
        for (int attempt = 0; attempt < 2; attempt++) {
            touch(video.findViewById(R.id.tdv), MotionEvent.ACTION_DOWN, 45, 75);
            tick(500);
            touch(video.findViewById(R.id.tdv), MotionEvent.ACTION_UP, 45, 75);
            tick(1100);
            // The first attempt cannot start, so no player shows; the blocking file is deleted
            // after each attempt, so the second one records and plays.
            assertEquals(attempt == 0 ? View.GONE : View.VISIBLE, video.findViewById(R.id.rl_player).getVisibility());
            folder.delete();
        }
    }

    @Test
    public void closingWhileRecordingFinishesTheRecording() throws Exception {
        VideoActivity video = openVideoThroughPlugin();
        touch(video.findViewById(R.id.tdv), MotionEvent.ACTION_DOWN, 45, 75);
        tick(500);
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, TestCamera.Recorder.last.getState());
        // Closing the screen with pause, stop and destroy while recording leaves the recorder
        // released.
        videoScreen.pause().stop().destroy();
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, TestCamera.Recorder.last.getState());
    }

    @Test
    public void countDownFramesReportStartEndAndCancel() {
        ImageView view = new ImageView(host.activity);
        FramesSequenceAnimation animation = new FramesSequenceAnimation(view,
                new int[]{R.drawable.down_3, R.drawable.down_2, R.drawable.down_1, R.drawable.start});
        animation.setGoBack(true);
        // 2500 ms over four frames is 625 ms each. At 1300 ms, 1300 / 625 = 2.08 gives frame index
        // 2, down_1. At 2500 ms the animation ends, and setGoBack(true) returns it to down_3.
        animation.setDuration(2500);
        final StringBuilder events = new StringBuilder();
        animation.setOnAnimStopListener(new FramesSequenceAnimation.OnAnimationListener() {
            @Override
            public void onAnimationStart(FramesSequenceAnimation a) {
                events.append("start ");
            }

            @Override
            public void onAnimationEnd(FramesSequenceAnimation a) {
                events.append("end ");
            }

            @Override
            public void onAnimationStopOrCancel(FramesSequenceAnimation a) {
                events.append("cancel ");
            }
        });
        animation.start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
        assertEquals(R.drawable.down_1, shadowOf(view.getDrawable()).getCreatedFromResId());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
        assertEquals(R.drawable.down_3, shadowOf(view.getDrawable()).getCreatedFromResId());
        animation.start();
        // The second cancel adds no event, so only one "cancel" follows the restart's "start".
        animation.cancel();
        animation.cancel();
        assertEquals("start end start cancel ", events.toString());
    }

    @Test
    public void denialClosesTheScreen() {
        // Built without an intent; denying permissions shows the toast and finishes the screen.
        VideoActivity video = Robolectric.buildActivity(VideoActivity.class).setup().get();
        TestHost.answerPermissions(video, false);
        assertEquals("权限不足,不能正常使用", ShadowToast.getTextOfLatestToast());
        assertTrue(video.isFinishing());
    }

    /** The page asks for a video; the user grants the permissions; the back camera previews. */
    private VideoActivity openVideoThroughPlugin() throws Exception {
        host.attach(new VideoPlugin()).execute("coolMethod", new JSONArray("[\"video\"]"), host.callback);
        // videoStart keeps the request code for the later onActivityResult.
        videoStart = TestHost.nextStarted(host.activity, VideoActivity.class);
        videoScreen = Robolectric.buildActivity(VideoActivity.class, videoStart.intent);
        VideoActivity video = videoScreen.setup().visible().get();
        // Here the video screen itself asks for permissions, so they are answered on it and not on
        // the host.
        TestHost.answerPermissions(video, true);
        TestCamera.createSurface(video.findViewById(R.id.sv_record));
        // One preview frame and a 100 ms tick leave the screen ready for the record button.
        shadowOf(TestCamera.lastOpened).invokePreviewCallback(new byte[0]);
        tick(100);
        return video;
    }

    private static void touch(View view, int action, float x, float y) {
        // Down time, event time and meta state are all 0; x and y are relative to the view.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /** Lets time pass in steps of 100 ms, running the main looper and the record button's count-down thread. */
    private static void tick(long millis) {
        try {
            Thread.sleep(50); // the count-down thread starts in real time
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        // Steps of 100 ms while passed < millis, so 250 runs three steps, 300 ms in all.
        for (long passed = 0; passed < millis; passed += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                // Only loopers of live threads are idled, so a finished count-down thread is
                // skipped.
                if (looper != Looper.getMainLooper() && looper.getThread().isAlive()) {
                    shadowOf(looper).idle();
                }
            }
            // The main looper runs again for what the other loopers posted to it during this step.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
