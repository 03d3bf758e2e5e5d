package cn.telroro.commonlibrary.camera.base;

import android.view.SurfaceHolder;

/**
 * 摄像头预览
 */
public interface ICameraPreview {

    /**
     * 开启摄像头
     * @param cameraFacing id
     */
    void openCamera(int cameraFacing);

    /**
     * preview
     *
     */
    void startPreview(SurfaceHolder surf);

    /**
     * 切换镜头
     */
    void switchPreview(SurfaceHolder surf);

    /**
     * 自动聚焦
     */
    void autoFocus();

    /**
     * 停止预览
     */
    void stopPreview();

    /**
     * 释放摄像头
     */
    void releaseCamera();
}
