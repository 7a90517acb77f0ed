/*
 * Holds a background resource, a width in pixels and an icon resource. The Context is not kept,
 * and any value left unset stays 0.
 */
package com.tellerex.mall.ui.custom.swipeMenuListview;

import android.content.Context;

/**
 * 侧滑菜单项：背景（颜色或图片资源）、宽度（像素）和图标。
 */
public class SwipeMenuItem {

    int background;
    int width;
    int icon;

    public SwipeMenuItem(Context context) {
    }

    public void setBackground(int resId) {
        background = resId;
    }

    public void setWidth(int px) {
        width = px;
    }

    public void setIcon(int resId) {
        icon = resId;
    }
}
