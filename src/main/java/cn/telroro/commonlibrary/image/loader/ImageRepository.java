/*
 * Process-wide bitmap cache keyed by path. The single instance wraps an LruCache whose budget is
 * an eighth of the maximum heap in bytes, and it evicts the least recently used bitmaps once the
 * total would exceed that budget.
 */
package cn.telroro.commonlibrary.image.loader;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * 图片内存缓存，以图片路径为key，最多占用应用可用内存的八分之一
 */
public class ImageRepository {
    private static final ImageRepository ourInstance = new ImageRepository();

    private final LruCache<String, Bitmap> mCache;

    private ImageRepository() {
        int maxSize = (int) (Runtime.getRuntime().maxMemory() / 8);
        mCache = new LruCache<String, Bitmap>(maxSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // Counts bytes to match maxSize, so a 200x150 ARGB_8888 bitmap costs 120000.
                return value.getByteCount();
            }
        };
    }

    public static ImageRepository getInstance() {
        return ourInstance;
    }

    public Bitmap getBitmap(String key) {
        return mCache.get(key);
    }

    public void putBitmap(String key, Bitmap bitmap) {
        // Null keys or bitmaps are ignored, since LruCache.put rejects nulls.
        if (key != null && bitmap != null) {
            mCache.put(key, bitmap);
        }
    }
}
