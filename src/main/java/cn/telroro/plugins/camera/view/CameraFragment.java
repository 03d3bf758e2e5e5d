/*
 * Runs the camera preview on a SurfaceView and turns each capture into a cropped image that is
 * then shown for confirmation. onViewCreated reads the crop type from the arguments and opens the
 * front camera for "people" or the back camera otherwise. It then configures CameraHelper with the
 * display rotation and registers this fragment as the listener. The surface callbacks start,
 * restart and release the preview, and every camera operation goes through the CameraHelper
 * singleton. A capture arrives in onTakePicture and is cropped by a CropImageTask to the frame
 * drawn by RectView. onFinish then opens PreviewActivity, and a confirmed preview result is handed
 * straight to the host activity, which finishes.
 */
package cn.telroro.plugins.camera.view;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import cn.telroro.commonlibrary.base.CustomSize;
import cn.telroro.commonlibrary.camera.base.OnCameraTakeListener;
import cn.telroro.commonlibrary.camera.framework.CameraConfig;
import cn.telroro.commonlibrary.camera.framework.CameraHelper;
import cn.telroro.constant.CustomConstant;
import cn.telroro.education.hwk.R;
import cn.telroro.plugins.camera.task.CropImageTask;
import cn.telroro.plugins.camera.task.OnCropListener;

