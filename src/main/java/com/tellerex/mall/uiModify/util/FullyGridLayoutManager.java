package com.tellerex.mall.uiModify.util;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

/**
 * 网格布局: 放在列表行里时按全部内容量出高度 (this support version measures wrap_content itself).
 */
public class FullyGridLayoutManager extends GridLayoutManager {

    public FullyGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }
}
