package com.mitaria.easypad;

import static com.mitaria.easypad.util.Constants.*;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

/**
 * Creates a note in two steps. First the configuration screen (REQUEST_CONFIG_NOTE), then
 * QuickNote with the chosen settings (REQUEST_ADD_NOTE).
 */
public class NewQuickNote extends AbstractQuickNote {

	// Shared text to create the quick note
	private String mShareText = null;	
	
	@Override	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Get intent data for sharing text
		Intent i = getIntent();
		String action = i.getAction();
		String type = i.getType();
		if (Intent.ACTION_SEND.equals(action) && type != null) {
			// Only plain-text shares are used. Anything else starts an empty note.
			if ("text/plain".equals(type)) {
				// Extract text
				mShareText = i.getStringExtra(Intent.EXTRA_TEXT);
			}
		}
		
		// Check if the activity was destroyed and restarted
		Object retainInstance = getLastNonConfigurationInstance();
		// This is null only on first creation. After a rotation, the marker object prevents the
		// configuration screen from opening a second time.
		if (retainInstance == null) { // Activity created for the first time
		    Intent ic = new Intent(getApplicationContext(),
					QuickNoteWidgetConfigure.class);
			ic.putExtra(EXTRA_IS_CONFIG_WIDGET, false);
			startActivityForResult(ic, REQUEST_CONFIG_NOTE);
		}		
	}	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}	
	
	@Override
	public Object onRetainNonConfigurationInstance (){
		// Non-null marker so a recreated activity does not reopen the configuration
		return new Object();
	}	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_CONFIG_NOTE:
			if (resultCode == RESULT_OK){
				increaseActionCount();
				
				// Configure widget
				int noteColour = data.getIntExtra(EXTRA_NOTE_LAYOUT,
						DEFAULT_NOTE_LAYOUT);
				int fontIndex = data.getIntExtra(EXTRA_FONT_SIZE, DEFAULT_FONT_SIZE);
				int textAlign = data.getIntExtra(EXTRA_TEXT_ALIGN, DEFAULT_TEXT_ALIGN);

				// Move note to EditNote Activity
				int newNoteId = mSharedPrefs.getInt(PREF_NOTE_ID, PREF_NOTE_ID_DEFAULT);

				// Update id of next note
				SharedPreferences.Editor editor = mSharedPrefs.edit();
				// The counter is committed before QuickNote starts, so the next note gets a new
				// id. For example, 100000000 is used and 100000001 is stored.
				editor.putInt(PREF_NOTE_ID, newNoteId + 1);
				editor.commit();

				// Call for the configuration to display it
				Intent i = new Intent(this, QuickNote.class);
				i.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, newNoteId);
				i.putExtra(EXTRA_NOTE_LAYOUT, noteColour);
				i.putExtra(EXTRA_FONT_SIZE, fontIndex);
				i.putExtra(EXTRA_IS_WIDGET, IS_WIDGET_FALSE);
				i.putExtra(EXTRA_TEXT_ALIGN, textAlign);
				if (mShareText != null)
					i.putExtra(EXTRA_SHARE_TEXT, mShareText);
				startActivityForResult(i, REQUEST_ADD_NOTE);
			}
			else {
				finish();
			}
			break;

		case REQUEST_ADD_NOTE:
			// Any result from the editor counts as an action and triggers a backup.
			increaseActionCount();
			performBackup(true);
			break;
			
		default:
			// Unknown request codes close the activity.
			finish();
		}
	}

}
