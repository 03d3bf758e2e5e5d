/*
 * Receives capture results: a photo's image bytes or a recorded video's file path.
 */
package cn.telroro.commonlibrary.camera.base;

public interface OnCameraTakeListener {

    /**
     *  拍照回调
     */
    void onTakePicture(byte[] bytes);

    /**
     * 视频结果回调
     */
    void onVideoResult(String videoPath);
}
