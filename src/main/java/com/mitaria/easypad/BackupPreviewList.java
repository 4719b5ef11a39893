package com.mitaria.easypad;

import static com.mitaria.easypad.util.Constants.*;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;

import com.mitaria.easypad.util.Backup;
import com.mitaria.easypad.util.ThreeItemArrayAdapter;
import com.mitaria.easypad.util.ThreeItemElement;
import com.mitaria.easypad.util.Utils;
import com.mitaria.quicknote.domain.NoteInfo;
import com.mitaria.util.fonts.Typefaces;
import com.mitaria.util.notifications.Notifications;

import java.util.Iterator;

/**
 * Read-only preview of the notes in the backup file passed as EXTRA_FILENAME. Restoring only
 * happens after confirmation.
 */
public class BackupPreviewList extends AbstractQuickNoteList {

	private String mFileName = null;
	private String mFont;
	
	/**
	 * When activity is created. Get intent data.
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set Title
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		} else {
			Utils.setActionBarTitle(this, getString(R.string.preview));
		}
		
		setContentView(R.layout.backup_preview_list);

		// Extract file name
		mFileName = getIntent().getStringExtra(EXTRA_FILENAME);
			
		// Load available font
		mFont = mSharedPrefs.getString(PREF_FONT, Typefaces.FONT_DEFAULT);
		
		// If under action bar version, create OK & Cancel button
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB){
			findViewById(R.id.layout_controls).setVisibility(View.VISIBLE);
			findViewById(R.id.button_ok).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					restoreBackup();			
				}
			});
			
			findViewById(R.id.button_cancel).setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			
		}
		
		// Fill note list with backup data
		updateNoteListFromFile(mFileName);
	}
	
	private void updateNoteListFromFile(String fileName){
		// A null file name leaves the list without an adapter.
		if (fileName != null){
			// Get Backup Data from the file
			elemsInfo = Backup.backupFileToNoteInfoList(this, fileName);
			// A reload after a font change starts the rows again
			elems.clear();
			
			// Update basic data
			int i = 1;
			NoteInfo info;
			ThreeItemElement item;
			for (Iterator<NoteInfo> it = elemsInfo.iterator(); it.hasNext();) {
				info = it.next(); 
				item = noteInfoToThreeItemElement(info, i);
				elems.add(item);
				i++;
			}	
			// Show creation time?
			boolean showCreationTime = mSharedPrefs.getBoolean(
					PREF_SHOW_CREATION_TIME, false);
			mArrayAdapter = new ThreeItemArrayAdapter(this,
					R.layout.list_item, android.R.id.text2, elems,
					showCreationTime);
			setListAdapter(mArrayAdapter);
		}
	}
	

	// Creates the action bar buttons
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_accept_cancel, menu);
		return true;
	}

	/**
	 * This method is used to configure the behaviour of the action bar buttons
	 * 
	 * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id) {
		// ACCEPT BUTTON PRESSED
		case R.id.accept:
			restoreBackup();
			break;

		case R.id.settings:
			Intent i = new Intent(this, Preferences.class);
			startActivity(i);
			break;
			
		case R.id.cancel:
			finish();
			break;

		// THE REST
		default:
			return super.onOptionsItemSelected(item);
		} // end of switch
		return true;
	}

	/**
	 * This method is used to show the alert dialog allowing the user to decide
	 * if he really wants to restore this backup or not
	 */
	private void restoreBackup() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		builder.setMessage(getString(R.string.are_you_sure_backup))
			.setCancelable(false)
			 .setPositiveButton(getString(R.string.yes),
			new DialogInterface.OnClickListener() {
				// Order matters: the current data is backed up before the chosen file is restored
				// over it.
				public void onClick(DialogInterface dialog, int id) {
					
					// Backup current data
					String notesOrder = mSharedPrefs.getString(PREF_NOTES_ORDER,
							PREF_NOTES_ORDER_VAL_DEFAULT);
					Backup.doAutomaticBackup(BackupPreviewList.this, false, notesOrder);
					
					// Restore selected file (synch)
					Backup.restoreAutomaticBackup(BackupPreviewList.this, mFileName, true);					
				}
			}).setNegativeButton(getString(R.string.no),
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Used to update check if settings changed
	 * 
	 * @see android.app.Activity#onResume()
	 */
	public void onResume() {
		// Update status notifications
		if (mSharedPrefs != null) {
			Notifications.updateFromPreferences(getApplicationContext(), mSharedPrefs);
			
			// Update font?
			String newFont = mSharedPrefs.getString(PREF_FONT, Typefaces.FONT_DEFAULT);
			// mFont is read in onCreate, so the first resume does not reload. Only a font change
			// made while away refreshes the preview.
			if (mFont != null && mFileName != null && !mFont.equals(newFont)){
				mFont = newFont;
				// Refresh note preview with the new font
				updateNoteListFromFile(mFileName);
			}
		}		
		super.onResume();
	}
}
