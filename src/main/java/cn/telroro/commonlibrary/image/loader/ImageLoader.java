/*
 * Offers one shared chain for loading images: load(path) starts a new ImageConfig, cameraId(id)
 * edits it, and into(view) passes it to a new LocalImageLoadTask and starts that task.
 */
package cn.telroro.commonlibrary.image.loader;

import android.widget.ImageView;

/**
 * 图片加载器，目的是为了从本地加载图片时，可以对图片进行内存压缩避免OOM,加载图片时需要图片显示控件的宽度和高度
 */
public class ImageLoader {
    private ImageConfig mImgConfig;

    // 单例
    private static final ImageLoader ourInstance = new ImageLoader();

    private ImageLoader() {
    }

    public static ImageLoader getInstance() {
        return ourInstance;
    }

    public ImageLoader load(String imgPath){
        // Each call makes a fresh config, so a task started earlier keeps its own config. Calling
        // cameraId or into before any load finds mImgConfig still null.
        mImgConfig = new ImageConfig();
        mImgConfig.setImgPath(imgPath);
        return ourInstance;
    }

    public void into(ImageView imageView){
        mImgConfig.setImageView(imageView);
        LocalImageLoadTask task = new LocalImageLoadTask();
        task.setImgConfig(mImgConfig);
        task.execute();
    }

    public ImageLoader cameraId(int id){
        mImgConfig.setCameraId(id);
        return ourInstance;
    }
}
