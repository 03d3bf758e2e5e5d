/*
 * Performs photo and video capture on a camera opened elsewhere and reports results to one
 * listener. The setters supply the config, camera id, video size and frame rate, and must be
 * called before startVideo, which builds a MediaRecorder from them. startVideo and stopVideo
 * toggle mRecording, so a repeated call of either is ignored. stopVideo releases the recorder and
 * passes the saved output path to the listener.
 */
package cn.telroro.commonlibrary.camera.framework;

import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Build;
import android.view.SurfaceHolder;

import cn.telroro.commonlibrary.camera.base.ICameraCapture;
import cn.telroro.commonlibrary.camera.base.OnCameraTakeListener;

import java.io.File;
import java.io.IOException;

public class CameraCapture implements ICameraCapture {

    private boolean mRecording = false;

    private Camera mCamera;

    private Camera.Size mVideoSize;

    private int mFrameRate;

    private int mCameraId;

    private CameraConfig mConfig;

    /**
     * Created lazily in startVideo and set to null on release, so each recording after a stop gets
     * a fresh recorder.
     */
    private MediaRecorder mMediaRecorder;

    private String mTargetPath;

    private OnCameraTakeListener mListener;

    public CameraCapture(Camera camera) {
        mCamera = camera;
    }

    @Override
    public void takePicture() {
        // Only the JPEG callback is given; the shutter and raw callbacks are null, so the listener
        // receives the JPEG bytes.
        mCamera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                if (mListener != null) {
                    mListener.onTakePicture(data);
                }
            }
        });
    }

    @Override
    public void startVideo(SurfaceHolder holder) {
        // 开始视频时候，获取配置信息
        if (!mRecording) {
            if (mMediaRecorder == null) {
                mMediaRecorder = new MediaRecorder();
            }
            prepareMediaRecorder(holder);
            try {
                // prepare must follow every setter call in prepareMediaRecorder; if it throws
                // IOException the recorder is released and mRecording stays false.
                mMediaRecorder.prepare();
                mMediaRecorder.start();
                mRecording = true;
            } catch (IOException e) {
                e.printStackTrace();
                releaseMediaRecorder();
            }
        }
    }

    @Override
    public void stopVideo() {
        // 关闭短视频，释放资源
        if (mRecording) {
            mRecording = false;
            if (mMediaRecorder != null) {
                try {
                    // stop throws when no data was recorded yet, for example right after start; the
                    // recorder is still released and the listener still called.
                    mMediaRecorder.stop();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                } finally {
                    releaseMediaRecorder();
                }
            }
            if (mListener != null) {
                mListener.onVideoResult(mTargetPath);
            }
        }
    }

    private void prepareMediaRecorder(SurfaceHolder holder) {
        // The camera is unlocked so MediaRecorder can take it over; unlock must come before
        // setCamera.
        mCamera.unlock();
        mMediaRecorder.reset();
        mMediaRecorder.setCamera(mCamera);
        mediaRecorderConfig();//创建配置
        // The output name is MRVideo plus the current time in milliseconds plus .mp4, in the
        // configured directory; mTargetPath keeps it for the stopVideo callback.
        File targetFile = new File(mConfig.getOutVideoDir(), "MRVideo" + System.currentTimeMillis() + ".mp4");
        if (!targetFile.getParentFile().exists()) {
            targetFile.getParentFile().mkdirs();
        }
        mTargetPath = targetFile.getAbsolutePath();
        mMediaRecorder.setOutputFile(targetFile.getAbsolutePath());
        mMediaRecorder.setPreviewDisplay(holder.getSurface());
        // Rotation hint stored in the file: 270 degrees for the front camera id, 90 for any other
        // id.
        if (Camera.CameraInfo.CAMERA_FACING_FRONT == mCameraId) {
            mMediaRecorder.setOrientationHint(270);
        } else {
            mMediaRecorder.setOrientationHint(90);
        }
    }

    private void releaseMediaRecorder() {
        if (mMediaRecorder != null) {
            mMediaRecorder.reset();
            mMediaRecorder.release();
            mMediaRecorder = null;
        }
    }

    private void mediaRecorderConfig() {
        // MediaRecorder requires this order: sources first, then output format, then frame rate
        // and encoders.
        mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        // No frame rate (result type other than 1) leaves the recorder's default.
        if (mFrameRate > 0) {
            mMediaRecorder.setVideoFrameRate(mFrameRate);
        }
        mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);// 设置音频编码
        // 5 * 1024 * 1024 = 5,242,880 bits per second.
        mMediaRecorder.setVideoEncodingBitRate(5 * 1024 * 1024);
        //为了兼容华为某些手机的奇怪问题
        if ((Build.BRAND == null || !"huawei".equals(Build.BRAND.toLowerCase())) && mVideoSize != null) {
            mMediaRecorder.setVideoSize(mVideoSize.width, mVideoSize.height);
        }
    }

    /**
     * 设置回调监听
     */
    public void setListener(OnCameraTakeListener listener) {
        mListener = listener;
    }

    public void setConfig(CameraConfig config) {
        this.mConfig = config;
    }

    public void setCameraId(int cameraId) {
        this.mCameraId = cameraId;
    }

    public void setVideoSize(Camera.Size videoSize) {
        this.mVideoSize = videoSize;
    }

    public void setFrameRate(int frameRate) {
        this.mFrameRate = frameRate;
    }

    public boolean isRecording() {
        return mRecording;
    }

}
