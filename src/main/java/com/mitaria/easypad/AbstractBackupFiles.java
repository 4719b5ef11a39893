package com.mitaria.easypad;

import android.app.ListActivity;
import android.os.Bundle;

import com.mitaria.util.filebrowser.FileUtil;

import java.util.Arrays;

/**
 * Base of the screens that list the automatic backups kept in the app's files folder.
 */
public abstract class AbstractBackupFiles extends ListActivity {

	protected String[] mFiles = new String[0];

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.backup_files);
	}

	protected void updateView() {
		mFiles = getFilesDir().list(FileUtil.FILTER);
		Arrays.sort(mFiles);
	}
}
