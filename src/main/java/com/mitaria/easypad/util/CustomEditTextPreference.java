/*
 * Edit-text preference whose settings row uses app colors. On Honeycomb (API 11) and later, its
 * title and summary text are recolored each time the row view is created, using darker tones when
 * enabled and grey for both when disabled. Older versions keep the platform look.
 */
package com.mitaria.easypad.util;

import android.content.Context;
import android.os.Build;
import android.preference.EditTextPreference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mitaria.easypad.R;

/* 
 * This class provides a custom edit text preference for the settings menu.
 * The custom config is this only on version >= 11.
 */
public class CustomEditTextPreference extends EditTextPreference {

	public CustomEditTextPreference(Context context) {
		super(context);
	}

	public CustomEditTextPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomEditTextPreference(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected View onCreateView(ViewGroup parent) {
		// The base class builds the standard row first; afterwards only the title and summary
		// TextViews are recolored, so the layout and all other behavior come from the superclass.
		View newView = super.onCreateView(parent);
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// isEnabled() is checked only here, when the view is created, and not on later
			// bindings.
			if (isEnabled()) {
			    ((TextView) newView.findViewById(android.R.id.title)).
			    setTextColor(getContext().getResources().
			    getColor(R.color.light_black));
			    ((TextView) newView.findViewById(android.R.id.summary)).
			    setTextColor(getContext().getResources().
			    getColor(R.color.brown));
			} else {
				((TextView) newView.findViewById(android.R.id.title)).
			    setTextColor(getContext().getResources().
			    getColor(R.color.grey));
			    ((TextView) newView.findViewById(android.R.id.summary)).
			    setTextColor(getContext().getResources().
			    getColor(R.color.grey));
			}
		}
		return newView;
	}
}
