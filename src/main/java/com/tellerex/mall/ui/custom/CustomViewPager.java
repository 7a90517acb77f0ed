/*
 * A ViewPager whose swiping can be switched off. With the flag false, both touch hooks return
 * false without calling ViewPager, so drags are not taken from child views and do not turn pages.
 */
package com.tellerex.mall.ui.custom;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 可关闭手势滑动的 ViewPager：setScrollble(false) 后不再响应滑动（例如只有一张图片时）。
 */
public class CustomViewPager extends ViewPager {

    /**
     * Starts true, so the pager swipes normally until setScrollble(false).
     */
    private boolean scrollble = true;

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollble(boolean scrollble) {
        this.scrollble = scrollble;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return scrollble && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return scrollble && super.onTouchEvent(ev);
    }
}
