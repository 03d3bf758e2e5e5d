/*
 * Hold-to-count-down button: pressing inside the circle starts a 20 second countdown that ticks
 * every 100 ms on a background HandlerThread, lowering the shown seconds and growing a clockwise
 * ring around the circle. Moving the finger outside the circle, lifting it, or reaching zero stops
 * the countdown, reports the elapsed milliseconds to OnCountDownListener and resets the display.
 * Touch handling on the UI thread and the tick runnable on the worker thread share the time fields
 * and the isCountDown flag, and redraws are requested with postInvalidate. clear ends the thread,
 * after which the countdown cannot start again.
 */
package cn.telroro.commonlibrary.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

public class TimeDownView extends View {

    private static final int DELAY_TIME = 100;
    private HandlerThread mCountDownThread;
    private Handler mCountDownHandler;
    private Runnable mCountDownRunnable;
    /**
     * Total countdown length in milliseconds; with 100 ms ticks it takes 200 ticks to reach zero.
     */
    private int MAX_TIME = 20000;
    private String unit = "S";
    /**
     * Milliseconds remaining, lowered by DELAY_TIME each tick and restored to MAX_TIME by reset.
     */
    private int mLeftTime = MAX_TIME;
    /**
     * Whole seconds shown as text, starting at 20 and dropping each time mLeftTime lands on a
     * multiple of 1000.
     */
    private int mShowTime = MAX_TIME / 1000;
    /**
     * Volatile because both the UI thread and the countdown thread read and write it.
     */
    private volatile boolean isCountDown = false;
    private OnCountDownListener mCountDownListener;
    private int MIN_SIZE = 60;
    private int mWidth;
    /**
     * Height of the text band above the circle, a quarter of the measured size.
     */
    private int mDelta;
    private Paint mTextPaint;
    private int mOutRadius;
    private RectF mRingOval;
    private Paint mRingPaint;
    private Paint mOutCirclePaint;
    private Paint mInnerCirclePaint;
    private int mCX;
    private int mCY;
    private Rect mTextBound;
    private StringBuilder mStringBuilder;

    //需要绘制的角度
    private float mSweepAngle = 0.01f;
    private PointF mFingerPoint;

    public TimeDownView(Context context) {
        this(context,null);
    }

