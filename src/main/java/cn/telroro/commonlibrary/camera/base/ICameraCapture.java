/*
 * Capture operations on an open camera: take one photo, or start and stop a short video recording.
 */
package cn.telroro.commonlibrary.camera.base;

import android.view.SurfaceHolder;

public interface ICameraCapture {

    /**
     * 获取照片
     *
     */
    void takePicture();

    /**
     * 开启短视频录制
     */
    void startVideo(SurfaceHolder holder);

    /**
     * 终止短视频录制
     */
    void stopVideo();

}
