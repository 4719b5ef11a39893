/*
 * Keeps the ids of notes with alarms in a static set and saves it to shared preferences as one
 * SEP-joined string. addAndSave and removeAndSave reload from preferences first, change the set,
 * then write it back, so the preferences stay the source of truth.
 */
package com.mitaria.easypad.alarm;

import static com.mitaria.easypad.util.Constants.*;

import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

public class AlarmListManager {
	
	private final static String SEP = "#SEP@#";
	/**
	 * Shared across the whole process; each load replaces the set object rather than clearing it.
	 */
	public static Set<String> ALARMS = new HashSet<String>();
	
	public static void setAlarmsFromString(String sAlarms){
		ALARMS = new HashSet<String>();
		// A null or empty string gives an empty set, and duplicate ids collapse into one entry.
		if(sAlarms != null && sAlarms.length() != 0){
			String[] items= sAlarms.split(SEP);
		    for(int i =0; i < items.length; i++){	    	
		    	ALARMS.add(items[i]);
		    }
		}
	}
	
	public static String alarmsToString(){
		if(ALARMS != null){
			StringBuilder sbAlarms = new StringBuilder();

			
			for (String alarm : ALARMS){
				sbAlarms.append(alarm);
				sbAlarms.append(SEP);
			}
			
			String sAlarms = sbAlarms.toString();
			
			// Drops the trailing separator: ids 3 and 7 give "3#SEP@#7", in the set's iteration
			// order, and an empty set gives an empty string.
			if (sAlarms.endsWith(SEP)) {
				sAlarms = sAlarms.substring(0, sAlarms.length()
						- SEP.length());
			}
			return sAlarms;
		}
		return null;
		
	}
	
	public static void addToAlarms(int id) {
		ALARMS.add(String.valueOf(id));
	}
	
	public static void addAndSave(SharedPreferences prefs, int id) {
		loadFromSharedPrefs(prefs);
		addToAlarms(id);
		updateSharedPrefs(prefs);
	}

	public static void removeFromAlarms(int id) {
		ALARMS.remove(String.valueOf(id));
	}

	public static void removeAndSave(SharedPreferences prefs, int id) {
		loadFromSharedPrefs(prefs);
		removeFromAlarms(id);
		updateSharedPrefs(prefs);
	}

	
	public static void loadFromSharedPrefs(SharedPreferences prefs){
		String sAlarmList = prefs.getString(PREF_ALARM_LIST, "");
		AlarmListManager.setAlarmsFromString(sAlarmList);
	}
	
	public static void updateSharedPrefs(SharedPreferences prefs) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(PREF_ALARM_LIST, AlarmListManager.alarmsToString());
		// commit writes synchronously before returning.
		editor.commit();
	}

}
