/*
 * Lets an adapter report which swipe layout id belongs to each row position.
 */
package com.tellerex.mall.ui.swip.interfaces;

public interface SwipeAdapterInterface {

    int getSwipeLayoutResourceId(int position);
}
