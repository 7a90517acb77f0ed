package com.tellerex.mall.ui.custom.wheel;

/**
 * Fired when a wheel item is clicked; itemIndex identifies that item.
 */
public interface OnWheelClickedListener {
	/**
	 * Callback method to be invoked when current item clicked
	 * @param wheel the wheel view
	 * @param itemIndex the index of clicked item
	 */
	void onItemClicked(WheelView wheel, int itemIndex);
}
