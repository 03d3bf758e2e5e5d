/*
 * Common base for the two thumbnail tasks, holding the ThumbnailConfig they read in the
 * background.
 */
package cn.telroro.commonlibrary.image.thumbnail;

import android.os.AsyncTask;

public abstract class CustomThumbnailTask extends AsyncTask<String, String, String> {
    protected ThumbnailConfig config;

    public void setThumbnailConfig(ThumbnailConfig config){
        this.config = config;
    }
}
