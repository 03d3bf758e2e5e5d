/*
 * Plays an array of drawable resources on an ImageView through a runnable that reposts itself on a
 * main-looper Handler. start resets to frame 0, notifies the listener and schedules the next step.
 * Each step advances one frame until the array runs out, then clears the running flag, shows frame
 * 0 when goBack is set and reports the end. cancel drops pending steps and reports a stop only
 * while playing. The duration defaults to 0, which means no delay between frames.
 */
package cn.telroro.plugins.video;

import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

/**
 * 在ImageView上逐帧播放图片，各帧平分总时长；goBack时结束或取消后回到第一帧
 */
public class FramesSequenceAnimation {
    private final ImageView mImageView;
    private final int[] mFrames;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mGoBack;
    private int mDuration;
    private int mIndex;
    private boolean mRunning;
    private OnAnimationListener mListener;

    private final Runnable mNextFrame = new Runnable() {
        @Override
        public void run() {
            // Frame 0 is already shown, so each run advances first. One more run after the last
            // frame ends the sequence, so with 4 frames the end comes four delays after start.
            mIndex++;
            if (mIndex < mFrames.length) {
                mImageView.setImageResource(mFrames[mIndex]);
                mHandler.postDelayed(this, frameDuration());
            } else {
                mRunning = false;
                showFirstFrameIfGoBack();
                if (mListener != null) {
                    mListener.onAnimationEnd(FramesSequenceAnimation.this);
                }
            }
        }
    };

    public FramesSequenceAnimation(ImageView imageView, int[] frames) {
        mImageView = imageView;
        mFrames = frames;
        // Frame 0 shows from construction, and an empty array throws
        // ArrayIndexOutOfBoundsException here.
        mImageView.setImageResource(mFrames[0]);
    }

    public void setGoBack(boolean goBack) {
        mGoBack = goBack;
    }

    public void setDuration(int duration) {
        mDuration = duration;
    }

    public void setOnAnimStopListener(OnAnimationListener listener) {
        mListener = listener;
    }

    public void start() {
        // Removing pending steps first lets start restart a playing animation without running two
        // chains of frames.
        mHandler.removeCallbacks(mNextFrame);
        mIndex = 0;
        mRunning = true;
        mImageView.setImageResource(mFrames[0]);
        if (mListener != null) {
            mListener.onAnimationStart(this);
        }
        mHandler.postDelayed(mNextFrame, frameDuration());
    }

    public void cancel() {
        mHandler.removeCallbacks(mNextFrame);
        // The running check stops a cancel after a natural end, or a repeated cancel, from
        // reporting a second stop.
        if (mRunning) {
            mRunning = false;
            showFirstFrameIfGoBack();
            if (mListener != null) {
                mListener.onAnimationStopOrCancel(this);
            }
        }
    }

    private long frameDuration() {
        // Integer division of total milliseconds by frame count, so 1000 ms over 3 frames gives
        // 333 ms each, and a total below the frame count gives 0.
        return mDuration / mFrames.length;
    }

    private void showFirstFrameIfGoBack() {
        if (mGoBack) {
            mImageView.setImageResource(mFrames[0]);
        }
    }

    public interface OnAnimationListener {
        void onAnimationStart(FramesSequenceAnimation animation);

        void onAnimationEnd(FramesSequenceAnimation animation);

        void onAnimationStopOrCancel(FramesSequenceAnimation animation);
    }
}
