/*
 * Callbacks the tasks fire on the main thread with either a result or an error.
 */
package cn.telroro.commonlibrary.image.thumbnail;

/**
 * 压缩监听器
 */
public interface OnThumbnailListener {

        public void onThumbnailFinish(String dir);

        public void onError(String message);

}
