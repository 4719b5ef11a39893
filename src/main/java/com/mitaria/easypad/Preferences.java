/*
 * Shows the settings screen by putting a preference fragment in the activity content, then styles
 * the settings list. The fragment picks the premium or the standard settings resource from the
 * purchase state.
 */
package com.mitaria.easypad;

import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.view.ViewGroup;
import android.widget.ListView;

import com.mitaria.billing.PurchaseManager;

public class Preferences extends PreferenceActivity {

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getFragmentManager().beginTransaction()
				.replace(android.R.id.content, new MyPreferenceFragment())
				.commit();

		// Add list view style to the settings
		ListView vListSettings = (ListView) findViewById(android.R.id.list);
		// The list may not be found under android.R.id.list, so the styling runs only when it is;
		// padding and margins here are raw pixel values.
		if (vListSettings != null) {
			// Beautify boundaries
			getWindow().setBackgroundDrawableResource(
					R.drawable.background);
			vListSettings.setBackgroundResource(R.drawable.paper_list);
			vListSettings.setPadding(10, 10, 10, 10);
			ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) vListSettings
					.getLayoutParams();
			mlp.setMargins(20, 20, 20, 20);
			vListSettings.setDivider(getResources().getDrawable(
					R.drawable.divider_settings));
			vListSettings.setDividerHeight(1);
			vListSettings.setSelector(R.color.light_brown);
		}
	}
	
	/**
	 * The premium check runs once in each fragment's onCreate, so the resource choice is fixed
	 * until the fragment is created again.
	 */
	public static class MyPreferenceFragment extends PreferenceFragment {
	    @Override
	    public void onCreate(final Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        //check if pro version
	        if (PurchaseManager.isPremiumVersion(getActivity()
			.getApplicationContext()))
		        addPreferencesFromResource(R.xml.settings_pro);
	        else
		        addPreferencesFromResource(R.xml.settings);
	    }
	}
}
