/*
 * Measures with an AT_MOST height far beyond any screen, so the grid grows to the full height of
 * all its rows instead of scrolling inside itself.
 */
package com.tellerex.mall.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 不滚动的网格: 高度随内容全部展开, 用在可滚动的页面和列表行里。
 */
public class MyGridView extends GridView {

    public MyGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
