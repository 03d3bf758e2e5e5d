/*
 * Hosts a portrait camera screen that is set up from the "cropType" and "hintText" intent extras.
 * onCreate reads both extras before calling initView, because initView and setHintTextView branch
 * on the crop type. For "people" the screen shows the portrait overlay and the camera-switch
 * button, and for "idFront" or "idBack" it shows the hint turned sideways. A CameraFragment placed
 * in fl_camera does the actual capture, and the buttons here only forward clicks to it. A
 * RESULT_OK from the preview step is passed on to this activity's caller and the screen closes.
 */
package cn.telroro.plugins.camera.view;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import cn.telroro.commonlibrary.base.OnViewClick;
import cn.telroro.constant.CustomConstant;
import cn.telroro.education.hwk.R;

public class CameraActivity extends Activity {
    private String mCropType; // 剪切类型
    private String mHintText; // 提示语
    private ImageView takeImageView; // 拍照按钮
    private ImageView switchImageView; // 切换摄像头按钮
    private TextView hintTextView; // 提示语文本控件
    private CameraFragment cameraFragment; // 相机fragment

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 设置竖屏
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // 设置界面内容
        setContentView(R.layout.activity_camera);
        // 初始化外部传参
        Intent intent = getIntent();
        // Either extra may be missing and then stays null. The type checks below are written as
        // constant.equals(value), so a null type falls into the non-portrait, non-ID branches.
        mCropType = intent.getStringExtra(CustomConstant.CROP_TYPE);
        mHintText = intent.getStringExtra(CustomConstant.HINT_TEXT);

        // initView must run before initAction, because initAction attaches listeners to the views
        // and the fragment that initView binds.
        initView();
        initAction();

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed result closes the camera screen. A cancelled result leaves it open so
        // the user can shoot again.
        if (resultCode == RESULT_OK) {
            setResult(resultCode, data);
            finish();
        }
    }

    private void initView() {
        takeImageView = findViewById(R.id.iv_take);
        switchImageView = findViewById(R.id.iv_switch);
        hintTextView = findViewById(R.id.tv_hint);
        ImageView peopleImgView = findViewById(R.id.iv_people);
        // 人像则显示
        if (CustomConstant.CROP_PEOPLE.equals(mCropType)) {
            peopleImgView.setVisibility(View.VISIBLE);
        } else {
            peopleImgView.setVisibility(View.GONE);
        }
        // 添加相机控制fragment
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // On a fresh onCreate this field is still null, so a new fragment carrying the crop type
        // replaces whatever is in fl_camera. An existing fragment instead gets its type updated
        // and is shown.
        if (cameraFragment == null) {
            cameraFragment = CameraFragment.newInstance(mCropType);
            ft.replace(R.id.fl_camera, cameraFragment);
            ft.commit();
        } else {
            cameraFragment.setTakeType(mCropType);
            ft.show(cameraFragment);
        }
        // 是否要展示切换摄像头按钮
        if (CustomConstant.CROP_PEOPLE.equals(mCropType)) {
            switchImageView.setVisibility(View.VISIBLE);
        } else {
            switchImageView.setVisibility(View.GONE);
        }

        setHintTextView();
    }

    private void initAction() {
        // A tap only asks the fragment to capture. The picture then moves through the fragment's
        // callbacks to the preview screen, so nothing comes back here.
        takeImageView.setOnClickListener(new OnViewClick() {
            @Override
            protected void onSingleClick() {
                Log.i("CameraActivity", "takeImageView onSingleClick");
                if (cameraFragment != null) {
                    cameraFragment.takePhoto();
                }
            }

            @Override
            protected void onFastClick() {

            }
        });

        // Unlike the capture button, this listener is built with a 2000L argument to OnViewClick.
        switchImageView.setOnClickListener(new OnViewClick(2000L) {
            @Override
            protected void onSingleClick() {
                if (cameraFragment != null) {
                    cameraFragment.switchCamera();
                }
            }

            @Override
            protected void onFastClick() {

            }
        });
    }

    private void setHintTextView() {
        Log.d("CameraActivity", "hintTextView:" + hintTextView);
        Log.d("CameraActivity", "mHintText:" + mHintText);
        hintTextView.setText(mHintText);
        // Status 0 hides the hint and is used for "people". Status 1 shows the hint unchanged and
        // covers any other type, including null. Status 2 shows the hint and turns it sideways,
        // for ID card front or back.
        int hintTextViewHandleStatus;
        if (CustomConstant.CROP_ID_FRONT.equals(mCropType)) {
            hintTextViewHandleStatus = 2;
        } else if (CustomConstant.CROP_ID_BACK.equals(mCropType)) {
            hintTextViewHandleStatus = 2;
        } else if (CustomConstant.CROP_PEOPLE.equals(mCropType)) {
            hintTextViewHandleStatus = 0;
        } else {
            hintTextViewHandleStatus = 1;
        }

        // 处理提示语的显示状态
        if (hintTextViewHandleStatus > 0) {
            hintTextView.setVisibility(View.VISIBLE);
        } else {
            hintTextView.setVisibility(View.GONE);
        }
        // 判断是否要显示横放效果
        if (hintTextViewHandleStatus > 1) {
            float rotationDegrees = 90;

            // The rotation runs from 0 to 90 degrees about the fixed pixel point (2, 2) of the
            // hint view.
            RotateAnimation rotateAnimation = new RotateAnimation(
                    0.0f, rotationDegrees, 2.0f, 2.0f
            );

            // The shift is given as fractions of the parent. On a 1080 by 1920 parent the hint
            // moves 0.72 × 1080 ≈ 778 px right and 0.25 × 1920 = 480 px down.
            TranslateAnimation translateAnimation = new TranslateAnimation(
                    Animation.RELATIVE_TO_PARENT, 0f,     //X 起始位置
                    Animation.RELATIVE_TO_PARENT, 0.720f,   //X 截止位置
                    Animation.RELATIVE_TO_PARENT, 0.0f,     //Y 起始位置
                    Animation.RELATIVE_TO_PARENT, 0.250f     //Y 截止位置
            );

            // 动画集合
            AnimationSet animationSet = new AnimationSet(false);
            // 添加
            animationSet.addAnimation(rotateAnimation);
            animationSet.addAnimation(translateAnimation);
            // 设置动画时长
            animationSet.setDuration(50);
            // 设置为最后运动状态
            animationSet.setFillAfter(true);

            // The 50 ms duration makes the move look instant. Fill-after keeps the hint at its
            // rotated, shifted end position instead of snapping back.
            hintTextView.startAnimation(animationSet);
        }
    }
}
