/*
 * Makes a row whose last child slides left over its first child to reveal it as a menu.
 * onInterceptTouchEvent and startDragIfNeeded decide when a gesture becomes a horizontal drag;
 * onTouchEvent then moves the surface's translationX between minus the menu width and 0 and snaps
 * it open or closed on release. The gesture fields hold one touch's state from ACTION_DOWN on. A
 * tap without a drag goes to onTap.
 */
package com.tellerex.mall.ui.swip;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 侧滑行：第一个子 View 是底层菜单（靠右放，如删除按钮），最后一个是表层内容。
 * 向左拖动表层露出菜单，松手时拖过菜单一半宽度就打开，否则关上；
 * 轻点关着的表层当作所在列表的行点击，轻点打开的表层则关上。
 */
public class SwipeLayout extends FrameLayout {

    private final List<SwipeListener> swipeListeners = new ArrayList<SwipeListener>();
    private DoubleClickListener doubleClickListener;
    private final int touchSlop;
    private float downX, downY, startTranslation;
    private boolean dragging;
    private long lastTapTime;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void addSwipeListener(SwipeListener listener) {
        swipeListeners.add(listener);
    }

    public void setOnDoubleClickListener(DoubleClickListener listener) {
        doubleClickListener = listener;
    }

    /** Slides the surface over the menu again. */
    public void close() {
        // Closing notifies no listener; only open() does.
        getSurfaceView().setTranslationX(0);
    }

    private void open() {
        // Open means the surface is shifted left by the menu's full width; with a 120 px menu,
        // translationX becomes -120.
        getSurfaceView().setTranslationX(-getChildAt(0).getWidth());
        for (SwipeListener listener : swipeListeners) {
            listener.onOpen(this);
        }
    }

    private View getSurfaceView() {
        // The surface is the last child, which FrameLayout draws on top.
        return getChildAt(getChildCount() - 1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            startTranslation = getSurfaceView().getTranslationX();
            dragging = false;
            // On an open row a touch on the surface only drags or closes it.
            return startTranslation < 0 && ev.getX() < getWidth() + startTranslation;
        }
        // After ACTION_DOWN, the gesture is taken from the children once it turns into a drag.
        return startDragIfNeeded(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (startDragIfNeeded(ev)) {
                    float x = startTranslation + ev.getX() - downX;
                    // Translation follows the finger from where it started, clamped: with a 120 px
                    // menu, starting closed and moving 80 px left gives -80, moving 200 px left
                    // gives -120.
                    getSurfaceView().setTranslationX(Math.max(-getChildAt(0).getWidth(), Math.min(0, x)));
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    // Releasing past half the menu width opens: with a 120 px menu, -70 opens and
                    // -50 closes.
                    if (getSurfaceView().getTranslationX() < -getChildAt(0).getWidth() / 2f) {
                        open();
                    } else {
                        close();
                    }
                } else if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
                    if (startTranslation < 0) {
                        close();
                    } else {
                        onTap(ev.getEventTime());
                    }
                }
                break;
        }
        // Returning true keeps the rest of the gesture coming here.
        return true;
    }

    /** A sideways move past the touch slop (to the left, or on an open row) starts a drag. */
    private boolean startDragIfNeeded(MotionEvent ev) {
        float dx = ev.getX() - downX;
        if (!dragging && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)
                && (dx < 0 || startTranslation < 0)) {
            dragging = true;
            // Stops the enclosing list from intercepting the rest of this drag.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return dragging;
    }

    private void onTap(long time) {
        // lastTapTime is updated on every tap, so three quick taps report two double clicks; each
        // tap also clicks the row.
        if (doubleClickListener != null && time - lastTapTime < ViewConfiguration.getDoubleTapTimeout()) {
            doubleClickListener.onDoubleClick(this, true);
        }
        lastTapTime = time;
        // The row of the list this layout sits in gets the item click.
        View row = this;
        ViewParent parent = getParent();
        // Climbs to the view directly inside the AdapterView, which is the list row whose position
        // is looked up.
        while (parent instanceof View && !(parent instanceof AdapterView)) {
            row = (View) parent;
            parent = parent.getParent();
        }
        if (parent instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) parent;
            int position = list.getPositionForView(row);
            if (position != AdapterView.INVALID_POSITION) {
                list.performItemClick(row, position, list.getItemIdAtPosition(position));
            }
        }
    }

    public interface SwipeListener {
        void onOpen(SwipeLayout layout);
    }

    public interface DoubleClickListener {
        /** surface: the taps were on the surface (not on the menu). */
        void onDoubleClick(SwipeLayout layout, boolean surface);
    }
}
