/*
 * Ringtone preference that recolors its title and summary text after the platform builds the row
 * view, but only on Honeycomb (API 11) and later; earlier versions keep the default colors.
 */
package com.mitaria.easypad.util;

import android.content.Context;
import android.os.Build;
import android.preference.RingtonePreference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mitaria.easypad.R;

/* 
 * This class provides a custom ringtone preference for the settings menu.
 * The custom config is this only on version >= 11.
 */
public class CustomRingtonePreference extends RingtonePreference {

	public CustomRingtonePreference(Context context) {
		super(context);
	}

	public CustomRingtonePreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected View onCreateView(ViewGroup parent) {
		View newView = super.onCreateView(parent);
		
		// Unlike the edit-text preference, this makes no enabled check, so the light black and
		// brown colors also apply when the preference is disabled.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			((TextView) newView.findViewById(android.R.id.title)).
		            setTextColor(getContext().getResources().
		            getColor(R.color.light_black));
		    ((TextView) newView.findViewById(android.R.id.summary)).
		            setTextColor(getContext().getResources().
		            getColor(R.color.brown));
		}
		return newView;
	}
}
