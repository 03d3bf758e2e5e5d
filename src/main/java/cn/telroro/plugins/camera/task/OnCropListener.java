/*
 * Receives CropImageTask's outcome: the saved file path, or an error string.
 */
package cn.telroro.plugins.camera.task;

public interface OnCropListener {
    void onFinish(String croppedImagePath);

    void onError(String errorMessage);
}
