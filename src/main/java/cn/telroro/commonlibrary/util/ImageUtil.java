/*
 * Static bitmap helpers over the Android graphics, Base64, ThumbnailUtils and legacy Camera APIs.
 * Both compress entry points share compressAroundSize, which downscales without enlarging and then
 * lowers JPEG quality toward a kilobyte limit. getImageThumbnail(path, width, height) uses
 * sampleSize for a cheap first decode before centre-cropping. The other methods stand alone:
 * rotation, base64 round trips, picking a camera size by aspect ratio, and the preview rotation
 * for a display rotation. Intermediate bitmaps made here are recycled, but bitmaps passed in by
 * callers are never recycled.
 */
package cn.telroro.commonlibrary.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.media.ThumbnailUtils;
import android.util.Base64;
import android.view.Surface;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * 图片工具类：压缩、缩略图、旋转、base64、采样率和相机尺寸
 */
public class ImageUtil {

    private ImageUtil() {
    }

    /**
     * 把图片缩到宽高之内（长边不超过较大值，短边不超过较小值，不放大），再从quality起降低质量，
     * 直到不超过maxKb，写入path
     */
    public static void compressImageAroundSize(Bitmap bitmap, int width, int height, int maxKb,
                                               String path, int quality) throws IOException {
        // Encoding finishes in memory before the file is opened, and the stream is closed in
        // finally even if the write throws.
        byte[] bytes = compressAroundSize(bitmap, width, height, maxKb, quality);
        FileOutputStream out = new FileOutputStream(path);
        try {
            out.write(bytes);
        } finally {
            out.close();
        }
    }

    /**
     * 同compressImageAroundSize，结果以base64返回
     */
    public static String compressImageAroundSizeWithOutputBase64(Bitmap bitmap, int width, int height,
                                                                 int maxKb, int quality) throws IOException {
        return Base64.encodeToString(compressAroundSize(bitmap, width, height, maxKb, quality), Base64.NO_WRAP);
    }

