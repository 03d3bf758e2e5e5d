/*
 * Debounces taps: onClick reads the elapsed-realtime clock, compares it with the last accepted tap
 * and calls onSingleClick or onFastClick, which subclasses implement.
 */
package cn.telroro.commonlibrary.base;

import android.os.SystemClock;
import android.view.View;

/**
 * 防止快速点击：距上一次有效点击不足间隔时调用onFastClick，否则调用onSingleClick
 */
public abstract class OnViewClick implements View.OnClickListener {
    private static final long DEFAULT_INTERVAL = 500L;
    private final long mInterval;
    private long mLastClickTime = -1;

    public OnViewClick() {
        this(DEFAULT_INTERVAL);
    }

    public OnViewClick(long interval) {
        mInterval = interval;
    }

    @Override
    public void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        // -1 means no tap has been accepted yet, and only accepted taps move the clock. With the
        // 500 ms default, taps at 0, 300 and 600 ms are single, fast, single.
        if (mLastClickTime < 0 || now - mLastClickTime >= mInterval) {
            mLastClickTime = now;
            onSingleClick();
        } else {
            onFastClick();
        }
    }

    protected abstract void onSingleClick();

    protected abstract void onFastClick();
}
