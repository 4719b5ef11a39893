/*
 * Stand-in for the DateSlider library's dialog base: an AlertDialog whose OK button hands the
 * picked time to an OnDateSetListener.
 */
package com.codeslap.dateslider;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.Calendar;

public abstract class DateSlider extends AlertDialog {

	public interface OnDateSetListener {
		void onDateSet(DateSlider view, Calendar selected);
	}

	protected DateSlider(Context context, final OnDateSetListener listener) {
		super(context);
		setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				listener.onDateSet(DateSlider.this, getTime());
			}
		});
		setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel), (DialogInterface.OnClickListener) null);
	}

	/**
	 * The time picked in the dialog.
	 */
	protected abstract Calendar getTime();
}