    private static byte[] compressAroundSize(Bitmap bitmap, int width, int height, int maxKb, int quality) {
        // Sides are matched without regard to orientation. The larger target bounds the long side
        // and the smaller bounds the short side, so a portrait source fits a landscape box.
        int longSide = Math.max(bitmap.getWidth(), bitmap.getHeight());
        int shortSide = Math.min(bitmap.getWidth(), bitmap.getHeight());
        // The cap at 1 keeps small images from being enlarged. For an 800x500 box, 1600x1000 gives
        // min(800/1600, 500/1000) = 0.5 and becomes 800x500, 1000x1600 becomes 500x800, and
        // 300x200 stays as it is.
        float scale = Math.min(1f, Math.min(Math.max(width, height) * 1f / longSide,
                Math.min(width, height) * 1f / shortSide));
        Bitmap scaled = bitmap;
        if (scale < 1f) {
            // Math.max(1, ...) stops a very thin image from rounding to a zero dimension, which
            // createScaledBitmap rejects.
            scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        scaled.compress(Bitmap.CompressFormat.JPEG, quality, out);
        // Each pass lowers quality by 10, and reset discards the previous attempt so sizes do not
        // add up. From 100 the tries are 100, 90 ... 10, and the loop stops at 10 even if the
        // result is still over maxKb.
        while (out.size() > maxKb * 1024 && quality > 10) {
            quality -= 10;
            out.reset();
            scaled.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        // Only a bitmap created here is recycled, so the caller's bitmap stays usable.
        if (scaled != bitmap) {
            scaled.recycle();
        }
        return out.toByteArray();
    }

    /**
     * 把base64解码写入文件
     */
    public static boolean decoderBase64File(String base64, String path) {
        // Returns false for null input, for malformed base64 (decode throws
        // IllegalArgumentException) and for any I/O failure. It returns true only after all bytes
        // are written and the stream is closed.
        if (base64 == null) {
            return false;
        }
        try {
            byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
            File file = new File(path);
            // Missing parent directories are made first. The result of mkdirs is not checked, so a
            // failure shows up as an IOException when the stream opens.
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            FileOutputStream out = new FileOutputStream(file);
            try {
                out.write(bytes);
            } finally {
                out.close();
            }
            return true;
        } catch (IllegalArgumentException | IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 视频缩略图，kind为MediaStore.Video.Thumbnails的类型，结果为width x height
     */
    public static Bitmap getVideoThumbnail(String path, int width, int height, int kind) {
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(path, kind);
        // Null means the platform produced no frame. Otherwise extractThumbnail scales and
        // centre-crops to exactly width x height and recycles the intermediate frame.
        if (bitmap == null) {
            return null;
        }
        return ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
    }

    public static Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
        if (bitmap == null) {
            return null;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // Applying the matrix to the whole bitmap yields a new bitmap sized to the rotated bounds,
        // so 90 degrees turns 400x300 into 300x400.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * 按宽高采样加载图片，再裁成width x height
     */
    public static Bitmap getImageThumbnail(String path, int width, int height) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // This decode fills only outWidth and outHeight and allocates no pixels, so sampleSize can
        // choose the skip factor before the real decode.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        opts.inSampleSize = sampleSize(opts, width, height);
        opts.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
        // Null covers a missing or undecodable file, from either decode.
        if (bitmap == null) {
            return null;
        }
        return ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
    }

    /**
     * 宽高都缩小为原图的1/scaleSize
     */
    public static Bitmap getImageThumbnail(String path, int scaleSize) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            return null;
        }
        // Integer division floors each side, clamped to at least 1, so 800x400 with scaleSize 2
        // gives 400x200. A scaleSize of 0 throws ArithmeticException.
        Bitmap thumbnail = Bitmap.createScaledBitmap(bitmap, Math.max(1, bitmap.getWidth() / scaleSize),
                Math.max(1, bitmap.getHeight() / scaleSize), true);
        // createScaledBitmap may return the same object when the size is unchanged, so the source
        // is recycled only when a new bitmap was made.
        if (thumbnail != bitmap) {
            bitmap.recycle();
        }
        return thumbnail;
    }

    /**
     * JPEG质量100编码后转base64
     */
    public static String bitmapToBase64(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        // NO_WRAP keeps the encoded string on a single line.
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * 最大的2的幂采样率，采样后宽高仍不小于目标宽高
     */
    public static int sampleSize(BitmapFactory.Options options, int width, int height) {
        int sampleSize = 1;
        // Non-positive targets mean no sampling.
        if (width <= 0 || height <= 0) {
            return sampleSize;
        }
        // Doubling continues only while both halved sides still reach the target, so the decoded
        // image is never smaller than asked. For 800x600 to 100x100: 2 gives 400x300, 4 gives
        // 200x150, and 8 would give 100x75, so the result is 4.
        while (options.outWidth / (sampleSize * 2) >= width && options.outHeight / (sampleSize * 2) >= height) {
            sampleSize *= 2;
        }
        return sampleSize;
    }

    /**
     * 宽高比最接近的尺寸，比例相同时取长边最接近的；不分横竖。没有可选尺寸时为null
     */
    public static Camera.Size getBestSize(int width, int height, List<Camera.Size> sizes) {
        // Also returns null for an empty list, because best is never set.
        if (sizes == null || width <= 0 || height <= 0) {
            return null;
        }
        // Ratios are long side over short side, so 1080x1920 and 1920x1080 are treated alike.
        int targetLong = Math.max(width, height);
        float targetRatio = targetLong * 1f / Math.min(width, height);
        Camera.Size best = null;
        float bestRatioDiff = Float.MAX_VALUE;
        int bestLongDiff = Integer.MAX_VALUE;
        for (Camera.Size size : sizes) {
            int sizeLong = Math.max(size.width, size.height);
            float ratioDiff = Math.abs(sizeLong * 1f / Math.min(size.width, size.height) - targetRatio);
            int longDiff = Math.abs(sizeLong - targetLong);
            // The smaller ratio difference wins. A tie is broken by the closer long side, and on a
            // full tie the earlier list entry stays. For target 500x400 (1.25), 320x240 and
            // 640x480 tie at 1.333, with long-side gaps of 180 and 140, so 640x480 wins.
            if (ratioDiff < bestRatioDiff || (ratioDiff == bestRatioDiff && longDiff < bestLongDiff)) {
                best = size;
                bestRatioDiff = ratioDiff;
                bestLongDiff = longDiff;
            }
        }
        return best;
    }

    /**
     * 预览画面要转的角度，使之与屏幕方向一致
     */
    public static int getCameraDisplayOrientation(int rotation, int cameraId) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int degrees = 0;
        // ROTATION_0 and any unknown value count as 0 degrees.
        switch (rotation) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
            default:
                break;
        }
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // The front camera is mirrored, so the sum is taken and then reversed: orientation 270
            // with ROTATION_90 gives (360 - 0) % 360 = 0.
            return (360 - (info.orientation + degrees) % 360) % 360;
        }
        // The back camera subtracts the display rotation, and adding 360 keeps the result
        // non-negative: orientation 90 with ROTATION_270 gives (90 - 270 + 360) % 360 = 180.
        return (info.orientation - degrees + 360) % 360;
    }
}