    public TimeDownView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public TimeDownView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mFingerPoint = new PointF();
        mTextPaint = new Paint();
        mTextPaint.setColor(Color.GREEN);
        mTextPaint.setAntiAlias(true);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mRingPaint = new Paint();
        mRingPaint.setColor(Color.GREEN);
        mRingPaint.setStyle(Paint.Style.STROKE);
        mRingPaint.setStrokeCap(Paint.Cap.ROUND);
        mInnerCirclePaint = new Paint();
        mInnerCirclePaint.setColor(Color.WHITE);
        mInnerCirclePaint.setAntiAlias(true);
        mOutCirclePaint = new Paint();
        mOutCirclePaint.setColor(Color.parseColor("#EBEBEB"));
        mOutCirclePaint.setAntiAlias(true);
        mTextBound = new Rect();
        mStringBuilder = new StringBuilder();
        startCountDownThread();
    }

    private void startCountDownThread() {
        if (mCountDownThread == null) {
            mCountDownThread = new HandlerThread("time count down") {
                @Override
                protected void onLooperPrepared() {
                    super.onLooperPrepared();
                    // The handler exists only once the worker looper is ready, so it is null for a
                    // short time after construction; startCountDown checks for that.
                    mCountDownHandler = new Handler(getLooper());
                }
            };
            mCountDownThread.start();
            mCountDownRunnable = new Runnable() {
                @Override
                public void run() {
                    // At zero, stopCountDown runs before reset so the listener receives the full
                    // 20000 ms.
                    if (mLeftTime == 0) {
                        //倒计时结束
                        stopCountDown();
                        reset();
                    } else {
                        mLeftTime -= DELAY_TIME;
                        // e.g. 20000 goes to 19900 and on to 19000, where the shown seconds fall
                        // from 20 to 19.
                        if (mLeftTime % 1000 == 0) {
                            mShowTime--;
                        }
                        // Fraction of time used, scaled to degrees: with 15000 ms left the arc is
                        // 360 × 0.25 = 90°.
                        mSweepAngle = (float) ((360) * (1 - ((mLeftTime * 1.0) / MAX_TIME * 1.0)));
                        postInvalidate();
                        // Reschedules itself, one tick per DELAY_TIME, until zero or until its
                        // callbacks are removed.
                        mCountDownHandler.postDelayed(this, DELAY_TIME);
                    }
                }
            };
        }
    }

    private void stopCountDown() {
        if (isCountDown && mCountDownHandler != null) {
            isCountDown = false;
            mCountDownHandler.removeCallbacks(mCountDownRunnable);
            if (mCountDownListener != null) {
                // Elapsed time is MAX_TIME minus the remaining time, so callers must stop before
                // reset, which refills mLeftTime.
                mCountDownListener.onStopCountDown(MAX_TIME - mLeftTime);
            }
        }
    }

    private void reset() {
        mLeftTime = MAX_TIME;
        mSweepAngle = 0.01f;
        mShowTime = MAX_TIME / 1000;
        postInvalidate();
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = false;
        // Multi-touch events are ignored and left unconsumed.
        if (event.getPointerCount() > 1) {
            return handled;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                //按下屏幕
                float downX = event.getX();
                float downY = event.getY();
                mFingerPoint.x = downX;
                mFingerPoint.y = downY;
                // A press outside the circle returns false, so the rest of that gesture is not
                // delivered to this view.
                if (isFingerInCircle()) {
                    startCountDown();
                    handled = true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                //移动
                mFingerPoint.x = event.getX();
                mFingerPoint.y = event.getY();
                if (!isFingerInCircle()) {
                    stopCountDown();
                    reset();
                }
                handled = true;
                break;
            case MotionEvent.ACTION_UP:
                //抬起
                stopCountDown();
                reset();
                handled = true;
                break;
            default:
                handled = super.onTouchEvent(event);
        }
        return handled;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawText(canvas);
        drawCircle(canvas);
        drawRing(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        //宽度
        int wSize = measureSize(widthMeasureSpec);
        //高度
        int hSize = measureSize(heightMeasureSpec);
        //取宽与高的最小值
        int realSize = Math.min(wSize, hSize);
        // Example with realSize 400: mDelta 100, width 300, text size 67, circle centre (150,
        // 250), radius 150, stroke 15, ring bounds (7, 107, 293, 393).
        mDelta = realSize / 4;
        mWidth = realSize - mDelta;
        // The view is narrower than tall: a square for the circle with the text band on top.
        setMeasuredDimension(mWidth, realSize);
        mTextPaint.setTextSize(mDelta - mDelta / 3);
        mCX = mWidth / 2;
        mCY = mWidth / 2 + mDelta;

        int strokeWidth = mWidth / 20;
        mRingPaint.setStrokeWidth(strokeWidth);

        mOutRadius = mWidth / 2;
        mRingOval = new RectF(0 + strokeWidth / 2, mDelta + strokeWidth / 2, mWidth - strokeWidth / 2, realSize - strokeWidth / 2);
    }

    private int measureSize(int measureSpec) {
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);
        switch (mode) {
            // EXACTLY and AT_MOST both use the given size; only UNSPECIFIED falls back to
            // MIN_SIZE.
            case MeasureSpec.UNSPECIFIED:
                size = MIN_SIZE;
                break;
        }
        return size;
    }

    private void drawText(Canvas canvas) {
        // One StringBuilder is reused and emptied on every draw, producing text such as "20S".
        if (mStringBuilder.length() > 0) {
            mStringBuilder.delete(0, mStringBuilder.length());
        }
        mStringBuilder.append(mShowTime).append(unit);
        mTextPaint.getTextBounds(mStringBuilder.toString(), 0, mStringBuilder.toString().length() - 1, mTextBound);
        // Subtracting the bounds' centre, which lies above the baseline, centres the text
        // vertically in the top band of height mDelta.
        canvas.drawText(mStringBuilder.toString(), mWidth / 2, mDelta / 2 - mTextBound.centerY(), mTextPaint);
    }

    private void drawCircle(Canvas canvas) {
        canvas.drawCircle(mCX, mCY, mOutRadius, mOutCirclePaint);
        // The inner white disc has about half the outer radius, leaving a grey band between the
        // two circles.
        canvas.drawCircle(mCX, mCY, mOutRadius - mWidth / 4, mInnerCirclePaint);
    }

    private void drawRing(Canvas canvas) {
        // Starts at -90°, the top, and sweeps clockwise by mSweepAngle.
        canvas.drawArc(mRingOval, -90, mSweepAngle, false, mRingPaint);
    }

    private boolean isFingerInCircle() {
        // Squared distances are compared, so no square root is needed; points exactly on the edge
        // count as outside.
        return Math.pow(mCX - mFingerPoint.x, 2) + Math.pow(mCY - mFingerPoint.y, 2) < Math.pow(mOutRadius, 2);
    }


    private void startCountDown() {
        if (!isCountDown) {
            if (mCountDownHandler == null) {
                Log.d("TimeDownView", "handler is null");
                return;
            }
            isCountDown = true;
            mShowTime = MAX_TIME / 1000;
            //倒计时开始
            mCountDownHandler.postDelayed(mCountDownRunnable, DELAY_TIME);
            if (mCountDownListener != null) {
                mCountDownListener.onStartCountDown();
            }
        }

    }

    public void setCountDownListener(OnCountDownListener countDownListener) {
        this.mCountDownListener = countDownListener;
    }

    public void clear() {
        if (isCountDown) {
            stopCountDown();
        }
        // The thread is quit and its handler and runnable dropped; startCountDownThread runs only
        // in the constructor, so this view cannot count down again after clear.
        stopCountDownThread();
    }

    private void stopCountDownThread() {
        if (mCountDownThread != null) {
            mCountDownThread.quitSafely();
            mCountDownThread.interrupt();
            mCountDownThread = null;
            mCountDownHandler = null;
            mCountDownRunnable = null;
        }
    }


    public interface OnCountDownListener {
        void onStartCountDown();

        void onStopCountDown(int duration);

    }
}
