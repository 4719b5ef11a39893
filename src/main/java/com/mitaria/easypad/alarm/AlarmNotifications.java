/*
 * Builds the status-bar reminder for an alarm and cancels it by notification id. Tapping it opens
 * the note editor, with the note's id and display options as extras. Sound, vibration and whether
 * the notification stays ongoing depend on the alarm's settings and on whether the call comes from
 * the fired alarm or from editing.
 */
package com.mitaria.easypad.alarm;

import static com.mitaria.easypad.util.Constants.*;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.mitaria.easypad.QuickNote;
import com.mitaria.easypad.R;
import com.mitaria.easypad.util.Utils;

public class AlarmNotifications {

	
	
	/**
	 * Shows or removes the notification. If a notification is already present, it removes the notification 
	 * and creates a new one with the given parameters.
	 */
	public static void createNotification(Context ctx, Alarm a, boolean fromAlarm) {

		// Uses the same notification id as notify below, so any earlier notification for this
		// alarm is removed first.
		cancelNotification(ctx, a.getNotificationId());		

		// Intent note
		Intent intent = new Intent(ctx,	QuickNote.class);
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, a.getId());
		intent.putExtra(EXTRA_NOTE_LAYOUT, a.getNoteLayout());
		intent.putExtra(EXTRA_FONT_SIZE, a.getNoteFont());
		intent.putExtra(EXTRA_IS_WIDGET, a.getNoteIsWidget());
		intent.putExtra(EXTRA_TEXT_ALIGN, a.getNoteTextAlign());
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		// A unique action makes this intent differ from earlier ones, because PendingIntent
		// matching compares actions but not extras. The note id is the request code, and
		// FLAG_CANCEL_CURRENT replaces any matching pending intent.
		intent.setAction(Long.toString(System.currentTimeMillis()));

		
		
		// PendingIntent
		PendingIntent contentIntent = PendingIntent.getActivity(ctx,
					a.getId() , intent, PendingIntent.FLAG_CANCEL_CURRENT);
		
		
		int icon = R.drawable.ic_stat_note_alarm;
		long when = System.currentTimeMillis();

		CharSequence contentTitle = ctx.getText(R.string.reminder) + ": " 
				+ Utils.getShortDateTime(a.getDate());
		
		
		String tickerText = contentTitle + "\n" + a.getNote();
		
		Notification notification = new Notification(icon, tickerText, when);
				

		
		
		// Lights are always on; sound uses the user's ringtone preference when it is set,
		// otherwise the system default.
		notification.defaults |= Notification.DEFAULT_LIGHTS;
		
		if (a.isHasSound()) {
			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(ctx);
			String ringtone = prefs.getString(PREF_ALARM_RINGTONE, null);
			
			if (ringtone == null) {
				// ringtone not set by user, use default
				notification.defaults |= Notification.DEFAULT_SOUND;
			} else {
				notification.sound = Uri.parse(ringtone);
			}
		}
		if (a.isVibrate() && fromAlarm) {
			// only vibrate in alarm, not for manual edition
			notification.defaults |= Notification.DEFAULT_VIBRATE;
		}
		// Only a notification made outside the alarm, with fromAlarm false, can be ongoing; one
		// raised by the alarm always clears when tapped.
		if (a.isSticky() && !fromAlarm) {
			notification.flags |= Notification.FLAG_ONGOING_EVENT;

		} else {
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
		}
		notification
				.setLatestEventInfo(ctx, contentTitle , a.getNote(), contentIntent);	
		
		NotificationManager nm = (NotificationManager) ctx
				.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.notify(a.getNotificationId(), notification);	
		
	}
	
	
	public static void cancelNotification(Context ctx, int notifId) {
		NotificationManager nm = (NotificationManager) ctx
				.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(notifId);
	}
}
