/*
 * Handles a fired alarm. It reads the alarm id from the intent and loads the stored alarm from
 * shared preferences. It then shows the notification with fromAlarm set and a toast with the time
 * and note, and deletes the stored alarm so it cannot fire again from preferences.
 */
package com.mitaria.easypad.alarm;

import static com.mitaria.easypad.util.Constants.*;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.mitaria.easypad.R;
import com.mitaria.easypad.util.Utils;

public class AlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			// A missing extras bundle throws here and, like a missing stored alarm, ends in the
			// catch below with nothing shown.
			int alarmId = intent.getExtras().getInt(EXTRA_ALARM_ID);
			String sAlarmId = Utils.getAlarmPrefId(alarmId);
			
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			
			// Get alarm from sharedPrefs
			String sAlarm = prefs.getString(sAlarmId, null);
			if (sAlarm == null) {
				throw new Exception("Null alarm");
			}
			
			Alarm alarm = Alarm.fromString(sAlarm);
			
			// The toast repeats the notification title: the reminder label, the short date and
			// time, a line break, then the note.
			String alarmText = context.getText(R.string.reminder) + ": " + Utils.getShortDateTime(alarm.getDate()) + "\n";
			alarmText += alarm.getNote();

			// show notification
			AlarmNotifications.createNotification(context, alarm, true);		
			
			Toast.makeText(context, alarmText, Toast.LENGTH_LONG).show();
			
			// Removal comes after the notification is shown, so a failure before this point leaves
			// the stored alarm in place.
			SharedPreferences.Editor editor = prefs.edit();
			editor.remove(sAlarmId);
			editor.commit();
			
			// No need to remove it from alarmListManager (see AlarmBootReceiver)
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
