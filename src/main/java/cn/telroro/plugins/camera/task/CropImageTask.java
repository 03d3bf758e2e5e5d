/*
 * Turns a captured JPEG byte array into a cropped image file off the UI thread. The caller sets
 * data, view size, crop rectangle, camera id and listener, then starts the task. doInBackground
 * decodes the bytes and rotates them a quarter turn according to the camera facing. It then maps
 * the on-screen crop rectangle onto the rotated bitmap with calculateCropParams and compresses the
 * result into a new file. onPostExecute hands the file path, or an error, to the listener.
 */
package cn.telroro.plugins.camera.task;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.support.annotation.NonNull;

import cn.telroro.commonlibrary.base.CustomSize;
import cn.telroro.commonlibrary.util.ImageUtil;
import cn.telroro.constant.CustomConstant;

import java.io.File;
import java.io.IOException;

public class CropImageTask extends AsyncTask<String, Void, String> {

    private byte[] data;
    private CustomSize mViewSize;
    private Rect mCropRect;
    private OnCropListener mListener;
    private int cameraId;

    @Override
    protected String doInBackground(String... strings) {

        // The name uses the current time in milliseconds, e.g. Crop<millis>.jpg, so successive
        // crops get separate files.
        File file = new File(CustomConstant.APP_FILE_DIR+ File.separator+"img",
                "Crop"+System.currentTimeMillis()+".jpg");
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }

        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        Matrix matrix = new Matrix();//解决旋转问题
        // The front camera turns the other way, so it gets -90 and all other ids get 90; a
        // 1920x1080 decode becomes 1080x1920.
        if(Camera.CameraInfo.CAMERA_FACING_FRONT==cameraId){
            matrix.setRotate(-90);
        }else{
            matrix.setRotate(90);
        }
        Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, false);

        int rotatedBitmapW = rotatedBitmap.getWidth();
        int rotatedBitmapH = rotatedBitmap.getHeight();
        RectF cropRectF = calculateCropParams(rotatedBitmapW, rotatedBitmapH);
        // The float bounds are truncated to whole pixels, so a width of 879.6 becomes 879.
        Bitmap croppedBitmap = Bitmap.createBitmap(rotatedBitmap, (int) cropRectF.left, (int) cropRectF.top,
                (int) (cropRectF.right - cropRectF.left), (int) (cropRectF.bottom - cropRectF.top));


        String path = null;
        try {
            // If compression throws, path stays null, and onPostExecute turns that into onError.
            ImageUtil.compressImageAroundSize(croppedBitmap, 800, 500, 800, file.getAbsolutePath(), 100);
            bitmap.recycle();
            rotatedBitmap.recycle();
            croppedBitmap.recycle();
            path = file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return path;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        if (mListener != null) {
            if (s != null) {
                mListener.onFinish(s);
            } else {
                mListener.onError(CustomConstant.ERROR);
            }
        }
    }

    /**
     * Scales view coordinates by bitmap size over view size: with a 540x960 view and a 1080x1920
     * bitmap, left 100 and right 440 become 200 and 880. Negative left or top is set to 0,
     * too-wide or too-tall spans are trimmed to the bitmap size, and a zero width or height falls
     * back to the whole dimension.
     */
    private RectF calculateCropParams(int width, int height) {//计算裁剪的参数
        RectF rectF = new RectF();
        rectF.left = mCropRect.left * 1.0f / mViewSize.getWidth() * width;
        rectF.right = mCropRect.right * 1.0f / mViewSize.getWidth() * width;
        rectF.top = mCropRect.top * 1.0f / mViewSize.getHeight() * height;
        rectF.bottom = mCropRect.bottom * 1.0f / mViewSize.getHeight() * height;

        if (Float.compare(rectF.left, 0) < 0) {
            rectF.left = 0;
        }
        if (Float.compare(rectF.top, 0) < 0) {
            rectF.top = 0;
        }
        if (Float.compare(rectF.right - rectF.left, width) > 0) {
            rectF.right = rectF.left + width;
        }
        if (Float.compare(rectF.bottom - rectF.top, height) > 0) {
            rectF.bottom = rectF.top + height;
        }

        if (Float.compare(rectF.right - rectF.left, 0) == 0) {
            rectF.left = 0;
            rectF.right = width;
        }
        if (Float.compare(rectF.bottom - rectF.top, 0) == 0) {
            rectF.top = 0;
            rectF.bottom = height;
        }

        return rectF;
    }


    /**
     * Must be set before the task starts; doInBackground reads data, mViewSize and mCropRect
     * without null checks.
     */
    public void setData(byte[] data) {
        this.data = data;
    }

    public void setViewSize(@NonNull CustomSize viewSize) {
        mViewSize = viewSize;
    }

    public void setCropRect(@NonNull Rect cropRect) {
        mCropRect = cropRect;
    }

    public void setListener(OnCropListener listener) {
        mListener = listener;
    }

    public void setCameraId(int cameraId) {
        this.cameraId = cameraId;
    }
}
