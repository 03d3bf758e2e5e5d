/*
 * Produces a thumbnail sized by the config. Videos go through ImageUtil's MICRO_KIND grab, and
 * images through ImageUtil.getImageThumbnail with either scaleSize or width and height. The bitmap
 * is written as a full-quality JPEG in destDir or turned into Base64. onPostExecute then passes
 * the result to the listener, or calls onError when it is null.
 */
package cn.telroro.commonlibrary.image.thumbnail;

import android.graphics.Bitmap;
import android.hardware.Camera;
import android.provider.MediaStore;

import cn.telroro.commonlibrary.util.ImageUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 主线程中开启该异步线程，注意需要两个参数(缩略图生成路径和原图路径)
 */
public class ThumbnailTask extends CustomThumbnailTask {

    @Override
    protected String doInBackground(String... strings) {
        String result = null;
        if(this.config != null && this.config.getSrcPath() != null){
            Bitmap bitmap = null;
            if(this.config.getSrcType() == ThumbnailConfig.SrcType.VIDEO){
                // 视频采用MICRO_KIND类型的缩略图
                bitmap = ImageUtil.getVideoThumbnail(this.config.getSrcPath(), this.config.getWidth(),
                        this.config.getHeight(), MediaStore.Video.Thumbnails.MICRO_KIND);
            }else{
                // 常规压缩
                if(this.config.getScaleSize() <= 0){
                    // A scaleSize of 0 or below, the Builder default, falls back to width and
                    // height. A scaleSize of 4, for example, takes the other overload and ignores
                    // both.
                    bitmap = ImageUtil.getImageThumbnail(this.config.getSrcPath(), this.config.getWidth(),
                            this.config.getHeight());
                }else{
                    bitmap = ImageUtil.getImageThumbnail(this.config.getSrcPath(), this.config.getScaleSize());
                }

            }

            // 原图缺失或无法解码时没有缩略图
            if(bitmap == null){
                return null;
            }

            if(this.config.getCameraId() == Camera.CameraInfo.CAMERA_FACING_FRONT){
                bitmap = ImageUtil.rotateBitmap(bitmap, 0);  // 前置摄像头
            }


            if(this.config.getResultType() == ThumbnailConfig.ResultType.FILE){
                // 首先在目标目录新建文件夹
                File imageFile = null;
                try {
                    imageFile = new File(this.config.getDestDir(), "Thumbnail" + System.currentTimeMillis() + ".jpg");

                    if(!imageFile.getParentFile().exists()){
                        imageFile.getParentFile().mkdirs();
                    }
                    FileOutputStream out = new FileOutputStream(imageFile);
                    // Quality 100 is the top JPEG setting. The stream is closed before the bitmap
                    // is recycled, and the bitmap is not used after that.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    out.close();
                    bitmap.recycle();
                } catch (IOException e) {
                    e.printStackTrace();
                    // A failed open or write clears imageFile, so the result is null and the
                    // listener gets onError.
                    imageFile = null;
                }

                result = (imageFile == null ? null : imageFile.getAbsolutePath());
            }else{
                result = ImageUtil.bitmapToBase64(bitmap);
            }


        }

        return result;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        // A task without a listener drops its result. A null result becomes onError("error") on
        // the main thread.
        if(this.config.getListener() != null){
            if(s != null){
                this.config.getListener().onThumbnailFinish(s);
            }else{
                this.config.getListener().onError("error");
            }
        }
    }
}