public class CameraFragment extends Fragment implements SurfaceHolder.Callback,
        OnCameraTakeListener, OnCropListener {
    /**
     * Request code used for the preview screen. onActivityResult here does not check it.
     */
    private static final int REQ_CODE = 0x0006;

    private SurfaceHolder mHolder; // 预览拍照holder
    private SurfaceView surfaceView; // 预览拍照view
    private String mCropType; // 剪切类型
    private Rect mCropRect = new Rect(); // 裁剪区域
    private CustomSize mViewSize = new CustomSize(0, 0); // 显示区域size
    private RectView rectView; // 裁剪区域展示view
    private View mView; // 当前layout

    /**
     * The type is stored in the arguments so that onViewCreated can read it back under the same
     * "type" key.
     */
    public static CameraFragment newInstance(String type) {
        Bundle args = new Bundle();
        args.putString("type", type);
        CameraFragment fragment = new CameraFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.d("CameraFragment", "surfaceCreated");
        mHolder = holder;
        // The preview is started on the new surface first, and then the surface frame size is
        // recorded.
        CameraHelper.getInstance().startPreview(holder);
        mViewSize.setWidth(holder.getSurfaceFrame().width());
        mViewSize.setHeight(holder.getSurfaceFrame().height());

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Log.d("CameraFragment", "surfaceChanged");
        mHolder = holder;
        // The preview is stopped before it is restarted on the holder, so a size or format change
        // rebinds it to the new surface. The new dimensions are then stored in mViewSize.
        CameraHelper.getInstance().stopPreview();
        CameraHelper.getInstance().startPreview(holder);
        mViewSize.setWidth(width);
        mViewSize.setHeight(height);

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.d("CameraFragment", "surfaceDestroyed");
        // The camera is released together with the surface.
        CameraHelper.getInstance().releaseCamera();
    }

    /**
     * 设置拍摄类型
     *
     * @param type String
     */
    public void setTakeType(final String type) {
        // Precondition: onViewCreated must already have bound rectView, because setUpView draws
        // the mask through it.
        mCropType = type;
        setUpView();
    }

    private void setUpView() {
        setUpMaskView();
    }

    private void setUpMaskView() {
        // The mask frame is sized from the full display width and height with a factor of 1.0f,
        // and the crop type is passed on to RectView. The mask colour 0x3F000000 is black with
        // alpha 0x3F, about a quarter opaque.
        WindowManager wm = getActivity().getWindowManager();
        // 屏幕尺寸
        int height = wm.getDefaultDisplay().getHeight();
        int width = wm.getDefaultDisplay().getWidth();
        // 设置遮罩层颜色
        rectView.setMaskColor(CustomConstant.MASK_COLOR);
        // 设置四个角的颜色
        rectView.setCornerColor(Color.WHITE);
        // 设置长宽或者比例
        rectView.setRatioAndWidthPercentOfScreen(width, height, CustomConstant.DEFAULT_WIDTH_PERCENT, mCropType);
    }

    /**
     * 点击拍照操作
     */
    public void takePhoto() {
        Log.i("CameraFragment", "takePhoto");
        CameraHelper.getInstance().takePicture();
    }

    @Override
    public void onFinish(String path) {
        // The preview screen receives the image path, the crop type and the id of the camera
        // currently in use.
        Intent intent = new Intent();
        intent.setClass(getActivity(), PreviewActivity.class);
        intent.putExtra(CustomConstant.IMG_PATH, path);
        intent.putExtra(CustomConstant.CROP_TYPE, mCropType);
        intent.putExtra(CustomConstant.CAMERA_ID, CameraHelper.getInstance().getCameraId());
        startActivityForResult(intent, REQ_CODE);
    }

    @Override
    public void onError(String error) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A confirmed result ends the whole camera flow. A cancelled one returns to the live
        // preview for another shot.
        if (resultCode == Activity.RESULT_OK) {
            getActivity().setResult(resultCode, data);
            getActivity().finish();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is inflated once without a parent and kept in mView, so it is reused if the
        // view is created again.
        if (mView == null) {
            mView = inflater.inflate(R.layout.camera_fragment, null);
        }
        return mView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mCropType = getArguments().getString("type");

        // A missing type becomes "default", which matches none of the special crop types.
        if (mCropType == null) {
            mCropType = CustomConstant.CROP_DEFAULT;
        }

        if (CustomConstant.CROP_PEOPLE.equals(mCropType)) {
            CameraHelper.getInstance().openCamera(Camera.CameraInfo.CAMERA_FACING_FRONT);
        } else {
            CameraHelper.getInstance().openCamera(Camera.CameraInfo.CAMERA_FACING_BACK);
        }

        // 设置相机配置
        CameraConfig config = new CameraConfig.Build()
                .setRotation(getActivity().getWindowManager().getDefaultDisplay().getRotation())
                .build();
        // The current display rotation is handed to CameraHelper before any preview starts. The
        // listener registered next routes capture results back to this fragment.
        CameraHelper.getInstance().setCameraConfig(config);
        // 设置回调
        CameraHelper.getInstance().setListener(this);

        surfaceView = mView.findViewById(R.id.surface);
        rectView = mView.findViewById(R.id.rv_rect);
        mHolder = surfaceView.getHolder();
        // Registering this callback is what later triggers surfaceCreated and starts the preview.
        // onDestroy removes the callback again.
        mHolder.addCallback(this);
        surfaceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the preview requests autofocus.
                CameraHelper.getInstance().autoFocus();
            }
        });

        // This runs last because it needs the rectView found above.
        setUpView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("CameraFragment", "onDestroy");
        if (mHolder != null) {
            mHolder.removeCallback(this);
        }
    }

    /**
     * 切换摄像头
     */
    public void switchCamera() {
        CameraHelper.getInstance().switchPreview(mHolder);
    }

    @Override
    public void onTakePicture(byte[] data) {
        // Builds the crop job from the raw picture bytes, the id of the camera that took it, the
        // on-screen size of the surface and the frame chosen in RectView. The job runs with this
        // fragment as listener, so its result comes back through this fragment's callbacks.
        CropImageTask task = new CropImageTask();
        task.setData(data);
        task.setCameraId(CameraHelper.getInstance().getCameraId());
        // This must run before task.setCropRect so the rect holds the current frame. The same Rect
        // instance is reused on every capture.
        setCropRect();
        task.setViewSize(new CustomSize(surfaceView.getWidth(), surfaceView.getHeight()));
        task.setCropRect(mCropRect);
        task.setListener(this);
        task.execute();
    }

    private void setCropRect() {
        // Right and bottom are derived as origin plus size; for example, left 60 and width 960
        // give right 1020.
        mCropRect.left = rectView.getCropLeft();
        mCropRect.right = rectView.getCropLeft() + rectView.getCropWidth();
        mCropRect.top = rectView.getCropTop();
        mCropRect.bottom = rectView.getCropTop() + rectView.getCropHeight();
    }

    @Override
    public void onVideoResult(String videoPath) {

    }
}
