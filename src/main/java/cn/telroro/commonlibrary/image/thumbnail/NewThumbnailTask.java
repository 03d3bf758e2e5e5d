/*
 * Produces a thumbnail without ThumbnailTask's sizing. Images are decoded at full size and
 * compressed by ImageUtil with fixed arguments, while videos come from ImageUtil's MICRO_KIND
 * frame grab. The result is saved as a JPEG in destDir or returned as Base64. onPostExecute then
 * passes the path or string to the listener, or calls onError when the result is null.
 */
package cn.telroro.commonlibrary.image.thumbnail;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.provider.MediaStore;

import cn.telroro.commonlibrary.util.ImageUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class NewThumbnailTask extends CustomThumbnailTask {
    @Override
    protected String doInBackground(String... strings) {
        String result = null;
        if(this.config != null && this.config.getSrcPath() != null){
            Bitmap bitmap = null;
            // Only the VIDEO branch uses width and height. Images are decoded whole, and
            // scaleSize, width and height are ignored for them.
            if(this.config.getSrcType() == ThumbnailConfig.SrcType.VIDEO){
                // 视频采用MICRO_KIND类型的缩略图
                bitmap = ImageUtil.getVideoThumbnail(this.config.getSrcPath(), this.config.getWidth(),
                        this.config.getHeight(), MediaStore.Video.Thumbnails.MICRO_KIND);
            }else{
                // 常规压缩
                bitmap = BitmapFactory.decodeFile(this.config.getSrcPath());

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
                    // The file is named by the current time in milliseconds and placed in destDir.
                    // mkdirs creates that directory first if it is missing.
                    imageFile = new File(this.config.getDestDir(), "Thumbnail" + System.currentTimeMillis() + ".jpg");

                    if(!imageFile.getParentFile().exists()){
                        imageFile.getParentFile().mkdirs();
                    }
                    ImageUtil.compressImageAroundSize(bitmap, 200, 100, 200, imageFile.getAbsolutePath(), 100);

                    bitmap.recycle();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    // Any write failure clears imageFile, so the result becomes null and the
                    // listener gets onError.
                    imageFile = null;
                } catch (IOException e) {
                    e.printStackTrace();
                    imageFile = null;
                }

                result = (imageFile == null ? null : imageFile.getAbsolutePath());
            }else{
                try {
                    result = ImageUtil.compressImageAroundSizeWithOutputBase64(bitmap, 200, 100, 200, 100);
                    bitmap.recycle();
                } catch (IOException e) {
                    // On failure result stays null, which also ends in onError.
                    e.printStackTrace();
                }
            }
        }

        return result;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        // Without a listener the result is dropped. Any null result, whether from a missing config
        // or source, a decode failure or a write failure, becomes onError("error").
        if(this.config.getListener() != null){
            if(s != null){
                this.config.getListener().onThumbnailFinish(s);
            }else{
                this.config.getListener().onError("error");
            }
        }
    }
}
