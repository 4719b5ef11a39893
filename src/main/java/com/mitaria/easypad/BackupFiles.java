package com.mitaria.easypad;

import static com.mitaria.easypad.util.Constants.*;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mitaria.easypad.util.Utils;
import com.mitaria.util.filebrowser.FileExplorerItem;
import com.mitaria.util.filebrowser.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Lists the backups stored on the phone. Tapping one opens a preview. The action button opens
 * ManageBackupFiles, and the SD button opens a directory browser rooted at Easypad_Backup on
 * external storage.
 */
public class BackupFiles extends AbstractBackupFiles {

	// ID and TAG for DIALOG
	private static final int FILE_EXPLORER_DIALOG_LOAD_FILE = 1000;
	private static final String FILE_EXPLORER_TAG = "F_PATH";

	// Adapters and Controls
	private ArrayAdapter<String> mAdapter;
	private ListAdapter fileExplorerAdapter; // Adapter for FILE EXPLORER

	// Flag to control quit when choosing a note preview from restore dialog
	private boolean mNothingDone = true;
	
	// Variables used for File Explorer Dialog
	private FileExplorerItem[] fileExplorerFileList;
	@SuppressWarnings("unused")
	private String fileExplorerChosenFile;
	private ArrayList<String> fileExplorerStr = new ArrayList<String>();
	private Boolean fileExplorerFirstLvl = false;
	private File fileExplorerPath = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// CANCEL BUTTON
		Button bCancel = (Button) findViewById(R.id.button_cancel);
		bCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finishBackupFilesActivity();
			}
		});

		// BUTTON ACTION
		Button bAction = (Button) findViewById(R.id.button_action);
		bAction.setText(R.string.manage);
		bAction.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(BackupFiles.this,
						ManageBackupFiles.class);
				// The request code is matched in onActivityResult to refresh the list once the
				// manage screen returns.
				startActivityForResult(i, REQUEST_MANAGE_BACKUP_FILES);
			}
		});

		// BUTTON LOAD FROM SDCARD
		Button bActionSd = (Button) findViewById(R.id.button_action_sd);
		bActionSd.setText(R.string.load_from_sd_card);
		bActionSd.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {				
				showFileListDialog();
			}
		});

		// No need for this checkbox in this activity
		findViewById(R.id.cb_all).setVisibility(View.GONE);

		// Update file list from phone
		updateView();

		// *** FILE EXPLORER DIALOG ***
		// Check if we have a saved path to use it
		fileExplorerPath = (File) getLastNonConfigurationInstance();
		// A path kept across a configuration change means the browser was in use, so the list is
		// rebuilt for the re-created dialog.
		if (fileExplorerPath != null) {
			loadFileList();
		} else {
			fileExplorerPath = new File(
					Environment.getExternalStorageDirectory()
							+ FileUtil.SD_BACKUP_DIR);
		}
	}
	
	/**
	 * Only the browsed directory survives a configuration change. fileExplorerStr and
	 * fileExplorerFirstLvl go back to their field initial values.
	 */
	public Object onRetainNonConfigurationInstance() {
		return fileExplorerPath;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Closes this activity
	 */
	private void finishBackupFilesActivity() {
		// The launching intent is reused as the result. EXTRA_NOTHING_DONE turns false once any
		// preview has been started.
		Intent resultIntent = getIntent();
		resultIntent.putExtra(EXTRA_NOTHING_DONE, mNothingDone);
		setResult(RESULT_OK, resultIntent);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back key pressed
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finishBackupFilesActivity();
		}
		return super.onKeyDown(keyCode, event);
	}

	protected void updateView() {
		super.updateView();
		mAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, mFiles);
		setListAdapter(mAdapter);
	}

	@Override
	/**
	 * Implement it only when the user clicks on a backup element.
	 * NOT when he clicks on the empty space.
	 * BACKUP - make preview of the chosen backup
	 */
	protected void onListItemClick(ListView l, View v, int position, long id) {	
		// A null view means no row was clicked, so only real rows open a preview.
		if (v != null){
			startPreviewActivity(mFiles[position]);
		}
		super.onListItemClick(l, v, position, id);
	}

	/**
	 * Refreshes the file list when the manage activity returns.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only RESULT_OK for REQUEST_MANAGE_BACKUP_FILES refreshes the list. Every other result is ignored.
		switch (resultCode) {

		// ACTIVITY_MANAGE_BACKUP
		case RESULT_OK:
			switch (requestCode) {

			case REQUEST_MANAGE_BACKUP_FILES:
				updateView();
				break;
			}
			break;

		}
	}
	
	private void startPreviewActivity(String fileName) {
		mNothingDone = false;
		Intent i = new Intent(this, BackupPreviewList.class);
		i.putExtra(EXTRA_FILENAME, fileName);
		startActivity(i);
	}
	
	/**
	 * This Dialog is used to show the list of the files located in the chosen
	 * Directory
	 */
	protected void showFileListDialog() {
		// On failure, loadFileList has already shown an info dialog, so the browser is not opened.
		if (loadFileList()) {
			showDialog(FILE_EXPLORER_DIALOG_LOAD_FILE);
		}
	}
	
	/**
	 * Returns true unless an error occurred
	 */
	private boolean loadFileList() {
		boolean result;
		// Try to get the file list from sd card. If this bombs loading the
		// file dialog box will not work
		try {
			result = true;

			if (!fileExplorerPath.exists()) {
				// Creates the backup directory on first use. If that fails, the existence check
				// below logs the error.
				fileExplorerPath.mkdirs();
			}

			if (fileExplorerPath.exists()) {
				// File.list returns null if the path is not a readable directory. Arrays.sort then
				// throws, and the catch below returns false.
				String[] fList = fileExplorerPath.list(FileUtil.FILTER);
				Arrays.sort(fList);

				fileExplorerFileList = new FileExplorerItem[fList.length];

				int i = 0;
				for (i = 0; i < fList.length; i++) {
					fileExplorerFileList[i] = new FileExplorerItem(fList[i],
							R.drawable.file_icon);
					File sel = new File(fileExplorerPath, fList[i]);

					if (sel.isDirectory()) {
						fileExplorerFileList[i].icon = R.drawable.ic_action_directory_icon;
						if (BuildConfig.DEBUG) {
							Log.d("DIRECTORY", fileExplorerFileList[i].file);
						}
					} else {
						if (BuildConfig.DEBUG) {
							Log.d("FILE", fileExplorerFileList[i].file);
						}
					}
				}

				// Row 0 becomes ".." whenever fileExplorerFirstLvl is false, and that includes the
				// first load. Click positions in the dialog include this extra row.
				if (!fileExplorerFirstLvl) {
					FileExplorerItem[] temp = new FileExplorerItem[fileExplorerFileList.length + 1];
					for (i = 0; i < fileExplorerFileList.length; i++) {
						temp[i + 1] = fileExplorerFileList[i];
					}
					temp[0] = new FileExplorerItem(FileUtil.PREVIOUS_DIR,
							R.drawable.ic_action_directory_up);
					fileExplorerFileList = temp;
				}
			} else {
				Log.e(FILE_EXPLORER_TAG, "path does not exist");
			}

			fileExplorerAdapter = new ArrayAdapter<FileExplorerItem>(
					this,
					android.R.layout.select_dialog_item,
					android.R.id.text1,
					fileExplorerFileList) {
				public View getView(int position, View convertView,
						ViewGroup parent) {
					// creates view
					View view = super.getView(position, convertView, parent);
					TextView textView = (TextView) view
							.findViewById(android.R.id.text1);
					// put the image on the left of the filename text item
					textView.setCompoundDrawablesWithIntrinsicBounds(
							fileExplorerFileList[position].icon, 0, 0, 0);
					// add margin between image and file name
					int dp5 = (int) (5 * getResources().getDisplayMetrics().density + 0.5f);
					// 5 dp is converted to pixels and rounded. Density 1.5 gives 7.5 + 0.5 = 8 px,
					// and density 2 gives 10 px.
					textView.setCompoundDrawablePadding(dp5);
					return view;
				}
			};
		} catch (Exception e) {
			Log.e(FILE_EXPLORER_TAG, "Error getting file list from SD Card");
			Utils.showInfoDialog(this, R.string.error_loading_filelist);
			result = false;
		}

		return result;
	}

	@Override
	/**
	 * SHOW+ RESTORE DIALOG
	 */
	protected Dialog onCreateDialog(int id) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		AlertDialog dialog;

		// With nothing loaded, an empty dialog is returned instead of a list dialog.
		if (fileExplorerFileList == null) {
			Log.e(FILE_EXPLORER_TAG, "No files loaded");
			dialog = builder.create();
			return dialog;
		}
		else{

		 switch(id) {

		 /**
		  * DIALOG LOAD FILE FROM SD
		  */
		 case FILE_EXPLORER_DIALOG_LOAD_FILE:
	
		
		builder.setTitle(R.string.backup_files);
		// The dialog is not cancelable, so it closes only through Cancel or by picking a file.
		builder.setCancelable(false);	
		builder.setPositiveButton(R.string.cancel,
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// removeDialog, not dismiss, lets the next showDialog call onCreateDialog
						// again and pick up the current adapter.
						removeDialog(FILE_EXPLORER_DIALOG_LOAD_FILE); // Very important!!
					}
				});

		builder.setAdapter(fileExplorerAdapter,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// which is the adapter position, counted with the ".." row when present.
						fileExplorerChosenFile = fileExplorerFileList[which].file;

						// Calculate the complete path
						String fileFullPath = fileExplorerPath + "/" + fileExplorerChosenFile;
						File sel = new File(fileFullPath);

						// Entering a directory pushes its name onto fileExplorerStr, so going up
						// can pop it later.
						if (sel.isDirectory()) {
							fileExplorerFirstLvl = false;
							// Adds chosen directory to list
							fileExplorerStr.add(fileExplorerChosenFile);
							fileExplorerFileList = null;
							fileExplorerPath = sel;
							loadFileList();

							removeDialog(FILE_EXPLORER_DIALOG_LOAD_FILE); // Very
																// important!!
							showDialog(FILE_EXPLORER_DIALOG_LOAD_FILE);
						}

						// Go up one level
						else if (fileExplorerChosenFile.equalsIgnoreCase(FileUtil.PREVIOUS_DIR)
								&& !sel.exists()) {
							// ".." counts as going up only when no real entry has that name. The
							// path is cut at the last occurrence of the popped name, so
							// "/x/Easypad_Backup/notes" with "notes" gives "/x/Easypad_Backup/".
							String s = fileExplorerStr.remove(fileExplorerStr
									.size() - 1);
							fileExplorerPath = new File(fileExplorerPath.toString()
									.substring(
											0,
											fileExplorerPath.toString().lastIndexOf(
													s)));
							fileExplorerFileList = null;

							// Lets us know we're back at the top level
							if (fileExplorerStr.isEmpty()) {
								fileExplorerFirstLvl = true;
							}

							loadFileList();

							removeDialog(FILE_EXPLORER_DIALOG_LOAD_FILE); // Very
																// important!!
							showDialog(FILE_EXPLORER_DIALOG_LOAD_FILE);

						} else {

							// File picked
							startPreviewActivity(fileFullPath);
							// finish() here bypasses finishBackupFilesActivity, so no
							// EXTRA_NOTHING_DONE result is set.
							finish();
						}
					}
				});
		break;
		 } // end of the switch
		dialog = builder.show();
		
		return dialog;
		} // end of the else
	}
}
