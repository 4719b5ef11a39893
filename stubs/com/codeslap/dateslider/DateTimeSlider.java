/*
 * Stand-in for the DateSlider library's DateTimeSlider: a dialog in which the user picks a date,
 * an hour and a minute, the minutes in steps of minuteInterval, starting at the initial time.
 */
package com.codeslap.dateslider;

import android.content.Context;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;

public class DateTimeSlider extends DateSlider {

	private final int mMinuteInterval;
	private final DatePicker mDate;
	private final NumberPicker mHour;
	private final NumberPicker mMinute;

	public DateTimeSlider(Context context, OnDateSetListener listener, Calendar initial, int minuteInterval) {
		super(context, listener);
		mMinuteInterval = minuteInterval;
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);

		mDate = new DatePicker(context);
		mDate.updateDate(initial.get(Calendar.YEAR), initial.get(Calendar.MONTH), initial.get(Calendar.DAY_OF_MONTH));
		layout.addView(mDate);

		LinearLayout time = new LinearLayout(context);
		mHour = new NumberPicker(context);
		mHour.setMinValue(0);
		mHour.setMaxValue(23);
		mHour.setValue(initial.get(Calendar.HOUR_OF_DAY));
		time.addView(mHour);

		String[] minutes = new String[(59 / minuteInterval) + 1];
		for (int i = 0; i < minutes.length; i++) {
			minutes[i] = String.format("%02d", i * minuteInterval);
		}
		mMinute = new NumberPicker(context);
		mMinute.setMinValue(0);
		mMinute.setMaxValue(minutes.length - 1);
		mMinute.setDisplayedValues(minutes);
		mMinute.setValue(initial.get(Calendar.MINUTE) / minuteInterval);
		time.addView(mMinute);
		layout.addView(time);

		setView(layout);
	}

	@Override
	protected Calendar getTime() {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(mDate.getYear(), mDate.getMonth(), mDate.getDayOfMonth(), mHour.getValue(), mMinute.getValue() * mMinuteInterval, 0);
		return c;
	}
}
