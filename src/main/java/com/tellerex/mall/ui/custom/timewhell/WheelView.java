package com.tellerex.mall.ui.custom.timewhell;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.tellerex.mall.ui.custom.wheel.WheelAdapter;

/**
 * 数值滚轮
 * Shows the adapter's items in a column; the item in the middle band is the current one. Its value
 * is the number the item text starts with, so "2016" and "2016年" both give 2016.
 */
public class WheelView extends ScrollableView {

	private WheelAdapter mAdapter;
	private final int mItemHeight;
	private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mLinePaint = new Paint();

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mItemHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40,
				getResources().getDisplayMetrics());
		mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
				getResources().getDisplayMetrics()));
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		mLinePaint.setColor(0xFFE8313C);
	}

	public void setAdapter(WheelAdapter adapter) {
		mAdapter = adapter;
		invalidate();
	}

	public int getCurrentValue() {
		return valueOf(mAdapter.getItem(getCurrentIndex()));
	}

	/** Moves to the item showing value; a value no item shows leaves the wheel where it is. */
	public void setCurrentValue(int value) {
		for (int i = 0; i < mAdapter.getItemsCount(); i++) {
			if (valueOf(mAdapter.getItem(i)) == value) {
				scrollTo(0, i * mItemHeight);
				return;
			}
		}
	}

	private int getCurrentIndex() {
		return getSettledScrollY(getScrollY()) / mItemHeight;
	}

	private static int valueOf(String item) {
		int end = 0;
		while (end < item.length() && Character.isDigit(item.charAt(end))) {
			end++;
		}
		return Integer.parseInt(item.substring(0, end));
	}

	@Override
	protected int getMaxScrollY() {
		return mAdapter == null ? 0 : Math.max(0, (mAdapter.getItemsCount() - 1) * mItemHeight);
	}

	@Override
	protected int getSettledScrollY(int scrollY) {
		int index = Math.round((float) scrollY / mItemHeight);
		return Math.max(0, Math.min(getMaxScrollY(), index * mItemHeight));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mAdapter == null) {
			return;
		}
		// Item i is centred at getHeight()/2 + i * mItemHeight; the canvas is already shifted by
		// the scroll position, so the middle band sits at getScrollY() + getHeight()/2.
		int middle = getScrollY() + getHeight() / 2;
		int current = getCurrentIndex();
		float textOffset = (mTextPaint.ascent() + mTextPaint.descent()) / 2;
		for (int i = 0; i < mAdapter.getItemsCount(); i++) {
			int centre = getHeight() / 2 + i * mItemHeight;
			if (Math.abs(centre - middle) > getHeight() / 2 + mItemHeight) {
				continue;
			}
			mTextPaint.setColor(i == current ? 0xFF333333 : 0xFF999999);
			canvas.drawText(mAdapter.getItem(i), getWidth() / 2, centre - textOffset, mTextPaint);
		}
		canvas.drawLine(0, middle - mItemHeight / 2, getWidth(), middle - mItemHeight / 2, mLinePaint);
		canvas.drawLine(0, middle + mItemHeight / 2, getWidth(), middle + mItemHeight / 2, mLinePaint);
	}
}
