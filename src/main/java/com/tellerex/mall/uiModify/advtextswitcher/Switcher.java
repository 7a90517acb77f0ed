/*
 * Drives an AdvTextSwitcher on a timer: a Runnable calls next() and reposts itself every mInterval
 * milliseconds until stop() removes it.
 */
package com.tellerex.mall.uiModify.advtextswitcher;

import android.content.Context;
import android.os.Handler;

/**
 * 定时器: start() 之后每隔 interval 毫秒让 AdvTextSwitcher 换到下一条。
 */
public class Switcher {

    private final AdvTextSwitcher mView;
    private final int mInterval;
    /**
     * Bound to the looper of the thread that creates the Switcher, where next() then runs.
     */
    private final Handler mHandler = new Handler();
    private final Runnable mNext = new Runnable() {
        @Override
        public void run() {
            mView.next();
            mHandler.postDelayed(this, mInterval);
        }
    };

    public Switcher(Context context, AdvTextSwitcher view, int interval) {
        mView = view;
        mInterval = interval;
    }

    public void start() {
        // Removing first keeps repeated start() calls to a single timer.
        mHandler.removeCallbacks(mNext);
        mHandler.postDelayed(mNext, mInterval);
    }

    /**
     * 停止切换, 宿主界面关闭时调用; 之后可再次 start()。
     */
    public void stop() {
        mHandler.removeCallbacks(mNext);
    }
}
