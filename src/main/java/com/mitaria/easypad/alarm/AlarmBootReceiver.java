/*
 * On a received broadcast, reloads the saved list of alarm ids and reschedules each alarm whose
 * stored copy is active and in the future, dropping expired ones from the list.
 */
package com.mitaria.easypad.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.mitaria.easypad.util.Utils;

public class AlarmBootReceiver extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		
		/*
		 * Load the alarm list from the prefs and schedule
		 * the alarms that are still valid.
		 */
		AlarmListManager.loadFromSharedPrefs(prefs);
		
		// The loop keeps its iterator over the set loaded above, so removeAndSave, which replaces
		// ALARMS with a new set, does not disturb it.
		for (String sAlarmId : AlarmListManager.ALARMS) {
			String sAlarmPrefId = Utils.getAlarmPrefId(Integer.parseInt(sAlarmId));
			// Errors are caught per id, so one missing or unreadable alarm does not stop the rest;
			// such an id stays in the list.
			try {
				String sAlarm = prefs.getString(sAlarmPrefId, null);
				if (sAlarm == null) {
					throw new Exception("Null alarm");
				}
				Alarm alarm = Alarm.fromString(sAlarm);
				if (alarm.isActive() && alarm.getDate() > System.currentTimeMillis()) {
					// alarm still valid
					ReminderActivity.scheduleAlarm(context, alarm);
				}
				else {
					// alarm has expired
					AlarmListManager.removeAndSave(prefs, alarm.getId());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}	
	}
}
