/*
 * Shows a captured image for confirmation and, once confirmed, builds a thumbnail and returns it
 * to the camera screen. onCreate reads the extras, binds the views and attaches the listeners
 * before loading the image, because loading needs both the path and the image view. Confirming
 * starts the Thumbnail singleton with this activity as listener. onThumbnailFinish writes the
 * base64 result to a file and returns RESULT_OK with the source path, the thumbnail data and the
 * file path. onError and the cancel button return without OK, which leaves the camera screen open.
 */
package cn.telroro.plugins.camera.view;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;

import cn.telroro.commonlibrary.base.BaseActivity;
import cn.telroro.commonlibrary.base.OnViewClick;
import cn.telroro.commonlibrary.image.loader.ImageLoader;
import cn.telroro.commonlibrary.image.thumbnail.OnThumbnailListener;
import cn.telroro.commonlibrary.image.thumbnail.Thumbnail;
import cn.telroro.commonlibrary.image.thumbnail.ThumbnailConfig;
import cn.telroro.commonlibrary.util.ImageUtil;
import cn.telroro.constant.CustomConstant;
import cn.telroro.education.hwk.R;

import java.io.File;

public class PreviewActivity extends BaseActivity implements OnThumbnailListener {
    private ImageView previewImageView; // 预览展示区域
    private ImageView cancelImageView; // 取消按钮
    private ImageView sureImageView; // 确认按钮
    private String mImgPath; // 图片完整路径
    private String mCropType; // 图片类型
    private int mCameraID; // 摄像头ID
    /**
     * This field is never changed in this class, so onThumbnailFinish always takes the
     * decode-to-file branch.
     */
    private ThumbnailConfig.ResultType mResultType = ThumbnailConfig.ResultType.BASE64; //缩略图返回展示类型

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 设置竖屏
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // 设置界面内容
        setContentView(R.layout.activity_preview);
        // 初始化外部传参
        initData();
        // 初始化视图control
        initView();
        // 初始化点击动作
        initAction();
        // 初始化界面具体内容
        setUpView();
    }

    private void initData() {
        mImgPath = getIntent().getStringExtra(CustomConstant.IMG_PATH);
        mCropType = getIntent().getStringExtra(CustomConstant.CROP_TYPE);
        // A missing camera id falls back to 0.
        mCameraID = getIntent().getIntExtra(CustomConstant.CAMERA_ID, 0);
    }

    private void initView() {
        previewImageView = findViewById(R.id.iv_preview);
        cancelImageView = findViewById(R.id.iv_cancel);
        sureImageView = findViewById(R.id.iv_sure);
    }

    private void initAction() {
        cancelImageView.setOnClickListener(new OnViewClick() {
            @Override
            protected void onSingleClick() {
                // Finishing without setResult returns RESULT_CANCELED, so CameraFragment keeps the
                // camera open.
                finish();
            }

            @Override
            protected void onFastClick() {

            }
        });
        sureImageView.setOnClickListener(new OnViewClick() {
            @Override
            protected void onSingleClick() {
                // The thumbnail is made from the source image with scaling enabled, scaleSize 5,
                // the camera id and the result type above, and it is written under the app file
                // directory. The outcome comes back through onThumbnailFinish or onError.
                ThumbnailConfig config = new ThumbnailConfig.Builder()
                        .listener(PreviewActivity.this)
                        .scaleSize(5)
                        .useScale(true)
                        .srcPath(mImgPath)
                        .cameraId(mCameraID)
                        .srcType(ThumbnailConfig.SrcType.IMG)
                        .resultType(mResultType)
                        .destDir(CustomConstant.APP_FILE_DIR).build();
                Thumbnail.getInstance().config(config).begin();
            }

            @Override
            protected void onFastClick() {

            }
        });
    }

    private void setUpView() {
        // The camera id is passed along with the path when the image is loaded.
        ImageLoader.getInstance().load(mImgPath)
                .cameraId(mCameraID)
                .into(previewImageView);
    }

    @Override
    public String[] permissions() {
        // An empty array asks BaseActivity for no permissions.
        return new String[0];
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onThumbnailFinish(String data) {
        Log.d("PreviewActivity", "onThumbnailFinish");
        if (data != null) {
            Log.d("PreviewActivity", "data.length()/1024:" + data.length() / 1024);
        }
        //将base64转换成本地路径
        //将源图片和缓存图片的路径、缩略图base64编码传回
        Intent intent = getIntent();
        // The launching intent is reused as the result intent, so the extras it arrived with
        // travel back as well.
        intent.putExtra(CustomConstant.IMG_PATH, mImgPath);
        intent.putExtra(CustomConstant.IMG_THUMBNAIL, data);

        String filePath = data;
        if (ThumbnailConfig.ResultType.BASE64 == mResultType) {
            // The file name carries the current time in milliseconds, so repeated confirmations
            // write separate files. If decoding fails, the path extra is set to null rather than
            // left out.
            filePath = new File(CustomConstant.APP_FILE_DIR, "thumb" + System.currentTimeMillis() + ".jpg").getAbsolutePath();
            if (!ImageUtil.decoderBase64File(data, filePath)) {
                filePath = null;
            }
        }
        intent.putExtra(CustomConstant.IMG_THUMBNAIL_PATH, filePath);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onError(String error) {
        Log.d("PreviewActivity", "error:" + error);
        Intent intent = getIntent();
        // Any thumbnail failure is reported as RESULT_CANCELED, which CameraFragment does not act
        // on.
        setResult(RESULT_CANCELED, intent);
        finish();
    }
}
