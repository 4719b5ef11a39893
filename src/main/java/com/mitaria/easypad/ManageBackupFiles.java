/*
 * Lists the app's backup files with one checkbox each, so the user can delete the checked files or
 * copy them to the SD card. updateView rebuilds the adapter from mFiles, which the superclass
 * update fills, so each delete is followed by a rebuild and all checks go back to unchecked.
 * Leaving by the cancel button or the back key returns RESULT_OK.
 */
package com.mitaria.easypad;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Toast;

import com.mitaria.easypad.util.ExtendedCheckBox;
import com.mitaria.easypad.util.ExtendedCheckBoxListAdapter;
import com.mitaria.util.filebrowser.FileUtil;

import java.util.Iterator;
import java.util.List;

public class ManageBackupFiles extends AbstractBackupFiles {

	// Controls and Adapters
	private ExtendedCheckBoxListAdapter mAdapter;
	private CheckBox cbAll;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// BUTTON ACTION
		Button bAction = (Button) findViewById(R.id.button_action);
		bAction.setText(R.string.delete);

		// CANCEL BUTTON
		Button bCancel = (Button) findViewById(R.id.button_cancel);
		bCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Always RESULT_OK, which makes BackupFiles refresh its list under REQUEST_MANAGE_BACKUP_FILES.
				setResult(RESULT_OK, getIntent());
				finish();
			}
		});

		bAction.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// REMOVE SELECTION
				List<Integer> selectedFilesIndex = mAdapter
						.getSelectedItemsIndex();
				Iterator<Integer> itr = selectedFilesIndex.iterator();				
				while(itr.hasNext()){
					// The indices come from the adapter built from the current mFiles, and mFiles
					// is replaced only by the updateView that follows, so each index still names
					// the file that was checked.
					deleteFile(mFiles[itr.next()]);
				}
				// Update view
				updateView();
			}
		});

		// BUTTON SAVE TO SDCARD
		Button bActionSd = (Button) findViewById(R.id.button_action_sd);
		bActionSd.setText(R.string.save_to_sd_card);
		bActionSd.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// SAVE SELECTION
				List<Integer> selectedFilesIndex = mAdapter
						.getSelectedItemsIndex();
				Iterator<Integer> itr = selectedFilesIndex.iterator();
				boolean saved = true;
				while(itr.hasNext()){
					// The &= operator does not short-circuit, so every selected file is attempted;
					// with three files where the second fails, saved ends false and the third is
					// still written.
					saved &= FileUtil.writeInSdCard(ManageBackupFiles.this, mFiles[itr.next()]);
				}
				Toast.makeText(ManageBackupFiles.this,
						saved ? R.string.correctly_saved_to_sd_card : R.string.not_saved_to_sd_card, Toast.LENGTH_LONG)
						.show();
			}
		});

		// CHECK ALL BOX
		cbAll = (CheckBox) findViewById(R.id.cb_all);
		cbAll.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (cbAll.isChecked()) {
					mAdapter.selectAll();
				} else {
					mAdapter.deselectAll();
				}
			}
		});

		// Update file list from phone
		updateView();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back key pressed
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			Intent resultIntent = getIntent();
			// Only sets the result; super.onKeyDown still handles the back key and closes the
			// activity.
			setResult(RESULT_OK, resultIntent);			
		}
		return super.onKeyDown(keyCode, event);
	}

	protected void updateView() {
		super.updateView();
		mAdapter = new ExtendedCheckBoxListAdapter(this);
		for (int i = 0; i < mFiles.length; i++) {
			mAdapter.addItem(new ExtendedCheckBox(mFiles[i], false));
		}
		setListAdapter(mAdapter);
		// cbAll is read here, so onCreate must assign it before its first updateView call; an
		// empty list leaves it disabled.
		if (mFiles.length == 0) {
			cbAll.setEnabled(false);
		} else {
			cbAll.setEnabled(true);
		}
	}
}
