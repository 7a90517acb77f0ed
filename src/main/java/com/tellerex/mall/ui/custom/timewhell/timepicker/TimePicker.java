/*
 * A view with two number wheels, one for the date and one for the hour. onInit sets up the wheels,
 * and every scroll end restarts a 200 ms delayed message on mHandler. When that message fires,
 * getDateTime joins both current values into text, which goes to the listener if one is set.
 */
package com.tellerex.mall.ui.custom.timewhell.timepicker;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.tellerex.mall.R;
import com.tellerex.mall.ui.custom.timewhell.BaseLayout;
import com.tellerex.mall.ui.custom.timewhell.NumberWheelAdapter;
import com.tellerex.mall.ui.custom.timewhell.ScrollableView;
import com.tellerex.mall.ui.custom.wheel.WheelAdapter;
import com.tellerex.mall.ui.custom.timewhell.WheelView;

import java.util.Calendar;

import net.tsz.afinal.annotation.view.ViewInject;

public class TimePicker extends BaseLayout {

	private static final int MSG_TIME_PICKED = 0;

	private NumberWheelAdapter mAdapterHour;
	private WheelAdapter mAdapterDate;

	@ViewInject(id = R.id.wheel_view_date)
	private WheelView mWheelDate;

	@ViewInject(id = R.id.wheel_view_hour)
	private WheelView mWheelHour;

	private TimePickerListener mTimePickerListener;

	public TimePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected int onInitLayoutResId() {
		return R.layout.time_picker_layout;
	}

	@Override
	protected void onInit() {
		// The adapters must exist before they are handed to the wheels below; the wheel fields
		// themselves are filled through the @ViewInject annotations.
		buildAdapters();
		mWheelDate.setAdapter(mAdapterDate);
		mWheelHour.setAdapter(mAdapterHour);
		// One listener serves both wheels, so a scroll end on either wheel restarts the same
		// pending message and only the last one fires.
		ScrollableView.ScrollListener listener = createScrollListener();
		mWheelDate.setScrollListener(listener);
		mWheelHour.setScrollListener(listener);
	}

	private ScrollableView.ScrollListener createScrollListener() {
		return new ScrollableView.ScrollListener() {
			@Override
			public void onScrollEnd(View v) {
				// Debounce: report the pick only once scrolling has settled
				mHandler.removeMessages(MSG_TIME_PICKED);
				mHandler.sendEmptyMessageDelayed(MSG_TIME_PICKED, 200);
			}
		};
	}

	private void buildAdapters() {
		Calendar now = Calendar.getInstance();
		final int ynow = now.get(Calendar.YEAR);

		// The date wheel starts at 2000, and its upper argument follows the clock as the current
		// year plus one.
		mAdapterDate = new NumberWheelAdapter(2000, ynow + 1, 1, "");
		mAdapterHour = new NumberWheelAdapter(1, 13, 1, "");

	}

	public String getDateTime() {
		String date = "";

		// The result is the date value, a hyphen, then the hour value; with the date wheel on 2015
		// and the hour wheel on 7 this returns "2015-7".
		date = computeDate(date);
		String time = computeHour(date);

		return time;
	}

	private String computeDate(String time) {
		return mWheelDate.getCurrentValue() + "";
	}

	private String computeHour(String time) {
		return time + "-" + mWheelHour.getCurrentValue();
	}

	/**
	 * Built with the no-argument constructor, so messages run on the looper of the thread that
	 * constructs the view.
	 */
	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_TIME_PICKED:
				if (mTimePickerListener != null) {
					mTimePickerListener.onPick(getDateTime());
				}
				break;
			default:
				break;
			}
		};

	};

	public void setTimePickerListener(TimePickerListener l) {
		mTimePickerListener = l;
	}

	public interface TimePickerListener {

		public void onPick(String dateTime);

	}

	/**
	 * Both arguments go through Integer.parseInt, so text that is not a decimal integer throws
	 * NumberFormatException.
	 */
	public void setdata(String year, String month) {
		mWheelDate.setCurrentValue(Integer.parseInt(year));
		mWheelHour.setCurrentValue(Integer.parseInt(month));

	}

}
