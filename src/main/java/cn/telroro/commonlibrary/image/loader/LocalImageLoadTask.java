/*
 * Loads a local image file into an ImageView off the main thread, scaled down to the view's size.
 * doInBackground first asks ImageRepository for a cached bitmap. On a miss it learns the view's
 * width and height, either at once or by waiting for the view's next pre-draw callback, then
 * decodes a downsampled bitmap and caches it. onPostExecute sets the result on the view.
 */
package cn.telroro.commonlibrary.image.loader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.util.Log;
import android.view.ViewTreeObserver;

import cn.telroro.commonlibrary.util.ImageUtil;

public class LocalImageLoadTask extends AsyncTask<String, String, Bitmap> implements ViewTreeObserver.OnPreDrawListener{

    /**
     * Set by setImgConfig before execute. Without it, or with a null path or view, doInBackground
     * returns null and nothing is shown.
     */
    private ImageConfig imgConfig;

    /**
     * currentWidth and currentHeight are written under lock, either by doInBackground or by
     * onPreDraw on the main thread, and are then read for sampling.
     */
    private int currentWidth;

    private int currentHeight;

    private Object lock = new Object();

    @Override
    protected Bitmap doInBackground(String... strings) {
        Bitmap bitmap = null;
        if(imgConfig != null && imgConfig.getImgPath() != null && imgConfig.getImageView() != null){
            // 首先尝试从缓存（内存缓存）中读取图片
            bitmap = ImageRepository.getInstance().getBitmap(imgConfig.getImgPath());

            Log.d("LocalImageLoadTask", "bitmap:"+ bitmap);
            if(bitmap == null){
                // 等待控件绘制前拿到其宽高
                synchronized (lock){
                    if (imgConfig.getImageView().isLaidOut()) {
                        // 控件已布局完成时不一定再绘制，直接取其宽高
                        currentWidth = imgConfig.getImageView().getWidth();
                        currentHeight = imgConfig.getImageView().getHeight();
                    } else {
                        ViewTreeObserver vto = imgConfig.getImageView().getViewTreeObserver();
                        vto.addOnPreDrawListener(this);
                        try {
                            // Both sides hold lock. If onPreDraw fires before wait is reached, it
                            // blocks until wait releases the lock, so its notify is not lost.
                            lock.wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }

                // 按控件尺寸计算采样率加载图片，避免OOM
                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(imgConfig.getImgPath(), opts);
                // The first decode only fills in the image bounds. The sample size is then
                // computed from those bounds and the view's size, and the second decode uses it.
                opts.inSampleSize = ImageUtil.sampleSize(opts, currentWidth, currentHeight);
                opts.inJustDecodeBounds = false;

                bitmap = BitmapFactory.decodeFile(imgConfig.getImgPath(), opts);

                ImageRepository.getInstance().putBitmap(imgConfig.getImgPath(), bitmap);
            }

            if(Camera.CameraInfo.CAMERA_FACING_FRONT == imgConfig.getCameraId()){
                bitmap = ImageUtil.rotateBitmap(bitmap, 0);  // 前置摄像头
            }
        }
        return bitmap;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        super.onPostExecute(bitmap);
        if(bitmap != null && imgConfig.getImageView() != null){
            imgConfig.getImageView().setImageBitmap(bitmap);
        }
    }

    public void setImgConfig(ImageConfig imgConfig){
        this.imgConfig = imgConfig;
    }

    @Override
    public boolean onPreDraw() {
        synchronized (lock){
            currentWidth = imgConfig.getImageView().getWidth();
            currentHeight = imgConfig.getImageView().getHeight();
            lock.notify();

            ViewTreeObserver vto = imgConfig.getImageView().getViewTreeObserver();
            vto.removeOnPreDrawListener(this);

            // Returning false cancels this one drawing pass. The listener has already been
            // removed, so later passes draw normally.
            return false;
        }
    }
}
