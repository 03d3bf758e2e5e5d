/*
 * Holds one image request for the loader: the file path, the target ImageView and a camera id. All
 * three are mutable and stay unset until their setters run, and cameraId defaults to 0.
 */
package cn.telroro.commonlibrary.image.loader;

import android.widget.ImageView;

/**
 * 图片加载配置类，储存图片加载时的配置信息
 *
 */
public class ImageConfig {
    private String imgPath;
    private ImageView imageView;
    private int cameraId;

    public String getImgPath() {
        return imgPath;
    }

    public void setImgPath(String imgPath) {
        this.imgPath = imgPath;
    }

    public ImageView getImageView() {
        return imageView;
    }

    public void setImageView(ImageView imageView) {
        this.imageView = imageView;
    }

    public void setCameraId(int cameraId) {
        this.cameraId = cameraId;
    }

    public int getCameraId() {
        return cameraId;
    }
}
