/*
 * Records a short video, plays it back, and returns its path and a base64 thumbnail to the
 * activity that started it. Once permissions are granted, the back camera opens and previews on a
 * SurfaceView. Starting the TimeDownView shows a frame countdown and begins recording. Stopping
 * ends the recording, waiting until at least 1500 ms have passed. CameraHelper's video callback
 * posts PLAY_VIDEO, which switches to looping playback. Confirming builds a 120x90 thumbnail and
 * finishes with RESULT_OK; resetting deletes the file and returns to preview. mCurrentStatus
 * decides the visible layout and the cleanup done in onStop. VideoHandler carries these steps onto
 * the main thread through a weak reference.
 */
package cn.telroro.plugins.video.view;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import cn.telroro.commonlibrary.base.BaseActivity;
import cn.telroro.commonlibrary.base.OnViewClick;
import cn.telroro.commonlibrary.camera.base.OnCameraTakeListener;
import cn.telroro.commonlibrary.camera.framework.CameraConfig;
import cn.telroro.commonlibrary.camera.framework.CameraHelper;
import cn.telroro.commonlibrary.image.thumbnail.OnThumbnailListener;
import cn.telroro.commonlibrary.image.thumbnail.Thumbnail;
import cn.telroro.commonlibrary.image.thumbnail.ThumbnailConfig;
import cn.telroro.commonlibrary.permissionhelper.PermissionHelper;
import cn.telroro.commonlibrary.permissionhelper.PermissionListener;
import cn.telroro.commonlibrary.view.TimeDownView;
import cn.telroro.constant.CustomConstant;
import cn.telroro.education.hwk.R;
import cn.telroro.plugins.video.AnimationsContainer;
import cn.telroro.plugins.video.DeleteTask;
import cn.telroro.plugins.video.FramesSequenceAnimation;

import java.lang.ref.WeakReference;

public class VideoActivity extends BaseActivity implements OnThumbnailListener, SurfaceHolder.Callback, FramesSequenceAnimation.OnAnimationListener {

    private ImageView countDownImg;
    private View progressBarLayout;
    private View recordNoticeTextView;
    private View changeCameraImageView;
    private View playerLayout;
    private ImageView backImageView;
    private TextView noticeTextView;
    private ImageView resetImageView;
    private ImageView sureImageView;
    private SurfaceView recordSurfaceView;
    private SurfaceHolder mHolder;
    private VideoView videoView;
    /**
     * Written in onVideoResult and read by playback, thumbnail and delete code; volatile makes the
     * latest write visible to whichever thread reads it.
     */
    private volatile String mVideoPath;
    private TimeDownView timeDownView;
    private Handler mHandler;
    private FramesSequenceAnimation framesSequenceAnimation;
    /**
     * Message codes handled by VideoHandler.
     */
    private static final int DELAY_STOP_RECORD = 0x01;
    private static final int PLAY_VIDEO = 0x02;
    private static final int ANIMATION_STOP = 0x03;

    /**
     * Frames that the countdown animation shows in this order.
     */
    private int[] frameImg = {R.drawable.down_3, R.drawable.down_2, R.drawable.down_1, R.drawable.start};

    /**
     * STATUS_VIDEO means the recorded file is playing back; refreshView and onStop both branch on
     * it.
     */
    private static final int STATUS_PREVIEW = 0X01;
    private static final int STATUS_RECORDING = 0X02;
    private static final int STATUS_VIDEO = 0X03;

    private int mCurrentStatus = STATUS_PREVIEW;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
        // Created before the listeners are set, since their callbacks post to it.
        mHandler = new VideoHandler(this);
        initView();

