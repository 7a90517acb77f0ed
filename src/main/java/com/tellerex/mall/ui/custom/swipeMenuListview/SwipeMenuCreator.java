/*
 * Called once for each newly built row view, with an empty menu to fill.
 */
package com.tellerex.mall.ui.custom.swipeMenuListview;

/**
 * 为每一行建侧滑菜单（往 SwipeMenu 里加菜单项）。
 */
public interface SwipeMenuCreator {

    void create(SwipeMenu menu);
}
