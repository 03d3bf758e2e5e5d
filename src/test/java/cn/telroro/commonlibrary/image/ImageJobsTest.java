/*
 * Robolectric tests for the image helpers, run with native graphics so bitmaps hold real pixels
 * and JPEG encoding and decoding work. Sources are random-noise JPEGs written under a per-instance
 * temp directory. The thumbnail and loader cases go through the asynchronous Thumbnail and
 * ImageLoader singletons and wait with TestHost.await. The other cases call ImageUtil directly and
 * check dimensions, byte limits and base64 round trips.
 */
package cn.telroro.commonlibrary.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.Looper;
import android.util.Base64;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.telroro.commonlibrary.image.loader.ImageLoader;
import cn.telroro.commonlibrary.image.loader.ImageRepository;
import cn.telroro.commonlibrary.image.thumbnail.OnThumbnailListener;
import cn.telroro.commonlibrary.image.thumbnail.Thumbnail;
import cn.telroro.commonlibrary.image.thumbnail.ThumbnailConfig;
import cn.telroro.commonlibrary.util.ImageUtil;
import cn.telroro.testing.TestHost;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageJobsTest {
    /**
     * JUnit makes a new instance for each test method, so nanoTime gives every test its own
     * directory.
     */
    private final File dir = new File(System.getProperty("java.io.tmpdir"), "images" + System.nanoTime());

    @Test
    public void thumbnailUsesScaleOrSizeAndAnswersAFileOrBase64OnTheMainThread() throws Exception {
        String source = jpeg(noise(800, 400));
        String file = thumbnail(new ThumbnailConfig.Builder().srcPath(source).srcType(ThumbnailConfig.SrcType.IMG)
                .useScale(true).scaleSize(2).resultType(ThumbnailConfig.ResultType.FILE).destDir(dir.getPath()));
        // A file answer must lie inside destDir and be named Thumbnail, then digits, then .jpg.
        // The off-main-thread marker from the listener would fail this check.
        assertTrue(file, new File(file).getName().matches("Thumbnail\\d+\\.jpg") && file.startsWith(dir.getPath()));
        // scaleSize 2 halves the 800-wide source to 400.
        assertEquals(400, BitmapFactory.decodeFile(file).getWidth());

        String base64 = thumbnail(new ThumbnailConfig.Builder().srcPath(source).srcType(ThumbnailConfig.SrcType.IMG)
                .useScale(false).resultType(ThumbnailConfig.ResultType.BASE64));
        byte[] jpeg = Base64.decode(base64, Base64.DEFAULT);
        // With useScale off and no size set, the builder's default size applies, and this pins its
        // resulting width at 200.
        assertEquals(200, BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getWidth());

        // With no source path, the onError message must be "error".
        assertEquals("error", thumbnail(new ThumbnailConfig.Builder().srcType(ThumbnailConfig.SrcType.IMG)));
        // A destDir nested under an existing file cannot be created, so the file result fails with
        // the same message.
        assertEquals("error", thumbnail(new ThumbnailConfig.Builder().srcPath(source).srcType(ThumbnailConfig.SrcType.IMG)
                .useScale(true).scaleSize(2).resultType(ThumbnailConfig.ResultType.FILE).destDir(source + "/thumbs")));
        for (boolean useScale : new boolean[]{true, false}) { // a missing picture has no thumbnail
            assertEquals("error", thumbnail(new ThumbnailConfig.Builder().srcPath(source + ".gone").srcType(ThumbnailConfig.SrcType.IMG)
                    .useScale(useScale).scaleSize(2).resultType(ThumbnailConfig.ResultType.FILE).destDir(dir.getPath())));
        }
    }

    @Test
    public void loaderSamplesForTheViewKeepsTheBitmapAndShowsIt() throws Exception {
        // visible() attaches the window, so layout passes and pre-draw callbacks can happen.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().visible().get();
        ImageView view = new ImageView(activity);
        activity.setContentView(view, new ViewGroup.LayoutParams(100, 100)); // attached, laid out at the next frame
        String path = jpeg(noise(800, 600));
        ImageLoader.getInstance().load(path).cameraId(0).into(view); // waits for a pre-draw unless laid out already
        TestHost.await(() -> {
            view.requestLayout(); // frames come while it waits
            return view.getDrawable() != null;
        });
        Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
        assertEquals(200, shown.getWidth()); // 800x600 sampled by 4 for 100x100
        // The displayed bitmap is the very object cached under its path.
        assertSame(shown, ImageRepository.getInstance().getBitmap(path));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the frames asked for have passed
        ImageLoader.getInstance().load(jpeg(noise(400, 400))).into(view); // laid out: no pre-draw comes
        // Waiting for a different bitmap object keeps the earlier drawable from satisfying the
        // check.
        TestHost.await(() -> ((BitmapDrawable) view.getDrawable()).getBitmap() != shown);
        // The 400x400 source halves twice to 100 for the 100x100 view.
        assertEquals(100, ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth());

        // With the file deleted, only the memory cache can answer this path, so receiving the
        // identical object proves a cache hit, even for a view that is never attached.
        assertTrue(new File(path).delete());
        ImageView again = new ImageView(activity);
        ImageLoader.getInstance().load(path).into(again);
        TestHost.await(() -> again.getDrawable() != null);
        assertSame(shown, ((BitmapDrawable) again.getDrawable()).getBitmap());
    }

    @Test
    public void sampleSizeAndBestCameraSize() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.outWidth = 800;
        options.outHeight = 600;
        // For 100x100, 800x600 stops at 4 because 8 would leave height 75. For 500x500 no halving
        // is possible because 400 < 500. A zero width skips sampling.
        assertEquals(4, ImageUtil.sampleSize(options, 100, 100));
        assertEquals(1, ImageUtil.sampleSize(options, 500, 500));
        assertEquals(1, ImageUtil.sampleSize(options, 0, 100));

        // Camera.Size is an inner class and needs a Camera instance; Robolectric creates one
        // without opening a device.
        Camera camera = Shadow.newInstanceOf(Camera.class);
        List<Camera.Size> sizes = Arrays.asList(camera.new Size(320, 240), camera.new Size(640, 480),
                camera.new Size(1280, 720), camera.new Size(1920, 1080));
        // 1080x1920 reads as 16:9 whatever its orientation. 1280x720 and 1920x1080 tie on ratio,
        // and 1920 matches the long side exactly.
        assertEquals(1920, ImageUtil.getBestSize(1080, 1920, sizes).width);
        // 500x400 has ratio 1.25, nearest the 4:3 sizes. The long-side gaps are 180 for 320 and
        // 140 for 640, so 640 wins.
        assertEquals(640, ImageUtil.getBestSize(500, 400, sizes).width);
        assertNull(ImageUtil.getBestSize(1080, 1920, null));
    }

    @Test
    public void compressStaysWithinItsSizesAndKilobytes() throws Exception {
        dir.mkdirs();
        // Each row gives the source width and height, then the expected output. Both orientations
        // halve into the 800x500 box by long and short side, and 300x200 already fits, so it is
        // not enlarged.
        int[][] cases = {{1600, 1000, 800, 500}, {1000, 1600, 500, 800}, {300, 200, 300, 200}};
        for (int[] c : cases) {
            File out = new File(dir, c[0] + ".jpg");
            ImageUtil.compressImageAroundSize(noise(c[0], c[1]), 800, 500, 60, out.getPath(), 100);
            Bitmap result = BitmapFactory.decodeFile(out.getPath());
            assertEquals(c[2], result.getWidth());
            assertEquals(c[3], result.getHeight());
            assertTrue(out.length() <= 60 * 1024);
        }
    }

    @Test
    public void base64WrittenBackToAFileDecodesToTheSamePicture() throws Exception {
        Bitmap picture = noise(40, 30);
        String path = new File(dir, "back.jpg").getPath();
        assertTrue(ImageUtil.decoderBase64File(ImageUtil.bitmapToBase64(picture), path));
        Bitmap back = BitmapFactory.decodeFile(path);
        assertEquals(40, back.getWidth());
        assertEquals(30, back.getHeight());
        // A lone "A" is malformed base64; both it and null return false instead of throwing.
        assertFalse(ImageUtil.decoderBase64File("A", path));
        assertFalse(ImageUtil.decoderBase64File(null, path));
    }

    private String thumbnail(ThumbnailConfig.Builder builder) throws Exception {
        String[] answer = new String[1];
        // The one-element array lets the anonymous listener store an answer where the await lambda
        // can read it.
        Thumbnail.getInstance().config(builder.listener(new OnThumbnailListener() {
            @Override
            public void onThumbnailFinish(String dir) {
                // Delivery off the main thread is replaced by a marker string, so the result
                // assertions fail.
                answer[0] = Looper.myLooper() == Looper.getMainLooper() ? dir : "off the main thread";
            }

            @Override
            public void onError(String message) {
                answer[0] = message;
            }
        }).build()).begin();
        // Polls until either callback has stored an answer.
        TestHost.await(() -> answer[0] != null);
        return answer[0];
    }

    private String jpeg(Bitmap bitmap) throws Exception {
        dir.mkdirs();
        // Unique names stop the path-keyed memory cache from returning a picture from an earlier
        // source.
        File file = new File(dir, "source" + System.nanoTime() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file.getPath();
    }

    private static Bitmap noise(int width, int height) {
        int[] pixels = new int[width * height];
        // Seeding with the width makes each size's noise repeatable. Opaque random colours leave
        // JPEG little to compress, so byte limits are really exercised.
        Random random = new Random(width);
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = 0xFF000000 | random.nextInt(0xFFFFFF);
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }
}
