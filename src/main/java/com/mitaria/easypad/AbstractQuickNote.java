package com.mitaria.easypad;

import static com.mitaria.easypad.util.Constants.*;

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
		int numActions = mSharedPrefs.getInt(PREF_ACTION_COUNT, PREF_ACTION_COUNT_DEFAULT);
		SharedPreferences.Editor editor = mSharedPrefs.edit();
		editor.putInt(PREF_ACTION_COUNT, numActions + 1);
		editor.commit();
	}

	/**
	 * Backs up when backups are on and the backup is due; the backup finishes the activity when
	 * asked, otherwise it is finished here.
	 */
	protected void performBackup(boolean finishActivity) {
		if (mSharedPrefs.getBoolean(PREF_ENABLE_BACKUP, true) && Backup.isAutomaticBackupDue(mSharedPrefs)) {
			Backup.doAutomaticBackup(this, finishActivity, mSharedPrefs.getString(PREF_NOTES_ORDER, PREF_NOTES_ORDER_VAL_DEFAULT));
			return;
		}
		if (finishActivity) {
			finish();
		}
	}
}
