/*
 * Stand-in for the in-app billing library's purchase screen. There is no store here: it says the
 * purchase can't be made now and leaves the app unpaid.
 */
package com.mitaria.billing;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class BillingActivity extends Activity {

	public static final String MESSAGE = "The Pro version can't be bought right now: no store is available.";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView message = new TextView(this);
		message.setPadding(20, 20, 20, 20);
		message.setText(MESSAGE);
		setContentView(message);
	}
}
