package com.tellerex.mall.ui.custom.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.tellerex.mall.ui.custom.wheel.adapters.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择控件
 * Shows the adapter's items around the current one, which sits in the middle row between two
 * lines. Dragging moves the current item one row for each row height dragged; tapping a row makes
 * it current. Changes made by the user are reported to the changing listeners; setCurrentItem
 * reports nothing.
 */
public class WheelView extends LinearLayout {

    private static final int ITEM_HEIGHT_DP = 40;

    private WheelViewAdapter viewAdapter;
    private int currentItem = 0;
    private int visibleItems = 5;
    private final int itemHeight;
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
    private final Paint linePaint = new Paint();
    private float downY;
    private float lastY;
    private boolean dragged;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        itemHeight = (int) (ITEM_HEIGHT_DP * getResources().getDisplayMetrics().density);
        linePaint.setColor(0xFFE8313C);
        linePaint.setStrokeWidth(2);
    }

    /**
     * The wheel starts again on the adapter's first item.
     */
    public void setViewAdapter(WheelViewAdapter adapter) {
        viewAdapter = adapter;
        currentItem = 0;
        buildRows();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void setCurrentItem(int index) {
        if (viewAdapter != null && index >= 0 && index < viewAdapter.getItemsCount()) {
            currentItem = index;
            buildRows();
        }
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        buildRows();
    }

    /**
     * One row per visible item; the rows before the first and after the last item are empty.
     */
    private void buildRows() {
        removeAllViews();
        if (viewAdapter == null) {
            return;
        }
        for (int i = currentItem - visibleItems / 2; getChildCount() < visibleItems; i++) {
            View row = i >= 0 && i < viewAdapter.getItemsCount() ? viewAdapter.getItem(i, null, this)
                    : viewAdapter.getEmptyItem(null, this);
            addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, itemHeight));
        }
    }

    private void moveTo(int index) {
        int count = viewAdapter.getItemsCount();
        index = Math.max(0, Math.min(count - 1, index));
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            buildRows();
            for (OnWheelChangedListener listener : changingListeners) {
                listener.onChanged(this, old, index);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || viewAdapter == null || viewAdapter.getItemsCount() == 0) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                lastY = downY;
                dragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Dragging down brings the earlier items into the middle.
                int rows = (int) ((event.getY() - lastY) / itemHeight);
                if (rows != 0) {
                    lastY += rows * itemHeight;
                    dragged = true;
                    moveTo(currentItem - rows);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!dragged) {
                    int row = (int) (event.getY() / itemHeight);
                    moveTo(currentItem + row - visibleItems / 2);
                }
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int top = visibleItems / 2 * itemHeight;
        canvas.drawLine(0, top, getWidth(), top, linePaint);
        canvas.drawLine(0, top + itemHeight, getWidth(), top + itemHeight, linePaint);
    }
}
