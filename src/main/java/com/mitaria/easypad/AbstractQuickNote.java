package com.mitaria.easypad;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.mitaria.easypad.util.Backup;

/**
 * Base of the note screens: default preferences, the action count and the automatic backup.
 */
public abstract class AbstractQuickNote extends Activity {

	protected SharedPreferences mSharedPrefs;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
	}

	protected void increaseActionCount() {
		int numActions = mSharedPrefs.getInt("actionCount", 0);
		SharedPreferences.Editor editor = mSharedPrefs.edit();
		editor.putInt("actionCount", numActions + 1);
		editor.commit();
	}

	/**
	 * Backs up every backup_freq actions (5 when that is not a number or is 0) when backups are
	 * on; the backup finishes the activity when asked, otherwise it is finished here.
	 */
	protected void performBackup(boolean finishActivity) {
		if (mSharedPrefs.getBoolean("enable_backup", true)) {
			int backupFreq;
			try {
				backupFreq = Integer.parseInt(mSharedPrefs.getString("backup_freq", "5").trim());
			}
			catch (NumberFormatException e) {
				e.printStackTrace();
				backupFreq = 5;
			}
			if (backupFreq == 0) {
				backupFreq = 5;
			}
			if (mSharedPrefs.getInt("actionCount", 0) % backupFreq == 0) {
				Backup.doAutomaticBackup(this, finishActivity, mSharedPrefs.getString("pref_notes_order", "Newest first"));
				return;
			}
		}
		if (finishActivity) {
			finish();
		}
	}
}
