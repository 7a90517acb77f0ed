/*
 * Always hands ListView an AT_MOST height of Integer.MAX_VALUE >> 2, whatever height the parent
 * offers, so the list measures and lays out every row instead of a scrolling window of them.
 */
package com.tellerex.mall.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 不自己滚动的 ListView：放在 ScrollView 里时展开显示全部行，由外层滚动。
 */
public class NoScrollListview extends ListView {

    public NoScrollListview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // As tall as all rows together.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
