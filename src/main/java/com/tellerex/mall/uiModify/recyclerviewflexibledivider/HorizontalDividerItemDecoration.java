/*
 * Reserves space under RecyclerView items and paints a rectangle of the chosen colour there.
 * getItemOffsets and onDraw both ask hasDivider, so the gap and the line match; the Builder's
 * values are read once into the decoration.
 */
package com.tellerex.mall.uiModify.recyclerviewflexibledivider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 列表项下方的横向分割线, 粗细和颜色由 Builder 设置。
 * The last item gets no line unless showLastDivider() is set.
 */
public class HorizontalDividerItemDecoration extends RecyclerView.ItemDecoration {

    private final Paint mPaint = new Paint();
    private final int mSize;
    private final boolean mShowLastDivider;

    private HorizontalDividerItemDecoration(Builder builder) {
        mSize = builder.size;
        mPaint.setColor(builder.color);
        mShowLastDivider = builder.showLastDivider;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (hasDivider(view, parent)) {
            // Only the bottom gets mSize pixels; a Builder without sizeResId leaves 0, so there is
            // no gap.
            outRect.set(0, 0, 0, mSize);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (hasDivider(child, parent)) {
                // Drawn in onDraw, below the item views, across each item's width in the gap
                // reserved by getItemOffsets.
                c.drawRect(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom() + mSize, mPaint);
            }
        }
    }

    private boolean hasDivider(View child, RecyclerView parent) {
        // With 5 items, positions 0 to 3 get a line and position 4 does not.
        return mShowLastDivider || parent.getChildAdapterPosition(child) < parent.getAdapter().getItemCount() - 1;
    }

    public static class Builder {
        private Context context;
        private int size;
        private int color;
        private boolean showLastDivider;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder showLastDivider() {
            showLastDivider = true;
            return this;
        }

        public Builder sizeResId(int sizeId) {
            // Resolved to whole pixels.
            size = context.getResources().getDimensionPixelSize(sizeId);
            return this;
        }

        public Builder colorResId(int colorId) {
            // Without colorResId the colour stays 0, which is fully transparent.
            color = context.getResources().getColor(colorId);
            return this;
        }

        public HorizontalDividerItemDecoration build() {
            return new HorizontalDividerItemDecoration(this);
        }
    }
}