        initAction();
        // Camera setup only starts once permissions are granted; an error or denial finishes with
        // no result set, which the caller receives as RESULT_CANCELED.
        if (permissions() != null && permissions().length > 0) {

            PermissionHelper.getInstance().requestPermissions(getApplicationContext(), permissions(), new PermissionListener() {
                @Override
                public void onError(String error) {
                    Toast.makeText(getApplicationContext(), error, Toast.LENGTH_SHORT).show();
                    finish();
                }

                @Override
                public void onGranted() {
                    setVideoRecorder();
                }

                @Override
                public void onDenied(String permission) {
                    Toast.makeText(getApplicationContext(), "权限不足,不能正常使用", Toast.LENGTH_SHORT).show();
                    finish();
                }
            });
        } else {
            setVideoRecorder();
        }
    }

    @Override
    public String[] permissions() {
        return new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
    }

    private void initView() {
        countDownImg = findViewById(R.id.iv_count);
        // Must follow the lookup above, because the animation is bound to countDownImg.
        setAnimation();
        countDownImg.setVisibility(View.INVISIBLE);
        progressBarLayout = findViewById(R.id.pb);
        progressBarLayout.setVisibility(View.GONE);
        backImageView = findViewById(R.id.iv_back);
        changeCameraImageView = findViewById(R.id.iv_change_camera);
        timeDownView = findViewById(R.id.tdv);
        recordNoticeTextView = findViewById(R.id.tv_record_notice);
        recordSurfaceView = findViewById(R.id.sv_record);
        noticeTextView = findViewById(R.id.tv_notice);
        videoView = findViewById(R.id.video_view);
        playerLayout = findViewById(R.id.rl_player);
        resetImageView = findViewById(R.id.iv_reset);
        sureImageView = findViewById(R.id.iv_sure);
        // One holder serves preview, camera switching and recording; its surface callback is added
        // only in setVideoRecorder.
        mHolder = recordSurfaceView.getHolder();
    }


    private void initAction() {
        recordSurfaceView.setOnClickListener(new OnViewClick() {
            @Override
            protected void onSingleClick() {
                // A tap on the preview asks the camera to autofocus.
                CameraHelper.getInstance().autoFocus();
            }

            @Override
            protected void onFastClick() {
            }
        });
        backImageView.setOnClickListener(new OnViewClick() {
            @Override
            protected void onSingleClick() {
                finish();
            }

            @Override
            protected void onFastClick() {

            }
        });
        changeCameraImageView.setOnClickListener(new OnViewClick() {
            @Override
            protected void onSingleClick() {
                // Camera switching is ignored while recording or playing back.
                if (mCurrentStatus == STATUS_PREVIEW) {
                    CameraHelper.getInstance().switchPreview(mHolder);
                }
            }

            @Override
            protected void onFastClick() {

            }
        });
        timeDownView.setCountDownListener(new TimeDownView.OnCountDownListener() {
            @Override
            public void onStartCountDown() {
                // The countdown frames show while recording already runs, and the status change
                // keeps the camera switch disabled.
                startCountDown();
                CameraHelper.getInstance().startVideo(mHolder);
                mCurrentStatus = STATUS_RECORDING;
            }

            @Override
            public void onStopCountDown(int delay) {
                //当录制不足1500毫秒就已经点击停止录制,则延迟1500-delay毫秒

                if (delay < 1500) {
                    mHandler.sendEmptyMessageDelayed(DELAY_STOP_RECORD, 1500 - delay);
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Posted to the UI thread, so the visibility change runs on the main
                            // thread whichever thread calls this listener.
                            progressBarLayout.setVisibility(View.VISIBLE);
                        }
                    });
                    CameraHelper.getInstance().stopVideo();
                }

            }
        });
        resetImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Status is reset first so refreshView shows the recording layout; the file at
                // mVideoPath is then deleted in the background and preview restarts.
                mCurrentStatus = STATUS_PREVIEW;
                refreshView();
                deleteVideo();
                rePreview();
            }
        });
        sureImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The thumbnail result arrives in onThumbnailFinish or onError, and both finish
                // the activity.
                ThumbnailConfig config = new ThumbnailConfig.Builder()
                        .srcPath(mVideoPath)
                        .resultType(ThumbnailConfig.ResultType.BASE64)
                        .srcType(ThumbnailConfig.SrcType.VIDEO)
                        .width(120).height(90)
                        .listener(VideoActivity.this)
                        .build();
                Thumbnail.getInstance().config(config).begin();


            }
        });
    }


    private void setVideoRecorder() {
        // The camera is opened before it is configured; rotation follows the current display
        // rotation, and videos are written under CustomConstant.APP_FILE_DIR.
        CameraHelper.getInstance().openCamera(Camera.CameraInfo.CAMERA_FACING_BACK);
        CameraConfig config = new CameraConfig.Build()
                .setRotation(getWindowManager().getDefaultDisplay().getRotation())
                .setResultType(1)
                .setOutVideoDir(CustomConstant.APP_FILE_DIR)
                .build();
        CameraHelper.getInstance().setCameraConfig(config);
        CameraHelper.getInstance().setListener(new OnCameraTakeListener() {
            @Override
            public void onTakePicture(byte[] data) {

            }


            @Override
            public void onVideoResult(String videoPath) {
                // 销毁时releaseCamera会结束仍在进行的录制，此时handler已置空
                if (mHandler != null) {
                    // The handler runs playback later on its looper, where playVideo reads
                    // mVideoPath.
                    mHandler.sendEmptyMessage(PLAY_VIDEO);
                }
                mVideoPath = videoPath;
            }
        });
        // Registered only after the camera is opened, so surfaceCreated can start preview on an
        // opened camera.
        mHolder.addCallback(this);
    }


    private void setAnimation() {
        framesSequenceAnimation = AnimationsContainer.getInstance().createProgressDialogAnim(countDownImg, frameImg);
        framesSequenceAnimation.setGoBack(true);
        framesSequenceAnimation.setDuration(2500);
        // On animation end this activity posts ANIMATION_STOP to hide the countdown image.
        framesSequenceAnimation.setOnAnimStopListener(this);
    }


    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        CameraHelper.getInstance().startPreview(surfaceHolder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        // Preview stops whenever the surface goes away, for example when the activity leaves the
        // screen.
        CameraHelper.getInstance().stopPreview();
    }

    private void startCountDown() {
        countDownImg.setVisibility(View.VISIBLE);
        framesSequenceAnimation.start();
    }


    private void refreshView() {

        // The video state shows the player and its reset and confirm buttons; preview and
        // recording share the recording layout.
        if (mCurrentStatus == STATUS_VIDEO) {
            noticeTextView.setVisibility(View.INVISIBLE);
            videoView.setVisibility(View.VISIBLE);
            recordSurfaceView.setVisibility(View.INVISIBLE);
            playerLayout.setVisibility(View.VISIBLE);
            timeDownView.setVisibility(View.GONE);
            recordNoticeTextView.setVisibility(View.GONE);
            changeCameraImageView.setVisibility(View.GONE);
        } else {
            noticeTextView.setVisibility(View.VISIBLE);
            timeDownView.setVisibility(View.VISIBLE);
            recordNoticeTextView.setVisibility(View.VISIBLE);
            playerLayout.setVisibility(View.GONE);
            changeCameraImageView.setVisibility(View.VISIBLE);
            videoView.setVisibility(View.INVISIBLE);
            recordSurfaceView.setVisibility(View.VISIBLE);


        }
    }

    private void rePreview() {
        if (videoView.isPlaying()) {
            videoView.stopPlayback();
        }
        // Preview restarts on the same holder once any playback has stopped.
        CameraHelper.getInstance().startPreview(mHolder);
    }

    private void deleteVideo() {
        DeleteTask deleteTask = new DeleteTask();
        deleteTask.execute(mVideoPath);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume returns to the recording layout and stops playback, including after the
        // first onCreate.
        mCurrentStatus = STATUS_PREVIEW;
        refreshView();
        if (videoView.isPlaying()) {
            videoView.stopPlayback();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // While playing back, preview was already stopped in handlerPlayVideo, so only playback
        // needs stopping.
        if (mCurrentStatus != STATUS_VIDEO) {
            CameraHelper.getInstance().stopPreview();
        } else {
            if (videoView.isPlaying()) {
                videoView.stopPlayback();
            }
        }
        //停止动画
        framesSequenceAnimation.cancel();
        if (countDownImg != null) {
            countDownImg.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        timeDownView.clear();

        // Pending messages are dropped, and the nulled handler makes onVideoResult skip posting
        // when releaseCamera ends a recording.
        if (mHandler != null) {
            mHandler.removeMessages(DELAY_STOP_RECORD);
            mHandler.removeMessages(PLAY_VIDEO);
            mHandler.removeMessages(ANIMATION_STOP);
            mHandler = null;
        }


        if (videoView.isPlaying()) {
            videoView.stopPlayback();
            videoView = null;
        }
        // Ends any recording still running and frees the camera for other users.
        CameraHelper.getInstance().releaseCamera();
        mHolder = null;

    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    private void handlerPlayVideo() {
        // Status is set before refreshView so the player layout shows; the progress overlay shown
        // on stop is hidden and preview stops before playback starts.
        mCurrentStatus = STATUS_VIDEO;
        progressBarLayout.setVisibility(View.GONE);
        refreshView();
        CameraHelper.getInstance().stopPreview();
        playVideo();
    }

    private void playVideo() {
        videoView.setVideoPath(mVideoPath);

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                // Restarting on completion loops the clip until the user resets, confirms or
                // leaves.
                videoView.start();
            }
        });
        videoView.start();
    }

    private void handlerDelayStopRecord() {
        CameraHelper.getInstance().stopVideo();

    }

    @Override
    public void onThumbnailFinish(String base64Str) {
        // Reuses the launching intent as the result; VideoPlugin reads these two extras when the
        // result is RESULT_OK.
        Intent intent = getIntent();
        intent.putExtra(CustomConstant.VIDEO_PATH, mVideoPath);
        intent.putExtra(CustomConstant.VIDEO_THUMBNAIL, base64Str);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onError(String error) {
        Log.d("VideoActivity", " thumbnail error");
        // A thumbnail failure returns RESULT_CANCELED, which VideoPlugin reports as an error.
        setResult(RESULT_CANCELED, getIntent());
        finish();
    }


    @Override
    public void onAnimationStart(FramesSequenceAnimation animation) {

    }

    @Override
    public void onAnimationEnd(FramesSequenceAnimation animation) {
        // Hiding goes through the handler, so it runs on the handler's looper rather than in the
        // animation's callback.
        mHandler.sendEmptyMessage(ANIMATION_STOP);
    }


    private void hideFrameImageView() {
        framesSequenceAnimation.cancel();
        if (countDownImg != null) {
            countDownImg.setVisibility(View.INVISIBLE);
        }
    }


    @Override
    public void onAnimationStopOrCancel(FramesSequenceAnimation animation) {

    }

    /**
     * Static with a weak reference, so queued messages do not hold the activity; once it is
     * collected, messages are ignored.
     */
    private static class VideoHandler extends Handler {

        private final WeakReference<Activity> activityWeakReference;

        public VideoHandler(Activity activity) {
            this.activityWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The cast holds because onCreate passes this VideoActivity to the constructor.
            VideoActivity activity = (VideoActivity) activityWeakReference.get();
            switch (msg.what) {
                case DELAY_STOP_RECORD: {
                    if (activity != null) {
                        activity.handlerDelayStopRecord();
                    }
                    break;

                }
                case PLAY_VIDEO: {
                    if (activity != null) {
                        activity.handlerPlayVideo();
                    }
                    break;
                }
                case ANIMATION_STOP: {
                    if (activity != null) {
                        activity.hideFrameImageView();
                    }
                    break;
                }
                default:
                    break;
            }


        }
    }
}
