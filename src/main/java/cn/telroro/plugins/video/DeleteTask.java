/*
 * Deletes the first given path off the main thread, yielding false for a null path or a failed
 * delete.
 */
package cn.telroro.plugins.video;

import android.os.AsyncTask;

import java.io.File;

/**
 * 后台删除给定路径的文件
 */
public class DeleteTask extends AsyncTask<String, Void, Boolean> {
    @Override
    protected Boolean doInBackground(String... paths) {
        return paths[0] != null && new File(paths[0]).delete();
    }
}
