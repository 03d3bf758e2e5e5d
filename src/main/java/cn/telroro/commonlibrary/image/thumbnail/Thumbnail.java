/*
 * Shared entry point for thumbnails: config(...) stores a ThumbnailConfig and begin() starts a
 * task for it. begin picks ThumbnailTask when useScale is true, which is the Builder default, and
 * NewThumbnailTask otherwise.
 */
package cn.telroro.commonlibrary.image.thumbnail;

import android.util.Log;

/**
 * 图片或视频缩率图获取帮助类
 * 主要功能是根据给定图片实现质量压缩，大小压缩
 *
 */
public class Thumbnail {
    private ThumbnailConfig mConfig;
    // 单例
    private static final Thumbnail ourInstance = new Thumbnail();

    private Thumbnail() {
    }

    public static Thumbnail getInstance() {
        return ourInstance;
    }

    public Thumbnail config(ThumbnailConfig config){
        this.mConfig = config;

        return ourInstance;
    }

    /**
     * config must be called first. Each begin starts a new task with whatever config is currently
     * stored.
     */
    public void begin(){
        CustomThumbnailTask task = null;
        if(this.mConfig.useScale()){
            task = new ThumbnailTask();
            Log.d("Thumbnail", "ThumbnailTask");
        }else{
            task = new NewThumbnailTask();
            Log.d("Thumbnail", "NewThumbnailTask");
        }

        task.setThumbnailConfig(this.mConfig);
        task.execute();
    }
}
