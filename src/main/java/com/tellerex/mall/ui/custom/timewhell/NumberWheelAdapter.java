package com.tellerex.mall.ui.custom.timewhell;

import com.tellerex.mall.ui.custom.wheel.WheelAdapter;

/**
 * 数字滚轮适配器
 * Items are the numbers from start up to, but not including, end, step apart, each followed by
 * unit: (1, 13, 1, "") gives "1" to "12".
 */
public class NumberWheelAdapter implements WheelAdapter {

	private final int start;
	private final int end;
	private final int step;
	private final String unit;

	public NumberWheelAdapter(int start, int end, int step, String unit) {
		this.start = start;
		this.end = end;
		this.step = step;
		this.unit = unit;
	}

	@Override
	public int getItemsCount() {
		return (end - start + step - 1) / step;
	}

	@Override
	public String getItem(int index) {
		return (start + index * step) + unit;
	}

	@Override
	public int getMaximumLength() {
		return getItem(getItemsCount() - 1).length();
	}
}
