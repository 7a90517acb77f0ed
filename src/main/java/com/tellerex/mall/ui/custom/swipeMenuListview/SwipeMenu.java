/*
 * Holds one row's menu items in the order they were added; SwipeMenuListView reads the
 * package-visible list to build the buttons.
 */
package com.tellerex.mall.ui.custom.swipeMenuListview;

import java.util.ArrayList;
import java.util.List;

/**
 * 一行的侧滑菜单：按加入的顺序从左到右排列的菜单项。
 */
public class SwipeMenu {

    final List<SwipeMenuItem> items = new ArrayList<SwipeMenuItem>();

    public void addMenuItem(SwipeMenuItem item) {
        items.add(item);
    }
}
