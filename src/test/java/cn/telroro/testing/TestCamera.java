package cn.telroro.testing;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.VideoView;

import java.io.File;
import java.io.FileNotFoundException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Robolectric's camera, keeping the camera last opened and holding the picture callback until the
 * test hands it a JPEG, as the device does when the shot is ready.
 */
@Implements(Camera.class)
public class TestCamera extends ShadowCamera {
    public static Camera lastOpened;
    public static Camera.PictureCallback pendingJpeg;
    public static int pictures;

    /** Back camera 0 and front camera 1, no picture taken yet. */
    public static void install() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamera.addCameraInfo(1, front);
        lastOpened = null;
        pendingJpeg = null;
        pictures = 0;
    }

    @Implementation
    protected static Camera open(int cameraId) {
        lastOpened = ShadowCamera.open(cameraId);
        return lastOpened;
    }

    @Implementation
    @Override
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
        pictures++;
        pendingJpeg = jpeg;
    }

    public static void deliverJpeg(byte[] jpeg) {
        Camera.PictureCallback callback = pendingJpeg;
        pendingJpeg = null;
        callback.onPictureTaken(jpeg, lastOpened);
    }

    /** The device creates the view's surface and tells the view's callbacks. */
    public static SurfaceHolder createSurface(SurfaceView view) {
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        return holder;
    }

    /** Robolectric's SurfaceView, whose surface is as large as the view, as on a device. */
    @Implements(SurfaceView.class)
    public static class FramedSurfaceView extends ShadowSurfaceView {
        @RealObject
        private SurfaceView view;
        private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
            @Override
            public Rect getSurfaceFrame() {
                return new Rect(0, 0, view.getWidth(), view.getHeight());
            }
        };

        @Implementation
        @Override
        protected SurfaceHolder getHolder() {
            return holder;
        }

        @Override
        public FakeSurfaceHolder getFakeSurfaceHolder() {
            return holder;
        }
    }

    /** The device's recorder, the last one prepared kept: prepare fails when its output folder is missing, and a frame rate below 1 is refused. */
    @Implements(MediaRecorder.class)
    public static class Recorder extends ShadowMediaRecorder {
        public static Recorder last;

        @Implementation
        @Override
        protected void setVideoFrameRate(int rate) {
            if (rate < 1) {
                throw new IllegalArgumentException("invalid frame rate " + rate);
            }
            super.setVideoFrameRate(rate);
        }

        @Implementation
        @Override
        protected void prepare() {
            last = this;
            if (!new File(getOutputPath()).getParentFile().isDirectory()) {
                Recorder.<RuntimeException>fail(new FileNotFoundException(getOutputPath()));
            }
            super.prepare();
        }

        /** Throws the checked exception that the device's prepare declares. */
        @SuppressWarnings("unchecked")
        private static <E extends Throwable> void fail(Throwable e) throws E {
            throw (E) e;
        }
    }

    /** The device's video player behind a VideoView, on a framed surface: keeps the path and whether it plays. */
    @Implements(VideoView.class)
    public static class Player extends FramedSurfaceView {
        public String path;
        public boolean playing;

        @Implementation
        protected void setVideoPath(String videoPath) {
            path = videoPath;
        }

        @Implementation
        protected void start() {
            playing = true;
        }

        @Implementation
        protected void stopPlayback() {
            playing = false;
        }

        @Implementation
        protected boolean isPlaying() {
            return playing;
        }
    }
}
