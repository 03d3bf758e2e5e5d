/*
 * Eagerly created singleton that owns the one open Camera and drives preview, focus, photo and
 * video through it. Calls go openCamera, then startPreview, which applies sizes and frame rate,
 * starts preview and builds a CameraCapture. The first preview frame moves the preview status from
 * starting to previewing, which takePicture, startVideo and autoFocus require. The helper
 * registers itself as the capture listener, so capture results reset the take status to idle
 * before they reach the outer listener. releaseCamera clears all state, so a later startPreview
 * reopens the last camera id.
 */
package cn.telroro.commonlibrary.camera.framework;

import android.graphics.Rect;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;

import cn.telroro.commonlibrary.camera.base.ICameraCapture;
import cn.telroro.commonlibrary.camera.base.ICameraPreview;
import cn.telroro.commonlibrary.camera.base.OnCameraTakeListener;
import cn.telroro.commonlibrary.util.ImageUtil;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

/**
 * 单例模式获取的CameraHelper，不能被 new 默认一个项目只有一个摄像头
 * 1 实例化摄像头，可以控制开，关闭，释放
 * 2 给出配置信息的设置接口
 * 3 给出 预览的功能， 对焦， 切换
 * 4 给出 捕获的功能， 拍照，摄像，
 */
public class CameraHelper implements ICameraPreview, ICameraCapture,
        Camera.PreviewCallback, Camera.AutoFocusCallback, OnCameraTakeListener {

    //默认的录制视频高度上限
    private static final int SMALL_VIDEO_HEIGHT = 240;
    private static final int MAX_FRAME_RATE = 20;// 默认帧率

    /**
     * Set while an autoFocus request is pending so that no second request is issued; cleared by
     * onAutoFocus, openCamera, switchPreview and releaseCamera.
     */
    private volatile boolean beInFocus = false;

    //----------------------------- 预览的状态控制--------------------------
    private static final int PREVIEW_STATUS_IDLE = 1;
    private static final int PREVIEW_STATUS_STARTING = 2;
    private static final int PREVIEW_STATUS_PREVIEW = 3;

    // ---------------------------- 快拍的控制---------------------------------
    private static final int TAKE_STATUS_TAKE_PIC = 1;//拍照
    private static final int TAKE_STATUS_START_RECORD = 2;// 摄像
    private static final int TAKE_STATUS_STOP_RECORD = 3;// 停止录像
    private static final int TAKE_STATUS_IDLE = 4;//闲置，不进行拍照或录像

    /**
     * IDLE becomes STARTING in startPreview and PREVIEW on the first frame; stopPreview,
     * switchPreview and releaseCamera return it to IDLE.
     */
    private volatile int mPreviewStatus = PREVIEW_STATUS_IDLE;//默认闲置。
    /**
     * IDLE moves to TAKE_PIC or START_RECORD, and START_RECORD moves to STOP_RECORD; both capture
     * callbacks return it to IDLE.
     */
    private volatile int mTakeStatus = TAKE_STATUS_IDLE;// 默认闲置

    private Camera mCamera;

    private int mCameraId;

    private Camera.Size mVideoSize;

    private int mFrameRate;

    private CameraConfig mCameraConfig;

    private CameraCapture mCapture;

    private OnCameraTakeListener mListener;

    private static final CameraHelper CAMERA_HELPER = new CameraHelper();

    private CameraHelper() {
        // Starts with the builder defaults until setCameraConfig replaces them.
        mCameraConfig = new CameraConfig.Build().build();
    }

    public static CameraHelper getInstance() {
        return CAMERA_HELPER;
    }

    @Override
    public void onPreviewFrame(byte[] bytes, Camera camera) {
        //收到预览帧即处于预览状态
        mPreviewStatus = PREVIEW_STATUS_PREVIEW;
    }

    /**
     * A new config reaches the capture only at the next startPreview, because setCameraConfig
     * doesn't touch an existing mCapture.
     */
    public void setCameraConfig(CameraConfig cameraConfig) {
        this.mCameraConfig = cameraConfig;
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        // 不管success为true/false 最终都要把beInFocus重新置为false
        beInFocus = false;
        Log.d("CameraHelper", "onAutoFocus");
    }

    @Override
    public void openCamera(int cameraFacing) {
        // 只允许两个摄像头， 要在外层判断手机是否存在
        if (Camera.CameraInfo.CAMERA_FACING_FRONT != cameraFacing &&
                cameraFacing != Camera.CameraInfo.CAMERA_FACING_BACK) {
            throw new IllegalArgumentException("传入的camera id 不对");
        }
        beInFocus = false;
        //只保证只有一个摄像头被实例化
        if (mCamera == null) {
            mCameraId = cameraFacing;
            // The facing constant is used directly as the camera index passed to Camera.open.
            mCamera = Camera.open(cameraFacing);
        }
    }

    @Override
    public void startPreview(SurfaceHolder surf) {
        // Calls outside IDLE are ignored, so a second startPreview during preview does nothing.
        if (PREVIEW_STATUS_IDLE == mPreviewStatus) {
            if (mCamera == null) {
                // Reopens with the last id, for example after releaseCamera.
                mCamera = Camera.open(mCameraId);
            }
            try {
                Camera.Parameters parameters = mCamera.getParameters();
                List<Camera.Size> pictureSizes = parameters.getSupportedPictureSizes();
                Camera.Size picSize = ImageUtil.getBestSize(mCameraConfig.getPictureWidth(), mCameraConfig.getPictureHeight(), pictureSizes);
                if (picSize != null) {
                    Log.d("CameraHelper", "picSize.width:" + picSize.width);
                    Log.d("CameraHelper", "picSize.height:" + picSize.height);
                    parameters.setPictureSize(picSize.width, picSize.height);
                }
                // The preview size is matched to the surface's current frame in pixels.
                Rect currentSize = surf.getSurfaceFrame();
                int currWidth = currentSize.width();
                int currHeight = currentSize.height();
                List<Camera.Size> previewSizes = parameters.getSupportedPreviewSizes();
                Camera.Size previewSize = ImageUtil.getBestSize(currWidth, currHeight, previewSizes);
                if (previewSize != null) {
                    parameters.setPreviewSize(previewSize.width, previewSize.height);
                }
                // 提取录制视频设置参数
                getVideoParams(parameters);
                mCamera.setParameters(parameters);
                mCamera.setDisplayOrientation(ImageUtil.getCameraDisplayOrientation(mCameraConfig.getRotation(), mCameraId));
                mCamera.setPreviewDisplay(surf);
                mCamera.setPreviewCallback(this);
                // Set before startPreview so that the first onPreviewFrame can move it to PREVIEW.
                mPreviewStatus = PREVIEW_STATUS_STARTING;
                mCamera.startPreview();
                // A fresh CameraCapture is bound to this camera each time preview starts, picking
                // up the current config and id.
                setCameraCapture();
                Log.d("CameraHelper", "start preview");
            } catch (IOException e) {
                e.printStackTrace();
                // The status is still IDLE here, so after the camera is released a later
                // startPreview reopens it.
                mCamera.release();
                mCamera = null;
            }
        }
    }

    /**
     * 切换前后摄像头，默认后摄像头
     */
    @Override
    public void switchPreview(SurfaceHolder surf) {
        // Only a starting or running preview is switched; when IDLE, the current camera is simply
        // started.
        if (PREVIEW_STATUS_IDLE != mPreviewStatus) {
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mPreviewStatus = PREVIEW_STATUS_IDLE;
            mCamera.release();
            mCamera = null;
            // A focus request on the released camera gets no callback.
            beInFocus = false;
            // Toggles between back and front, reopening and recording the new id before
            // startPreview configures it.
            if (mCameraId == Camera.CameraInfo.CAMERA_FACING_BACK) {
                mCamera = Camera.open(Camera.CameraInfo.CAMERA_FACING_FRONT);
                mCameraId = Camera.CameraInfo.CAMERA_FACING_FRONT;
            } else {
                mCamera = Camera.open(Camera.CameraInfo.CAMERA_FACING_BACK);
                mCameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
            }
        }
        startPreview(surf);
    }


    /**
     * The results are kept in fields and handed to CameraCapture only when the config's result
     * type is 1.
     */
    private void getVideoParams(Camera.Parameters parameters) {
        // 1.提取录制帧率
        List<Integer> frameRates = parameters.getSupportedPreviewFrameRates();
        mFrameRate = getFrameRate(frameRates);
        // 2.提取录制视频尺寸
        List<Camera.Size> videoSizes = parameters.getSupportedVideoSizes();
        mVideoSize = getSize(videoSizes);
    }

    private void setCameraCapture() {
        mCapture = new CameraCapture(mCamera);
        mCapture.setConfig(mCameraConfig);
        mCapture.setCameraId(mCameraId);
        mCapture.setListener(this);
        if (mCameraConfig.getResultType() == 1) {
            mCapture.setVideoSize(mVideoSize);
            mCapture.setFrameRate(mFrameRate);
        }
    }

    /**
     * Picks 20 if it is supported, otherwise the largest rate at or below 20, otherwise the
     * smallest rate. For example, [15, 24, 30] gives 15, [24, 30] gives 24, and a null or empty
     * list gives 20.
     */
    private int getFrameRate(List<Integer> frameRates) {
        if (frameRates != null && frameRates.size() > 0) {
            if (!frameRates.contains(MAX_FRAME_RATE)) {
                // 由小到大的顺序排列，遍历，返回小于max的数
                Collections.sort(frameRates);
                // 采取就近原则， 如果没有小于20的帧率，就取最小的帧率
                for (int i = frameRates.size() - 1; i >= 0; i--) {
                    if (frameRates.get(i) <= MAX_FRAME_RATE) {
                        // 返回不大于20的最大帧率
                        return frameRates.get(i);
                    }
                }
                return frameRates.get(0);
            } else {
                return MAX_FRAME_RATE;
            }
        }
        //默认20
        return MAX_FRAME_RATE;
    }

    /**
     * Returns the first size, in the list's own order, whose height is at most the configured
     * limit, not the largest such size. For example, limit 240 with [1280x720, 640x480, 320x240]
     * gives 320x240. No match or a null list gives null, and CameraCapture then skips
     * setVideoSize.
     */
    private Camera.Size getSize(List<Camera.Size> videoSizes) {
        int height = SMALL_VIDEO_HEIGHT;
        if (mCameraConfig != null) {
            height = mCameraConfig.getSmallVideoHeight();
        }
        if (videoSizes != null) {
            for (Camera.Size videoSize : videoSizes) {
                if (videoSize.height <= height) {
                    return videoSize;
                }
            }
        }
        return null;
    }

    @Override
    public void autoFocus() {
        Log.d("Test", "mPreviewStatus:" + mPreviewStatus);
        Log.d("Test", "beInFocus:" + beInFocus);
        // Focus is requested only during running preview and only when no earlier request is
        // pending.
        if (!beInFocus && PREVIEW_STATUS_PREVIEW == mPreviewStatus) {
            beInFocus = true;
            mCamera.autoFocus(this);
        }
    }

    @Override
    public void stopPreview() {
        // In STARTING, before any frame arrives, this does nothing; the camera stays open either
        // way.
        if (PREVIEW_STATUS_PREVIEW == mPreviewStatus) {
            mCamera.stopPreview();
            mPreviewStatus = PREVIEW_STATUS_IDLE;
            mCamera.setPreviewCallback(null);
        }
    }

    @Override
    public void releaseCamera() {
        // Does nothing when no camera is open, so repeated calls have no effect.
        if (mCamera != null) {
            // A running recording is stopped first, so that its file is finished and reported.
            stopVideo();
            mCamera.setPreviewCallback(null);
            if (PREVIEW_STATUS_PREVIEW == mPreviewStatus) {
                mCamera.stopPreview();
            }
            mCamera.release();
            mCamera = null;
            // With mCapture gone and the status IDLE, capture calls are ignored until startPreview
            // builds a new one.
            mCapture = null;
            beInFocus = false;
            mPreviewStatus = PREVIEW_STATUS_IDLE;
            mTakeStatus = TAKE_STATUS_IDLE;
        }
    }

    @Override
    public void takePicture() {
        // 只有处于预览状态，并且处于闲置状态才进行拍照
        Log.d("CameraHelper", "mPreviewStatus:" + mPreviewStatus);
        Log.d("CameraHelper", "mTakeStatus:" + mTakeStatus);
        // TAKE_PIC blocks further photos and recordings until onTakePicture resets it.
        if (PREVIEW_STATUS_PREVIEW == mPreviewStatus && TAKE_STATUS_IDLE == mTakeStatus) {
            mTakeStatus = TAKE_STATUS_TAKE_PIC;
            mCapture.takePicture();
        }
    }

    @Override
    public void startVideo(SurfaceHolder holder) {
        // 只有处于预览状态，并且处于闲置状态才进行开拍视频
        if (PREVIEW_STATUS_PREVIEW == mPreviewStatus && TAKE_STATUS_IDLE == mTakeStatus) {
            // The surface holder is handed to the recorder as its preview display. A recorder that
            // fails to prepare leaves the status IDLE, as no result will come for it.
            mCapture.startVideo(holder);
            if (mCapture.isRecording()) {
                mTakeStatus = TAKE_STATUS_START_RECORD;
            }
        }
    }

    @Override
    public void stopVideo() {
        // 只有处于开始录制才会关闭录制视频
        if (TAKE_STATUS_START_RECORD == mTakeStatus) {
            // Set before stopping so that a repeated stopVideo call is ignored; onVideoResult then
            // sets IDLE.
            mTakeStatus = TAKE_STATUS_STOP_RECORD;
            mCapture.stopVideo();
        }
    }

    public void setListener(OnCameraTakeListener listener) {
        this.mListener = listener;
    }

    @Override
    public void onTakePicture(byte[] bytes) {
        // Invoked by CameraCapture because setCameraCapture registers this helper as its listener.
        mTakeStatus = TAKE_STATUS_IDLE;// 拍照结果回调，就是闲置
        if (mListener != null) {
            mListener.onTakePicture(bytes);
        }
    }

    @Override
    public void onVideoResult(String videoPath) {
        mTakeStatus = TAKE_STATUS_IDLE;// 停止录像结果回调，就是闲置
        Log.d("CameraHelper", "videoPath:" + videoPath);
        if (mListener != null) {
            mListener.onVideoResult(videoPath);
        }
    }


    public int getCameraId() {
        return mCameraId;
    }
}
