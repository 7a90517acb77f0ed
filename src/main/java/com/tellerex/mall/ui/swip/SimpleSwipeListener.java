/*
 * Implements the swipe callback with an empty onOpen, for subclasses to override.
 */
package com.tellerex.mall.ui.swip;

/**
 * 侧滑监听的空实现：只需覆盖关心的回调。
 */
public class SimpleSwipeListener implements SwipeLayout.SwipeListener {

    @Override
    public void onOpen(SwipeLayout layout) {
    }
}
