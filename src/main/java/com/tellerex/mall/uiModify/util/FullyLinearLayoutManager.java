/*
 * A vertical LinearLayoutManager that changes only the LayoutParams given to rows inflated without
 * any.
 */
package com.tellerex.mall.uiModify.util;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/**
 * 竖向列表: 行布局不带 LayoutParams 时 (View.inflate(..., null)) 也占满整行宽度。
 */
public class FullyLinearLayoutManager extends LinearLayoutManager {

    public FullyLinearLayoutManager(Context context) {
        super(context);
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        // Used for a child lacking LayoutParams: full width, and a height that fits the content.
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
