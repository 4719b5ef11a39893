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
	 * Backs up every backup_freq actions (5 when that is not a number or is 0) when backups are
	 * on; the backup finishes the activity when asked, otherwise it is finished here.
	 */
	protected void performBackup(boolean finishActivity) {
		if (mSharedPrefs.getBoolean(PREF_ENABLE_BACKUP, true)) {
			int backupFreq;
			try {
				backupFreq = Integer.parseInt(mSharedPrefs.getString(PREF_BACKUP_FREQ, PREF_BACKUP_FREQ_DEFAULT_STRING).trim());
			}
			catch (NumberFormatException e) {
				e.printStackTrace();
				backupFreq = PREF_BACKUP_FREQ_DEFAULT_INT;
			}
			if (backupFreq == 0) {
				backupFreq = PREF_BACKUP_FREQ_DEFAULT_INT;
			}
			if (mSharedPrefs.getInt(PREF_ACTION_COUNT, PREF_ACTION_COUNT_DEFAULT) % backupFreq == 0) {
				Backup.doAutomaticBackup(this, finishActivity, mSharedPrefs.getString(PREF_NOTES_ORDER, PREF_NOTES_ORDER_VAL_DEFAULT));
				return;
			}
		}
		if (finishActivity) {
			finish();
		}
	}
}
